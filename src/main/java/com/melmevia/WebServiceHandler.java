/*
 * A reusable request builder: post reads the parameter and header map of the instance each time it
 * runs, so an instance keeps its last request until ClearAll. post opens a new HttpURLConnection
 * for every call, writes the JSON bytes with a fixed length, and packs the status code and the
 * body text into a Response. fireInBackground wraps post in a new thread and turns that Response
 * into one of the three callbacks, dismissing the optional dialog through a Handler on the main
 * looper. getJSONFromUrl calls post directly and turns everything but HTTP 200 into null.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts one JSON request to the web service at {@link Constants#URL_BASE}; the "function" field
 * of the JSON selects the call. Use: ClearAll, Prepare, setParameter, then one of the Fire
 * methods. FireCall and FireKPIPostCall run the request on a worker thread and report through
 * {@link WebServiceCallBack} on that worker thread, so callers that touch views hop to the UI
 * thread themselves. getJSONFromUrl runs the request on the calling thread.
 */
public class WebServiceHandler {

	private static final String CHARSET = "UTF-8";
	/**
	 * 30 seconds to connect and 60 seconds to wait for data; either one running out throws
	 * SocketTimeoutException, which reaches ExceptionOccuredCB.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 30000;
	private static final int READ_TIMEOUT_MILLIS = 60000;

	private JSONObject parameter = null;
	/**
	 * Insertion order is kept, so the headers are set in the order Prepare added them.
	 */
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * Results of a call, reported on the worker thread that made it.
	 */
	public interface WebServiceCallBack {
		/** The server answered HTTP 200; the answer body is passed as is. */
		void SuccessCB(String response);

		/** The call could not be made or read (no connection, timeout, ...). */
		void ExceptionOccuredCB(String exception);

		/** The server answered with another HTTP status. */
		void FailureCB(String error);
	}

	/**
	 * Forgets the parameter and headers of an earlier call.
	 */
	public void ClearAll() {
		parameter = null;
		headers.clear();
	}

	/**
	 * Sets the headers of a JSON request.
	 */
	public void Prepare() {
		headers.put("Content-Type", "application/json; charset=" + CHARSET);
		headers.put("Accept", "application/json");
	}

	/**
	 * @param jsonObject the request body, with the service "function" in it
	 */
	public void setParameter(JSONObject jsonObject) {
		parameter = jsonObject;
	}

	/**
	 * Makes the call in the background while a progress dialog with the given message is shown;
	 * the dialog is dismissed on the UI thread before the callback is made.
	 */
	public void FireCall(Context context, WebServiceCallBack callBack, String progressMessage) {
		Dialog progressDialog = CommonUtils.getProgressDialog(context, progressMessage, R.drawable.animated_loading);
		// The dialog is created before the thread starts and is handed over to be dismissed when
		// the call ends.
		fireInBackground(context, callBack, progressDialog);
	}

	/**
	 * Makes the call in the background without a dialog; callers show their own progress.
	 */
	public void FireKPIPostCall(Context context, WebServiceCallBack callBack) {
		fireInBackground(context, callBack, null);
	}

	/**
	 * Makes the call on the calling thread, which must not be the UI thread.
	 *
	 * @return the answer body for HTTP 200, otherwise null
	 */
	public String getJSONFromUrl(Context context) {
		try {
			Response response = post();
			// Any other status, for example 201 or 404, is logged and returns null, like a failed
			// connection.
			if (response.code == HttpURLConnection.HTTP_OK) {
				return response.body;
			}
			CommonUtils.getLogs("HTTP " + response.code + " from " + Constants.URL_BASE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void fireInBackground(Context context, final WebServiceCallBack callBack, final Dialog progressDialog) {
		// The main looper of the given context, so dismiss can post to the UI thread from the
		// worker.
		final Handler uiHandler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				Response response;
				try {
					response = post();
				} catch (Exception e) {
					e.printStackTrace();
					dismiss(uiHandler, progressDialog);
					callBack.ExceptionOccuredCB(e.toString());
					return;
				}
				dismiss(uiHandler, progressDialog);
				// Only 200 counts as success; any other status, with its body, goes to FailureCB.
				if (response.code == HttpURLConnection.HTTP_OK) {
					callBack.SuccessCB(response.body);
				} else {
					callBack.FailureCB("HTTP " + response.code + ": " + response.body);
				}
			}
		}).start();
	}

	private void dismiss(Handler uiHandler, final Dialog progressDialog) {
		// FireKPIPostCall passes no dialog, so there is nothing to dismiss.
		if (progressDialog == null) {
			return;
		}
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// The check avoids dismissing a dialog that is already closed.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * POSTs the parameter as the JSON body to the service URL as it is at the time of the call.
	 */
	private Response post() throws IOException {
		// The body is encoded once, so the fixed length below is the byte count, not the character
		// count; for example, "é" is 2 bytes in UTF-8.
		byte[] bytes = parameter.toString().getBytes(CHARSET);

		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_BASE).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			connection.setDoOutput(true);
			// Sends a Content-Length of exactly bytes.length instead of buffering or chunking the
			// body.
			connection.setFixedLengthStreamingMode(bytes.length);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}

			int code = connection.getResponseCode();
			// For status 400 and above, getInputStream throws, so the body is read from the error
			// stream instead. That stream can be null, which readFully turns into "".
			InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream()
					: connection.getInputStream();
			return new Response(code, readFully(in));
		} finally {
			// Runs after the body has been read or after any failure, so the connection is never
			// left open.
			connection.disconnect();
		}
	}

	private static String readFully(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int read;
			// Reads 8192-byte chunks until end of stream and decodes the whole buffer at once, so
			// a multibyte character split across chunks still decodes correctly.
			while ((read = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			return buffer.toString(CHARSET);
		} finally {
			// The stream is closed even when a read fails.
			in.close();
		}
	}

	/**
	 * Status code and body text of one exchange; the body is "" when the server sent none.
	 */
	private static class Response {
		final int code;
		final String body;

		Response(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}
}
