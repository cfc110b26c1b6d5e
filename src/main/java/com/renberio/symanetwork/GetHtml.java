package com.renberio.symanetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetHtml {

	/**
	 * GETs the address and returns the body as UTF-8 text, or null when the camera cannot be
	 * reached or does not answer 200.
	 */
	public static String inputHtml(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				inStream.close();
				return new String(outStream.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
