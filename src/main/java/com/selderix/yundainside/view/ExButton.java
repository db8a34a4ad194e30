package com.selderix.yundainside.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used by the scan screens for add/delete; layouts name it by this class.
 */
public class ExButton extends Button {

	public ExButton(Context context) {
		super(context);
	}

	public ExButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
