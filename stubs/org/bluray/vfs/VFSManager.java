/*
 * Stand-in for the Blu-ray player's BD-J platform class of the same name (a
 * device, not rebuilt here): just what the library calls. It checks that the
 * files exist and reports the request; it binds nothing itself.
 */
package org.bluray.vfs;

import java.io.File;

/**
 * The player's Virtual File System.
 */
public class VFSManager
{
	private static VFSManager instance = new VFSManager();

	public static VFSManager getInstance()
	{
		return instance;
	}

	/**
	 * Ask the player to bind a BUMF and its BUSF.
	 * 
	 * @throws PreparingFailedException
	 *             If either file is missing.
	 */
	public void requestUpdating(String manifestFile, String signatureFile,
			boolean initBackupRegs) throws PreparingFailedException
	{
		if (!new File(manifestFile).isFile()
				|| !new File(signatureFile).isFile())
		{
			throw new PreparingFailedException(new StringBuffer(
					"Missing BUMF or BUSF: ").append(manifestFile)
					.append(", ").append(signatureFile).toString());
		}

		System.out.println(new StringBuffer("VFSManager: requestUpdating ")
				.append(manifestFile).append(" ").append(signatureFile)
				.append(" ").append(initBackupRegs).toString());
	}
}
