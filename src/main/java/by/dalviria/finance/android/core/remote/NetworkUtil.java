package by.dalviria.finance.android.core.remote;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class NetworkUtil {

	/**
	 * A client for one request, with the given parameters; null gives the client's default
	 * parameters.
	 */
	public static HttpClient createHttpClient(HttpParams params) {
		return new DefaultHttpClient(params);
	}
}
