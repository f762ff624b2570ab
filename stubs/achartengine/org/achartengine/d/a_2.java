// Stand-in for the chart library's tool base: plain storage, nothing is drawn.
package org.achartengine.d;

import org.achartengine.a.f;

/** Base of the chart tools: reads and sets the ranges of an XY chart's renderer. */
public abstract class a_2 {
  protected org.achartengine.a.a_2 a;
  protected org.achartengine.c.d b;

  public a_2(org.achartengine.a.a_2 chart) {
    a = chart;
    b = chart instanceof f ? ((f) chart).getRenderer() : null;
  }

  /** A copy of the current X and Y range of the scale. */
  protected double[] a(int scale) {
    return b.getRange(scale);
  }

  /** Fills each unset (NaN) bound of the range from the chart's calculated range. */
  protected void a(double[] range, int scale) {
    if (a instanceof f) {
      double[] calculated = ((f) a).a(scale);
      for (int i = 0; i < 4; i++) {
        if (Double.isNaN(range[i])) {
          range[i] = calculated[i];
        }
      }
    }
  }

  /** Sets the X range of the scale. */
  protected void a(double min, double max, int scale) {
    double[] range = b.getRange(scale);
    range[0] = min;
    range[1] = max;
    b.a(range, scale);
  }

  /** Sets the Y range of the scale. */
  protected void b(double min, double max, int scale) {
    double[] range = b.getRange(scale);
    range[2] = min;
    range[3] = max;
    b.a(range, scale);
  }
}
