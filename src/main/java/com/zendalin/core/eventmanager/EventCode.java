/*
 * Declares one protected static int, CODE_INI, left at its default zero.
 */
package com.zendalin.core.eventmanager;

public class EventCode {
	protected static int CODE_INI;
	
}
