/*
 * Draws its text twice per frame: first as a black outline one sixth of the text size wide, then
 * in the view's own colour on top.
 */
package com.brivirio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 글자에 외곽선을 그리는 TextView. 외곽선(STROKE)을 먼저 그리고 그 위에 본래 색(FILL)으로 그립니다.
 */
public class StrokeTextView extends TextView
{
	private final int	STROKE_COLOR	= Color.BLACK;
	private boolean		isDrawing;

	public StrokeTextView(Context context)
	{
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void invalidate()
	{
		// onDraw 안의 setTextColor 가 다시 그리기를 부르지 않도록 막습니다.
		if (!isDrawing)
			super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		isDrawing = true;
		// Saved before the outline pass changes the colour, then restored for the fill pass.
		int nTextColor = getCurrentTextColor();
		Paint paint = getPaint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// Example: 48 px text gives an 8 px stroke, centred on the glyph edges so half of it falls
		// outside them.
		paint.setStrokeWidth(getTextSize() / 6);
		setTextColor(STROKE_COLOR);
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		setTextColor(nTextColor);
		super.onDraw(canvas);
		isDrawing = false;
	}
}
