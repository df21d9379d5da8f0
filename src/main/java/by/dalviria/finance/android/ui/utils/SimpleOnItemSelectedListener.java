/*
 * Empty implementation of both selection callbacks, so a subclass overrides only the one it needs.
 */
package by.dalviria.finance.android.ui.utils;

import android.view.View;
import android.widget.AdapterView;

public class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
