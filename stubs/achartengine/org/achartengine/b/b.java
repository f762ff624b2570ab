// Stand-in for the chart library's XY dataset: plain storage, nothing is drawn.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

/** A list of XY series. */
public class b {
  private final List<c> series = new ArrayList<>();

  /** The series. */
  public c[] a() {
    return series.toArray(new c[0]);
  }

  /** Adds a series. */
  public void a(c s) {
    series.add(s);
  }
}
