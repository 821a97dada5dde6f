/*
 * Row layout for a single-choice list that delegates its checked state to a child RadioButton with
 * id btn_radio. A list in choice mode can mark the row by calling setChecked.
 */
package com.peldatia.bandpix.features.bandlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.peldatia.bandpix.R;

public class CheckableItem extends RelativeLayout implements Checkable {
	private RadioButton radioButton;

	public CheckableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		// The radio button exists only once inflation is complete, so the Checkable methods work
		// only after this point.
		radioButton = (RadioButton) findViewById(R.id.btn_radio);
	}

	@Override public void setChecked(boolean checked) {
		// set the right state for the children here
		radioButton.setChecked(checked);
		// Asks the layout to recompute its drawable state after the radio button changes.
		refreshDrawableState();
	}

	@Override public boolean isChecked() {
		return radioButton.isChecked();
	}

	@Override public void toggle() {
		radioButton.toggle();
		refreshDrawableState();
	}
}
