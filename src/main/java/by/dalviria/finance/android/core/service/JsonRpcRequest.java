/*
 * Models a JSON-RPC 2.0 request that Gson writes under the wire names jsonrpc, auth_key, id,
 * action and params; the constructor is private, so create is the only way to build one.
 */
package by.dalviria.finance.android.core.service;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.atomic.AtomicInteger;

public final class JsonRpcRequest<Data> {

    /**
     * Static, so ids are unique across all requests in the process; incrementAndGet makes the
     * first id 1 and stays correct under concurrent calls.
     */
    private static final AtomicInteger REQUEST_ID_COUNTER = new AtomicInteger();

    @SerializedName("jsonrpc")
    private final String mRpcVersion = "2.0";

    @SerializedName("auth_key")
    private final String mAuthKey = "YOUR_AUTH_KEY";

    @SerializedName("id")
    private final int mId;

    @SerializedName("action")
    private final String mMethod;

    @SerializedName("params")
    private final Data mData;

    private JsonRpcRequest(String method, Data data) {
        this.mId = REQUEST_ID_COUNTER.incrementAndGet();
        this.mMethod = method;
        this.mData = data;
    }

    public static <Data> JsonRpcRequest<Data> create(String method, Data data) {
        return new JsonRpcRequest<>(method, data);
    }

    public Data getData() {
        return mData;
    }
}
