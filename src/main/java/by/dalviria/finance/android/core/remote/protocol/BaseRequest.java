/*
 * Collects named request values in a hash map and turns them into Apache name-value pairs or a
 * Spring multi-value map, together with a URL and a cancel flag. The action, params and auth-key
 * setters store values under fixed keys, so a later call with the same key replaces the earlier
 * value.
 */
package by.dalviria.finance.android.core.remote.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class BaseRequest {
    private String                      mUrl;
    /**
     * Keys are unique, and setting a key again overwrites its value. Both conversions follow
     * HashMap iteration order, which is not insertion order.
     */
    private HashMap<String, Object>     mValues         = new HashMap<String, Object>();
    private boolean                     mCanceled = false;
    public void setValue(String name, Object value) {
        mValues.put(name, value);
    }
    public Object getValue(String name) {
        return mValues.get(name);
    }
    
    public void setAction(String value) {
        setValue("action", value);
    }
    public void setParams(Object value) {
        setValue("params", value);
    }
    public void setAuthKey(String value) {
        setValue(JsonArgs.KEY_AUTH, value);
    }
    
    public List<NameValuePair> toNameValuePairList() {
        List<NameValuePair> res = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> item : mValues.entrySet()) {
            // Each value becomes text through toString, so every stored value must be non-null
            // here and in getParams.
            res.add(new BasicNameValuePair(item.getKey(), item.getValue().toString()));
        }
        return res;
    }

    public MultiValueMap<String, String> getParams() {
        MultiValueMap<String, String> res = new LinkedMultiValueMap<String, String>();
        for (Map.Entry<String, Object> item : mValues.entrySet()) {
            res.add(item.getKey(), item.getValue().toString());
        }
        return res;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }
    
}
