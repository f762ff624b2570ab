// Stand-in for the chart library's zoom event: plain storage, nothing is drawn.
package org.achartengine.d;

/** A zoom: its direction and ratio. */
public class e {
  private final boolean zoomIn;
  private final float ratio;

  public e(boolean zoomIn, float ratio) {
    this.zoomIn = zoomIn;
    this.ratio = ratio;
  }
}
