package com.alrera.maze;

/**
 * Receives the answer of a PostRequestAsyncTask on the UI thread.
 */
public interface OnPostExecuteListener {
	/**
	 * @param result the response body, or null when the request failed
	 */
	void onPostExecute(String result);
}
