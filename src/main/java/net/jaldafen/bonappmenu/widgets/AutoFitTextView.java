/*
 * Chooses the text size in onMeasure, stepping down one sp at a time from maxTextSize and
 * measuring the text with a copy of the view's paint. Any change to the text or to either bound
 * requests a new layout, so the size is chosen again. When maxTextSize is left at its default of
 * 0, no fitting happens and the size set elsewhere stays.
 */
package net.jaldafen.bonappmenu.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size, in sp, is the largest from the maximum down to the minimum at which
 * its text fits its width.
 */
public class AutoFitTextView extends TextView {

	private float minTextSize = 8;
	private float maxTextSize = 0;

	public AutoFitTextView(Context context) {
		super(context);
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		requestLayout();
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		requestLayout();
	}

	/** The size is chosen as the width is measured, so the height follows it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (width > 0 && maxTextSize > 0) {
			// A copy is used so the trial sizes never touch the paint the view draws with.
			Paint paint = new Paint(getPaint());
			float size = maxTextSize;
			// The first size that fits wins, and if none fits the loop ends at minTextSize. With
			// max 20, min 8 and text that first fits at 14, sizes 20 to 15 fail and 14 breaks the
			// loop.
			for (; size > minTextSize; size--) {
				paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
						getResources().getDisplayMetrics()));
				if (paint.measureText(getText().toString()) <= width)
					break;
			}
			setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		requestLayout();
	}
}
