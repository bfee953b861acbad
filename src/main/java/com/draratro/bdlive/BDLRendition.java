package com.draratro.bdlive;

/**
 * A rendition of a content: its description and its DL manifest.
 */
public class BDLRendition
{
	private BDLGCDResponse gcDescription;

	private DLManifest dlManifest;

	BDLRendition(BDLGCDResponse gcDescription, DLManifest dlManifest)
	{
		this.gcDescription = gcDescription;
		this.dlManifest = dlManifest;
	}

	public BDLGCDResponse getGCDescription()
	{
		return gcDescription;
	}

	public DLManifest getDLManifest()
	{
		return dlManifest;
	}
}
