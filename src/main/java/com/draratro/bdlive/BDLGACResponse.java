package com.draratro.bdlive;

import org.w3c.dom.Element;

/**
 * The answer to Get Available Contents (GAC): a <code>content</code> element
 * of each static content, with its <code>id</code> and
 * <code>priority</code>.
 */
public class BDLGACResponse extends BDLResponse
{
	/**
	 * @return The number of contents, zero when there is no answer.
	 */
	public int getContentSize()
	{
		return root != null ? root.getElementsByTagName("content").getLength()
				: 0;
	}

	public Element getContent(int index)
	{
		return (Element) root.getElementsByTagName("content").item(index);
	}
}
