package com.zendalin.core.eventmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Un évènement : son code, les paramètres donnés au push, et ce que le runner rend.
 * Two events are equal when their code and params are equal, so pushing the same work twice
 * while it runs returns the running one (AndroidEventManager keys running events by themselves).
 * Return params, the success flag and the failure are results and take no part in equality.
 */
public class Event {

	private final int eventCode;

	private final Object[] params;

	private final List<Object> returnParams = new ArrayList<Object>();

	private volatile boolean success;

	private volatile Exception failureException;

	public Event(int eventCode, Object... params) {
		this.eventCode = eventCode;
		this.params = params == null ? new Object[0] : params;
	}

	public int getEventCode() {
		return eventCode;
	}

	/** @return le paramètre à cet index, ou null hors limites */
	public Object getParamAtIndex(int index) {
		return index >= 0 && index < params.length ? params[index] : null;
	}

	public synchronized void addReturnParam(Object param) {
		returnParams.add(param);
	}

	/** @return le paramètre de retour à cet index, ou null hors limites */
	public synchronized Object getReturnParamAtIndex(int index) {
		return index >= 0 && index < returnParams.size() ? returnParams.get(index) : null;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Exception getFailureException() {
		return failureException;
	}

	public void setFailureException(Exception failureException) {
		this.failureException = failureException;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Event)) {
			return false;
		}
		Event other = (Event) o;
		return eventCode == other.eventCode && Arrays.deepEquals(params, other.params);
	}

	@Override
	public int hashCode() {
		return 31 * eventCode + Arrays.deepHashCode(params);
	}
}
