// Stand-in for the chart library's XY chart: plain storage, nothing is drawn.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** An XY chart: maps a plain screen area onto each scale's current range. */
public class XYChart extends AbstractChart {
  private final XYMultipleSeriesDataset dataset;
  private final XYMultipleSeriesRenderer renderer;
  // Screen area the ranges are mapped onto.
  private int left = 0;
  private int top = 0;
  private int width = 100;
  private int height = 100;

  public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  /** The dataset. */
  public XYMultipleSeriesDataset getDataset() {
    return dataset;
  }

  /** The renderer. */
  public XYMultipleSeriesRenderer getRenderer() {
    return renderer;
  }

  /** The calculated range {minX, maxX, minY, maxY} of the series of the given scale. */
  public double[] getCalcRange(int scale) {
    // The library reads the range saved during drawing, while this stub works out the range from
    // the series on each call.
    double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    for (XYSeries series : dataset.getSeries()) {
      if (series.getScaleNumber() == scale) {
        range[0] = Math.min(range[0], series.getMinX());
        range[1] = Math.max(range[1], series.getMaxX());
        range[2] = Math.min(range[2], series.getMinY());
        range[3] = Math.max(range[3], series.getMaxY());
      }
    }
    return range;
  }

  /** Turns a screen point into a real point {x, y} on the current range of the given scale. */
  public double[] toRealPoint(float screenX, float screenY, int scale) {
    double[] range = renderer.getRange(scale);
    // The library maps onto the area last drawn, while this stub always uses a fixed 100 × 100
    // area at the origin.
    double x = range[0] + (screenX - left) * (range[1] - range[0]) / width;
    double y = range[3] - (screenY - top) * (range[3] - range[2]) / height;
    return new double[] { x, y };
  }

  /** Whether the renderer's orientation is vertical. */
  public static boolean isVertical(XYMultipleSeriesRenderer renderer) {
    return renderer.isVertical();
  }
}
