package com.zennemex.library.core;

/**
 * Its message is shown as a short toast by BaseSelderixActivity.onEventRunEnd.
 */
public class DisplayException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public DisplayException(String message) {
		super(message);
	}

}
