package com.draratro.bdlive;

/**
 * A file of a DL manifest item: its name in the BUDA and its virtual name in
 * the VFS.
 */
public class DLManiFilePair
{
	public String file_name;

	public String vp_name;
}
