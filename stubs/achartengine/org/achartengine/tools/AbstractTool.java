// Stand-in for the chart library's tool base: plain storage, nothing is drawn.
package org.achartengine.tools;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Base of the chart tools: reads and sets the ranges of an XY chart's renderer. */
public abstract class AbstractTool {
  protected AbstractChart chart;
  protected XYMultipleSeriesRenderer renderer;

  public AbstractTool(AbstractChart chart) {
    this.chart = chart;
    renderer = chart instanceof XYChart ? ((XYChart) chart).getRenderer() : null;
  }

  /** A copy of the current X and Y range of the scale. */
  protected double[] getRange(int scale) {
    return renderer.getRange(scale);
  }

  /** Fills each unset (NaN) bound of the range from the chart's calculated range. */
  protected void checkRange(double[] range, int scale) {
    // Unlike the library, a null calculated range is not skipped here, and filled-in bounds are
    // not written back to the renderer.
    if (chart instanceof XYChart) {
      double[] calculated = ((XYChart) chart).getCalcRange(scale);
      for (int i = 0; i < 4; i++) {
        if (Double.isNaN(range[i])) {
          range[i] = calculated[i];
        }
      }
    }
  }

  /** Sets the X range of the scale. */
  protected void setXRange(double min, double max, int scale) {
    double[] range = renderer.getRange(scale);
    range[0] = min;
    range[1] = max;
    renderer.setRange(range, scale);
  }

  /** Sets the Y range of the scale. */
  protected void setYRange(double min, double max, int scale) {
    double[] range = renderer.getRange(scale);
    range[2] = min;
    range[3] = max;
    renderer.setRange(range, scale);
  }
}
