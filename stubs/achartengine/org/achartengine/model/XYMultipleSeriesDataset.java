// Stand-in for the chart library's XY dataset: plain storage, nothing is drawn.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A list of XY series. */
public class XYMultipleSeriesDataset {
  private final List<XYSeries> series = new ArrayList<>();

  /** The series. */
  public XYSeries[] getSeries() {
    return series.toArray(new XYSeries[0]);
  }

  /** Adds a series. */
  public void addSeries(XYSeries s) {
    series.add(s);
  }
}
