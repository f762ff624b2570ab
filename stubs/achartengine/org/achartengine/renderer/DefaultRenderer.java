// Stand-in for the chart library's default renderer: plain storage, nothing is drawn.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** Display settings of a chart. */
public class DefaultRenderer {
  private boolean flagH; // set by h()
  private boolean flagJ; // set by j()
  private boolean flagX; // set by x()
  private boolean flagS; // set by s()
  private boolean flagL; // set by l()
  private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
  private final float originalScale = 1f;
  private float scale = originalScale;

  public void h() {
    flagH = true;
  }

  public void j() {
    flagJ = true;
  }

  public void x() {
    flagX = true;
  }

  public void s() {
    flagS = true;
  }

  public void l() {
    flagL = true;
  }

  /** Adds a series renderer. */
  public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
    renderers.add(renderer);
  }

  /** The number of series renderers. */
  public int getSeriesRendererCount() {
    return renderers.size();
  }

  /** The scale. */
  public float getScale() {
    return scale;
  }

  /** The scale it started with. */
  public float getOriginalScale() {
    return originalScale;
  }

  /** Sets the scale. */
  public void setScale(float scale) {
    this.scale = scale;
  }
}
