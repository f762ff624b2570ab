// Stand-in for the chart library's category series: plain storage, nothing is drawn.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

/** Named values, one per category. */
public class a_2 {
  private final List<String> names = new ArrayList<>();
  private final List<Double> values = new ArrayList<>();

  /** Clears all categories. */
  public void a() {
    names.clear();
    values.clear();
  }

  /** Adds a category. */
  public void a(String name, double value) {
    names.add(name);
    values.add(value);
  }

  /** The number of categories. */
  public int b() {
    return names.size();
  }
}
