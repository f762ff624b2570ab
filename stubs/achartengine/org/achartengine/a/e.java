// Stand-in for the chart library's round chart: plain storage, nothing is drawn.
package org.achartengine.a;

/** A round chart: keeps its dataset, renderer and centre point. */
public class e extends a_2 {
  private final org.achartengine.b.a_2 dataset;
  private final org.achartengine.c.a_2 renderer;
  private int centerX;
  private int centerY;

  public e(org.achartengine.b.a_2 dataset, org.achartengine.c.a_2 renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  /** The renderer. */
  public org.achartengine.c.a_2 a() {
    return renderer;
  }

  /** Centre x. */
  public int b() {
    return centerX;
  }

  /** Centre y. */
  public int c() {
    return centerY;
  }

  /** Sets centre x. */
  public void a(int x) {
    centerX = x;
  }

  /** Sets centre y. */
  public void b(int y) {
    centerY = y;
  }
}
