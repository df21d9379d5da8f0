package by.dalviria.shared.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentArgs {

    /**
     * Sets an instance of {@link Bundle} via
     * {@link Fragment#setArguments(Bundle)}
     */
    public static <FragmentType extends Fragment> FragmentType attachArguments(
            FragmentType fragment, Bundle arguments) {
        // Returns the fragment it was given, so a new fragment can be created and given arguments
        // in one expression.
        fragment.setArguments(arguments);

        return fragment;
    }
}
