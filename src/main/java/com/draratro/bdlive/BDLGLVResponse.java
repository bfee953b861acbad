package com.draratro.bdlive;

/**
 * The answer to Get Latest Version (GLV): the latest version of the
 * application and its <code>content</code>.
 */
public class BDLGLVResponse extends BDLResponse
{
	public int getVersionNumber()
	{
		return Integer.parseInt(root.getAttribute("version"));
	}
}
