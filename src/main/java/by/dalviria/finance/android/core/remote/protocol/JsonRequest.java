/*
 * Request whose params value is a JSONObject created in the constructor. Callers fill that object
 * through getJsonObject, and because the request stores that same object, conversions pick up the
 * changes.
 */
package by.dalviria.finance.android.core.remote.protocol;

import org.json.JSONObject;

public class JsonRequest<T> extends BaseRequest {
    private transient JsonResponseHandler<T>           responseHandler;
	private JSONObject jsonObject;
   
    public JsonRequest() {
        super();
        jsonObject = new JSONObject();
        setParams(jsonObject);
    }
    
    public JSONObject getJsonObject() {
        return jsonObject;
    }
    
    public JsonResponseHandler<T> getResponseHandler() {
        return responseHandler;
    }
    public void setResponseHandler(JsonResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
    }
    
}
