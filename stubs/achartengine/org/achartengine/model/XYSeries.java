// Stand-in for the chart library's XY series: plain storage, nothing is drawn.
package org.achartengine.model;

/** XY points of one scale; only their bounds are kept. */
public class XYSeries {
  private final int scale;
  private double minX = Double.MAX_VALUE;
  private double maxX = -Double.MAX_VALUE;
  private double minY = Double.MAX_VALUE;
  private double maxY = -Double.MAX_VALUE;

  /**
   * Takes no title, unlike the library's XYSeries(String title, int scaleNumber).
   */
  public XYSeries(int scale) {
    this.scale = scale;
  }

  /** Adds a point. */
  public void add(double x, double y) {
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x);
    minY = Math.min(minY, y);
    maxY = Math.max(maxY, y);
  }

  /** The scale number. */
  public int getScaleNumber() {
    return scale;
  }

  /** Min x. */
  public double getMinX() {
    return minX;
  }

  /** Min y. */
  public double getMinY() {
    return minY;
  }

  /** Max x. */
  public double getMaxX() {
    return maxX;
  }

  /** Max y. */
  public double getMaxY() {
    return maxY;
  }
}
