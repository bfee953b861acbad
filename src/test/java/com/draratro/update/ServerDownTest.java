package com.draratro.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.system.CodeMessageResponse;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Bootloader when the disc's BD-Live server is down.
 */
public class ServerDownTest
{
	@Test
	public void checkAndUpdateFailWithAMessage() throws IOException
	{
		ServerSocket free = new ServerSocket(0);
		System.setProperty("bdlive.server", "http://localhost:"
				+ free.getLocalPort() + "/");
		free.close();

		Bootloader bootloader = new Bootloader("localhost", null,
				"ServerDownTest", "0123456789abcdef");
		CodeMessageResponse check = bootloader.checkFullUpdate().getResponse();
		CodeMessageResponse update = bootloader.doFullUpdate(null);

		assertTrue(check.getCode() <= 0);
		assertNotNull(check.getMessage());
		assertTrue(update.getCode() <= 0);
		assertNotNull(update.getMessage());
	}
}
