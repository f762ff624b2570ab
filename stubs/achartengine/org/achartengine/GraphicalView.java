// Stand-in for the chart library's chart view: plain storage, nothing is drawn.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/** Shows a chart; here only a filled placeholder rectangle. */
public class GraphicalView extends View {
  private final AbstractChart chart;
  private final Paint paint = new Paint();

  public GraphicalView(Context context, AbstractChart chart) {
    super(context);
    this.chart = chart;
    paint.setColor(Color.LTGRAY);
  }

  /** Asks for a redraw. */
  public void repaint() {
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Only a light grey rectangle is filled here. The library's view draws its chart in onDraw
    // instead.
    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
  }
}
