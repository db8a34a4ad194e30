package com.selderix.yundainside.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting text is a number within [min, max].
 */
public class InputFilterMinMax implements InputFilter {

	private final float min;
	private final float max;

	public InputFilterMinMax(float min, float max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		// Emptying the field is allowed so the user can type a new value.
		if (result.length() == 0) {
			return null;
		}
		try {
			float value = Float.parseFloat(result);
			if (value >= min && value <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
		}
		return "";
	}
}
