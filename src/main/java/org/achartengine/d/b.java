package org.achartengine.d;

import org.achartengine.a.f;

/**
 * Fits each series' range to its data. With point data, each range is the span of that series'
 * points plus a small margin; otherwise the renderer is set from its own value.
 */
public final class b
  extends a_2
{
  public b(org.achartengine.a.a_2 chart)
  {
    super(chart);
  }
  
  public final void a()
  {
    if ((a instanceof f))
    {
      if (((f)a).b() != null)
      {
        int numSeries = b.K();
        if (b.J())
        {
          for (int i = 0; i < numSeries; i++) {
            if (b.k(i))
            {
              double[] range = b.l(i);
              b.a(range, i);
            }
          }
        }
        else
        {
          org.achartengine.b.c[] points = ((f)a).b().a();
          int length = points.length;
          // With no points, no series range is changed.
          if (length > 0) {
            for (int i = 0; i < numSeries; i++)
            {
              double x0 = Double.MAX_VALUE;
              double x1 = -1.7976931348623157E308;
              double y0 = Double.MAX_VALUE;
              double y1 = -1.7976931348623157E308;
              for (int j = 0; j < length; j++)
              {
                // Only points whose series index matches i count toward this series' range.
                if (i == points[j].a()) {
                  x0 = Math.min(x0, points[j].b());
                  x1 = Math.max(x1, points[j].d());
                  y0 = Math.min(y0, points[j].c());
                  y1 = Math.max(y1, points[j].e());
                }
              }
              // Pads each side by 1/40 of the span. For example, x from 0 to 80 gives an offset of
              // 2 and a range of -2 to 82.
              double xOffset = Math.abs(x1 - x0) / 40.0D;
              double yOffset = Math.abs(y1 - y0) / 40.0D;
              double[] range = new double[] { x0 - xOffset, x1 + xOffset, y0 - yOffset, y1 + yOffset };
              b.a(range, i);
            }
          }
        }
      }
    }
    else
    {
      org.achartengine.c.a_2 renderer = ((org.achartengine.a.e)a).a();
      renderer.a(renderer.q());
    }
  }
}
