/*
 * A text view that keeps the standard constructors and drawing and stores a maximum line count,
 * which every constructor sets to 20 through init.
 */
package com.ixnetro;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class ScrollText extends AppCompatTextView {
  /**
   * Every constructor calls init(20) and overwrites this, so change the field default and those
   * arguments together.
   */
  private int MX_LINENO = 20;

  public ScrollText(Context context) {
    super(context);
    init(20);
  }

  public ScrollText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(20);
  }

  public ScrollText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(20);
  }

  private void init(int mxLines) {
    MX_LINENO = mxLines;
  }

  @Override
 	protected void onDraw(Canvas canvas) {
 		super.onDraw(canvas);
  }
}
