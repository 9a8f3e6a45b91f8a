/*
 * Measures like a LinearLayout but caps its width and height at the bounded_width and
 * bounded_height attributes. Each bound is read once when the view is created, and a value of zero
 * turns that cap off. While measuring, a bound only replaces the offered size when it is smaller,
 * and the parent's measure mode is kept.
 */
package com.minerex.betstack.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.minerex.betstack.R;

/**
 * A custom {@link android.widget.LinearLayout} which allows you to bound either its width or height.
 */
public class BoundedLinearLayout extends LinearLayout {

	private final int mBoundedWidth;
	private final int mBoundedHeight;

	public BoundedLinearLayout(Context context) {
		super(context);
		// Built from code there are no attributes, so both bounds stay zero and nothing is capped.
		mBoundedHeight = 0;
		mBoundedWidth = 0;
	}

	public BoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
			R.styleable.BoundedView);

		mBoundedWidth = styledAttributes.getDimensionPixelSize(R.styleable.BoundedView_bounded_width, 0);
		mBoundedHeight = styledAttributes.getDimensionPixelSize(R.styleable.BoundedView_bounded_height, 0);

		// The styled attribute array must be recycled once both values have been read.
		styledAttributes.recycle();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Apply the width bound if applicable.
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode, heightMode;
		int measureWidthSpec = widthMeasureSpec;
		int measureHeightSpec = heightMeasureSpec;

		// Example: the parent offers AT_MOST 800px with a bound of 600px, giving AT_MOST 600px; an
		// offer of 400px stays unchanged. An UNSPECIFIED spec usually reports size 0, so no cap is
		// applied then.
		if (mBoundedWidth > 0 && mBoundedWidth < widthSize) {
			widthMode = MeasureSpec.getMode(widthMeasureSpec);
			measureWidthSpec = MeasureSpec.makeMeasureSpec(mBoundedWidth, widthMode);
		}

		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (mBoundedHeight > 0 && mBoundedHeight < heightSize) {
			heightMode = MeasureSpec.getMode(heightMeasureSpec);
			measureHeightSpec = MeasureSpec.makeMeasureSpec(mBoundedHeight, heightMode);
		}

		// Only the possibly narrowed specs reach the normal LinearLayout measuring.
		super.onMeasure(measureWidthSpec, measureHeightSpec);
	}
}
