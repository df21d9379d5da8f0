/*
 * Inflates a fixed layout and puts a string into one TextView inside it; the details screen uses
 * it for phone rows.
 */
package by.dalviria.finance.android.ui.fragments.branch.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class StringsAdapter implements SimpleAdapter<String> {

	private final int mLayoutId;
	private final int mTitleId;

	public StringsAdapter(int layoutId, int titleId) {
		mLayoutId = layoutId;
		mTitleId = titleId;
	}

	@Override public View getView(Context context, String s) {
		// A null root leaves the item unattached, so the caller must add it to a parent; mTitleId
		// must name a TextView in this layout.
		View item = LayoutInflater.from(context).inflate(mLayoutId, null);
		((TextView) item.findViewById(mTitleId)).setText(s);
		return item;
	}
}
