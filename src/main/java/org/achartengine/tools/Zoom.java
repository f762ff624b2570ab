/*
 * Zooms a chart by a fixed ratio in one direction, which is chosen at construction. For XY charts,
 * each scale's X and/or Y span is divided (zoom in) or multiplied (zoom out) by the ratio and
 * rebuilt around the same center, so the middle of the view stays put. Zoom limits from the
 * renderer, tested on the first scale, can refuse the change. Round charts scale their renderer
 * value instead. setZoomRate changes the ratio for later apply calls on the same instance.
 */
package org.achartengine.tools;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.DefaultRenderer;

public final class Zoom
  extends AbstractTool
{
  private List zoomListeners = new ArrayList();
  private float zoomRate;
  /**
   * Fixed per instance: true divides spans by zoomRate, false multiplies them.
   */
  private boolean zoomIn;
  private boolean limitsReachedX = false;
  private boolean limitsReachedY = false;
  
  public Zoom(AbstractChart chart, boolean zoomIn, float zoomRatio)
  {
    super(chart);
    this.zoomIn = zoomIn;
    // Read on each apply, so a ratio of 1 leaves every span unchanged.
    zoomRate = zoomRatio;
  }
  
  private synchronized void notifyZoomListeners()
  {
    // walks the listener list without notifying anyone
    for (Object listener : zoomListeners) {}
  }
  
  public final synchronized void notifyZoomResetListeners()
  {
    for (Object listener : zoomListeners) {}
  }
  
  public final void setZoomRate(float zoomRatio)
  {
    zoomRate = zoomRatio;
  }
  
  /**
   * Axis 0 zooms both axes, 1 only X and 2 only Y.
   */
  public final void apply(int axis)
  {
    if ((chart instanceof XYChart))
    {
      int scaleCount = renderer.getScalesCount();
      for (int i = 0; i < scaleCount; i++)
      {
        double[] range = getRange(i);
        checkRange(range, i);
        
        // Read by index as min X, max X, min Y, max Y. A null value leaves both limit flags false,
        // so nothing is refused.
        double[] limits = renderer.getZoomLimits();
        
        // Lower and upper rebuilt from the center equal the current range, so they only test the
        // limits before zooming.
        double centerX = (range[0] + range[1]) / 2.0D;
        double centerY = (range[2] + range[3]) / 2.0D;

        double xRange = range[1] - range[0];
        double yRange = range[3] - range[2];
        
        double rangeLowerX = centerX - xRange / 2.0D;
        double rangeUpperX = centerX + xRange / 2.0D;
        double rangeLowerY = centerY - yRange / 2.0D;
        double rangeUpperY = centerY + yRange / 2.0D;
        // The limit flags come from the first scale only and are reused for every later scale.
        if (i == 0)
        {
          // Touching a limit counts (<= and >=).
          this.limitsReachedX = ((limits != null) && ((rangeLowerX <= limits[0]) || (rangeUpperX >= limits[1])));
          this.limitsReachedY = ((limits != null) && ((rangeLowerY <= limits[2]) || (rangeUpperY >= limits[3])));
        }
        if (this.zoomIn)
        {
          // Zoom in divides the span; for example, span 10 with ratio 2 gives 5. At a limit, a
          // ratio below 1, which would widen the span, is refused.
          if ((renderer.isZoomXEnabled()) && ((axis == 1) || (axis == 0)) && ((!this.limitsReachedX) || (!(zoomRate < 1.0F)))) {
            xRange /= zoomRate;
          }
          if ((renderer.isZoomYEnabled()) && ((axis == 2) || (axis == 0)) && ((!this.limitsReachedY) || (!(zoomRate < 1.0F)))) {
            yRange /= zoomRate;
          }
        }
        else
        {
          // Zoom out multiplies the span and is refused entirely once the first scale touches a
          // limit.
          if ((renderer.isZoomXEnabled()) && (!this.limitsReachedX) && ((axis == 1) || (axis == 0))) {
            // For example, span 10 with ratio 2 becomes 20 about the same center: center 5 gives
            // -5 to 15.
            xRange *= zoomRate;
          }
          if ((renderer.isZoomYEnabled()) && (!this.limitsReachedY) && ((axis == 2) || (axis == 0))) {
            yRange *= zoomRate;
          }
        }
        // Rebuilding from the center keeps it fixed: range 0 to 10 zoomed in by 2 has center 5 and
        // span 5, giving 2.5 to 7.5.
        rangeLowerX = centerX - xRange / 2.0D;
        rangeUpperX = centerX + xRange / 2.0D;
        rangeLowerY = centerY - yRange / 2.0D;
        rangeUpperY = centerY + yRange / 2.0D;
        // An axis value other than 0, 1 or 2 passes none of these checks, so no range is written.
        if ((renderer.isZoomXEnabled()) && ((axis == 1) || (axis == 0))) {
          setXRange(rangeLowerX, rangeUpperX, i);
        }
        if ((renderer.isZoomYEnabled()) && ((axis == 2) || (axis == 0))) {
          setYRange(rangeLowerY, rangeUpperY, i);
        }
      }
    }
    else
    {
      DefaultRenderer renderer = ((RoundChart)chart).getRenderer();
      if (zoomIn) {
        // Without scales, zoom in multiplies the renderer value by the ratio and zoom out divides
        // it.
        renderer.setScale(renderer.getScale() * zoomRate);
      } else {
        renderer.setScale(renderer.getScale() / zoomRate);
      }
    }
    new ZoomEvent(zoomIn, zoomRate);
    notifyZoomListeners();
  }
}
