package by.dalviria.net.http.cookie.store;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;

/**
 * The process-wide cookie handler: java.net's CookieManager over the given store and policy.
 */
public class CookieHandlerImpl extends CookieManager {

    public CookieHandlerImpl(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }
}
