package com.draratro.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens files of the local storage for reading.
 */
public class FileConnectable
{
	/**
	 * @param path
	 *            The path of the file.
	 * @return A stream of the file's content.
	 * @throws IOException
	 *             If the file cannot be opened.
	 */
	public InputStream openInputStream(String path) throws IOException
	{
		return new FileInputStream(path);
	}
}
