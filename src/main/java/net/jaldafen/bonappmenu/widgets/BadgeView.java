/*
 * The badge is a red TextView with white text. show() places it over its target by wrapping both
 * in a new FrameLayout at the target's old index, using the target's layout params, so the parent
 * lays the frame out where the target used to be.
 */
package net.jaldafen.bonappmenu.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge over a corner of its target view, shown once show() is called.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setPadding(6, 0, 6, 0);
	}

	public void setBadgePosition(int badgePosition) {
		this.badgePosition = badgePosition;
	}

	/** Puts the target and the badge together in a frame, where the target was. */
	public void show() {
		// The target must already have a ViewGroup parent, and show can run only once, because
		// afterwards the badge already sits in a frame.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target must leave its parent before it can be added to the frame.
		parent.removeView(target);

		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(target);
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, badgePosition));
		parent.addView(frame, index, params);
	}
}
