/*
 * Stand-in for the disc's BD-Live server, which cannot be had here: a small
 * HTTP server on localhost that answers the library's requests from a content
 * folder. The folder holds catalog.properties (the application's latest
 * "version", its content folder "app", and "priority.<content>" of each static
 * content) and a folder of each content with its dlmani.xml and files.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The BD-Live server stand-in.
 */
public class BDLiveServer implements HttpHandler
{
	private File folder;

	private BDLiveServer(File folder)
	{
		this.folder = folder;
	}

	/**
	 * Start the server on localhost.
	 * 
	 * @param port
	 *            The port, 0 for any free one.
	 * @param folder
	 *            The content folder.
	 * @return The running server.
	 */
	public static HttpServer start(int port, File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new BDLiveServer(folder));
		server.start();

		return server;
	}

	/**
	 * Usage: BDLiveServer port folder
	 */
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println(new StringBuffer("BD-Live server on http://localhost:")
				.append(args[0]).append("/ serving ").append(args[1])
				.toString());
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String request = exchange.getRequestURI().getPath().substring(1);
		HashMap params = new HashMap();
		String query = exchange.getRequestURI().getRawQuery();
		String[] pairs = query != null ? query.split("&") : new String[0];

		for (int i = 0; i < pairs.length; i++)
		{
			String[] param = pairs[i].split("=", 2);
			params.put(param[0], URLDecoder.decode(param.length > 1 ? param[1]
					: "", "UTF-8"));
		}

		try
		{
			if (request.equals("file"))
			{
				reply(exchange, 200, Files.readAllBytes(new File(new File(
						folder, (String) params.get("content")),
						(String) params.get("id")).toPath()));
			}
			else
			{
				reply(exchange, 200, answer(request, params,
						exchange.getRequestBody()).getBytes("UTF-8"));
			}
		}
		catch (Exception e)
		{
			reply(exchange, 404, e.toString().getBytes("UTF-8"));
		}
	}

	/**
	 * @return The XML answer to a request.
	 */
	private String answer(String request, HashMap params, InputStream body)
			throws Exception
	{
		StringBuffer xml = new StringBuffer("<response status=\"");
		Properties catalog = new Properties();
		InputStream in = new FileInputStream(new File(folder,
				"catalog.properties"));

		try
		{
			catalog.load(in);
		}
		finally
		{
			in.close();
		}

		if (request.equals("handshake"))
		{
			xml.append("1\" message=\"Welcome.\">");
		}
		else if (request.equals("glv"))
		{
			xml.append("1\" message=\"Latest version.\" version=\"")
					.append(catalog.getProperty("version"))
					.append("\"><content id=\"")
					.append(catalog.getProperty("app")).append("\"/>");
		}
		else if (request.equals("gac"))
		{
			xml.append("1\" message=\"Available contents.\">");

			for (Iterator it = new TreeSet(catalog.keySet()).iterator(); it
					.hasNext();)
			{
				String key = (String) it.next();

				if (key.startsWith("priority."))
				{
					xml.append("<content id=\"").append(key.substring(9))
							.append("\" priority=\"")
							.append(catalog.getProperty(key)).append("\"/>");
				}
			}
		}
		else if (request.equals("gcd"))
		{
			String content = (String) params.get("content");
			File[] files = new File(folder, content).listFiles();

			if (files == null || !"0".equals(params.get("rendition")))
			{
				return xml.append("0\" message=\"No such content.\"/>")
						.toString();
			}

			Arrays.sort(files);
			xml.append("1\" message=\"Content description.\" manifest=\"dlmani.xml\">");

			for (int i = 0; i < files.length; i++)
			{
				xml.append("<file id=\"").append(files[i].getName())
						.append("\" size=\"").append(files[i].length())
						.append("\" url=\"file?content=").append(content)
						.append("&amp;id=").append(files[i].getName())
						.append("\"/>");
			}
		}
		else if (request.equals("busf"))
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[4096];

			for (int n; (n = body.read(buffer)) != -1;)
			{
				digest.update(buffer, 0, n);
			}

			xml.append("1\" message=\"Signed.\" busf=\"")
					.append(Base64.getEncoder().encodeToString(digest.digest()))
					.append("\">");
		}
		else
		{
			return xml.append("0\" message=\"Unknown request.\"/>").toString();
		}

		return xml.append("</response>").toString();
	}

	private static void reply(HttpExchange exchange, int status, byte[] data)
			throws IOException
	{
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
