/*
 * Builds a Retrofit client for a given interface: an OkHttp client with 3-second connect and read
 * timeouts and the caller's interceptors, an RxJava 2 call adapter, and the caller's converter
 * factories. Each call builds a fresh client and returns the generated proxy, so nothing is shared
 * between calls.
 */
package by.dalviria.shared.app;

import by.dalviria.shared.util.CollectionUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiFactory {

    public static<RemoteApi> RemoteApi createApi(String url,
                                                        Class<RemoteApi> api,
                                                        List<Converter.Factory> converterFactories,
                                                        List<Interceptor> interceptors
    ) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        clientBuilder.connectTimeout(3L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(3L, TimeUnit.SECONDS);

        // A null or empty interceptor list skips this loop, but converterFactories has no such
        // guard and must be non-null.
        if (!CollectionUtils.isEmpty(interceptors)) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build());

        // Retrofit asks converter factories in the order they were added, so list order decides
        // which factory handles a type.
        for (Converter.Factory factory : converterFactories) {
            builder.addConverterFactory(factory);
        }

        return builder.build().create(api);

    }
}
