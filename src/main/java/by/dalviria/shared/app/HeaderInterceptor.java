/*
 * Rewrites each outgoing request so it carries a User-Agent built from the app's version string,
 * plus the fixed header pairs given at construction, then passes it on down the chain. It reads
 * TutApplication.getInstance(), so it needs that instance to be set in onCreate first.
 */
package by.dalviria.shared.app;

import android.support.v4.util.Pair;

import java.io.IOException;

import by.dalviria.shared.util.AppInfo;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private final Pair<String, String>[] headers;

    @SafeVarargs
    public HeaderInterceptor(Pair<String, String>... headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // Removing before adding makes the version string replace any User-Agent already on the
        // request instead of sitting beside it.
        Request.Builder builder = original.newBuilder()
                .removeHeader("User-Agent")
                .addHeader(
                        "User-Agent",
                        AppInfo.getVersionString(TutApplication.getInstance())
                );

        if (headers != null) {
            for (Pair<String, String> header : headers) {
                // addHeader appends, so a name repeated in the pairs, or one already on the
                // request, is sent more than once.
                builder.addHeader(header.first, header.second);
            }
        }

        Request request = builder.build();

        Response response = chain.proceed(request);
        return response;
    }
}
