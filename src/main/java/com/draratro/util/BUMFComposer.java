package com.draratro.util;

import com.draratro.io.FileConnectable;
import com.draratro.system.CodeMessageResponse;
import com.draratro.system.SystemCodeStatus;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Composes a Binding Unit Manifest File (BUMF): the assets of the Binding Unit
 * Data Area that the player binds into its Virtual File System.
 */
public class BUMFComposer
{
	/**
	 * Virtual (BDMV) name of each asset to its path, relative to the binding
	 * unit root.
	 */
	public HashMap hashMap = new LinkedHashMap();

	/**
	 * Paths of the sub BUMF and BUSF that overwrite the composed BUMF.
	 */
	public String fix_subbumf;

	public String fix_subbusf;

	/**
	 * Paths of the BUMF and BUSF that the content names itself.
	 */
	public String fix_bumf;

	public String fix_busf;

	private HashSet progressiveAssets = new HashSet();

	private String id;

	private String discId;

	private String orgId;

	// ---

	/**
	 * @param id
	 *            The manifest id.
	 * @param discId
	 *            The disc id.
	 * @param orgId
	 *            The organization id.
	 */
	public BUMFComposer(String id, String discId, String orgId)
	{
		this.id = id;
		this.discId = discId;
		this.orgId = orgId;
	}

	/**
	 * Read the assets of a BUMF into this composer.
	 * 
	 * @param connectable
	 *            Opens the file.
	 * @param path
	 *            The path of the BUMF.
	 * @param append
	 *            <code>true</code> to keep the assets already held, else they
	 *            are replaced.
	 * @return The success code of loading.
	 */
	public CodeMessageResponse load(FileConnectable connectable, String path,
			boolean append)
	{
		try
		{
			InputStream in = connectable.openInputStream(path);

			try
			{
				NodeList assets = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(in).getDocumentElement()
						.getElementsByTagName("asset");

				if (!append)
				{
					clearAllAssets();
				}

				for (int i = 0; i < assets.getLength(); i++)
				{
					Element asset = (Element) assets.item(i);

					if ("true".equals(asset.getAttribute("progressive")))
					{
						addProgressiveAsset(asset.getAttribute("vpname"),
								asset.getAttribute("path"));
					}
					else
					{
						addAsset(asset.getAttribute("vpname"),
								asset.getAttribute("path"));
					}
				}
			}
			finally
			{
				in.close();
			}

			return SystemCodeStatus.CMR_SUCCESS;
		}
		catch (Exception e)
		{
			return new CodeMessageResponse(-1, new StringBuffer(
					"BUMFComposer#load -- ").append(path).append(" -- ")
					.append(e).toString());
		}
	}

	public void addAsset(String vpName, String path)
	{
		hashMap.put(vpName, path);
		progressiveAssets.remove(vpName);
	}

	/**
	 * Add an asset that the player downloads while it plays.
	 */
	public void addProgressiveAsset(String vpName, String path)
	{
		hashMap.put(vpName, path);
		progressiveAssets.add(vpName);
	}

	public void clearAllAssets()
	{
		hashMap.clear();
		progressiveAssets.clear();
	}

	public void setLegacyFixBUMF(String bumf, String busf)
	{
		fix_bumf = bumf;
		fix_busf = busf;
	}

	public void setLegacyFixSubBUMF(String bumf, String busf)
	{
		fix_subbumf = bumf;
		fix_subbusf = busf;
	}

	/**
	 * @return The BUMF XML.
	 */
	public String toString()
	{
		StringBuffer xml = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest id=\"")
				.append(escape(id)).append("\" orgid=\"").append(escape(orgId))
				.append("\" discid=\"").append(escape(discId)).append("\">\n");

		for (Iterator it = hashMap.keySet().iterator(); it.hasNext();)
		{
			String vpName = (String) it.next();

			xml.append("\t<asset vpname=\"").append(escape(vpName))
					.append("\" path=\"")
					.append(escape((String) hashMap.get(vpName)))
					.append(progressiveAssets.contains(vpName) ? "\" progressive=\"true\"/>\n"
							: "\"/>\n");
		}

		return xml.append("</manifest>\n").toString();
	}

	/**
	 * @return The value with the XML special characters of an attribute
	 *         escaped.
	 */
	private static String escape(String value)
	{
		return String.valueOf(value).replace("&", "&amp;")
				.replace("<", "&lt;").replace("\"", "&quot;");
	}
}
