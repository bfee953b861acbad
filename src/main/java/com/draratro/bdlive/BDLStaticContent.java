package com.draratro.bdlive;

import org.w3c.dom.Element;

/**
 * A static content of the disc, with its update priority.
 */
public class BDLStaticContent extends BDLContentItem
{
	private int priority;

	/**
	 * @param content
	 *            The server's <code>content</code> element; without a
	 *            <code>priority</code> the priority is zero.
	 */
	public BDLStaticContent(Element content)
	{
		String contentPriority = content.getAttribute("priority");

		contentID = content.getAttribute("id");
		priority = contentPriority.length() > 0 ? Integer
				.parseInt(contentPriority) : 0;
	}

	public int getPriority()
	{
		return priority;
	}
}
