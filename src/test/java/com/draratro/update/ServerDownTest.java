/*
 * Drives one Bootloader through three server states in order: nothing listening on the port, a
 * server started on that same port, then that server stopped. Both properties are set before the
 * Bootloader is built. The middle step shows that the same instance recovers once the server
 * answers.
 */
package com.draratro.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.system.CodeMessageResponse;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import server.BDLiveServer;

/**
 * Bootloader when the disc's BD-Live server is down, from the start or after
 * the handshake.
 */
public class ServerDownTest
{
	@Rule
	public TemporaryFolder buRoot = new TemporaryFolder();

	@Test
	public void checkAndUpdateFailWithAMessage() throws IOException
	{
		// Binding port 0 finds a free port, and closing the socket leaves nothing listening there,
		// so requests are refused.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		System.setProperty("bdlive.server", "http://localhost:" + port + "/");
		free.close();
		System.setProperty("bluray.bindingunit.root", buRoot.getRoot()
				.getPath());

		Bootloader bootloader = new Bootloader("localhost", null,
				"ServerDownTest", "0123456789abcdef");
		CodeMessageResponse check = bootloader.checkFullUpdate().getResponse();
		CodeMessageResponse update = bootloader.doFullUpdate(null);

		assertTrue(check.getCode() <= 0);
		assertNotNull(check.getMessage());
		assertTrue(update.getCode() <= 0);
		assertNotNull(update.getMessage());

		HttpServer bdliveServer = BDLiveServer.start(port, new File("stubs",
				"sample"));
		// The same instance succeeds once the server answers, so an earlier failure leaves no
		// state that blocks later checks.
		assertEquals(1, bootloader.checkPartialUpdate().getResponse().getCode());
		bdliveServer.stop(0);

		check = bootloader.checkPartialUpdate().getResponse();
		// After the stop, the check must fail with a negative code, not 0, which means update not
		// required.
		assertTrue(check.getMessage(), check.getCode() < 0);
	}
}
