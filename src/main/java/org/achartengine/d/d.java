package org.achartengine.d;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.a.f;

public final class d
  extends a_2
{
  private List e = new ArrayList();
  private float d;
  private boolean c;
  private boolean f = false;
  private boolean g = false;
  
  public d(org.achartengine.a.a_2 chart, boolean zoomIn, float zoomRatio)
  {
    super(chart);
    c = zoomIn;
    d = zoomRatio;
  }
  
  private synchronized void b()
  {
    // walks the listener list without notifying anyone
    for (Object listener : e) {}
  }
  
  public final synchronized void a()
  {
    for (Object listener : e) {}
  }
  
  public final void a(float zoomRatio)
  {
    d = zoomRatio;
  }
  
  /**
   * Axis 0 zooms both axes, 1 only X and 2 only Y.
   */
  public final void b(int axis)
  {
    if ((a instanceof f))
    {
      int scaleCount = b.K();
      for (int i = 0; i < scaleCount; i++)
      {
        double[] range = a(i);
        a(range, i);
        
        double[] limits = b.I();
        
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
          this.f = ((limits != null) && ((rangeLowerX <= limits[0]) || (rangeUpperX >= limits[1])));
          this.g = ((limits != null) && ((rangeLowerY <= limits[2]) || (rangeUpperY >= limits[3])));
        }
        if (this.c)
        {
          // Zoom in divides the span; for example, span 10 with ratio 2 gives 5. At a limit, a
          // ratio below 1, which would widen the span, is refused.
          if ((b.E()) && ((axis == 1) || (axis == 0)) && ((!this.f) || (!(d < 1.0F)))) {
            xRange /= d;
          }
          if ((b.F()) && ((axis == 2) || (axis == 0)) && ((!this.g) || (!(d < 1.0F)))) {
            yRange /= d;
          }
        }
        else
        {
          // Zoom out multiplies the span and is refused entirely once the first scale touches a
          // limit.
          if ((b.E()) && (!this.f) && ((axis == 1) || (axis == 0))) {
            xRange *= d;
          }
          if ((b.F()) && (!this.g) && ((axis == 2) || (axis == 0))) {
            yRange *= d;
          }
        }
        rangeLowerX = centerX - xRange / 2.0D;
        rangeUpperX = centerX + xRange / 2.0D;
        rangeLowerY = centerY - yRange / 2.0D;
        rangeUpperY = centerY + yRange / 2.0D;
        if ((b.E()) && ((axis == 1) || (axis == 0))) {
          a(rangeLowerX, rangeUpperX, i);
        }
        if ((b.F()) && ((axis == 2) || (axis == 0))) {
          b(rangeLowerY, rangeUpperY, i);
        }
      }
    }
    else
    {
      org.achartengine.c.a_2 renderer = ((org.achartengine.a.e)a).a();
      if (c) {
        // Without scales, zoom in multiplies the renderer value by the ratio and zoom out divides
        // it.
        renderer.a(renderer.p() * d);
      } else {
        renderer.a(renderer.p() / d);
      }
    }
    new e(c, d);
    b();
  }
}
