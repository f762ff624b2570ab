// Stand-in for the chart library's XY chart: plain storage, nothing is drawn.
package org.achartengine.a;

/** An XY chart: maps a plain screen area onto each scale's current range. */
public class f extends a_2 {
  private final org.achartengine.b.b dataset;
  private final org.achartengine.c.d renderer;
  // Screen area the ranges are mapped onto.
  private int left = 0;
  private int top = 0;
  private int width = 100;
  private int height = 100;

  public f(org.achartengine.b.b dataset, org.achartengine.c.d renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  /** The dataset. */
  public org.achartengine.b.b b() {
    return dataset;
  }

  /** The renderer. */
  public org.achartengine.c.d getRenderer() {
    return renderer;
  }

  /** The calculated range {minX, maxX, minY, maxY} of the series of the given scale. */
  public double[] a(int scale) {
    double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    for (org.achartengine.b.c series : dataset.a()) {
      if (series.a() == scale) {
        range[0] = Math.min(range[0], series.b());
        range[1] = Math.max(range[1], series.d());
        range[2] = Math.min(range[2], series.c());
        range[3] = Math.max(range[3], series.e());
      }
    }
    return range;
  }

  /** Turns a screen point into a real point {x, y} on the current range of the given scale. */
  public double[] a(float screenX, float screenY, int scale) {
    double[] range = renderer.getRange(scale);
    double x = range[0] + (screenX - left) * (range[1] - range[0]) / width;
    double y = range[3] - (screenY - top) * (range[3] - range[2]) / height;
    return new double[] { x, y };
  }

  /** Whether the renderer's orientation is vertical. */
  public static boolean a(org.achartengine.c.d renderer) {
    return renderer.isVertical();
  }
}
