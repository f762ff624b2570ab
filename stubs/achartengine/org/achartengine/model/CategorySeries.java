// Stand-in for the chart library's category series: plain storage, nothing is drawn.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Named values, one per category. */
public class CategorySeries {
  /**
   * No getter reads these back, unlike the library's getCategory and getValue.
   */
  private final List<String> names = new ArrayList<>();
  private final List<Double> values = new ArrayList<>();

  /** Clears all categories. */
  public void clear() {
    names.clear();
    values.clear();
  }

  /** Adds a category. */
  public void add(String name, double value) {
    names.add(name);
    values.add(value);
  }

  /** The number of categories. */
  public int getItemCount() {
    return names.size();
  }
}
