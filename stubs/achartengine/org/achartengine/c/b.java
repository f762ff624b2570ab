// Stand-in for the chart library's series renderer: plain storage, nothing is drawn.
package org.achartengine.c;

/** Settings of one series. */
public class b {
  private int colour;

  /** Sets the colour. */
  public void a(int colour) {
    this.colour = colour;
  }
}
