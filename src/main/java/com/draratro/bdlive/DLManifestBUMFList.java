package com.draratro.bdlive;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A file item of a DL manifest with its <code>pair</code> elements: the
 * files that it puts in the BUDA, with their virtual names.
 */
public class DLManifestBUMFList extends DLManifestFile
{
	private ArrayList filePairs = new ArrayList();

	DLManifestBUMFList(Element item)
	{
		NodeList pairs = item.getElementsByTagName("pair");

		file_id = DLManifest.attribute(item, "id");
		folder = item.hasAttribute("folder") ? item.getAttribute("folder")
				: ".";
		isZip = "true".equals(item.getAttribute("zip"));

		for (int i = 0; i < pairs.getLength(); i++)
		{
			DLManiFilePair pair = new DLManiFilePair();
			pair.file_name = DLManifest.attribute((Element) pairs.item(i),
					"name");
			pair.vp_name = DLManifest.attribute((Element) pairs.item(i), "vp");
			filePairs.add(pair);
		}
	}

	public int getFilePairSize()
	{
		return filePairs.size();
	}

	public DLManiFilePair getFilePair(int index)
	{
		return (DLManiFilePair) filePairs.get(index);
	}
}
