package org.achartengine.d;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.a.f;

public final class c
  extends a_2
{
  private List c = new ArrayList();
  private boolean d = false;
  private boolean e = false;
  
  public c(org.achartengine.a.a_2 chart)
  {
    super(chart);
  }
  
  private synchronized void a()
  {
    // walks the listener list without notifying anyone
    for (Object listener : c) {}
  }
  
  /**
   * Pans every scale by the drag from (startX, startY) to (endX, endY). Charts without scales
   * instead move their pixel offsets.
   */
  public final void a(float startX, float startY, float endX, float endY)
  {
    boolean withinMaxY = true;
    boolean withinMinY = true;
    boolean withinMinX = true;
    boolean withinMaxX = true;
    if ((a instanceof f))
    {
      int scaleCount = b.K();
      
      double[] limits = b.H();
      boolean hasLimits = (limits != null) && (limits.length == 4);
      
      f rendererImpl = (f)a;
      for (int i = 0; i < scaleCount; i++)
      {
        double[] range = a(i);
        
        double[] localRange = rendererImpl.a(i);
        // Stops the whole pan while both the X and Y flags are set and either axis has zero width,
        // in both the stored and the local range.
        if ((this.d) && (e) && (((range[0] == range[1]) && (localRange[0] == localRange[1])) || ((range[2] == range[3]) && (localRange[2] == localRange[3])))) {
          return;
        }
        a(range, i);
        
        double[] beginScreenPoint = rendererImpl.a(startX, startY, i);
        double[] endScreenPoint = rendererImpl.a(endX, endY, i);
        
        // Change is begin minus end, so adding it to the range moves the view opposite to the
        // finger and the content follows it.
        double xChange = beginScreenPoint[0] - endScreenPoint[0];
        double yChange = beginScreenPoint[1] - endScreenPoint[1];
        // Used only for the axis swap below. For example, an X span of 100 over a Y span of 50
        // gives a ratio of 2.
        double xyRatio = Math.abs(range[1] - range[0]) / Math.abs(range[3] - range[2]);
        if (f.a(b))
        {
          double oldX = xChange;
          xChange = (-1.0D * yChange * xyRatio);
          yChange = oldX / xyRatio;
        }
        if (b.C())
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
            this.d = true;
          }
          else
          {
            a(range[0] + xChange, range[1] + xChange, i);
            this.d = false;
          }
        }
        if (b.D())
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
            e = true;
          }
          else
          {
            if ((!withinMaxY) && (yChange < 0.0D))
            {
              b(range[2] + yChange, range[3] + yChange, i);
              withinMaxY = true;
            }
            else if ((!withinMinY) && (yChange > 0.0D))
            {
              b(range[2] + yChange, range[3] + yChange, i);
              withinMinY = true;
            }
            else if ((withinMinY) && (withinMaxY))
            {
              b(range[2] + yChange, range[3] + yChange, i);
            }
            e = false;
          }
        }
      }
    }
    else
    {
      org.achartengine.a.e chart = (org.achartengine.a.e)a;
      // Pixel deltas are cut to int, so moves under one pixel are dropped.
      chart.a(chart.b() + (int)(endX - startX));
      chart.b(chart.c() + (int)(endY - startY));
    }
    a();
  }
}
