/*
 * Checks the chart tools on plain library objects without a device. Each test builds a chart
 * through the two helpers, applies one tool and asserts the renderer's ranges or scale. XY ranges
 * are compared as min X, max X, min Y, max Y, within EPS.
 */
package org.achartengine.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.achartengine.chart.PieChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;

/** Chart tools of the bundled chart library: fit, pan and zoom change a chart's ranges or scale. */
public class ChartToolsTest {
  private static final double EPS = 1e-9;

  /** A series of the given scale with points x0, y0, x1, y1, ... */
  private static XYSeries series(int scale, double... xy) {
    XYSeries s = new XYSeries(scale);
    // xy must have even length; an odd trailing value throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < xy.length; i += 2) {
      s.add(xy[i], xy[i + 1]);
    }
    return s;
  }

  /** An XY chart (100 px square screen area) with pan and zoom enabled on both axes. */
  private static XYChart xyChart(int scales, XYSeries... series) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    for (XYSeries s : series) {
      dataset.addSeries(s);
    }
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(scales);
    renderer.setPanEnabled(true, true);
    renderer.setZoomEnabled(true, true);
    return new XYChart(dataset, renderer);
  }

  @Test
  public void zoomOnPieChartScalesRendererAndFitRestoresIt() {
    DefaultRenderer renderer = new DefaultRenderer();
    PieChart pie = new PieChart(new CategorySeries(), renderer);
    // The scale starts at 1. Zoom in multiplies it by 2, giving 2; zoom out divides it by 4,
    // giving 0.5; fit restores the original 1.
    new Zoom(pie, true, 2f).apply(0);
    assertEquals(2f, renderer.getScale(), 0f);
    new Zoom(pie, false, 4f).apply(0);
    assertEquals(0.5f, renderer.getScale(), 0f);
    new FitZoom(pie).apply();
    assertEquals(1f, renderer.getScale(), 0f);
  }

  @Test
  public void fitSetsEachScaleToItsPointsPlusMarginOrToItsInitialRange() {
    XYChart chart = xyChart(2, series(0, 0, 0, 80, 40), series(1, 10, 100, 50, 300));
    new FitZoom(chart).apply();
    // Spans 80 x 40 and 40 x 200 get 1/40 of the span on each side.
    assertArrayEquals(new double[] {-2, 82, -1, 41}, chart.getRenderer().getRange(0), EPS);
    assertArrayEquals(new double[] {9, 51, 95, 305}, chart.getRenderer().getRange(1), EPS);

    // Once any initial range is stored, fit copies it to scale 0 and skips data fitting for all
    // scales, so scale 1 keeps 9 to 51 and 95 to 305 from the first fit.
    chart.getRenderer().setInitialRange(new double[] {0, 10, 0, 5}, 0);
    new FitZoom(chart).apply();
    assertArrayEquals(new double[] {0, 10, 0, 5}, chart.getRenderer().getRange(0), EPS);
    assertArrayEquals(new double[] {9, 51, 95, 305}, chart.getRenderer().getRange(1), EPS);
  }

  @Test
  public void panMovesRangesByDragUnlessLimitsWouldBeCrossed() {
    XYChart chart = xyChart(1);
    XYMultipleSeriesRenderer renderer = chart.getRenderer();
    // Range 0..100 on a 100 px area: one pixel is one unit. Drag 10 px right and 10 px up.
    renderer.setRange(new double[] {0, 100, 0, 100}, 0);
    // Screen X 50 to 60 maps to values 50 to 60, so xChange = 50 - 60 = -10. Screen Y 50 to 40 is
    // 10 px up, value 50 to 60, so yChange is -10 as well.
    new Pan(chart).apply(50f, 50f, 60f, 40f);
    assertArrayEquals(new double[] {-10, 90, -10, 90}, renderer.getRange(0), EPS);

    // Min X limit 0 would be crossed, so X stays; Y is within its limits and still moves.
    renderer.setRange(new double[] {0, 100, 0, 100}, 0);
    renderer.setPanLimits(new double[] {0, 200, -50, 200});
    // xChange -10 gives 0 + -10 = -10, below min X 0, so X is refused. Y gives -10 and 90, inside
    // -50 to 200.
    new Pan(chart).apply(50f, 50f, 60f, 40f);
    assertArrayEquals(new double[] {0, 100, -10, 90}, renderer.getRange(0), EPS);

    // Min Y limit -5 would be crossed, so Y stays; X is within its limits and still moves.
    renderer.setRange(new double[] {0, 100, 0, 100}, 0);
    renderer.setPanLimits(new double[] {-50, 200, -5, 200});
    // The new Y min of -10 is below -5, so withinMinY fails. With yChange negative, no Y branch
    // applies and Y stays, while X -10 to 90 fits inside -50 to 200.
    new Pan(chart).apply(50f, 50f, 60f, 40f);
    assertArrayEquals(new double[] {-10, 90, 0, 100}, renderer.getRange(0), EPS);
  }

  @Test
  public void zoomInOnXyChartHalvesSpanAboutCentre() {
    XYChart chart = xyChart(1);
    chart.getRenderer().setRange(new double[] {0, 10, 0, 20}, 0);
    // Centers 5 and 10; spans 10 and 20 halve to 5 and 10, giving 2.5 to 7.5 and 5 to 15.
    new Zoom(chart, true, 2f).apply(0);
    assertArrayEquals(new double[] {2.5, 7.5, 5, 15}, chart.getRenderer().getRange(0), EPS);
  }
}
