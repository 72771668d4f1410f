package com.qh.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for money amounts: only digits and one decimal point, with at most two digits after
 * the point. An edit that would break this is dropped.
 */
public class MoneyInputFilter implements InputFilter {

	private static final String MONEY_PATTERN = "\\d*(\\.\\d{0,2})?";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The text as it would be after this edit.
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.matches(MONEY_PATTERN)) {
			return null;
		}
		return dest.subSequence(dstart, dend);
	}
}
