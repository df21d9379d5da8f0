/*
 * Base for handlers that turn an HTTP or string response body into a result, by parsing the body
 * as a JSON object and passing it to parseJsonObject. The result object is created once from the
 * given class in the constructor, and subclasses fill it and return it.
 */
package by.dalviria.finance.android.core.remote.protocol;

import by.dalviria.finance.android.core.log.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseHandler<T> implements ResponseHandler<T> {

	protected T mResponseObject;

	public JsonResponseHandler(Class<?> classResponce) {
		mResponseObject = newInstanceOf(classResponce);
	}

	@Override
	public T handleResponse(final HttpResponse response) throws IOException {
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		return handleStringResponse(body);
	}

	public T handleStringResponse(String body) throws IOException {
		JSONObject content;
		try {
			content = new JSONObject(body);
			// A JSONException thrown during subclass parsing is also caught here, so the caller
			// gets whatever the result object already holds instead of an error.
			return parseJsonObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e("Response body is \n " + body);
			return getResponseObject();
		}
	}
	
	public T handleResponse(String body) throws IOException {
		JSONObject content;
		try {
			// Unlike handleStringResponse, this treats an empty body as an empty object and turns
			// malformed JSON into an IOException.
			if("".equals(body)){
				Logger.d("JsonResponseHandler", "Warning, body is empty");
				content = new JSONObject();
			} else {
				content = new JSONObject(body);
			}
			return parseJsonObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e("Response body is \n " + body);
			throw new IOException("empty response");
		}
	}

	public T getResponseObject() {
		return mResponseObject;
	}

	protected abstract T parseJsonObject(JSONObject json) throws IOException,
			JSONException;

	protected <K> K newInstanceOf(Class<?> clazz) {
		try {
			// Needs an accessible no-argument constructor; if there is none, this returns null.
			return (K) clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

}
