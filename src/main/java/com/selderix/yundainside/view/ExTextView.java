package com.selderix.yundainside.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the scan screens for counts and site names; layouts name it by this class.
 */
public class ExTextView extends TextView {

	public ExTextView(Context context) {
		super(context);
	}

	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
