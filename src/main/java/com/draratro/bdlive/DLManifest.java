package com.draratro.bdlive;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A content's DL manifest (dlmani.xml): a <code>dlmani</code> element with
 * the optional attributes <code>bumf</code>, <code>busf</code>,
 * <code>sub_bumf</code>, <code>sub_busf</code>, <code>sub_dir</code>,
 * <code>sub_dir_ver</code> and <code>shared</code>, a <code>file</code>
 * element of each file item and an optional <code>progressive</code> element
 * of the progressive assets.
 */
public class DLManifest
{
	public String bumf;

	public String busf;

	public String sub_bumf;

	public String sub_busf;

	public String sub_dir;

	public String sub_dir_ver;

	/**
	 * <code>true</code> if the content is shared by the organization's discs.
	 */
	public boolean isShared;

	private ArrayList files = new ArrayList();

	private DLManifestBUMFList progressiveFiles;

	/**
	 * @param data
	 *            The dlmani.xml file.
	 * @throws Exception
	 *             If it is not a DL manifest.
	 */
	DLManifest(byte[] data) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new ByteArrayInputStream(data))
				.getDocumentElement();
		NodeList items = root.getElementsByTagName("file");
		NodeList progressive = root.getElementsByTagName("progressive");

		bumf = attribute(root, "bumf");
		busf = attribute(root, "busf");
		sub_bumf = attribute(root, "sub_bumf");
		sub_busf = attribute(root, "sub_busf");
		sub_dir = attribute(root, "sub_dir");
		sub_dir_ver = attribute(root, "sub_dir_ver");
		isShared = "true".equals(root.getAttribute("shared"));

		for (int i = 0; i < items.getLength(); i++)
		{
			files.add(new DLManifestBUMFList((Element) items.item(i)));
		}

		if (progressive.getLength() > 0)
		{
			progressiveFiles = new DLManifestBUMFList(
					(Element) progressive.item(0));
		}
	}

	public int getFileSize()
	{
		return files.size();
	}

	public DLManifestFile getFile(int index)
	{
		return (DLManifestFile) files.get(index);
	}

	/**
	 * @return The progressive assets, <code>null</code> when there are none.
	 */
	public DLManifestBUMFList getProgressiveFiles()
	{
		return progressiveFiles;
	}

	/**
	 * @return The attribute, <code>null</code> when the element has none.
	 */
	static String attribute(Element element, String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
