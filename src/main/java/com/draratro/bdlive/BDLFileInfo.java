package com.draratro.bdlive;

/**
 * A file of a content, as the server describes it.
 */
public class BDLFileInfo
{
	/**
	 * Address of the file, relative to the server.
	 */
	String url;

	long size;

	private boolean manifest;

	private boolean exists;

	BDLFileInfo(String url, long size, boolean manifest)
	{
		this.url = url;
		this.size = size;
		this.manifest = manifest;
	}

	/**
	 * @return <code>true</code> if the file is already in the BUDA.
	 */
	public boolean isExists()
	{
		return exists;
	}

	public void setExist(boolean exists)
	{
		this.exists = exists;
	}

	/**
	 * @return <code>true</code> if the file is the content's DL manifest.
	 */
	public boolean isManifestFile()
	{
		return manifest;
	}
}
