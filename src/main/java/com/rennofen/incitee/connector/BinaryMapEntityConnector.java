/*
 * Sends a BinaryMapEntity over HttpURLConnection as multipart/form-data and returns the outcome as
 * a Response instead of throwing. _executeRequest opens the connection, applies the securizer and
 * writes a body only for POST, PUT and PATCH with non-null content. A status outside 200–399, or
 * any exception inside it, becomes an error Response. The body is built in memory: an "id" part,
 * one part per parameter, a "file" part holding the JPEG bytes, then the closing delimiter.
 */
package com.rennofen.incitee.connector;

import android.graphics.Bitmap;

import com.rennofen.tastyclient.connection.BinaryEntityConnector;
import com.rennofen.tastyclient.connection.ConnectionException;
import com.rennofen.tastyclient.connection.Connector;
import com.rennofen.tastyclient.connection.RequestSecurizer;
import com.rennofen.tastyclient.connection.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

public class BinaryMapEntityConnector extends BinaryEntityConnector
{
	@Override
	public Response executeRequest(Connector.HTTP_METHOD method, String platFormURI, Object oContent)
			throws ConnectionException
	{
		// The cast sits outside _executeRequest's try, so content of another type throws
		// ClassCastException to the caller; null passes through.
		return _executeRequest(method, platFormURI, (BinaryMapEntity) oContent);
	}

	public Response _executeRequest(Connector.HTTP_METHOD method, String platFormURI, BinaryMapEntity content)
			throws ConnectionException
	{
		Response output;
		// Starts empty, so a successful Response carries "" as its message.
		String errMsg = "";
		int responseCode;
		byte[] entityBytes;
		String location;

		try
		{
			URL url = new URL(platFormURI);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Securizing runs on the unconnected connection, before the method and headers are
			// set.
			if (security != null)
			{
				security.securize(conn);
			}

			conn.setDoInput(true);
			conn.setUseCaches(false);
			// HttpURLConnection knows no PATCH, so a PATCH goes as a POST that names it in
			// X-HTTP-Method-Override.
			conn.setRequestMethod(method == Connector.HTTP_METHOD.PATCH ? "POST" : method.toString());
			if (method == Connector.HTTP_METHOD.PATCH)
			{
				conn.setRequestProperty("X-HTTP-Method-Override", method.toString());
			}
			conn.setRequestProperty("Connection", "Keep-Alive");

			if (content != null
					&& (method == Connector.HTTP_METHOD.POST || method == Connector.HTTP_METHOD.PUT
							|| method == Connector.HTTP_METHOD.PATCH))
			{
				// Output is enabled only here: with it on, Android turns a GET into a POST and
				// refuses a DELETE.
				conn.setDoOutput(true);
				// The header names the boundary "----WebKitFormBoundary"; each part then opens
				// with "--" plus it, which is PART_DELIMITER.
				conn.setRequestProperty("Content-Type", CONTENT_TYPE_MULTIPART_FORM_DATA + ";boundary=" + MULTIPART_BOUNDARY);

				// The whole body is built before the output stream is opened.
				byte[] message = createMessage(content);

				OutputStream os = conn.getOutputStream();
				os.write(message);
				os.flush();
				os.close();
			}

			// Sends the request if nothing was written yet and blocks for the status.
			responseCode = conn.getResponseCode();

			// 200 and 399 count as success; 199 and 400 go to the error path.
			if (responseCode < 200 || responseCode >= 400)
			{
				errMsg = conn.getResponseMessage();
				if (errMsg == null || "".equals(errMsg))
				{
					// Falls back to the error body when the reason phrase is empty; the bytes are
					// decoded with the platform charset.
					errMsg = conn.getErrorStream() == null ? "" : new String(getContentFromEntity(conn.getErrorStream()));
				}

				return responseError(errMsg, responseCode);
			}

			// If all is fine, we copy the content
			entityBytes = getContentFromEntity(conn.getInputStream());
			// Null when the response has no Location header.
			location = conn.getHeaderField(HEADER_LOCATION);

			output = new Response(responseCode, entityBytes, location, errMsg);
		}
		catch (MalformedURLException mue)
		{
			// Every exception path gives code 500: an unreachable host raises an IOException and
			// returns 500 with "Error trying to connect to server " plus its message.
			output = responseError(mue);
		}
		catch (ProtocolException pe)
		{
			output = responseError(pe);
		}
		catch (IOException ioe)
		{
			output = responseError(ioe);
		}
		catch (Exception e)
		{
			output = responseError(e);
		}

		return output;
	}

	private Response responseError(Exception e)
	{
		// A null exception still yields the fixed prefix.
		String errMsg = "Error trying to connect to server " + (e == null ? "" : e.getMessage());

		return responseError(errMsg, 500);
	}

	private Response responseError(String message, int code)
	{
		// Error responses carry no body and no location.
		return new Response(code, null, null, message);
	}

	private byte[] createMessage(BinaryMapEntity entity) throws Exception
	{
		ByteArrayOutputStream dos = new ByteArrayOutputStream();

		serializeEntity(dos, entity);

		// End of all lines

		dos.write(MULTIPART_LINE_END.getBytes());
		// Strips the trailing CRLF from PART_DELIMITER and appends "--" + CRLF, giving the closing
		// delimiter "------WebKitFormBoundary--\r\n". The CRLF written just before ends the image
		// bytes.
		String endStr = PART_DELIMITER.substring(0, PART_DELIMITER.length() - 2) + MULTIPART_TWO_HYPHENS + MULTIPART_LINE_END;
		dos.write(endStr.getBytes());
		dos.flush();
		dos.close();

		return dos.toByteArray();
	}

	private void serializeEntity(ByteArrayOutputStream bos, BinaryMapEntity entity) throws IOException
	{
		// The id part is sent only when the entity has an id.
		if (entity.getId() != null)
		{
			serializeParameter(bos, PARAM_ID, entity.getId());
		}

		// The title is sent here like any other parameter, in the map's iteration order.
		Iterator<String> it = entity.getParameterNames().iterator();

		while(it.hasNext())
		{
			String name = it.next();
			String value = entity.getParam(name);

			serializeParameter(bos, name, value);
		}

		serializeBinaryContent(bos, PARAM_FILE_NAME, entity);
	}

	private void serializeParameter(ByteArrayOutputStream bos, String name, String value) throws IOException
	{
		bos.write(PART_DELIMITER.getBytes());
		// Header and blank line, then the value: name "title" and value "Sea" give the disposition
		// line with name="title", an empty line, then "Sea" and CRLF.
		String header = PARAM_FORM_DATA + name + "\"" + MULTIPART_LINE_END + MULTIPART_LINE_END ;
		bos.write(header.getBytes());
		bos.write((value + MULTIPART_LINE_END).getBytes());
	}

	private void serializeBinaryContent(ByteArrayOutputStream bos, String name, BinaryMapEntity entity) throws IOException
	{
		bos.write(PART_DELIMITER.getBytes());
		// The file part has no Content-Type header; the image bytes follow the blank line written
		// next.
		String header = PARAM_FORM_DATA + name + "\";filename=\"" + entity.getFileName() + "\"" + MULTIPART_LINE_END;
		bos.write(header.getBytes());
		bos.write(MULTIPART_LINE_END.getBytes());

		Bitmap img = entity.getContent();
		// A null bitmap throws NullPointerException here, which the catch in _executeRequest turns
		// into a 500 Response.
		img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	}

	private static final String MULTIPART_LINE_END = "\r\n";
	private static final String MULTIPART_TWO_HYPHENS = "--";
	/**
	 * Goes only into the Content-Type header; parts use PART_DELIMITER, which adds "--" before it.
	 */
	private static final String MULTIPART_BOUNDARY = "----WebKitFormBoundary";
	private static final String PART_DELIMITER = "------WebKitFormBoundary" + MULTIPART_LINE_END;
	private static final String PARAM_FORM_DATA = "Content-Disposition: form-data; name=\"";
	private static final String PARAM_ID = "id";
	private static final String PARAM_FILE_NAME = "file";

	@Override
	public void setSecurizer(RequestSecurizer securizer)
	{
		// Stores into the inherited field that _executeRequest checks before sending.
		this.security = securizer;
	}
}
