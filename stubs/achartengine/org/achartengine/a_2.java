// Stand-in for the chart library's chart view: plain storage, nothing is drawn.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Shows a chart; here only a filled placeholder rectangle. */
public class a_2 extends View {
  private final org.achartengine.a.a_2 chart;
  private final Paint paint = new Paint();

  public a_2(Context context, org.achartengine.a.a_2 chart) {
    super(context);
    this.chart = chart;
    paint.setColor(Color.LTGRAY);
  }

  /** Asks for a redraw. */
  public void e() {
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
  }
}
