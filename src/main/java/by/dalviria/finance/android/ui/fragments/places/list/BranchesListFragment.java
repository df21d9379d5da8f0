package by.dalviria.finance.android.ui.fragments.places.list;

/**
 * List specialization for branches.
 */
public class BranchesListFragment extends PlacesListFragment {
}
