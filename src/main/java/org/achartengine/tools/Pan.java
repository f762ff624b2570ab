/*
 * Turns a drag gesture into a pan. For XY charts, the start and end screen points are converted to
 * values on each scale, and the difference is added to that scale's X and Y ranges. Optional pan
 * limits from the renderer can block the move. The two limitsReached flags persist across calls on
 * the same instance; when both are set, a zero-width range stops the pan early. Round charts just
 * shift their center by the pixel drag, and notifyPanListeners runs after either branch.
 */
package org.achartengine.tools;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;

public final class Pan
  extends AbstractTool
{
  private List panListeners = new ArrayList();
  /**
   * Set when the last X pan was refused at a limit and cleared by the next allowed X pan; the
   * value is kept between apply calls.
   */
  private boolean limitsReachedX = false;
  private boolean limitsReachedY = false;
  
  public Pan(AbstractChart chart)
  {
    super(chart);
  }
  
  private synchronized void notifyPanListeners()
  {
    // walks the listener list without notifying anyone
    for (Object listener : panListeners) {}
  }
  
  /**
   * Pans every scale by the drag from (startX, startY) to (endX, endY). Charts without scales
   * instead move their pixel offsets.
   */
  public final void apply(float startX, float startY, float endX, float endY)
  {
    boolean withinMaxY = true;
    boolean withinMinY = true;
    boolean withinMinX = true;
    boolean withinMaxX = true;
    if ((chart instanceof XYChart))
    {
      int scaleCount = renderer.getScalesCount();
      
      double[] limits = renderer.getPanLimits();
      // Limits block a move only when exactly four values are given: min X, max X, min Y, max Y.
      boolean hasLimits = (limits != null) && (limits.length == 4);
      
      XYChart xyChart = (XYChart)chart;
      for (int i = 0; i < scaleCount; i++)
      {
        // range is the stored range for scale i; localRange is the chart's calculated one, which
        // is compared only in the zero-width check below.
        double[] range = getRange(i);
        
        double[] localRange = xyChart.getCalcRange(i);
        // Stops the whole pan while both the X and Y flags are set and either axis has zero width,
        // in both the stored and the local range.
        if ((this.limitsReachedX) && (limitsReachedY) && (((range[0] == range[1]) && (localRange[0] == localRange[1])) || ((range[2] == range[3]) && (localRange[2] == localRange[3])))) {
          // Returning here also skips the listener notification at the end of apply.
          return;
        }
        checkRange(range, i);
        
        // Both points are converted with scale i, so each scale pans by the same drag in its own
        // units.
        double[] beginScreenPoint = xyChart.toRealPoint(startX, startY, i);
        double[] endScreenPoint = xyChart.toRealPoint(endX, endY, i);
        
        // Change is begin minus end, so adding it to the range moves the view opposite to the
        // finger and the content follows it.
        double xChange = beginScreenPoint[0] - endScreenPoint[0];
        double yChange = beginScreenPoint[1] - endScreenPoint[1];
        // Used only for the axis swap below. For example, an X span of 100 over a Y span of 50
        // gives a ratio of 2.
        double xyRatio = Math.abs(range[1] - range[0]) / Math.abs(range[3] - range[2]);
        // For a vertical chart the axes swap: with ratio 2, xChange 4 and yChange 6 become xChange
        // -12 and yChange 2.
        if (XYChart.isVertical(renderer))
        {
          double oldX = xChange;
          xChange = (-1.0D * yChange * xyRatio);
          yChange = oldX / xyRatio;
        }
        if (renderer.isPanXEnabled())
        {
          if (limits != null)
          {
            // The within flags live outside the scale loop. Once one scale fails a bound, later
            // scales see it as failed too.
            if (withinMinX) {
              withinMinX = limits[0] <= range[0] + xChange;
            }
            if (withinMaxX) {
              withinMaxX = limits[1] >= range[1] + xChange;
            }
          }
          // An X pan is all or nothing: if either bound would be crossed, the range stays and the
          // flag is set.
          if ((hasLimits) && ((!withinMinX) || (!withinMaxX)))
          {
            this.limitsReachedX = true;
          }
          else
          {
            setXRange(range[0] + xChange, range[1] + xChange, i);
            this.limitsReachedX = false;
          }
        }
        if (renderer.isPanYEnabled())
        {
          if ((withinMinY) && (limits != null)) {
            withinMinY = limits[2] <= range[2] + yChange;
          }
          if ((withinMaxY) && (limits != null)) {
            withinMaxY = limits[3] >= range[3] + yChange;
          }
          // Y is blocked only when both bounds fail. With one bound failed, only a move back
          // inside is applied.
          if ((hasLimits) && (!withinMinY) && (!withinMaxY))
          {
            limitsReachedY = true;
          }
          else
          {
            // Trace with min Y failed and max Y within: a positive yChange raises the range back
            // toward the limit, so it is applied and withinMinY is reset. A negative yChange
            // matches no branch, so Y stays, but limitsReachedY is still cleared.
            if ((!withinMaxY) && (yChange < 0.0D))
            {
              setYRange(range[2] + yChange, range[3] + yChange, i);
              withinMaxY = true;
            }
            else if ((!withinMinY) && (yChange > 0.0D))
            {
              setYRange(range[2] + yChange, range[3] + yChange, i);
              withinMinY = true;
            }
            else if ((withinMinY) && (withinMaxY))
            {
              setYRange(range[2] + yChange, range[3] + yChange, i);
            }
            limitsReachedY = false;
          }
        }
      }
    }
    else
    {
      RoundChart roundChart = (RoundChart)chart;
      // Pixel deltas are cut to int, so moves under one pixel are dropped.
      roundChart.setCenterX(roundChart.getCenterX() + (int)(endX - startX));
      roundChart.setCenterY(roundChart.getCenterY() + (int)(endY - startY));
    }
    notifyPanListeners();
  }
}
