/*
 * Holds fixed code and message pairs that callers return as results: 1 for success and -4 for lack
 * of storage.
 */
package com.draratro.system;

/**
 * The shared result codes.
 */
public class SystemCodeStatus
{
	public static final CodeMessageResponse CMR_SUCCESS = new CodeMessageResponse(
			1, "Success.");

	public static final CodeMessageResponse CMR_INSUFFICIENT_MEMORY_STORAGE = new CodeMessageResponse(
			-4, "Insufficient storage memory.");
}
