// Stand-in for the chart library's zoom event: plain storage, nothing is drawn.
package org.achartengine.tools;

/** A zoom: its direction and ratio. */
public class ZoomEvent {
  private final boolean zoomIn;
  private final float ratio;

  /**
   * There are no getters here, unlike the library's isZoomIn and getZoomRate.
   */
  public ZoomEvent(boolean zoomIn, float ratio) {
    this.zoomIn = zoomIn;
    this.ratio = ratio;
  }
}
