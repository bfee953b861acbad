package com.draratro.util;

import com.draratro.system.CodeMessageResponse;
import com.draratro.system.SystemCodeStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * File helpers of the local storage. Each makes its destination folder when
 * it is missing.
 */
public class FileUtility
{
	/**
	 * Copy a file.
	 * 
	 * @return The success code of copying.
	 */
	public static CodeMessageResponse copy(String srcDir, String srcName,
			String dstDir, String dstName)
	{
		try
		{
			return writeToFile(dstDir, dstName, Files.readAllBytes(new File(
					srcDir, srcName).toPath()), false);
		}
		catch (Exception e)
		{
			return new CodeMessageResponse(-1, new StringBuffer(
					"FileUtility#copy -- ").append(e).toString());
		}
	}

	/**
	 * Write data to a file.
	 * 
	 * @param append
	 *            <code>true</code> to append to the file, else it is
	 *            replaced.
	 * @return The success code of writing.
	 */
	public static CodeMessageResponse writeToFile(String dir, String name,
			byte[] data, boolean append)
	{
		try
		{
			File folder = new File(dir);
			folder.mkdirs();

			FileOutputStream out = new FileOutputStream(new File(folder, name),
					append);

			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}

			return SystemCodeStatus.CMR_SUCCESS;
		}
		catch (Exception e)
		{
			return new CodeMessageResponse(-1, new StringBuffer(
					"FileUtility#writeToFile -- ").append(e).toString());
		}
	}

	/**
	 * Read a stream to its end.
	 * 
	 * @return The bytes read.
	 */
	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];

		for (int n; (n = in.read(buffer)) != -1;)
		{
			data.write(buffer, 0, n);
		}

		return data.toByteArray();
	}
}
