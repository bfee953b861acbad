package com.draratro.network;

import com.draratro.system.Settings;

import java.net.URL;

/**
 * The connection of this player and disc to the disc's BD-Live server.
 */
public class BDLiveNetSession
{
	URL server;

	String userAgent;

	private String pmsn;

	private String orgId = Settings.getOrgID();

	private String discId = Settings.getDiscID();

	private String discContentId = Settings.getDiscContentID();

	private String volumeId = Settings.getVolumeID();

	/**
	 * @param server
	 *            The address of the BD-Live server.
	 * @param userAgent
	 *            User Agent of the platform.
	 * @param pmsn
	 *            PMSN value of the player.
	 */
	public BDLiveNetSession(URL server, String userAgent, String pmsn)
	{
		this.server = server;
		this.userAgent = userAgent;
		this.pmsn = pmsn;
	}

	public String getPMSN()
	{
		return pmsn;
	}

	public String getOrgId()
	{
		return orgId;
	}

	public String getDiscId()
	{
		return discId;
	}

	public String getDiscContentId()
	{
		return discContentId;
	}

	public String getVolumeId()
	{
		return volumeId;
	}
}
