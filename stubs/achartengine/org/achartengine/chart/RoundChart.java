// Stand-in for the chart library's round chart: plain storage, nothing is drawn.
package org.achartengine.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** A round chart: keeps its dataset, renderer and centre point. */
public class RoundChart extends AbstractChart {
  private final CategorySeries dataset;
  private final DefaultRenderer renderer;
  /**
   * The centre is only stored here and drives no drawing.
   */
  private int centerX;
  private int centerY;

  public RoundChart(CategorySeries dataset, DefaultRenderer renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  /** The renderer. */
  public DefaultRenderer getRenderer() {
    return renderer;
  }

  /** Centre x. */
  public int getCenterX() {
    return centerX;
  }

  /** Centre y. */
  public int getCenterY() {
    return centerY;
  }

  /** Sets centre x. */
  public void setCenterX(int x) {
    centerX = x;
  }

  /** Sets centre y. */
  public void setCenterY(int y) {
    centerY = y;
  }
}
