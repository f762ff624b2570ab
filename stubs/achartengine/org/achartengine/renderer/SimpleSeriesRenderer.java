// Stand-in for the chart library's series renderer: plain storage, nothing is drawn.
package org.achartengine.renderer;

/** Settings of one series. */
public class SimpleSeriesRenderer {
  private int colour;

  /** Sets the colour. */
  public void setColor(int colour) {
    this.colour = colour;
  }
}
