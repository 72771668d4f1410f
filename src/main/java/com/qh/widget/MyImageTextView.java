package com.qh.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for a title that may hold image spans: it shows at most a given number of lines, ends
 * with an ellipsis, and indents every line after the first.
 */
public class MyImageTextView extends TextView {

	private SpannableString mText;
	private int nextLineLeftPadding = 0;

	public MyImageTextView(Context context) {
		super(context);
	}

	public MyImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMText(SpannableString text) {
		this.mText = text;
		showText();
	}

	public void setMaxTextLine(int lines) {
		setMaxLines(lines);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setNextLineLeftPadding(int padding) {
		this.nextLineLeftPadding = padding;
		showText();
	}

	private void showText() {
		if (mText == null) {
			return;
		}
		// The first line starts at the left edge, the lines after it start nextLineLeftPadding in.
		SpannableStringBuilder builder = new SpannableStringBuilder(mText);
		builder.setSpan(new LeadingMarginSpan.Standard(0, nextLineLeftPadding), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		setText(builder);
	}
}
