/*
 * Collects string and int values into one Bundle through chained calls; build returns that same
 * Bundle, so any later with-call still changes it.
 */
package by.dalviria.shared.ui.fragment;

import android.os.Bundle;

public class BundleBuilder {
    private Bundle arguments = new Bundle();

    public BundleBuilder withString(String key, String value) {
        arguments.putString(key, value);
        return this;
    }

    public BundleBuilder withInt(String key, int value) {
        arguments.putInt(key, value);
        return this;
    }

    /**
     * @return the bundle holding the added values
     */
    public Bundle build() {
        return arguments;
    }
}
