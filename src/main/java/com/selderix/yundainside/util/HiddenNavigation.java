package com.selderix.yundainside.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the system navigation bar hidden. Dialogs are shown not-focusable (focusNotAle) so that
 * showing them does not bring the bar back, then hideNavigationBar and clearFocusNotAle.
 */
public class HiddenNavigation {

	private static final HiddenNavigation instance = new HiddenNavigation();

	private HiddenNavigation() {
	}

	public static HiddenNavigation getInstance() {
		return instance;
	}

	public void hideNavigationBar(Window window) {
		if (window == null) {
			return;
		}
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void focusNotAle(Window window) {
		if (window == null) {
			return;
		}
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	public void clearFocusNotAle(Window window) {
		if (window == null) {
			return;
		}
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
