/*
 * Resets a chart's view. For an XY chart with a dataset, every scale that has a stored initial
 * range gets that range back. When no scale has one, each scale's range is fitted to the min and
 * max of the series on that scale, padded on all four sides. Any other chart is treated as a round
 * chart, and its renderer scale goes back to its original value. Only the renderer is written; the
 * dataset is only read.
 */
package org.achartengine.tools;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Fits each series' range to its data. With point data, each range is the span of that series'
 * points plus a small margin; otherwise the renderer is set from its own value.
 */
public final class FitZoom
  extends AbstractTool
{
  public FitZoom(AbstractChart chart)
  {
    super(chart);
  }
  
  public final void apply()
  {
    // Any chart that is not an XYChart is cast to RoundChart in the else branch, so another chart
    // type would throw ClassCastException here.
    if ((chart instanceof XYChart))
    {
      if (((XYChart)chart).getDataset() != null)
      {
        int numSeries = renderer.getScalesCount();
        // One stored initial range on any scale turns off data fitting for all scales; scales
        // without one keep their current range.
        if (renderer.isInitialRangeSet())
        {
          for (int i = 0; i < numSeries; i++) {
            if (renderer.isInitialRangeSet(i))
            {
              double[] range = renderer.getInitialRange(i);
              renderer.setRange(range, i);
            }
          }
        }
        else
        {
          XYSeries[] points = ((XYChart)chart).getDataset().getSeries();
          int length = points.length;
          // With no points, no series range is changed.
          if (length > 0) {
            for (int i = 0; i < numSeries; i++)
            {
              double x0 = Double.MAX_VALUE;
              double x1 = -Double.MAX_VALUE;
              double y0 = Double.MAX_VALUE;
              double y1 = -Double.MAX_VALUE;
              for (int j = 0; j < length; j++)
              {
                // Only points whose series index matches i count toward this series' range.
                if (i == points[j].getScaleNumber()) {
                  x0 = Math.min(x0, points[j].getMinX());
                  x1 = Math.max(x1, points[j].getMaxX());
                  y0 = Math.min(y0, points[j].getMinY());
                  y1 = Math.max(y1, points[j].getMaxY());
                }
              }
              // Pads each side by 1/40 of the span. For example, x from 0 to 80 gives an offset of
              // 2 and a range of -2 to 82.
              double xOffset = Math.abs(x1 - x0) / 40.0D;
              double yOffset = Math.abs(y1 - y0) / 40.0D;
              // The order is min X, max X, min Y, max Y, the same layout that Pan and Zoom read by
              // index.
              double[] range = new double[] { x0 - xOffset, x1 + xOffset, y0 - yOffset, y1 + yOffset };
              renderer.setRange(range, i);
            }
          }
        }
      }
    }
    else
    {
      // This local hides the inherited renderer used in the XY branch.
      DefaultRenderer renderer = ((RoundChart)chart).getRenderer();
      renderer.setScale(renderer.getOriginalScale());
    }
  }
}
