/*
 * Turns one data item into a view for the given context.
 */
package by.dalviria.finance.android.ui.fragments.branch.details;

import android.content.Context;
import android.view.View;

public interface SimpleAdapter<Data> {
	View getView(Context context, Data data);
}
