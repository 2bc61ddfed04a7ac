/*
 * Fetches JSON over HTTP with the Apache client and uses it to keep the home screen background
 * images current. getJSONObject calls readJSONFromServer, retries once if that throws, and parses
 * the text. The two readJSONAppDefaults methods walk a returned array and hand each image URL to
 * THIFileUtils.saveImageHome. All working objects live in static fields that each call overwrites,
 * so calls must not overlap. errorJSON tells callers whether the last fetch or parse failed.
 */
package com.tormerix.thinclusivo.core.thijson;

import android.util.Log;

import com.tormerix.thinclusivo.core.thiappconfigs.THIBackgroundImageElement;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class THIJSONServerReader {

	private static final String TAG = "THIJSONServerReader";

	/**
	 * Request, response and stream state shared by every call; failure paths set these to null,
	 * and later calls create them anew.
	 */
	private static DefaultHttpClient client = null;
	private static HttpGet httpGet = null;
	private static StatusLine statusLine = null;
	private static HttpResponse response = null;
	private static HttpEntity entity = null;
	private static InputStream content = null;
	private static BufferedReader reader = null;
	private static String line = null;
	/**
	 * Body accumulator, replaced with a new builder at the start of every request because failure
	 * paths leave it null.
	 */
	public static StringBuilder builder = new StringBuilder();
	private static final int TIMEOUT = 40000; // 40 SEGUNDOS

	private static String result = null;
	private static JSONObject json = null;
	/**
	 * Cleared at the start of each fetch; set true on a non-200 status, a protocol or I/O error,
	 * or a parse error in getJSONObject.
	 */
	public static boolean errorJSON = false;

	private static JSONArray jsonArray = null;

	public static void readJSONAppDefaultsFromServer(String strURLJSON) {
		json = THIJSONServerReader.getJSONObject(strURLJSON);
		if (json != null) {
			Log.i(TAG, "" + json.toString());

			try {
				jsonArray = json.getJSONArray("HomeScreen");

				for (int i = 0; i < jsonArray.length(); i++) {

					String fileSRC = ((JSONObject) jsonArray.get(i)).getString("Image");
					String hasCopyrights = ((JSONObject) jsonArray.get(i)).getString("HasCopyrights");
					String modifiedDate = ((JSONObject) jsonArray.get(i)).getString("ModifiedDate");
					// Keeps the text after the last slash, e.g. "img/home/bg.jpg" gives "bg.jpg";
					// with no slash lastIndexOf is -1 and the whole string is kept.
					String s = fileSRC.substring(fileSRC.lastIndexOf("/") + 1, fileSRC.length());

					THIBackgroundImageElement actualImageURL = THIUserDefaults.getActualImageURL(THIApplication.getContext());
					if (actualImageURL == null) {
						// On the first run a blank element is created here and filled in after the
						// download below.
						actualImageURL = new THIBackgroundImageElement(null, null, false);

						boolean result = THIFileUtils.saveImageHome(fileSRC, 0);

						if (!result) {
							Log.i(TAG, "N\u008bo conseguiu guardar a imagem");
							return;
						}
					} else {
						// Download again when the stored date is missing or differs
						if (actualImageURL.dateCreation == null || actualImageURL.dateCreation.equals("")
								|| !actualImageURL.dateCreation.equals(modifiedDate)) {
							boolean result = THIFileUtils.saveImageHome(fileSRC, 0);

							if (!result) {
								Log.i(TAG, "N\u008bo conseguiu guardar a imagem");
								return;
							}
						}
					}

					actualImageURL.url = s;
					actualImageURL.dateCreation = modifiedDate;
					// The flag is true only when HasCopyrights is exactly "0".
					actualImageURL.hasCopyRights = hasCopyrights.equals("0");
					THIUserDefaults.setActualImageURL(actualImageURL, THIApplication.getContext());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads "HomeScreens" and downloads every image into slot i by array position, with no date
	 * check and without touching the stored element; it stops at the first failed save.
	 */
	public static void readJSONAppDefaultsFromServer2(String strURLJSON) {

		json = THIJSONServerReader.getJSONObject(strURLJSON);
		if (json != null) {
			Log.i(TAG, "" + json.toString());

			try {
				jsonArray = json.getJSONArray("HomeScreens");

				for (int i = 0; i < jsonArray.length(); i++) {
					String fileSRC = ((JSONObject) jsonArray.get(i)).getString("Image");
					String hasCopyrights = ((JSONObject) jsonArray.get(i)).getString("HasCopyrights");
					String modifiedDate = ((JSONObject) jsonArray.get(i)).getString("ModifiedDate");
					String s = fileSRC.substring(fileSRC.lastIndexOf("/") + 1, fileSRC.length());

					boolean result = THIFileUtils.saveImageHome(fileSRC, i);

					if (!result) {
						Log.i(TAG, "N\u008bo conseguiu guardar a imagem");
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the parsed object, which is also kept in the shared static json field, or null when
	 * parsing fails. The fetch runs a second time only if the first call throws out of
	 * readJSONFromServer.
	 */
	public static JSONObject getJSONObject(String strURL) {
		errorJSON = false;
		System.out.println("json url = " + strURL);
		result = null;
		try {
			result = readJSONFromServer(strURL);
		} catch (Exception e) {
			e.printStackTrace();
			result = readJSONFromServer(strURL);
			// On the retry path errorJSON follows the retry's result; otherwise the flag left by
			// readJSONFromServer stands until parsing.
			errorJSON = (result == null);
		}

		// try parse the string to a JSON object
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			errorJSON = true;
			return null;

		}
		result = null;
		System.gc();
		return json;
	}

	/**
	 * Performs a GET with a 40 second connect and read timeout and returns the body as one string
	 * with line breaks dropped. It returns null on a non-200 status, a protocol or I/O error, or
	 * an error while reading or releasing; most of these paths also set errorJSON.
	 */
	private static String readJSONFromServer(String strURL) {
		String resultLocal = null;
		errorJSON = false;
		client = new DefaultHttpClient();
		httpGet = new HttpGet(strURL);

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

		httpGet.setParams(httpParameters);

		System.out.println("url = " + strURL);

		// Making HTTP request
		try {
			builder = new StringBuilder();
			response = client.execute(httpGet);

			statusLine = response.getStatusLine();

			// Only status 200 reads the body; any other code drains the entity and shuts down the
			// connection manager before returning null.
			if (statusLine.getStatusCode() == 200) {
				entity = response.getEntity();
				content = entity.getContent();
				reader = new BufferedReader(new InputStreamReader(content));
				while ((line = reader.readLine()) != null) {
					try {
						THIJSONServerReader.builder.append(line);
					} catch (java.lang.OutOfMemoryError e) {
						e.printStackTrace();
						client = null;
						httpGet = null;
						entity = null;
						if(content != null)
						content.close();
						content = null;
						if(reader != null)
						reader.reset();
						if(reader != null)
						reader.close();
						line = null;
						response = null;
						statusLine = null;
						THIJSONServerReader.builder = null;
						System.gc();
						return null;
					}
				}
			} else {
				if (response.getEntity() != null)
				response.getEntity().consumeContent();
				client.getConnectionManager().shutdown();
				client = null;
				httpGet = null;
				entity = null;
				if(content != null)
				content.close();
				content = null;
				if(reader != null)
				reader.reset();
				if(reader != null)
				reader.close();
				reader = null;
				line = null;
				response = null;
				statusLine = null;
				THIJSONServerReader.builder = null;
				System.gc();
				errorJSON = true;
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			client = null;
			httpGet = null;
			entity = null;
			content = null;
			reader = null;
			line = null;
			response = null;
			statusLine = null;
			THIJSONServerReader.builder = null;
			System.gc();
			errorJSON = true;
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			if (httpGet != null)
			httpGet.abort();
			if (client != null)
			client.getConnectionManager().shutdown();
			errorJSON = true;
			return null;
		}
		try {
			// The text is copied out before the builder is cleared and dropped, so the returned
			// string survives the cleanup.
			resultLocal = new String(THIJSONServerReader.builder.toString());
			THIJSONServerReader.builder.delete(0, THIJSONServerReader.builder.length());
			THIJSONServerReader.builder.setLength(0);
			THIJSONServerReader.builder = null;
			client = null;
			httpGet.abort();
			entity.consumeContent();
			entity = null;
			content.close();
			content = null;
			reader.close();
			reader = null;
			System.gc();
			errorJSON = false;
			return resultLocal;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			THIJSONServerReader.builder.delete(0, THIJSONServerReader.builder.length() - 1);
			THIJSONServerReader.builder.setLength(0);
			System.gc();
			System.gc();
			errorJSON = true;
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			THIJSONServerReader.builder.delete(0, THIJSONServerReader.builder.length() - 1);
			THIJSONServerReader.builder.setLength(0);
			client = null;
			httpGet = null;
			entity = null;
			content = null;
			reader = null;
			line = null;
			response = null;
			statusLine = null;
			THIJSONServerReader.builder = null;
			System.gc();
			errorJSON = true;
			return null;
		}
	}
}
