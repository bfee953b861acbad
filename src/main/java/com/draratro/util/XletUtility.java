package com.draratro.util;

import com.draratro.system.CodeMessageResponse;
import com.draratro.system.Settings;

import java.io.File;

import org.bluray.vfs.PreparingFailedException;
import org.bluray.vfs.VFSManager;

/**
 * Helpers of the player's storage and Virtual File System.
 */
public class XletUtility
{
	/**
	 * @return The free bytes under the binding unit root.
	 */
	public static long getAvailableBUDASpace()
	{
		return new File(String.valueOf(Settings.getBURoot())).getUsableSpace();
	}

	/**
	 * Ask the player to bind the given BUMF and BUSF into its Virtual File
	 * System, and keep them as the bound ones (bumf.xml and bumf.sf of the
	 * disc's binding unit folder).
	 * 
	 * @param manifestFile
	 *            The path of the BUMF.
	 * @param signatureFile
	 *            The path of the BUSF.
	 * @param initBackupRegs
	 *            <code>true</code> to have the player reset its backup
	 *            registers.
	 * @return The success code of the request.
	 */
	public static CodeMessageResponse prepareBindVFS_CMR(String manifestFile,
			String signatureFile, boolean initBackupRegs)
	{
		try
		{
			VFSManager.getInstance().requestUpdating(manifestFile,
					signatureFile, initBackupRegs);
		}
		catch (PreparingFailedException e)
		{
			return new CodeMessageResponse(-1, new StringBuffer(
					"XletUtility#prepareBindVFS_CMR -- ").append(e).toString());
		}

		String bound_dir = new StringBuffer(String.valueOf(Settings.getBURoot()))
				.append(File.separator).append(Settings.getOrgID())
				.append(File.separator).append(Settings.getDiscID())
				.toString();
		File mf = new File(manifestFile);
		File sf = new File(signatureFile);
		CodeMessageResponse cmResponse = FileUtility.copy(mf.getParent(),
				mf.getName(), bound_dir, "bumf.xml");

		return cmResponse.getCode() > 0 ? FileUtility.copy(sf.getParent(),
				sf.getName(), bound_dir, "bumf.sf") : cmResponse;
	}
}
