/*
 * Holds two shared static strings and a helper that sends a URL-encoded body as an HTTP POST and
 * returns the whole reply as text.
 */
package com.telmezo.thcalendar;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

public class CommonFunction {
	public static String Install_Referrer;
	public static String Feed_Info_URL;

	// No decoder is here.
	public static String Decrypt(String Value) {
		// Hands back its argument unchanged.
		return Value;
	}

	public static StringBuilder excute_Post(String Post_URL, String Post_Param) throws Exception {
		URLConnection Connection = new URL(Post_URL).openConnection();
		Connection.setDoOutput(true);
		// Enabling output before writing turns the request into a POST, and the parameter string
		// is sent exactly as given, so callers must encode it first.
		Connection.getOutputStream().write(Post_Param.getBytes("UTF-8"));
		Reader In = new InputStreamReader(Connection.getInputStream(), "UTF-8");
		StringBuilder Response = new StringBuilder();
		for (int c; (c = In.read()) != -1;)
			Response.append((char) c);
		In.close();
		return Response;
	}
}
