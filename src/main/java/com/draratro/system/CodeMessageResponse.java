package com.draratro.system;

/**
 * A result code with its message. A code greater than zero means success,
 * zero or less means failure.
 */
public class CodeMessageResponse
{
	private int code;

	private String message;

	/**
	 * @param code
	 *            The result code.
	 * @param message
	 *            The result message.
	 */
	public CodeMessageResponse(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
