/*
 * Runs Bootloader against a local HTTP server that each test class starts once on a free port and
 * advertises through the bdlive.server property. Before each test, the served folder is refreshed
 * from stubs/sample, the binding unit root points at a new empty TemporaryFolder, and System.out
 * is captured. The capture matters because assertBound looks for the requestUpdating line that
 * VFSManager prints. Tests that rewrite served files rely on the next setUp copying the originals
 * back.
 */
package com.draratro.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.bdlive.BDLBootloaderData;
import com.draratro.system.CodeMessageResponse;
import com.draratro.system.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import server.BDLiveServer;

/**
 * The jobs of Bootloader, as a disc's Xlet calls them, against the BD-Live
 * server stand-in serving a copy of stubs/sample, whose files are copied
 * back over it before each test.
 */
public class BootloaderTest
{
	private static File content;

	private static HttpServer bdliveServer;

	@Rule
	public TemporaryFolder buRoot = new TemporaryFolder();

	private PrintStream stdout = System.out;

	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	private Bootloader bootloader;

	@BeforeClass
	public static void startServer() throws IOException
	{
		// Content is shared by every test in the class, so per-test changes must be undone in
		// setUp.
		content = Files.createTempDirectory("bdlive").toFile();
		// Port 0 lets the OS pick a free port, and the next line reads the actual port back into
		// the URL.
		bdliveServer = BDLiveServer.start(0, content);
		System.setProperty("bdlive.server", "http://localhost:"
				+ bdliveServer.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stopServer()
	{
		bdliveServer.stop(0);
	}

	@Before
	public void setUp() throws IOException
	{
		Path sample = Paths.get("stubs", "sample");
		Stream walk = Files.walk(sample);

		for (Iterator it = walk.iterator(); it.hasNext();)
		{
			Path from = (Path) it.next();
			// Maps each walked path to the same relative place under content; the walk root itself
			// maps to content.
			Path to = content.toPath().resolve(sample.relativize(from).toString());

			// The walk yields a directory before its files, so Files.copy first creates each
			// missing directory empty. Later runs skip it, since replacing a non-empty directory
			// would throw.
			if (!Files.isDirectory(to))
			{
				// REPLACE_EXISTING restores files that a test rewrote, such as app/dlmani.xml.
				Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}

		// Closing the walk releases the directory handles it holds open.
		walk.close();
		// Gives each test an empty binding unit root, so downloads and bumf.xml from earlier tests
		// cannot leak in.
		System.setProperty("bluray.bindingunit.root", buRoot.getRoot()
				.getPath());
		// Autoflush makes each println visible in out at once, before assertBound reads it.
		System.setOut(new PrintStream(out, true));
		bootloader = new Bootloader("localhost", null, "BootloaderTest",
				"0123456789abcdef");
	}

	@After
	public void tearDown()
	{
		// Restores the real stdout so later output is not swallowed by this test's buffer.
		System.setOut(stdout);
	}

	@Test
	public void moduleVersion()
	{
		// Index n returns the nth dot-separated part of "0.9.8"; index 3 is past the last part and
		// yields null.
		assertEquals("0.9.8", bootloader.getModuleVersion());
		assertEquals("0", bootloader.getModuleVersion(0));
		assertEquals("9", bootloader.getModuleVersion(1));
		assertEquals("8", bootloader.getModuleVersion(2));
		assertEquals(null, bootloader.getModuleVersion(3));
	}

	@Test
	public void appCheckListsTheApplicationAndAllStaticContents()
	{
		BDLBootloaderData data = bootloader.checkAppUpdate(1);

		assertEquals("Update priority: 1", data.getResponse().getMessage());
		assertTrue(data.getAppUpdate());
		// Four entries where the full check lists three, with the first marked as application
		// content.
		assertEquals(4, data.getStaticContentSize());
		assertTrue(data.getStaticContent(0).isAppContent());
	}

	@Test
	public void partialCheckLeavesOutPriority3()
	{
		BDLBootloaderData data = bootloader.checkPartialUpdate();

		assertEquals(1, data.getResponse().getCode());
		assertEquals(2, data.getStaticContentSize());
		// Full lists three contents but partial lists two, so the priority-3 content is dropped.
		assertEquals("extras", data.getStaticContent(0).getContentID());
		assertEquals("intro", data.getStaticContent(1).getContentID());
	}

	@Test
	public void fullCheckListsAllStaticContents()
	{
		BDLBootloaderData data = bootloader.checkFullUpdate();

		assertEquals(1, data.getResponse().getCode());
		assertEquals(3, data.getStaticContentSize());
		assertEquals(3, data.getStaticContent(0).getPriority());
		assertTrue(data.getTotalByteSize() > 0);
	}

	@Test
	public void appUpdate() throws IOException
	{
		// The server's latest version is 2: checking from 2 reports not required, and checking
		// from 3 yields -1002.
		assertBound(bootloader.doAppUpdate(1, bootloader.checkAppUpdate(1)));
		assertTrue(budaFile("xlet/2/JAR/00000.jar").isFile());
		assertNotRequired(bootloader.checkAppUpdate(2));
	}

	@Test
	public void partialUpdateWithoutCheckData() throws IOException
	{
		// Null check data makes doPartialUpdate do its own check first.
		assertBound(bootloader.doPartialUpdate(null));
		assertTrue(budaFile("intro/00010.m2ts").isFile());
		assertFalse(budaFile("bonus/notes.txt").exists());
		assertNotRequired(bootloader.checkPartialUpdate());
	}

	@Test
	public void fullUpdateUnpacksZipsAndBindsProgressiveAssets()
			throws IOException
	{
		assertBound(bootloader.doFullUpdate(bootloader.checkFullUpdate()));
		assertTrue(budaFile("extras/gallery/2.txt").isFile());
		// The asset path is orgID/discID/00020.m2ts relative to the binding unit root, followed by
		// progressive="true", as the BUMF XML is written.
		assertTrue(read(new File(discDir(), "bumf.xml")).contains(
				"vpname=\"BDMV/STREAM/00020.m2ts\" path=\"" + Settings.getOrgID()
						+ File.separator + Settings.getDiscID() + File.separator
						+ "00020.m2ts\" progressive=\"true\""));
		assertNotRequired(bootloader.checkFullUpdate());
	}

	@Test
	public void clientNewerThanServerAbortsTheAppUpdate()
	{
		assertEquals(-1002, bootloader.checkAppUpdate(3).getResponse()
				.getCode());
	}

	@Test
	public void appUpdateBindsTheSubBUMFItsManifestNames() throws IOException
	{
		// Edits the served app manifest to name sub.xml and sub.sf as the sub BUMF and BUSF, and
		// lists both as BUMF-folder files.
		File app = new File(content, "app");
		String subBumf = "<manifest id=\"1\"/>\n";

		Files.write(new File(app, "sub.xml").toPath(), subBumf.getBytes("UTF-8"));
		Files.write(new File(app, "sub.sf").toPath(), "signature".getBytes("UTF-8"));
		Files.write(new File(app, "dlmani.xml").toPath(), read(new File(app, "dlmani.xml"))
				.replace("sub_dir_ver=\"2\"", "sub_dir_ver=\"2\" sub_bumf=\"sub.xml\" sub_busf=\"sub.sf\"")
				.replace("</dlmani>", "<file id=\"sub.xml\" folder=\"BUMF\"><pair name=\"sub.xml\"/></file>"
						+ "<file id=\"sub.sf\" folder=\"BUMF\"><pair name=\"sub.sf\"/></file></dlmani>")
				.getBytes("UTF-8"));

		BDLBootloaderData data = bootloader.checkAppUpdate(1);

		assertTrue(data.getBUMFOverwrite());
		assertEquals(1, data.getStaticContentSize());
		assertBound(bootloader.doAppUpdate(1, data));
		// bumf.xml holds the sub BUMF byte for byte, so the sub BUMF was bound in place of the
		// composed manifest.
		assertEquals(subBumf, read(new File(discDir(), "bumf.xml")));
	}

	// ---

	/**
	 * The update succeeded, wrote mani.mf and mani.sf and had the player bind
	 * them.
	 */
	private void assertBound(CodeMessageResponse update)
	{
		File bumfDir = new File(Settings.getBootloaderBUMFPath());

		// The response message is the failure text, so a failed update shows its reason.
		assertTrue(update.getMessage(), update.getCode() > 0);
		assertTrue(new File(bumfDir, "mani.sf").isFile());
		// Matches the line VFSManager prints, which proves the request named mani.mf in the
		// Bootloader BUMF folder.
		assertTrue(out.toString().contains(
				"requestUpdating " + new File(bumfDir, "mani.mf")));
	}

	private static void assertNotRequired(BDLBootloaderData data)
	{
		// Code 0 means nothing to do, unlike failures, which are negative.
		assertEquals(0, data.getResponse().getCode());
		assertEquals("Update is not required.", data.getResponse().getMessage());
	}

	private File discDir()
	{
		return new File(new File(buRoot.getRoot(), Settings.getOrgID()),
				Settings.getDiscID());
	}

	private File budaFile(String path)
	{
		return new File(new File(discDir(), "app"), path);
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
