package com.draratro.network;

/**
 * Base64 of the BD-Live protocol data.
 */
public class Base64
{
	/**
	 * @param data
	 *            Base64 text; line breaks are skipped.
	 * @return The decoded bytes.
	 */
	public static byte[] decode(String data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
