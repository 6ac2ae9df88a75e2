/*
 * Draws one progress circle: the constructor reads the styled attributes once into two paints.
 * setMainProgress clamps the value and requests a redraw, and onDraw fits the oval to the view's
 * current size on each draw.
 */
package com.lantaria.magpie.transfer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lantaria.magpie.R;

/**
 * Round progress of one transfer: a faint full circle with the done part drawn over it, as a
 * ring or (fill) as a sector. Attributes: max, fill, Paint_Width, Paint_Color, Inside_Interval.
 */
public class CircleProgress extends View {

	private int maxProgress;
	private int mainProgress;
	private boolean fill;
	private int insideInterval;
	private Paint paint = new Paint();
	private Paint trackPaint = new Paint();
	private RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		// Defaults when an attribute is absent: max 100, line width 4, green, inside interval 0.
		maxProgress = array.getInteger(R.styleable.CircleProgressBar_max, 100);
		fill = array.getBoolean(R.styleable.CircleProgressBar_fill, false);
		int paintWidth = array.getInteger(R.styleable.CircleProgressBar_Paint_Width, 4);
		int paintColor = array.getColor(R.styleable.CircleProgressBar_Paint_Color, Color.GREEN);
		insideInterval = array.getInteger(R.styleable.CircleProgressBar_Inside_Interval, 0);
		// The TypedArray is recycled once all values have been copied into fields and paints.
		array.recycle();

		paint.setAntiAlias(true);
		paint.setColor(paintColor);
		paint.setStrokeWidth(paintWidth);
		// FILL paints a solid sector for the done part, and STROKE paints an arc along the ring;
		// the grey track is always drawn as a ring.
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(Color.LTGRAY);
		trackPaint.setStrokeWidth(paintWidth);
		trackPaint.setStyle(Paint.Style.STROKE);
	}

	/** sets the done part, 0..max, and redraws */
	public void setMainProgress(int progress) {
		// Clamped to 0..max, for example with max 100 a value of 150 becomes 100 and -5 becomes 0.
		mainProgress = Math.max(0, Math.min(progress, maxProgress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In ring mode, an inset of half the stroke keeps the line inside the view; with width 4
		// and interval 0 in a 100-pixel view, the oval spans 2 to 98.
		float inset = insideInterval + (fill ? 0 : paint.getStrokeWidth() / 2);
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		// Starts at -90 degrees (the top) and sweeps in float arithmetic, so 25 of 100 gives 90
		// degrees; useCenter is true only in fill mode, which closes the arc into a sector.
		canvas.drawArc(oval, -90, 360f * mainProgress / maxProgress, fill, paint);
	}
}
