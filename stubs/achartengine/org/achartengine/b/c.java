// Stand-in for the chart library's XY series: plain storage, nothing is drawn.
package org.achartengine.b;

/** XY points of one scale; only their bounds are kept. */
public class c {
  private final int scale;
  private double minX = Double.MAX_VALUE;
  private double maxX = -Double.MAX_VALUE;
  private double minY = Double.MAX_VALUE;
  private double maxY = -Double.MAX_VALUE;

  public c(int scale) {
    this.scale = scale;
  }

  /** Adds a point. */
  public void a(double x, double y) {
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x);
    minY = Math.min(minY, y);
    maxY = Math.max(maxY, y);
  }

  /** The scale number. */
  public int a() {
    return scale;
  }

  /** Min x. */
  public double b() {
    return minX;
  }

  /** Min y. */
  public double c() {
    return minY;
  }

  /** Max x. */
  public double d() {
    return maxX;
  }

  /** Max y. */
  public double e() {
    return maxY;
  }
}
