/*
 * Draws a progress indicator as a dark translucent rounded overlay that shrinks from the bottom as
 * progress grows, with the whole-number percentage centred across it. The constructor reads text
 * colour, text size, width and max once from attributes. setProgress clamps the value and
 * schedules a redraw, and onDraw reads max and progress to size both the overlay and the label.
 */
package com.fenlezo.qiaoxuan.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;
import com.fenlezo.qiaoxuan.R;

public class MyProgressBar extends View {
	private Paint paint = new Paint();
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int progress;
	
	private int rightInset;
	private int cornerRadius;

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults when an attribute is absent: white text, 15 px text size, width 5 and max 100;
		// the TypedArray is recycled once it has been read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.im_MyProgressBar);
		
		textColor = typedArray.getColor(R.styleable.im_MyProgressBar_im_progressTextColor,
				0xFFFFFFFF);
		textSize = typedArray.getDimension(
				R.styleable.im_MyProgressBar_im_progressTextSize, 15);
		roundWidth = typedArray.getDimension(R.styleable.im_MyProgressBar_im_progressWidth, 5);
		max = typedArray.getInteger(R.styleable.im_MyProgressBar_im_max, 100);
		typedArray.recycle();
		
		rightInset = DisplayUtils.dpToPx(getContext() , 5);
		cornerRadius = DisplayUtils.dpToPx(getContext() , 15);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Truncates toward zero, so progress 1 of max 3 gives 33.
		int percent = (int) (((float)progress/(float)max) * 100);
		paint.setColor(Color.parseColor("#70000000"));
		// The height uses integer math, and max 0 keeps the full height: with height 200, progress
		// 50 and max 200, the overlay is 200 - 50 = 150 px tall from the top, and at progress
		// equal to max it is 0.
		RectF roundRect = new RectF(0, 0, getWidth() - rightInset , getHeight() - (max == 0 ? 0 : getHeight() * progress / max));
		canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
		
		// The paint is shared with the overlay, so stroke, colour, size and typeface are reset
		// before the text is drawn.
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		float textWidth = paint.measureText( percent + "%");
		// The y value is the text baseline, so the label sits just above the vertical centre.
		canvas.drawText( percent + "%",  (getWidth() - textWidth) / 2, getHeight() / 2, paint);
		
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		if (max < 0) throw new IllegalArgumentException("max not less than 0");
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Negative values throw and values above max are clamped to max; postInvalidate lets this be
	 * called off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0 ) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if( progress > max ) {
			progress = max;
		}
		
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}


	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
