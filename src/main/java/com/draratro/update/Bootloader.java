package com.draratro.update;

import com.draratro.bdlive.BDLBootloaderData;
import com.draratro.bdlive.BDLContentItem;
import com.draratro.bdlive.BDLFileInfo;
import com.draratro.bdlive.BDLGACRequest;
import com.draratro.bdlive.BDLGACResponse;
import com.draratro.bdlive.BDLGBUDataResponse;
import com.draratro.bdlive.BDLGCDResponse;
import com.draratro.bdlive.BDLGLVResponse;
import com.draratro.bdlive.BDLRendition;
import com.draratro.bdlive.BDLStaticContent;
import com.draratro.bdlive.BDLiveManager;
import com.draratro.bdlive.DLManiFilePair;
import com.draratro.bdlive.DLManifest;
import com.draratro.bdlive.DLManifestBUMFList;
import com.draratro.bdlive.DLManifestFile;
import com.draratro.io.FileConnectable;
import com.draratro.network.BDLiveNetSession;
import com.draratro.network.BDLiveProtocols;
import com.draratro.network.Base64;
import com.draratro.system.CodeMessageResponse;
import com.draratro.system.Settings;
import com.draratro.system.SystemCodeStatus;
import com.draratro.util.BUMFComposer;
import com.draratro.util.FileUtility;
import com.draratro.util.XletUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A simple Bootloader module for BD-Java solutions that checks for and
 * downloads incremental updates of the disc over BD-Live. It provides no user
 * interface of its own.
 */
public class Bootloader
{
	/**
	 * Major part of the module version.
	 */
	private static String moduleVersionMajor = "0";

	/**
	 * Minor part of the module version.
	 */
	private static String moduleVersionMinor = "9";

	/**
	 * Service part of the module version.
	 */
	private static String moduleVersionService = "8";

	private static boolean enabled = true;

	// ---

	/**
	 * Any application, regardless of its version.
	 */
	public static final int VERSION_APP_DEFAULT = 0;

	/**
	 * Identifies the major version.
	 */
	public static final int VERSION_TYPE_MAJOR = 0;

	/**
	 * Identifies the minor version.
	 */
	public static final int VERSION_TYPE_MINOR = 1;

	/**
	 * Identifies the service pack version.
	 */
	public static final int VERSION_TYPE_SERVICE = 2;

	// ---

	/**
	 * Urgent update priority which found as a result of checking an appliction
	 * update of the disc contents.
	 */
	public static final int PRIORITY_APP_UPDATE = -1;

	/**
	 * No priority relates to the static content of the disc.
	 */
	public static final int PRIORITY_NONE = 0;

	/**
	 * Highest priority relates to the static content of the disc.
	 */
	public static final int PRIORITY_HIGHEST = 1;

	/**
	 * Partial update priority relates to the static content of the disc.
	 */
	public static final int PRIORITY_PARTIAL_UPDATE = 2;

	/**
	 * Lowest update priority relates to the static content of the disc during
	 * performing such update.
	 */
	public static final int PRIORITY_LOWEST_UPDATE = 100;

	// ---

	/**
	 * A single supporting instance of a BDLiveNetSession present, which is used
	 * to BDLiveProtocols.
	 */
	private BDLiveNetSession session;

	/**
	 * Flag indicating if the core BDLiveManager's singleton has been
	 * initialized.
	 */
	private boolean initialized;

	private boolean pending;

	private int counter;

	// ---

	/**
	 * Initialize the BDLiveManager singleton. This function must be called
	 * before accessing any of Bootloader's functionality.
	 * 
	 * @param localAddress
	 *            The client support address class
	 * @param local2ndAddress
	 *            Secondary address of the client device. (<code>null</code> if
	 *            it has no other addresses configured)
	 * @param platformUserAgent
	 *            User Agent of the platform
	 * @param pmsn
	 *            PMSN value of the current connected player
	 */
	public Bootloader(String localAddress, String local2ndAddress,
			String platformUserAgent, String pmsn)
	{
		initialized = BDLiveManager.hasInitialized();

		if (!initialized)
		{
			initialized = BDLiveManager.init(localAddress, local2ndAddress,
					platformUserAgent, pmsn);
		}

		if (initialized)
		{
			session = BDLiveManager.getSession();
		}
	}

	/**
	 * Get the requested module version string from this Bootloader package.
	 * 
	 * @param index
	 *            An index of the requested version (e.g. 0)
	 * 
	 * @return A version string, otherwise <code>null</code> if no such index
	 *         exists
	 */
	public String getModuleVersion(int index)
	{
		String retval = null;

		switch (index)
		{
		case VERSION_TYPE_MAJOR:
			retval = moduleVersionMajor;
			break;

		case VERSION_TYPE_MINOR:
			retval = moduleVersionMinor;
			break;

		case VERSION_TYPE_SERVICE:
			retval = moduleVersionService;
			break;

		default:
			break;
		}

		return retval;
	}

	/**
	 * Simple method for returning the entire version string of this Bootloader
	 * module. A period (.) is inserted between each version of the module.
	 * 
	 * @return A string representation of the entire version number of this
	 *         Bootloader solution.
	 */
	public String getModuleVersion()
	{
		return "0.9.8";
	}

	/**
	 * Check the application version for updates and create a BumfAsset pool for
	 * the future download operation. The core BDLiveManager is required to be
	 * instantiated already.
	 * 
	 * @param clientVersion
	 *            The current version of the application.
	 * 
	 * @return An instantiated<code>BDLBootloaderData</code> class with the
	 *         appropriate results in its<code>response</code> object.
	 */
	public BDLBootloaderData checkAppUpdate(int clientVersion)
	{
		return checkUpdate(PRIORITY_APP_UPDATE, clientVersion);
	}

	/**
	 * Check the update availability of this disc's static content and create a
	 * BumfAsset pool for the future download operation. The core
	 * BDLiveManager is required to be instantiated already.
	 * 
	 * @return An instantiated <code>BDLBootloaderData</code> class with the
	 *         appropriate results in its <code>response</code> object.
	 */
	public BDLBootloaderData checkPartialUpdate()
	{
		return checkUpdate(PRIORITY_PARTIAL_UPDATE, VERSION_APP_DEFAULT);
	}

	/**
	 * Check the update availability of this disc's static content and create a
	 * BumfAsset pool for the future download operation. The core
	 * BDLiveManager is required to be instantiated already.
	 * 
	 * @return An instantiated <code>BDLBootloaderData</code> class with the
	 *         appropriate results in its <code>response</code> object.
	 */
	public BDLBootloaderData checkFullUpdate()
	{
		return checkUpdate(PRIORITY_NONE, VERSION_APP_DEFAULT);
	}

	/**
	 * Check the update availability of this disc's application version and/or
	 * the static content and create a BumfAsset pool for the future download
	 * operation. The core BDLiveManager is required to be instantiated already.
	 * 
	 * @param priorityLevel
	 *            Request update only for the specified/equal/higher priority
	 *            level. If this value is zero or less, then request update all
	 *            the contents. The priority level for the application update is
	 *            -1.
	 * @param clientVersion
	 *            The current version of the application, used when checking
	 *            for an application update.
	 * @return An instantiated BDLBootloaderData class with the appropriate
	 *         results in its response object.
	 */
	public BDLBootloaderData checkUpdate(int priorityLevel, int clientVersion)
	{
		CodeMessageResponse cmResponse = null;
		BDLBootloaderData bootloaderData = null;
		boolean isAppUpdate = false;
		boolean isBumfOverwrite = false;

		try
		{
			if (initialized)
			{
				if (!BDLiveManager.isHandshaked())
				{
					cmResponse = BDLiveManager.checkBDLiveAvailable();
				}

				if (cmResponse == null || cmResponse.getCode() > 0)
				{
					ArrayList listOfContentsToUpdate = new ArrayList();

					// First, Check Latest Version
					{
						if (priorityLevel < 0)
						{
							BDLGLVResponse cmRespData = BDLiveManager
									.retrieveLatestVersion(Integer
											.toString(clientVersion));
							cmResponse = cmRespData.getResponse();

							if (cmResponse != null && cmResponse.getCode() > 0)
							{
								isAppUpdate = clientVersion < cmRespData
										.getVersionNumber();

								if (clientVersion <= cmRespData
										.getVersionNumber())
								{
									BDLContentItem latestVerContentInfo = BDLiveManager
											.appContentToStaticContent(cmRespData);

									listOfContentsToUpdate
											.add(latestVerContentInfo);

									// --- Retrieve contentInfo for App DL
									// Manifest
									cmResponse = BDLiveManager
											.retrieveContentInfo(
													latestVerContentInfo, 0, 1);

									if (cmResponse.getCode() > 0)
									{
										try
										{
											DLManifest appManifest = latestVerContentInfo
													.getRendition(0)
													.getDLManifest();
											isBumfOverwrite = (appManifest.sub_bumf != null && appManifest.sub_bumf
													.trim().length() > 0);
										}
										catch (Exception e)
										{
											String log_msg = new StringBuffer(
													"Exception was thrown. "
															+ "Bootloader#checkUpdate -- check latest version --")
													.append(e)
													.append(": ")
													.append(e.getMessage())
													.toString();
											cmResponse = new CodeMessageResponse(
													-9,
													log_msg);
											logError(cmResponse.getCode(),
													log_msg);
										}
									}
									else
									{
										String log_msg = new StringBuffer(
												String.valueOf(cmResponse.getMessage()))
												.append(" Bootloader#checkUpdate -- GLV DL Manifest -- code:")
												.append(cmResponse.getCode())
												.append(" message:")
												.append(cmResponse
														.getMessage())
												.toString();
										logError(cmResponse.getCode(), log_msg);
									}
								}
								else
								{
									String log_msg = new StringBuffer(
											"Bootloader#checkUpdate -- Client version:")
											.append(clientVersion)
											.append(" > Server version:")
											.append(cmRespData
													.getVersionNumber())
											.append(" -- aborting application update.")
											.toString();
									cmResponse = new CodeMessageResponse(
											-1002, log_msg);
									logError(cmResponse.getCode(), log_msg);
								}
							}
							else
							{
								String log_msg = new StringBuffer(
										" Bootloader#checkUpdate -- GLV -- code:")
										.append(cmResponse.getCode())
										.append(" message:")
										.append(cmResponse.getMessage())
										.toString();
								logError(cmResponse.getCode(), log_msg);
							}
						}
					}

					if (cmResponse == null || cmResponse.getCode() > 0)
					{
						// An application update starts out at priority 3
						int recorded_min_priority = isAppUpdate ? 3 : PRIORITY_NONE;
						long sum_files_size = 0L;
						boolean isUpdateRequired = isAppUpdate;

						// Second, Check Available Content IDs, unless the
						// application update overwrites the BUMF
						if (!isBumfOverwrite || !isAppUpdate)
						{
							BDLGACResponse getAvailContentsResponse = null;

							// --- Package the GAC request
							{
								BDLGACRequest packageGACRequest = new BDLGACRequest();
								packageGACRequest.pmsn = session.getPMSN();
								packageGACRequest.bdj_orgid = session
										.getOrgId();
								packageGACRequest.bdj_discid = session
										.getDiscId();
								packageGACRequest.disc_contentid = session
										.getDiscContentId();
								packageGACRequest.volumeid = session
										.getVolumeId();
								packageGACRequest.player_region = Integer
										.toString(Settings.getRegionCode());
								packageGACRequest.lang_code = Settings
										.getLanguageCode();
								packageGACRequest.request_type = Integer
										.toString(3);
								packageGACRequest.page_num = -1;
								packageGACRequest.page_size = -1;

								getAvailContentsResponse = BDLiveProtocols
										.doGetAvailableContents(session,
												packageGACRequest);

								cmResponse = getAvailContentsResponse
										.getResponse();

								if (cmResponse.getCode() <= 0)
								{
									return new BDLBootloaderData(cmResponse);
								}

								int nContents = getAvailContentsResponse
										.getContentSize();

								for (int i = 0; i < nContents; i++)
								{
									BDLStaticContent staticContent = new BDLStaticContent(
											getAvailContentsResponse
													.getContent(i));
									int content_priority = staticContent
											.getPriority();

									// --- Filter by the requested priority
									// level and track the minimum priority
									if (priorityLevel <= 0
											|| ((content_priority > 0 && content_priority <= priorityLevel)))
									{
										listOfContentsToUpdate
												.add(staticContent);

										if (recorded_min_priority == PRIORITY_NONE
												|| (content_priority > 0 && content_priority < recorded_min_priority))
										{
											recorded_min_priority = content_priority;
										}
									}
								}
							}
						}

						int nListOfContentsToUpdate = listOfContentsToUpdate
								.size();

						// --- Create reference to the available bumf.xml,
						// required for comparison with dlmani files
						BUMFComposer ref_bumf_composer = null;
						if (nListOfContentsToUpdate > 0)
						{
							boolean isBumfExists = false;
							File bumf_file = new File(
									new StringBuffer(String.valueOf(Settings.getBURoot()))
											.append(File.separator)
											.append(Settings.getOrgID())
											.append(File.separator)
											.append(Settings.getDiscID())
											.toString(), "bumf.xml");

							if (!(isBumfExists = bumf_file.exists()))
							{
								bumf_file = new File(
										new StringBuffer(String.valueOf(Settings.getBURoot()))
												.append(File.separator)
												.append(Settings.getOrgID())
												.append(File.separator)
												.append(Settings.getDiscID())
												.toString(), "BUMF.XML");

								isBumfExists = bumf_file.exists();
							}

							if (isBumfExists)
							{
								ref_bumf_composer = new BUMFComposer(
										"0",
										Settings.getDiscID(),
										Settings.getOrgID());

								ref_bumf_composer.load(
										new FileConnectable(),
										bumf_file.getAbsolutePath(), true);
							}
							else
							{
								isUpdateRequired = true;
							}
						}

						// --- Check content of listOfContentsToUpdate
						for (int i = 0; i < nListOfContentsToUpdate; i++)
						{
							try
							{
								BDLContentItem contentInfo = (BDLStaticContent) listOfContentsToUpdate
										.get(i);

								// --- Only static content from GAC is required
								// to retreive for the other updated data.
								if (!contentInfo.isAppContent())
								{
									BDLiveManager
											.retrieveContentInfo(
													contentInfo,
													0,
													1);
								}

								BDLRendition renditionInfo = contentInfo
										.getRendition(0);

								BDLGCDResponse gcdRespInfo = renditionInfo
										.getGCDescription();
								sum_files_size += gcdRespInfo
										.getFileInfoTotalByteSize();

								DLManifest contentDLManifest = renditionInfo
										.getDLManifest();

								// --- Generate download path
								String dlContentPrefixPath = new StringBuffer(
										String.valueOf(Settings.getBURoot()))
										.append(File.separator)
										.append(Settings.getOrgID())
										.append(File.separator)
										.append(
												contentDLManifest.isShared == false ? new StringBuffer(
														String.valueOf(Settings.getDiscID()))
														.append(File.separator)
														.toString()
														: "")
										.append("app")
										.append(File.separator)
										.append(
												contentDLManifest.sub_dir != null ? new StringBuffer(
														contentDLManifest.sub_dir)
														.append(
																File.separator)
														.toString()
														: "")
										.append(
												contentDLManifest.sub_dir_ver != null ? new StringBuffer(
														contentDLManifest.sub_dir_ver)
														.append(File.separator)
														.toString()
														: "").toString();

								// --- Compare manifest files with what is
								// available in VFS
								int nManifestFiles = contentDLManifest
										.getFileSize();
								for (int j = 0; j < nManifestFiles; j++)
								{
									try
									{
										boolean isFileAvailable_or_Updated = true;
										DLManifestFile current_file = contentDLManifest
												.getFile(j);

										String dlFilePrefixPath = new StringBuffer(
												dlContentPrefixPath)
												.append(
														(current_file.folder != null && !current_file.folder
																.equals(".")) ? new StringBuffer(
																current_file.folder)
																.append(
																		File.separator)
																.toString()
																: "")
												.toString();

										int nFilePairs = ((DLManifestBUMFList) current_file)
												.getFilePairSize();
										for (int k = 0; isFileAvailable_or_Updated
												&& k < nFilePairs; k++)
										{
											try
											{
												// --- Read entries of dlmani
												// files
												DLManiFilePair dl_mani_file_pair = ((DLManifestBUMFList) current_file)
														.getFilePair(k);

												if (dl_mani_file_pair == null
														|| dl_mani_file_pair.file_name == null)
												{
													isFileAvailable_or_Updated = false;
												}
												else
												{
													// --- Check referenced file
													// exists or not
													String dlFilePath = new StringBuffer(
															dlFilePrefixPath)
															.append(
																	dl_mani_file_pair.file_name)
															.toString();
													File dlFile = new File(
															dlFilePath);

													isFileAvailable_or_Updated = dlFile
															.exists();

													if (isFileAvailable_or_Updated
															&& ref_bumf_composer != null)
													{
														if (!ref_bumf_composer.hashMap.containsKey(dl_mani_file_pair.vp_name))
														{
															// Asset is not registered in the current BUMF
															isUpdateRequired = true;
														}
													}
												}
											}
											catch (Exception e)
											{
												isFileAvailable_or_Updated = false;
											}
										}

										// --- Get FileInfo by file_id and
										// update field isExists as flagged
										gcdRespInfo
												.getFileInfo(
														current_file.file_id)
												.setExist(
														isFileAvailable_or_Updated);

										if (!isFileAvailable_or_Updated)
										{
											isUpdateRequired = true;
										}
									}
									catch (Exception e)
									{
										isUpdateRequired = true;
									}
								}
							}
							catch (Exception e)
							{
								isUpdateRequired = true;
							}
						}

						int final_priority_level = recorded_min_priority;

						if (isUpdateRequired)
						{
							if (final_priority_level <= 0)
							{
								final_priority_level = PRIORITY_LOWEST_UPDATE;
							}

							cmResponse = new CodeMessageResponse(
									final_priority_level, new StringBuffer(
											"Update priority: ").append(
											final_priority_level).toString());
						}
						else
						{
							cmResponse = new CodeMessageResponse(PRIORITY_NONE,
									"Update is not required.");
						}

						bootloaderData = new BDLBootloaderData(cmResponse);
						bootloaderData.setCheckPriorityLevel(priorityLevel);
						bootloaderData.setTotalByteSize(sum_files_size);
						bootloaderData.setBUMFOverwrite(isBumfOverwrite);
						bootloaderData.setAppUpdate(isAppUpdate);

						for (int i = 0, j = listOfContentsToUpdate.size(); i < j; i++)
						{
							bootloaderData
									.addStaticContent((BDLStaticContent) listOfContentsToUpdate
											.get(i));
						}
					}
				}
				
				if(bootloaderData == null && cmResponse.getCode() == 0)
				{
					cmResponse = new CodeMessageResponse(-1,
							cmResponse.getMessage());
				}
			}
			else
			{
				cmResponse = new CodeMessageResponse(-1,
						"BDLiveManager has not been initialized.");
			}
		}
		catch (Exception e)
		{
			cmResponse = new CodeMessageResponse(-9,
					new StringBuffer(e.toString()).append(": ").append(
							e.getMessage()).toString());
		}

		return bootloaderData != null ? bootloaderData : new BDLBootloaderData(
				cmResponse);
	}

	/**
	 * Download the appropriate file contents from the server(s) associated with
	 * the disc. This version of the application is also scanned for updates.
	 * 
	 * @param clientVersion
	 *            The current version of the application.
	 * @param bootloaderData
	 *            The results of the checkUpdate function, if performed prior to
	 *            this function call (optional).
	 * @return The success code of downloading.
	 */
	public CodeMessageResponse doAppUpdate(int clientVersion,
			BDLBootloaderData bootloaderData)
	{
		return doUpdate(PRIORITY_APP_UPDATE, clientVersion, bootloaderData);
	}

	/**
	 * Download the appropriate file contents from the server(s) associated with
	 * the disc.
	 * 
	 * @param bootloaderData
	 *            The results of the checkUpdate function, if performed prior to
	 *            this function call (optional).
	 * @return The success code of downloading.
	 */
	public CodeMessageResponse doPartialUpdate(BDLBootloaderData bootloaderData)
	{
		return doUpdate(PRIORITY_PARTIAL_UPDATE, VERSION_APP_DEFAULT,
				bootloaderData);
	}

	/**
	 * Download the appropriate file contents from the server(s) associated with
	 * the disc.
	 * 
	 * @param bootloaderData
	 *            The results of the checkUpdate function, if performed prior to
	 *            this function call (optional).
	 * @return The success code of downloading.
	 */
	public CodeMessageResponse doFullUpdate(BDLBootloaderData bootloaderData)
	{
		return doUpdate(PRIORITY_NONE, VERSION_APP_DEFAULT, bootloaderData);
	}

	/**
	 * Download the appropriate file contents from the server(s) associated with
	 * the disc.
	 * 
	 * @param priorityLevel
	 *            Update all the contents with equal or higher priority level
	 *            specified by this parameter. If the given bootloaderData was
	 *            checked with a different priority level or holds no update,
	 *            the check is performed again.
	 * @param clientVersion
	 *            The current version of the application.
	 * @param bootloaderData
	 *            The results of the checkUpdate function, if performed prior to
	 *            this function call (optional).
	 * @return The success code of downloading.
	 */
	public CodeMessageResponse doUpdate(int priorityLevel, int clientVersion,
			BDLBootloaderData bootloaderData)
	{
		CodeMessageResponse cmResponse = null;

		if (initialized)
		{
			try
			{
				// --- Check again unless a valid result for this priority
				// level was supplied
				if (bootloaderData == null
						|| bootloaderData.getCheckPriorityLevel() != priorityLevel
						|| bootloaderData.getResponse()
								.getCode() <= 0)
				{
					// --- Check update availability
					bootloaderData = checkUpdate(priorityLevel, clientVersion);
				}

				if (bootloaderData.getResponse().getCode() > 0)
				{
					// --- Check available memory
					long availableBUDASpace = XletUtility.getAvailableBUDASpace();

					if (availableBUDASpace >= bootloaderData.getTotalByteSize())
					{
						// Add to BUMF
						BUMFComposer bumf_composer = bootloaderData
								.getBUMFComposer();

						if (bumf_composer == null)
						{
							bumf_composer = new BUMFComposer(
									"0",
									Settings.getDiscID(), Settings.getOrgID());

							bootloaderData.setBUMFComposer(bumf_composer);
						}

						boolean appDlSuccess = true;
						String log_msg = null;
						int i = 0;
						int nStaticContent = bootloaderData
								.getStaticContentSize();
						String bumf_root_path = new StringBuffer(
								String.valueOf(Settings.getBURoot())).append(File.separator)
								.toString();

						// --- Traverse each static content for download
						for (; i < nStaticContent; i++)
						{
							BDLContentItem staticContent = bootloaderData
									.getStaticContent(i);
							BDLRendition rendition = staticContent
									.getRendition(0);

							if (rendition != null)
							{
								BDLGCDResponse gcDescription = rendition
										.getGCDescription();
								DLManifest manifest = rendition
										.getDLManifest();

								// --- Check available memory
								availableBUDASpace = XletUtility
										.getAvailableBUDASpace();

								if (availableBUDASpace < gcDescription
										.getFileInfoTotalByteSize())
								{
									// --- Insufficient memory
									appDlSuccess = false;
									cmResponse = SystemCodeStatus.CMR_INSUFFICIENT_MEMORY_STORAGE;
									log_msg = new StringBuffer(
											"Bootloader#doUpdate -- Insufficient storage memory available=")
											.append(
													availableBUDASpace)
											.append(" required=")
											.append(
													gcDescription
															.getFileInfoTotalByteSize())
											.toString();

									logDebug(cmResponse.getCode(), log_msg);

									break;
								}

								if (manifest != null)
								{
									boolean isUseSubBumf = (i == 0
											&& manifest.sub_bumf != null && bootloaderData
											.getBUMFOverwrite());

									// --- Start downloading files included in
									// the manifest
									int nFileItems = manifest.getFileSize();

									String dl_base_dir = new StringBuffer(
											String.valueOf(Settings.getOrgID()))
											.append(
													manifest.isShared == false ? new StringBuffer(
															File.separator)
															.append(
																	Settings
																			.getDiscID())
															.toString() : "")
											.append(
													!isUseSubBumf ? new StringBuffer(
															File.separator)
															.append(
																	"app")
															.toString() : "")
											.append(
													manifest.sub_dir != null ? new StringBuffer(
															File.separator)
															.append(
																	manifest.sub_dir)
															.toString()
															: "")
											.append(
													manifest.sub_dir_ver != null ? new StringBuffer(
															File.separator)
															.append(
																	manifest.sub_dir_ver)
															.toString()
															: "").toString();
									DLManiFilePair file_pair = null;

									for (int j = 0; j < nFileItems; j++)
									{
										DLManifestFile currentFileItem = manifest
												.getFile(j);
										BDLFileInfo downloadableFile = gcDescription
												.getFileInfo(currentFileItem.file_id);

										// --- Generate Base Download Directory
										// and DL file path
										String fileItemDir_path = new StringBuffer(
												dl_base_dir)
												.append(
														(currentFileItem.folder != null && !currentFileItem.folder
																.equals(".")) ? new StringBuffer(
																File.separator)
																.append(
																		currentFileItem.folder)
																.toString()
																: "")
												.toString();

										if (!downloadableFile.isExists()
												&& !downloadableFile
														.isManifestFile())
										{
											// --- Make directory..
											File fileItemFolder = new File(
													new StringBuffer(
															bumf_root_path)
															.append(
																	fileItemDir_path)
															.toString());

											if (!fileItemFolder.exists()
													&& isWithinDirectory(
															bumf_root_path,
															fileItemFolder.getPath()))
											{
												fileItemFolder.mkdirs();
											}

											String dl_file_path = new StringBuffer(
													bumf_root_path).append(
													fileItemDir_path).toString();

											if (!currentFileItem.isZip)
											{
												file_pair = ((DLManifestBUMFList) currentFileItem)
														.getFilePair(0);

												if (file_pair != null
														&& file_pair.file_name != null)
												{
													dl_file_path = new StringBuffer(
															dl_file_path)
															.append(
																	File.separator)
															.append(
																	file_pair.file_name)
															.toString();
												}
												else
												{
													dl_file_path = new StringBuffer(
															dl_file_path)
															.append(
																	File.separator)
															.append(
																	currentFileItem.file_id)
															.toString();
												}
											}

											// --- Retrieve file
											CodeMessageResponse fileResponse = isWithinDirectory(
													bumf_root_path,
													dl_file_path) ? BDLiveManager
													.retrieveFile(
															gcDescription,
															currentFileItem.file_id,
															dl_file_path,
															currentFileItem.isZip)
													: new CodeMessageResponse(
															-1,
															new StringBuffer(
																	"Bootloader#doUpdate -- download path is outside the BUDA root: ")
																	.append(
																			dl_file_path)
																	.toString());

											if (fileResponse.getCode() <= 0)
											{
												switch (fileResponse.getCode())
												{
													// --- These codes are tolerated
													case -6:
													case -5:
														break;

													default:
														appDlSuccess = false;
	
														// --- Keep the first error
														if (cmResponse == null)
														{
															cmResponse = fileResponse
																	.getCode() != 0 ? fileResponse
																	: new CodeMessageResponse(
																			-1,
																			fileResponse
																					.getMessage());
														}
														break;
												}
											}
										}

										// ---Add file contents to BUMF
										int nFilePairs = ((DLManifestBUMFList) currentFileItem).getFilePairSize();
										String bumf_relative_path = new StringBuffer(
												fileItemDir_path).append(
												File.separator).toString();

										for (int x = 0; x < nFilePairs; x++)
										{
											try
											{
												file_pair = ((DLManifestBUMFList) currentFileItem)
														.getFilePair(x);

												if (file_pair != null
														&& file_pair.file_name != null)
												{
													String file_asset_path = new StringBuffer(
															bumf_relative_path)
															.append(
																	file_pair.file_name)
															.toString();
													File f = new File(
															new StringBuffer(
																	bumf_root_path)
																	.append(
																			file_asset_path)
																	.toString());

													if (f.exists())
													{
														if (file_pair.vp_name != null)
														{
															bumf_composer
																	.addAsset(
																			file_pair.vp_name,
																			file_asset_path);
														}
													}
													else
													{
														// --- A missing dlmani.xml
														// is tolerated when the
														// sub BUMF is used
														if (!isUseSubBumf
																|| "dlmani.xml"
																		.compareToIgnoreCase(file_pair.file_name) != 0)
														{
															appDlSuccess = false;
															log_msg = new StringBuffer(
																	"Bootloader#doUpdate -- Unexpected file missing -- i:")
																	.append(i)
																	.append(
																			" j:")
																	.append(j)
																	.append(
																			" x:")
																	.append(x)
																	.append(
																			" file_id:")
																	.append(
																			currentFileItem.file_id)
																	.append(
																			" path:")
																	.append(
																			bumf_root_path)
																	.append(
																			file_asset_path)
																	.toString();
															logError(
																	-1,
																	log_msg);
														}
													}
												}
												else
												{
													appDlSuccess = false;
													log_msg = new StringBuffer(
															"Bootloader#doUpdate -- Unexpected error i:")
															.append(i)
															.append(" j:")
															.append(j)
															.append(" x:")
															.append(x)
															.append(
																	" file_id:")
															.append(
																	currentFileItem.file_id)
															.append(" fpair:")
															.append(
																	bumf_root_path)
															.append(file_pair)
															.toString();

													logError(-1,
															log_msg);
												}
											}
											catch (Exception e)
											{
												appDlSuccess = false;
												log_msg = new StringBuffer(
														"Bootloader#doUpdate -- e0 i:")
														.append(i)
														.append(" j:").append(j)
														.append(" x:")
														.append(x)
														.append(" file_id:")
														.append(
																currentFileItem.file_id)
														.append(" fpair:")
														.append(file_pair)
														.append(" -- ").append(
																e).append(": ")
														.append(e.getMessage())
														.toString();

												logError(-1,
														log_msg);
											}
										}
									}

									// --- Append progressive assets to Bumf
									// Composer
									DLManifestBUMFList progressiveFiles = manifest
											.getProgressiveFiles();
									if (progressiveFiles != null)
									{
										String progressive_relative_path = new StringBuffer(
												String.valueOf(Settings.getOrgID()))
												.append(File.separator)
												.append(Settings.getDiscID())
												.append(File.separator).toString();
										int nPDFs = progressiveFiles
												.getFilePairSize();

										for (int m = 0; m < nPDFs; m++)
										{
											DLManiFilePair pdfFilePair = progressiveFiles
													.getFilePair(m);
											bumf_composer.addProgressiveAsset(
													pdfFilePair.vp_name,
													new StringBuffer(
															progressive_relative_path)
															.append(
																	pdfFilePair.file_name)
															.toString());
										}
									}

									// --- Set BUMF to Composer
									if (manifest.bumf != null)
									{
										bumf_composer
												.setLegacyFixBUMF(
														new StringBuffer(
																bumf_root_path)
																.append(
																		dl_base_dir)
																.append(
																		File.separator)
																.append(
																		manifest.bumf)
																.toString(),
														new StringBuffer(
																bumf_root_path)
																.append(
																		dl_base_dir)
																.append(
																		File.separator)
																.append(
																		manifest.busf)
																.toString());
									}

									// --- Set Sub BUMF to Composer
									if (manifest.sub_bumf != null)
									{
										boolean can_append_sub_bumf = bootloaderData
												.getBUMFOverwrite();
										String sub_bumf_folder = null;
										String sub_busf_folder = null;

										if (can_append_sub_bumf)
										{
											for (int y = 0; y < nFileItems; y++)
											{
												DLManifestFile manifestFileItem = manifest
														.getFile(y);
												int nSubFilePairs = ((DLManifestBUMFList) manifestFileItem)
														.getFilePairSize();

												for (int z = 0; z < nSubFilePairs; z++)
												{
													try
													{
														DLManiFilePair subBumfFilePair = ((DLManifestBUMFList) manifestFileItem)
																.getFilePair(z);

														if (sub_bumf_folder == null
																&& subBumfFilePair.file_name
																		.equals(manifest.sub_bumf))
														{
															sub_bumf_folder = (manifestFileItem.folder != null && !manifestFileItem.folder
																	.equals(".")) ? new StringBuffer(
																	File.separator)
																	.append(
																			manifestFileItem.folder)
																	.toString()
																	: "";
														}
														else if (sub_busf_folder == null
																&& subBumfFilePair.file_name
																		.equals(manifest.sub_busf))
														{
															sub_busf_folder = (manifestFileItem.folder != null && !manifestFileItem.folder
																	.equals(".")) ? new StringBuffer(
																	File.separator)
																	.append(
																			manifestFileItem.folder)
																	.toString()
																	: "";
														}
													}
													catch (Exception e)
													{
													}
												}
											}

											if (sub_bumf_folder == null
													|| sub_busf_folder == null)
											{
												can_append_sub_bumf = false;
												cmResponse = new CodeMessageResponse(
														-1,
														new StringBuffer(
																"Bootloader#doUpdate -- BUMF Overwrite: ")
																.append(
																		manifest.sub_bumf)
																.append(
																		" -- specified bumf file ")
																.append(
																		sub_bumf_folder != null ? ""
																				: "not ")
																.append(
																		"found! ")
																.append(
																		"BUSF Overwrite: ")
																.append(
																		manifest.sub_busf)
																.append(
																		" -- specified busf file ")
																.append(
																		sub_busf_folder != null ? ""
																				: "not ")
																.append(
																		"found!")
																.toString());
												logError(cmResponse.getCode(),
														cmResponse.getMessage());
											}
										}

										if (can_append_sub_bumf)
										{
											bumf_composer
													.setLegacyFixSubBUMF(
															new StringBuffer(
																	bumf_root_path)
																	.append(
																			dl_base_dir)
																	.append(
																			sub_bumf_folder)
																	.append(
																			File.separator)
																	.append(
																			manifest.sub_bumf)
																	.toString(),
															new StringBuffer(
																	bumf_root_path)
																	.append(
																			dl_base_dir)
																	.append(
																			sub_busf_folder)
																	.append(
																			File.separator)
																	.append(
																			manifest.sub_busf)
																	.toString());

											// --- Without an application
											// update, load the overwriting
											// bumf now
											if (!bootloaderData.getAppUpdate())
											{
												// --- Unload all previous assets
												bumf_composer
														.clearAllAssets();

												CodeMessageResponse dl_response = cmResponse;
												cmResponse = bumf_composer
														.load(
																new FileConnectable(),
																bumf_composer.fix_subbumf,
																true);

												if (cmResponse.getCode() <= 0)
												{
													String load_msg = new StringBuffer(
															"Bootloader#doUpdate -- Loading Overwrite BUMF Failed (path:")
															.append(
																	bumf_composer.fix_subbumf)
															.append(") -- code:")
															.append(
																	cmResponse
																			.getCode())
															.append(
																	" message:")
															.append(
																	cmResponse
																			.getMessage())
															.toString();
													logError(
															cmResponse.getCode(),
															load_msg);
												}
												else
												{
													cmResponse = dl_response;
												}
											}
										}
									}
								}
								else
								{
									log_msg = new StringBuffer(
											"Bootloader#doUpdate -- Manifest is null -- i:")
											.append(i)
											.append(" content id:")
											.append(staticContent
													.getContentID()).toString();
									logError(-1, log_msg);
								}
							}
							else
							{
								log_msg = new StringBuffer(
										"Bootloader#doUpdate -- Rendition is null -- i:")
										.append(i)
										.append(" content id:")
										.append(
												staticContent.getContentID())
										.toString();
								logError(-1, log_msg);
							}
						} // --- End of For Loop

						String xlet_mf = null;
						String xlet_sf = null;
						String bootloader_bumf_path = Settings
								.getBootloaderBUMFPath();

						// --- Create/Save BUMF
						// If an application update is available then replace
						// bumf through post operation, if no error found in
						// the previous DL stage of the files.
						if (bumf_composer.fix_subbumf != null && bootloaderData.getAppUpdate())
						{
							if (cmResponse == null)
							{
								xlet_mf = bumf_composer.fix_subbumf;
								xlet_sf = bumf_composer.fix_subbusf;

								// --- Copy the sub BUMF/BUSF into the
								// bootloader BUMF path
								try
								{
									String bumf_path = bumf_composer.fix_subbumf;
									int bumf_separator = bumf_path
											.lastIndexOf(File.separatorChar);
									String bumf_dirname = bumf_path
											.substring(0, bumf_separator);
									String bumf_filename = bumf_path
											.substring(bumf_separator + 1);

									cmResponse = FileUtility.copy(bumf_dirname,
											bumf_filename,
											bootloader_bumf_path, "mani.mf");

									if (cmResponse.getCode() > 0)
									{
										String busf_path = bumf_composer.fix_subbusf;
										int busf_separator = busf_path
												.lastIndexOf(File.separatorChar);
										String busf_dirname = busf_path
												.substring(0, busf_separator);
										String busf_filename = busf_path
												.substring(busf_separator + 1);

										cmResponse = FileUtility.copy(
												busf_dirname, busf_filename,
												bootloader_bumf_path, "mani.sf");

										if (cmResponse.getCode() > 0)
										{
											String bootloader_dir = new StringBuffer(
													String.valueOf(bootloader_bumf_path))
													.append(File.separator)
													.toString();
											xlet_mf = new StringBuffer(bootloader_dir)
													.append("mani.mf")
													.toString();
											xlet_sf = new StringBuffer(bootloader_dir)
													.append("mani.sf")
													.toString();
										}
									}
								}
								catch (Exception e)
								{
								}

								// --- Flag to ignore the previous responses
								cmResponse = null;
							}
						}
						else
						{
							// --- Store BUMF/BUSF to Data Cache
							if (cmResponse == null)
							{
								String bumf_content = bumf_composer.toString();
								BDLGBUDataResponse busfResp = BDLiveManager
										.retrieveBUSF(bumf_content);

								if (busfResp.getResponse().getCode() > 0)
								{
									if (busfResp.getStatus() > 0)
									{
										byte[] bumf = bumf_content
												.getBytes("UTF-8");
										String strBusfResp = busfResp.getBUSF();
										byte[] busf = (strBusfResp != null) ? Base64
												.decode(strBusfResp)
												: null;

										CodeMessageResponse bumfWriteResponse = FileUtility.writeToFile(
												bootloader_bumf_path,
												"mani.mf",
												bumf, false);

										if (bumfWriteResponse.getCode() <= 0)
										{
											log_msg = new StringBuffer(
													"Bootloader#doUpdate -- save BUMF failed -- code:")
													.append(
															bumfWriteResponse
																	.getCode())
													.append(" message:")
													.append(
															bumfWriteResponse
																	.getMessage())
													.toString();
											logError(-1,
													log_msg);

											cmResponse = bumfWriteResponse.getCode() != 0 ? bumfWriteResponse
													: new CodeMessageResponse(
															-1,
															bumfWriteResponse
																	.getMessage());
										}

										CodeMessageResponse busfWriteResponse = FileUtility.writeToFile(
												bootloader_bumf_path,
												"mani.sf",
												busf, false);

										if (busfWriteResponse.getCode() <= 0)
										{
											log_msg = new StringBuffer(
													"Bootloader#doUpdate -- save BUSF failed -- code:")
													.append(
															busfWriteResponse
																	.getCode())
													.append(" message:")
													.append(
															busfWriteResponse
																	.getMessage())
													.toString();

											cmResponse = busfWriteResponse.getCode() != 0 ? busfWriteResponse
													: new CodeMessageResponse(
															-1,
															busfWriteResponse
																	.getMessage());
											logError(-1,
													log_msg);
										}

										// --- Save a backup copy of the
										// BUMF/BUSF
										Settings.saveBackupBUMF(bumf, busf);
									}
									else
									{
										cmResponse = new CodeMessageResponse(
												-1,
												new StringBuffer(String.valueOf(busfResp
														.getMessage())).append(
														" Status: ").append(
														busfResp.getStatus())
														.toString());
										log_msg = new StringBuffer(
												"Bootloader#doUpdate -- BUMF SERVER -- code:")
												.append(cmResponse.getCode())
												.append(" message:").append(
														cmResponse.getMessage())
												.toString();
										logError(cmResponse.getCode(), log_msg);
									}
								}
								else
								{
									cmResponse = busfResp
											.getResponse();

									cmResponse = cmResponse.getCode() != 0 ? cmResponse
											: new CodeMessageResponse(
													-1,
													cmResponse.getMessage());
									log_msg = new StringBuffer(
											"Bootloader#doUpdate -- BUSF retrieval internal -- code:")
											.append(cmResponse.getCode())
											.append(" message:").append(
													cmResponse.getMessage())
											.toString();
									logError(cmResponse.getCode(), log_msg);
								}
							}

							// --- Build path to the VFS data
							if (cmResponse == null)
							{
								String bootloader_dir = new StringBuffer(
										String.valueOf(bootloader_bumf_path)).append(
										File.separator).toString();
								xlet_mf = new StringBuffer(bootloader_dir).append(
										"mani.mf")
										.toString();
								xlet_sf = new StringBuffer(bootloader_dir).append(
										"mani.sf")
										.toString();
							}
						}

						// --- Bind Post-process
						if (cmResponse == null)
						{
							cmResponse = XletUtility.prepareBindVFS_CMR(xlet_mf,
									xlet_sf, false);

							if (cmResponse.getCode() > 0)
							{
								cmResponse = null;
							}
						}

						// --- Make final response
						if (cmResponse == null)
						{
							cmResponse = appDlSuccess ? SystemCodeStatus.CMR_SUCCESS
									: (new CodeMessageResponse(
											-1001, log_msg != null ? log_msg
													: "Disc update was not fully successful."));
						}
					}
					else
					{
						cmResponse = SystemCodeStatus.CMR_INSUFFICIENT_MEMORY_STORAGE;

						String log_msg = new StringBuffer(
								"Bootloader#doUpdate -- Insufficient storage memory available=")
								.append(availableBUDASpace).append(" required=")
								.append(bootloaderData.getTotalByteSize())
								.toString();

						logDebug(cmResponse.getCode(), log_msg);
					}
				}
				else
				{
					cmResponse = bootloaderData
							.getResponse();
				}
			}
			catch (Exception e)
			{
				String log_msg = new StringBuffer(
						"Bootloader#doUpdate -- ").append(e).append(": ")
						.append(e.getMessage()).toString();
				cmResponse = new CodeMessageResponse(-9,
						log_msg);
				logError(cmResponse.getCode(), log_msg);
			}
		}
		else
		{
			cmResponse = new CodeMessageResponse(-1,
					"BDLiveManager has not been initialized.");
		}

		return cmResponse;
	}

	// ---

	/**
	 * Private helper method that logs an error activity.
	 * 
	 * @param code
	 *            The error code.
	 * @param msg
	 *            The error message.
	 */
	private static void logError(int code, String msg)
	{
		BDLiveManager.logActivity(BDLiveManager.getLastLogAppID(), "ERROR",
				Integer.toString(code), msg, null, null);
	}

	/**
	 * Private helper method that logs a debug activity.
	 * 
	 * @param code
	 *            The error code.
	 * @param msg
	 *            The error message.
	 */
	private static void logDebug(int code, String msg)
	{
		BDLiveManager.logActivity(BDLiveManager.getLastLogAppID(), "DEBUG",
				Integer.toString(code), msg, null, null);
	}

	/**
	 * Private helper method that checks whether a path lies inside the given
	 * base directory.
	 * 
	 * @param baseDir
	 *            The base directory.
	 * @param path
	 *            The path to check.
	 * @return <code>true</code> if the path resolves inside the base directory.
	 */
	private static boolean isWithinDirectory(String baseDir, String path)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();

			if (!base.endsWith(File.separator))
			{
				base = base + File.separator;
			}

			return target.startsWith(base)
					|| (target + File.separator).equals(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
