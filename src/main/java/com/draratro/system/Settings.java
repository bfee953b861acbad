package com.draratro.system;

import com.draratro.util.FileUtility;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * The disc's settings, read from settings.properties beside this class. A
 * Java system property of the same name overrides each value.
 */
public class Settings
{
	private static Properties settings;

	/**
	 * @param key
	 *            The name of the setting.
	 * @return The system property of that name, else the value in the
	 *         settings file.
	 */
	private static String get(String key)
	{
		if (settings == null)
		{
			settings = new Properties();

			try
			{
				InputStream in = Settings.class
						.getResourceAsStream("settings.properties");

				try
				{
					settings.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				System.err.println(new StringBuffer(
						"Settings -- settings.properties not read: ")
						.append(e).toString());
			}
		}

		return System.getProperty(key, settings.getProperty(key));
	}

	/**
	 * @return The binding unit root of the player.
	 */
	public static String getBURoot()
	{
		return get("bluray.bindingunit.root");
	}

	public static String getOrgID()
	{
		return get("bdlive.orgid");
	}

	public static String getDiscID()
	{
		return get("bdlive.discid");
	}

	public static String getDiscContentID()
	{
		return get("bdlive.contentid");
	}

	public static String getVolumeID()
	{
		return get("bdlive.volumeid");
	}

	/**
	 * @return The address of the disc's BD-Live server.
	 */
	public static String getBDLiveServer()
	{
		return get("bdlive.server");
	}

	public static int getRegionCode()
	{
		return Integer.parseInt(get("bdlive.region"));
	}

	public static String getLanguageCode()
	{
		return get("bdlive.language");
	}

	/**
	 * @return The folder of the bootloader's BUMF (mani.mf) and BUSF
	 *         (mani.sf).
	 */
	public static String getBootloaderBUMFPath()
	{
		return new StringBuffer(String.valueOf(getBURoot()))
				.append(File.separator).append(get("bdlive.bumfdir"))
				.toString();
	}

	/**
	 * Keep a backup copy of the BUMF and the BUSF in the backup folder of the
	 * bootloader BUMF path.
	 * 
	 * @param bumf
	 *            The BUMF.
	 * @param busf
	 *            The BUSF.
	 */
	public static void saveBackupBUMF(byte[] bumf, byte[] busf)
	{
		String backup_dir = new StringBuffer(getBootloaderBUMFPath())
				.append(File.separator).append("backup").toString();

		FileUtility.writeToFile(backup_dir, "mani.mf", bumf, false);
		FileUtility.writeToFile(backup_dir, "mani.sf", busf, false);
	}
}
