package com.draratro.bdlive;

/**
 * A content of the disc's BD-Live server, with the renditions retrieved by
 * BDLiveManager.retrieveContentInfo.
 */
public class BDLContentItem
{
	String contentID;

	boolean appContent;

	BDLRendition[] renditions = new BDLRendition[0];

	public String getContentID()
	{
		return contentID;
	}

	/**
	 * @return <code>true</code> if this is the application's content.
	 */
	public boolean isAppContent()
	{
		return appContent;
	}

	/**
	 * @return The rendition, <code>null</code> if it was not retrieved.
	 */
	public BDLRendition getRendition(int index)
	{
		return index < renditions.length ? renditions[index] : null;
	}
}
