package com.draratro.bdlive;

import com.draratro.network.BDLiveNetSession;
import com.draratro.network.BDLiveProtocols;
import com.draratro.system.CodeMessageResponse;
import com.draratro.system.Settings;
import com.draratro.system.SystemCodeStatus;
import com.draratro.util.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Element;

/**
 * The single point of access to the disc's BD-Live server.
 */
public class BDLiveManager
{
	private static BDLiveNetSession session;

	private static boolean handshaked;

	private static String lastLogAppID;

	// ---

	public static boolean hasInitialized()
	{
		return session != null;
	}

	/**
	 * Create the session with the BD-Live server that the settings name.
	 * 
	 * @param localAddress
	 *            The client support address class
	 * @param local2ndAddress
	 *            Secondary address of the client device
	 * @param userAgent
	 *            User Agent of the platform
	 * @param pmsn
	 *            PMSN value of the current connected player
	 * @return <code>true</code> if the session was made.
	 */
	public static boolean init(String localAddress,
			String local2ndAddress, String userAgent, String pmsn)
	{
		try
		{
			session = new BDLiveNetSession(new URL(Settings.getBDLiveServer()),
					userAgent, pmsn);
		}
		catch (Exception e)
		{
			logActivity(lastLogAppID, "ERROR", "-1", new StringBuffer(
					"BDLiveManager#init -- ").append(e).toString(), null, null);
		}

		return hasInitialized();
	}

	public static BDLiveNetSession getSession()
	{
		return session;
	}

	public static boolean isHandshaked()
	{
		return handshaked;
	}

	/**
	 * Handshake with the BD-Live server.
	 * 
	 * @return The success code of the handshake.
	 */
	public static CodeMessageResponse checkBDLiveAvailable()
	{
		CodeMessageResponse cmResponse = BDLiveProtocols.doHandshake(session)
				.getResponse();

		handshaked = cmResponse.getCode() > 0;

		return cmResponse;
	}

	public static BDLGLVResponse retrieveLatestVersion(String clientVersion)
	{
		return BDLiveProtocols.doGetLatestVersion(session, clientVersion);
	}

	/**
	 * @return The application's content of the latest version.
	 */
	public static BDLStaticContent appContentToStaticContent(
			BDLGLVResponse latestVersion)
	{
		BDLStaticContent content = new BDLStaticContent(
				(Element) latestVersion.root.getElementsByTagName("content")
						.item(0));
		content.appContent = true;

		return content;
	}

	/**
	 * Retrieve the description and the DL manifest of renditions of the
	 * content. The DL manifest is kept in the BUDA where its own file item
	 * places it.
	 * 
	 * @param content
	 *            The content.
	 * @param rendition
	 *            Index of the first rendition.
	 * @param count
	 *            Number of renditions.
	 * @return The success code of retrieving.
	 */
	public static CodeMessageResponse retrieveContentInfo(
			BDLContentItem content, int rendition, int count)
	{
		CodeMessageResponse cmResponse = SystemCodeStatus.CMR_SUCCESS;

		if (content.renditions.length < rendition + count)
		{
			BDLRendition[] renditions = new BDLRendition[rendition + count];
			System.arraycopy(content.renditions, 0, renditions, 0,
					content.renditions.length);
			content.renditions = renditions;
		}

		for (int r = rendition; cmResponse.getCode() > 0
				&& r < rendition + count; r++)
		{
			BDLGCDResponse gcd = BDLiveProtocols.doGetContentDescription(
					session, content.getContentID(), r);
			cmResponse = gcd.getResponse();

			if (cmResponse.getCode() > 0)
			{
				try
				{
					String manifest_id = gcd.root.getAttribute("manifest");
					byte[] data = BDLiveProtocols.doGetFile(session,
							gcd.getFileInfo(manifest_id).url);
					DLManifest manifest = new DLManifest(data);

					content.renditions[r] = new BDLRendition(gcd, manifest);
					cmResponse = saveManifest(manifest, manifest_id, data);
				}
				catch (Exception e)
				{
					cmResponse = new CodeMessageResponse(-1, new StringBuffer(
							"BDLiveManager#retrieveContentInfo -- ")
							.append(content.getContentID()).append(" -- ")
							.append(e).toString());
				}
			}
		}

		return cmResponse;
	}

	/**
	 * Download a file of a content.
	 * 
	 * @param path
	 *            The file's path, or the folder to unpack it into if it is a
	 *            zip.
	 * @return The success code of downloading.
	 */
	public static CodeMessageResponse retrieveFile(BDLGCDResponse gcd,
			String fileId, String path, boolean isZip)
	{
		try
		{
			byte[] data = BDLiveProtocols.doGetFile(session,
					gcd.getFileInfo(fileId).url);
			File file = new File(path);

			if (!isZip)
			{
				return FileUtility.writeToFile(file.getParent(),
						file.getName(), data, false);
			}

			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
					data));
			CodeMessageResponse cmResponse = SystemCodeStatus.CMR_SUCCESS;

			for (ZipEntry entry; cmResponse.getCode() > 0
					&& (entry = zip.getNextEntry()) != null;)
			{
				if (!entry.isDirectory())
				{
					file = new File(path, entry.getName());
					cmResponse = FileUtility.writeToFile(file.getParent(),
							file.getName(), FileUtility.readAll(zip), false);
				}
			}

			return cmResponse;
		}
		catch (Exception e)
		{
			return new CodeMessageResponse(-1, new StringBuffer(
					"BDLiveManager#retrieveFile -- ").append(fileId)
					.append(" -- ").append(e).toString());
		}
	}

	/**
	 * @param bumf
	 *            The BUMF.
	 * @return The server's BUSF of the BUMF.
	 */
	public static BDLGBUDataResponse retrieveBUSF(String bumf)
	{
		return BDLiveProtocols.doGetBUData(session, bumf);
	}

	/**
	 * Log an activity of an application.
	 */
	public static void logActivity(String appId, String level, String code,
			String message, String contentId, String fileId)
	{
		if (appId != null)
		{
			lastLogAppID = appId;
		}

		System.err.println(new StringBuffer(level).append(" [")
				.append(appId).append("] ").append(code).append(" ")
				.append(message)
				.append(contentId != null ? " content:" + contentId : "")
				.append(fileId != null ? " file:" + fileId : "").toString());
	}

	/**
	 * @return The application id of the last logged activity.
	 */
	public static String getLastLogAppID()
	{
		return lastLogAppID;
	}

	// ---

	/**
	 * Keep a DL manifest in the BUDA, under the name and folder of its own
	 * file item, if it lists itself.
	 */
	private static CodeMessageResponse saveManifest(DLManifest manifest,
			String fileId, byte[] data)
	{
		for (int j = 0; j < manifest.getFileSize(); j++)
		{
			DLManifestBUMFList item = (DLManifestBUMFList) manifest.getFile(j);

			if (fileId.equals(item.file_id) && item.getFilePairSize() > 0)
			{
				StringBuffer dir = new StringBuffer(String.valueOf(Settings
						.getBURoot())).append(File.separator).append(
						Settings.getOrgID());

				if (!manifest.isShared)
				{
					dir.append(File.separator).append(Settings.getDiscID());
				}

				dir.append(File.separator).append("app");

				if (manifest.sub_dir != null)
				{
					dir.append(File.separator).append(manifest.sub_dir);
				}

				if (manifest.sub_dir_ver != null)
				{
					dir.append(File.separator).append(manifest.sub_dir_ver);
				}

				if (!".".equals(item.folder))
				{
					dir.append(File.separator).append(item.folder);
				}

				return FileUtility.writeToFile(dir.toString(),
						item.getFilePair(0).file_name, data, false);
			}
		}

		return SystemCodeStatus.CMR_SUCCESS;
	}
}
