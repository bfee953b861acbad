/*
 * Carries an update check's outcome to the matching update call, as UpdateExample does with a
 * check's data. The response is fixed at construction, while the priority, byte size, flags,
 * static contents and BUMF composer start unset or empty and are filled in through setters.
 */
package com.draratro.bdlive;

import com.draratro.system.CMResponseData;
import com.draratro.system.CodeMessageResponse;
import com.draratro.util.BUMFComposer;

import java.util.ArrayList;

/**
 * The result of a Bootloader's update check, handed to its update.
 */
public class BDLBootloaderData extends CMResponseData
{
	private int checkPriorityLevel;

	private long totalByteSize;

	private boolean bumfOverwrite;

	private boolean appUpdate;

	/**
	 * Starts empty, so the size is zero until addStaticContent is called.
	 */
	private ArrayList staticContents = new ArrayList();

	/**
	 * Stays null until setBUMFComposer is called.
	 */
	private BUMFComposer bumfComposer;

	public BDLBootloaderData(CodeMessageResponse response)
	{
		// Kept in the inherited field that getResponse returns, which UpdateExample prints after
		// the check.
		this.response = response;
	}

	public int getCheckPriorityLevel()
	{
		return checkPriorityLevel;
	}

	public void setCheckPriorityLevel(int checkPriorityLevel)
	{
		this.checkPriorityLevel = checkPriorityLevel;
	}

	public long getTotalByteSize()
	{
		return totalByteSize;
	}

	public void setTotalByteSize(long totalByteSize)
	{
		this.totalByteSize = totalByteSize;
	}

	public boolean getBUMFOverwrite()
	{
		return bumfOverwrite;
	}

	public void setBUMFOverwrite(boolean bumfOverwrite)
	{
		this.bumfOverwrite = bumfOverwrite;
	}

	public boolean getAppUpdate()
	{
		return appUpdate;
	}

	public void setAppUpdate(boolean appUpdate)
	{
		this.appUpdate = appUpdate;
	}

	public void addStaticContent(BDLStaticContent content)
	{
		staticContents.add(content);
	}

	public int getStaticContentSize()
	{
		return staticContents.size();
	}

	public BDLStaticContent getStaticContent(int index)
	{
		// An index outside zero to size minus one throws, as ArrayList.get does.
		return (BDLStaticContent) staticContents.get(index);
	}

	public BUMFComposer getBUMFComposer()
	{
		return bumfComposer;
	}

	public void setBUMFComposer(BUMFComposer bumfComposer)
	{
		this.bumfComposer = bumfComposer;
	}
}
