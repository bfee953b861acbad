package com.draratro.bdlive;

import com.draratro.system.CodeMessageResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The answer to Get Content Description (GCD): a <code>file</code> element of
 * each file of the content, with its <code>id</code>, <code>size</code> and
 * <code>url</code>; the <code>manifest</code> attribute names the id of the
 * DL manifest.
 */
public class BDLGCDResponse extends BDLResponse
{
	private HashMap fileInfos = new HashMap();

	public void setAnswer(Element root, CodeMessageResponse failure)
	{
		super.setAnswer(root, failure);

		NodeList files = root != null ? root.getElementsByTagName("file")
				: null;

		for (int i = 0; files != null && i < files.getLength(); i++)
		{
			Element file = (Element) files.item(i);
			String id = file.getAttribute("id");

			fileInfos.put(id, new BDLFileInfo(file.getAttribute("url"), Long
					.parseLong(file.getAttribute("size")), id.equals(root
					.getAttribute("manifest"))));
		}
	}

	/**
	 * @return The file of that id, <code>null</code> when there is none.
	 */
	public BDLFileInfo getFileInfo(String fileId)
	{
		return (BDLFileInfo) fileInfos.get(fileId);
	}

	/**
	 * @return The bytes of all the files.
	 */
	public long getFileInfoTotalByteSize()
	{
		long total = 0L;

		for (Iterator it = fileInfos.values().iterator(); it.hasNext();)
		{
			total += ((BDLFileInfo) it.next()).size;
		}

		return total;
	}
}
