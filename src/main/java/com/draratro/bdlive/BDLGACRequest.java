package com.draratro.bdlive;

/**
 * A Get Available Contents (GAC) request.
 */
public class BDLGACRequest
{
	public String pmsn;

	public String bdj_orgid;

	public String bdj_discid;

	public String disc_contentid;

	public String volumeid;

	public String player_region;

	public String lang_code;

	public String request_type;

	/**
	 * Page to get, -1 for all.
	 */
	public int page_num;

	/**
	 * Contents a page, -1 for all.
	 */
	public int page_size;
}
