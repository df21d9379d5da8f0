/*
 * An InstanceProvider that returns, on every getInstance call, the one value given to its
 * constructor, null included.
 */
package by.dalviria.finance.android.functional;

import by.dalviria.shared.observable.InstanceProvider;

public class SimpleProvider<Data> implements InstanceProvider<Data> {

    private final Data mData;
    public SimpleProvider(final Data data) {
        mData = data;
    }

    @Override
    public Data getInstance() {
        return mData;
    }
}
