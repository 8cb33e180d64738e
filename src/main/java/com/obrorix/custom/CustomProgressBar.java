/*
 * Square ring view drawn in onDraw from a single int: a dark gray full circle, then a white arc
 * over it for the progress share. setProgress stores the value and invalidates, so the next draw
 * shows it.
 */
package com.obrorix.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Countdown ring: progress from 0 to 100 fills the ring clockwise from the top.
 */
public class CustomProgressBar extends View
{
	private static final float STROKE_WIDTH = 16;

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();
	private int m_progress = 0;

	public CustomProgressBar(Context context)
	{
		super(context);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(STROKE_WIDTH);
	}

	public void setProgress(int progress)
	{
		m_progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float inset = STROKE_WIDTH / 2;
		// Insetting by half the stroke keeps the stroke inside the view; a non-square view gets
		// its ring in the top-left square.
		m_rect.set(inset, inset, size - inset, size - inset);

		m_paint.setColor(Color.DKGRAY);
		canvas.drawArc(m_rect, 0, 360, false, m_paint);
		m_paint.setColor(Color.WHITE);
		// The arc starts at -90, the top, so progress 25 sweeps 90 degrees to three o'clock. The
		// value is not clamped.
		canvas.drawArc(m_rect, -90, 360 * m_progress / 100f, false, m_paint);
	}
}
