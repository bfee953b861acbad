package com.draratro.bdlive;

/**
 * A file item of a DL manifest.
 */
public class DLManifestFile
{
	/**
	 * The id of the file in the content's description.
	 */
	public String file_id;

	/**
	 * Folder of the item, "." for none.
	 */
	public String folder;

	/**
	 * <code>true</code> if the file is a zip, unpacked into the folder.
	 */
	public boolean isZip;
}
