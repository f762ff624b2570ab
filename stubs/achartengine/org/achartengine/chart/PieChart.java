// Stand-in for the chart library's pie chart: plain storage, nothing is drawn.
package org.achartengine.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** A pie chart. */
public class PieChart extends RoundChart {
  public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
    // Draws nothing here.
    super(dataset, renderer);
  }
}
