package by.dalviria.finance.android.core.remote;

import android.text.TextUtils;
import android.util.Log;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonRequest;

import java.io.IOException;
import java.util.List;

import org.b.c.a_2;
import org.b.c.b.i;
import org.b.c.b_2;
import org.b.c.c_2;
import org.b.c.j;
import org.b.d.g_2;
import org.b.e.a.k;

public class RemoteUtils {
	
	public static class CancelException extends Exception {
		private static final long serialVersionUID = -4704945364298472129L;
	}

	static final String USER_AGENT = "catalog";
	static final String TAG = "RemoteUtils";

	/**
	 * Synchronized on the class, so only one request is in flight in the whole process, and a slow
	 * response holds up every other caller, including all three mWorker threads.
	 */
	public static synchronized <T> T sendJsonRequest(JsonRequest<T> request) {
		
		g_2 params = request.getParams();
		c_2 headers = new c_2();
		headers.a(j.d);
		headers.a(USER_AGENT);
		headers.a(a_2.c);
		b_2 entity = new b_2<>(params, headers);

		k rt = new k();
		rt.a(new org.b.c.a.k(NetworkUtil.createHttpClient(null)));
		rt.a((List) null);

		rt.c().add(new org.b.c.b.c_2());
		rt.c().add(new i());
		
		String reader = rt.a(request.getUrl(), entity, String.class);
		// An empty or null body becomes an unchecked RuntimeException wrapping an IOException, as
		// does a parse failure below. RemoteFacade catches Throwable so these still reach
		// errorsReceiver.
		if (TextUtils.isEmpty(reader)) {
			throw new RuntimeException(new IOException("Content is -1"));
		} else {
			Logger.d(TAG, "sendJsonRequest\n"+request.getUrl()+"\n"+request.getParams());
			Logger.d(TAG, "content length = " + reader.length()+" bytes for request "+request.getClass().getSimpleName());
			Log.i(TAG, "reader:" + reader);
		}

		try {
			return request.getResponseHandler().handleResponse(reader);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

}
