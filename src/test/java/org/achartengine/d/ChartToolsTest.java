package org.achartengine.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.achartengine.a.f;
import org.junit.Test;

/** Chart tools of the bundled chart library: fit, pan and zoom change a chart's ranges or scale. */
public class ChartToolsTest {
  private static final double EPS = 1e-9;

  /** A series of the given scale with points x0, y0, x1, y1, ... */
  private static org.achartengine.b.c series(int scale, double... xy) {
    org.achartengine.b.c s = new org.achartengine.b.c(scale);
    for (int i = 0; i < xy.length; i += 2) {
      s.a(xy[i], xy[i + 1]);
    }
    return s;
  }

  /** An XY chart (100 px square screen area) with pan and zoom enabled on both axes. */
  private static f xyChart(int scales, org.achartengine.b.c... series) {
    org.achartengine.b.b dataset = new org.achartengine.b.b();
    for (org.achartengine.b.c s : series) {
      dataset.a(s);
    }
    org.achartengine.c.d renderer = new org.achartengine.c.d(scales);
    renderer.setPanEnabled(true, true);
    renderer.setZoomEnabled(true, true);
    return new f(dataset, renderer);
  }

  @Test
  public void zoomOnPieChartScalesRendererAndFitRestoresIt() {
    org.achartengine.c.a_2 renderer = new org.achartengine.c.a_2();
    org.achartengine.a.b pie = new org.achartengine.a.b(new org.achartengine.b.a_2(), renderer);
    new d(pie, true, 2f).b(0);
    assertEquals(2f, renderer.p(), 0f);
    new d(pie, false, 4f).b(0);
    assertEquals(0.5f, renderer.p(), 0f);
    new b(pie).a();
    assertEquals(1f, renderer.p(), 0f);
  }

  @Test
  public void fitSetsEachScaleToItsPointsPlusMarginOrToItsInitialRange() {
    f chart = xyChart(2, series(0, 0, 0, 80, 40), series(1, 10, 100, 50, 300));
    new b(chart).a();
    // Spans 80 x 40 and 40 x 200 get 1/40 of the span on each side.
    assertArrayEquals(new double[] {-2, 82, -1, 41}, chart.getRenderer().getRange(0), EPS);
    assertArrayEquals(new double[] {9, 51, 95, 305}, chart.getRenderer().getRange(1), EPS);

    chart.getRenderer().setInitialRange(new double[] {0, 10, 0, 5}, 0);
    new b(chart).a();
    assertArrayEquals(new double[] {0, 10, 0, 5}, chart.getRenderer().getRange(0), EPS);
    assertArrayEquals(new double[] {9, 51, 95, 305}, chart.getRenderer().getRange(1), EPS);
  }

  @Test
  public void panMovesRangesByDragUnlessLimitsWouldBeCrossed() {
    f chart = xyChart(1);
    org.achartengine.c.d renderer = chart.getRenderer();
    // Range 0..100 on a 100 px area: one pixel is one unit. Drag 10 px right and 10 px up.
    renderer.a(new double[] {0, 100, 0, 100}, 0);
    new c(chart).a(50f, 50f, 60f, 40f);
    assertArrayEquals(new double[] {-10, 90, -10, 90}, renderer.getRange(0), EPS);

    // Min X limit 0 would be crossed, so X stays; Y is within its limits and still moves.
    renderer.a(new double[] {0, 100, 0, 100}, 0);
    renderer.setPanLimits(new double[] {0, 200, -50, 200});
    new c(chart).a(50f, 50f, 60f, 40f);
    assertArrayEquals(new double[] {0, 100, -10, 90}, renderer.getRange(0), EPS);

    // Min Y limit -5 would be crossed, so Y stays; X is within its limits and still moves.
    renderer.a(new double[] {0, 100, 0, 100}, 0);
    renderer.setPanLimits(new double[] {-50, 200, -5, 200});
    new c(chart).a(50f, 50f, 60f, 40f);
    assertArrayEquals(new double[] {-10, 90, 0, 100}, renderer.getRange(0), EPS);
  }

  @Test
  public void zoomInOnXyChartHalvesSpanAboutCentre() {
    f chart = xyChart(1);
    chart.getRenderer().a(new double[] {0, 10, 0, 20}, 0);
    new d(chart, true, 2f).b(0);
    assertArrayEquals(new double[] {2.5, 7.5, 5, 15}, chart.getRenderer().getRange(0), EPS);
  }
}
