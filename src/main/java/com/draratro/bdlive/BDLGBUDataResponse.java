package com.draratro.bdlive;

/**
 * The answer to Get Binding Unit Data: the server's BUSF of a BUMF.
 */
public class BDLGBUDataResponse extends BDLResponse
{
	/**
	 * @return The BUSF, Base64 encoded.
	 */
	public String getBUSF()
	{
		return root.getAttribute("busf");
	}
}
