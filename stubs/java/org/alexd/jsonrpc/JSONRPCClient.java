package org.alexd.jsonrpc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for android-json-rpc's JSONRPCClient (not served by any registry), with the members the
 * app calls. call() POSTs {"jsonrpc":"2.0","id":n,"method":m,"params":[...]} (version 1 leaves out
 * "jsonrpc") and returns the reply's result as a JSONObject; an "error" member, a non-object
 * result or an HTTP/IO failure throws JSONRPCException.
 */
public class JSONRPCClient {
	private static int nextId = 1;

	private String uri;
	private JSONRPCParams.Versions version;
	private int connectionTimeout;
	private int soTimeout;
	private boolean debug;

	private JSONRPCClient(String uri, JSONRPCParams.Versions version) {
		this.uri = uri;
		this.version = version;
	}

	public static JSONRPCClient create(String uri, JSONRPCParams.Versions version) {
		return new JSONRPCClient(uri, version);
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public JSONObject call(String method, Object... params) throws JSONRPCException {
		try {
			JSONObject request = new JSONObject();
			if (version == JSONRPCParams.Versions.VERSION_2) {
				request.put("jsonrpc", "2.0");
			}
			synchronized (JSONRPCClient.class) {
				request.put("id", nextId++);
			}
			request.put("method", method);
			JSONArray array = new JSONArray();
			for (Object param : params) {
				array.put(param);
			}
			request.put("params", array);
			if (debug) {
				android.util.Log.d("json-rpc", "request: " + request);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new JSONRPCException("HTTP error " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			String text = body.toString("UTF-8");
			if (debug) {
				android.util.Log.d("json-rpc", "response: " + text);
			}
			JSONObject response = new JSONObject(text);
			if (response.has("error") && !response.isNull("error")) {
				throw new JSONRPCException(response.get("error").toString());
			}
			Object result = response.opt("result");
			// A result that is not an object throws here; android-json-rpc's call returns any
			// result type as Object.
			if (!(result instanceof JSONObject)) {
				throw new JSONRPCException("result is not an object: " + result);
			}
			return (JSONObject) result;
		} catch (JSONRPCException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONRPCException("IOException during call", e);
		}
	}
}
