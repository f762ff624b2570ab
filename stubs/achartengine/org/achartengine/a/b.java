// Stand-in for the chart library's pie chart: plain storage, nothing is drawn.
package org.achartengine.a;

/** A pie chart. */
public class b extends e {
  public b(org.achartengine.b.a_2 dataset, org.achartengine.c.a_2 renderer) {
    super(dataset, renderer);
  }
}
