package by.dalviria.finance.android.ui.fragments.places.list;

/**
 * List specialization for atms.
 */
public class AtmsListFragment extends PlacesListFragment {
}
