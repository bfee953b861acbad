package com.draratro.system;

/**
 * The common base of every response object: holds the result of the
 * operation that made it.
 */
public class CMResponseData
{
	protected CodeMessageResponse response;

	public CodeMessageResponse getResponse()
	{
		return response;
	}
}
