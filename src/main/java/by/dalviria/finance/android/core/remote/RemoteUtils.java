/*
 * Sends one JsonRequest as an HTTP POST and turns the text body into the request's result type.
 * Each call builds form-encoded headers and a new RestTemplate, reads the response as a String,
 * rejects an empty body, logs it, and passes the text to the request's own response handler. The
 * method is static synchronized, so concurrent callers queue on the class lock and requests go out
 * one at a time.
 */
package by.dalviria.finance.android.core.remote;

import android.text.TextUtils;
import android.util.Log;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonRequest;

import java.io.IOException;
import java.util.List;

import org.springframework.http.ContentCodingType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RemoteUtils {
	
	public static class CancelException extends Exception {
		private static final long serialVersionUID = -4704945364298472129L;
	}

	static final String USER_AGENT = "catalog";
	static final String TAG = "RemoteUtils";

	/**
	 * Every failure leaves as an unchecked exception: an empty or null body and any handler
	 * IOException are wrapped in RuntimeException, and RestTemplate's own HTTP errors propagate as
	 * thrown.
	 */
	public static synchronized <T> T sendJsonRequest(JsonRequest<T> request) {
		
		MultiValueMap params = request.getParams();
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		headers.setUserAgent(USER_AGENT);
		headers.setAcceptEncoding(ContentCodingType.GZIP);
		HttpEntity entity = new HttpEntity<>(params, headers);

		RestTemplate rt = new RestTemplate();
		rt.setRequestFactory(new org.springframework.http.client.HttpComponentsClientHttpRequestFactory(NetworkUtil.createHttpClient(null)));
		rt.setInterceptors((List) null);

		rt.getMessageConverters().add(new org.springframework.http.converter.FormHttpMessageConverter());
		rt.getMessageConverters().add(new StringHttpMessageConverter());
		
		String reader = rt.postForObject(request.getUrl(), entity, String.class);
		if (TextUtils.isEmpty(reader)) {
			throw new RuntimeException(new IOException("Content is -1"));
		} else {
			Logger.d(TAG, "sendJsonRequest\n"+request.getUrl()+"\n"+request.getParams());
			Logger.d(TAG, "content length = " + reader.length()+" bytes for request "+request.getClass().getSimpleName());
			// Writes the whole response body to the Android log at info level.
			Log.i(TAG, "reader:" + reader);
		}

		try {
			return request.getResponseHandler().handleResponse(reader);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

}
