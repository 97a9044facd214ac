/*
 * Uploads a BinaryEntity as multipart/form-data over HttpURLConnection. _executeRequest opens and
 * securizes the connection, sets method and headers, and for POST, PUT or PATCH with an entity
 * writes a body that createMessage assembles in memory through serializeEntity, serializeParameter
 * and serializeBinaryContent. The reply becomes a Response; no failure is thrown from here, as
 * each caught exception turns into a Response with code 500.
 */
package com.rennofen.tastyclient.connection;

import com.rennofen.tastyclient.model.BinaryEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class BinaryEntityConnector extends AbstractConnector {
	
	private static final String PARAM_ID = "id";
	private static final String PARAM_FILE_NAME = "file";
	private static final String MULTIPART_BOUNDARY = "----WebKitFormBoundary";

	/**
	 * Equals two hyphens plus MULTIPART_BOUNDARY plus CRLF, the line opening each part, so it must
	 * change together with MULTIPART_BOUNDARY.
	 */
	private static final String PART_DELIMITER = "------WebKitFormBoundary"+'\r'+'\n';
	private static final String MULTIPART_TWO_HYPHENS = "--";
	private static final String MULTIPART_LINE_END = "\r\n";
	private static final String PARAM_FORM_DATA = "Content-Disposition: form-data; name=\"";

	@Override
	public Response executeRequest(HTTP_METHOD method, String uri,
			Object entityContent) throws ConnectionException {
		// The cast sits outside the try in _executeRequest, so a non-BinaryEntity argument throws
		// ClassCastException instead of becoming a 500 Response.
		return _executeRequest(method, uri, (BinaryEntity) entityContent);
	}
	
	public Response _executeRequest(HTTP_METHOD method, String uri,
			BinaryEntity entity) throws ConnectionException {

		int responseCode;
		byte[] entityBytes;
		String location;
		String errorMessage = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection) url.openConnection();
			// The securizer runs before the headers below are set, so it cannot see them and any
			// same-named header it sets is replaced.
			if (security != null)
				security.securize(conn);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// HttpURLConnection knows no PATCH, so a PATCH goes as a POST that names it in
			// X-HTTP-Method-Override.
			conn.setRequestMethod(method == HTTP_METHOD.PATCH ? "POST" : method.toString());
			if (method == HTTP_METHOD.PATCH)
				conn.setRequestProperty("X-HTTP-Method-Override", method.toString());
			conn.setRequestProperty("Connection", "Keep-Alive");
			// US locale and GMT zone keep the date text independent of device settings; the same
			// formatted time goes into two headers.
			Date currentTime = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE, d MMM yyyy HH:mm:ss z", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			System.out.println("GMT time: " + sdf.format(currentTime));
			conn.setRequestProperty("x-ms-date", sdf.format(currentTime));
			conn.setRequestProperty("date", sdf.format(currentTime));

			if (entity != null
					&& (method == HTTP_METHOD.POST || method == HTTP_METHOD.PUT || method == HTTP_METHOD.PATCH)) {
				// Output is enabled only here: with it on, Android turns a GET into a POST and
				// refuses a DELETE.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						CONTENT_TYPE_MULTIPART_FORM_DATA + ";boundary="
								+ MULTIPART_BOUNDARY);
				byte[] message = createMessage(entity);
				OutputStream out = conn.getOutputStream();
				out.write(message);
				out.flush();
				out.close();
			}

			responseCode = conn.getResponseCode();
			if (responseCode >= 200 && responseCode < 400) {
				entityBytes = getContentFromEntity(conn.getInputStream());
				// Unlike getLocation, the header is returned raw, not URL-decoded, and
				// errorMessage stays empty on success.
				location = conn.getHeaderField(HEADER_LOCATION);
				return new Response(responseCode, entityBytes, location, errorMessage);
				
			} else {
				// The status reason phrase is preferred; only when it is null or empty is the
				// error body read, and with no error stream the message is empty.
				errorMessage = conn.getResponseMessage();
				if(errorMessage == null || "".equals(errorMessage)){
					errorMessage = conn.getErrorStream() == null ? "" : new String(getContentFromEntity(conn
							.getErrorStream()));
				}
				return responseError(errorMessage, responseCode);
			}

		} catch (MalformedURLException e2) {
			return responseError(e2);
		} catch (ProtocolException e1) {
			return responseError(e1);
		} catch (IOException e) {
			return responseError(e);
		} catch (Exception e) {
			return responseError(e);
		}
	}

	/**
	 * Used for every caught exception: the code is 500 and the message is the fixed prefix
	 * followed by the exception's own message.
	 */
	private Response responseError(Exception e) {
		String errorMessage = "Error trying to connect to server " + (e==null?"":e.getMessage());
		return responseError(errorMessage, 500);
	}
	
	private Response responseError(String errorMessage, int responseCode){
		return new Response(responseCode, null,null, errorMessage);
	}

	/**
	 * With id 7, one parameter a=b and file f.png the body is: delimiter, id part, delimiter, a
	 * part, delimiter, file header, blank line, file bytes, CRLF, closing marker; getBytes uses
	 * the platform default charset.
	 */
	private byte[] createMessage(BinaryEntity entity) throws Exception {

		ByteArrayOutputStream dos = new ByteArrayOutputStream();

		serializeEntity(dos, entity);
		
		dos.write(MULTIPART_LINE_END.getBytes());

		// closing boundary: "--" + boundary + "--"
		String endMarker = MULTIPART_TWO_HYPHENS + MULTIPART_BOUNDARY + MULTIPART_TWO_HYPHENS
				+ MULTIPART_LINE_END;
		dos.write(endMarker.getBytes());
		dos.flush();
		dos.close();
		return dos.toByteArray();
	}
	

	private void serializeEntity(ByteArrayOutputStream bos, BinaryEntity entity)
			throws IOException {
		// The id part comes first and only when non-null, then parameters in the set's iteration
		// order, then the file part last under the name file.
		if (entity.getId() != null) {
			serializeParameter(bos, PARAM_ID, entity.getId());
		}
		Set<String> paramNames = entity.getParameterNames();
		Iterator<String> it = paramNames.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = entity.getParam(key);
			serializeParameter(bos, key, value);
		}
		serializeBinaryContent(bos, PARAM_FILE_NAME, entity);
	}		

	private void serializeParameter(ByteArrayOutputStream bos, String paramName, String value)
			throws IOException {
		bos.write(PART_DELIMITER.getBytes());
		// A part is its header line, a blank line, then the value and CRLF; a null value is
		// written as the text null.
		String header = PARAM_FORM_DATA + paramName + "\"" + MULTIPART_LINE_END + MULTIPART_LINE_END;
		bos.write(header.getBytes());
		bos.write((value + MULTIPART_LINE_END).getBytes());
	}

	private void serializeBinaryContent(ByteArrayOutputStream bos, String fileName,
			BinaryEntity entity) throws IOException {
		bos.write(PART_DELIMITER.getBytes());
		// The file part header carries name and filename but no Content-Type line; the CRLF that
		// ends the bytes is written by createMessage.
		String header = PARAM_FORM_DATA + fileName + "\";filename=\""
				+ entity.getFileName() + "\"" + MULTIPART_LINE_END;
		bos.write(header.getBytes());
		bos.write(MULTIPART_LINE_END.getBytes());
		byte[] imgBuffer = entity.getContent();
		bos.write(imgBuffer);
	}

	public void setSecurizer(RequestSecurizer security) {
		this.security = security;
	}
}
