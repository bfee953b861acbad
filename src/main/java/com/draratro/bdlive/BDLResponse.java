package com.draratro.bdlive;

import com.draratro.system.CMResponseData;
import com.draratro.system.CodeMessageResponse;
import com.draratro.system.SystemCodeStatus;

import org.w3c.dom.Element;

/**
 * The answer of the BD-Live server to a request: a <code>response</code>
 * element with the server's <code>status</code> and <code>message</code>.
 */
public class BDLResponse extends CMResponseData
{
	/**
	 * The server's answer, <code>null</code> when none was had.
	 */
	protected Element root;

	/**
	 * Take the server's answer. Its response succeeds when the server's status
	 * is greater than zero.
	 * 
	 * @param root
	 *            The answer, or <code>null</code> when none was had.
	 * @param failure
	 *            The response when there is no answer.
	 */
	public void setAnswer(Element root, CodeMessageResponse failure)
	{
		this.root = root;
		response = root == null ? failure
				: getStatus() > 0 ? SystemCodeStatus.CMR_SUCCESS
						: new CodeMessageResponse(-1, getMessage());
	}

	/**
	 * @return The server's status, zero when there is no answer.
	 */
	public int getStatus()
	{
		return root != null ? Integer.parseInt(root.getAttribute("status")) : 0;
	}

	/**
	 * @return The server's message, <code>null</code> when there is no
	 *         answer.
	 */
	public String getMessage()
	{
		return root != null ? root.getAttribute("message") : null;
	}
}
