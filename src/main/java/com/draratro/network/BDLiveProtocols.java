package com.draratro.network;

import com.draratro.bdlive.BDLGACRequest;
import com.draratro.bdlive.BDLGACResponse;
import com.draratro.bdlive.BDLGBUDataResponse;
import com.draratro.bdlive.BDLGCDResponse;
import com.draratro.bdlive.BDLGLVResponse;
import com.draratro.bdlive.BDLResponse;
import com.draratro.system.CodeMessageResponse;
import com.draratro.util.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The requests of the BD-Live protocol. Each is an HTTP request to the
 * session's server, answered by a <code>response</code> XML element whose
 * <code>status</code> and <code>message</code> attributes give the server's
 * status.
 */
public class BDLiveProtocols
{
	/**
	 * Handshake (HS): tell the server of this player and disc.
	 */
	public static BDLResponse doHandshake(BDLiveNetSession session)
	{
		StringBuffer query = new StringBuffer("handshake?");
		param(query, "pmsn", session.getPMSN());
		param(query, "orgid", session.getOrgId());
		param(query, "discid", session.getDiscId());

		return send(session, query.toString(), null, new BDLResponse());
	}

	/**
	 * Get Latest Version (GLV) of the application.
	 */
	public static BDLGLVResponse doGetLatestVersion(BDLiveNetSession session,
			String clientVersion)
	{
		StringBuffer query = new StringBuffer("glv?");
		param(query, "version", clientVersion);

		return (BDLGLVResponse) send(session, query.toString(), null,
				new BDLGLVResponse());
	}

	/**
	 * Get Available Contents (GAC): the static contents of the disc.
	 */
	public static BDLGACResponse doGetAvailableContents(
			BDLiveNetSession session, BDLGACRequest request)
	{
		StringBuffer query = new StringBuffer("gac?");
		param(query, "pmsn", request.pmsn);
		param(query, "orgid", request.bdj_orgid);
		param(query, "discid", request.bdj_discid);
		param(query, "contentid", request.disc_contentid);
		param(query, "volumeid", request.volumeid);
		param(query, "region", request.player_region);
		param(query, "lang", request.lang_code);
		param(query, "type", request.request_type);
		param(query, "page", Integer.toString(request.page_num));
		param(query, "size", Integer.toString(request.page_size));

		return (BDLGACResponse) send(session, query.toString(), null,
				new BDLGACResponse());
	}

	/**
	 * Get Content Description (GCD): the files of a content's rendition.
	 */
	public static BDLGCDResponse doGetContentDescription(
			BDLiveNetSession session, String contentId, int rendition)
	{
		StringBuffer query = new StringBuffer("gcd?");
		param(query, "content", contentId);
		param(query, "rendition", Integer.toString(rendition));

		return (BDLGCDResponse) send(session, query.toString(), null,
				new BDLGCDResponse());
	}

	/**
	 * Get Binding Unit Data (GBUD): the server's BUSF of a BUMF.
	 */
	public static BDLGBUDataResponse doGetBUData(BDLiveNetSession session,
			String bumf)
	{
		return (BDLGBUDataResponse) send(session, "busf",
				bumf.getBytes(StandardCharsets.UTF_8), new BDLGBUDataResponse());
	}

	/**
	 * Download a file.
	 * 
	 * @param url
	 *            The address of the file, relative to the server.
	 * @return The file's content.
	 * @throws IOException
	 *             If the file cannot be downloaded.
	 */
	public static byte[] doGetFile(BDLiveNetSession session, String url)
			throws IOException
	{
		return request(session, url, null);
	}

	// ---

	/**
	 * Send a request and give its answer to the response.
	 */
	private static BDLResponse send(BDLiveNetSession session, String query,
			byte[] body, BDLResponse response)
	{
		try
		{
			response.setAnswer(DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
					.parse(new ByteArrayInputStream(request(session, query,
							body))).getDocumentElement(), null);
		}
		catch (Exception e)
		{
			response.setAnswer(null, new CodeMessageResponse(-2,
					new StringBuffer("BDLiveProtocols -- ").append(query)
							.append(" -- ").append(e).toString()));
		}

		return response;
	}

	/**
	 * An HTTP GET, or a POST of the body when it is not <code>null</code>.
	 */
	private static byte[] request(BDLiveNetSession session, String spec,
			byte[] body) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(
				session.server, spec).openConnection();
		connection.setRequestProperty("User-Agent", session.userAgent);

		if (body != null)
		{
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();

			try
			{
				out.write(body);
			}
			finally
			{
				out.close();
			}
		}

		InputStream in = connection.getInputStream();

		try
		{
			return FileUtility.readAll(in);
		}
		finally
		{
			in.close();
		}
	}

	private static void param(StringBuffer query, String name, String value)
	{
		try
		{
			query.append(query.charAt(query.length() - 1) == '?' ? "" : "&")
					.append(name).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		}
		catch (IOException e)
		{
			// UTF-8 is always supported
		}
	}
}
