/*
 * Shows the host's menu in an ExpandableListView and keeps three things in step: the adapter's
 * selection indices, the list's checked rows and the screen the host shows. The attached Context
 * is cast to MenuHost; it supplies the entries and the default group and receives showFragment
 * calls. setupList runs from onViewCreated. It starts from the default group, lets saved state
 * replace it and lets an existing adapter replace that, and a pending selection overrides all
 * three. It shows the selected entry's fragment only on a fresh start. The group and child indices
 * are saved across recreation in a nested bundle.
 */
package by.dalviria.shared.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import by.dalviria.shared.SharedResources;
import by.dalviria.shared.ui.fragment.TutBaseFragment;

public class MenuFragment extends TutBaseFragment {

	private ExpandableListView listView;
	private MenuAdapter adapter;

	/**
	 * Non-null only between an onCreate that found saved selection state and the end of the next
	 * setupList.
	 */
	private Bundle restoredState;

	/**
	 * A selection made before the list exists; setupList applies it.
	 */
	private ItemInfo pendingSelectedItem;

	private MenuHost host;

	@Override
	protected int getInflateLayoutResId() {
		return SharedResources.Layout.fragment_menu;
	}

	@Override
	public int getLogoId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey("selected_menu_fragment_state")) {
			restoredState = savedInstanceState.getBundle("selected_menu_fragment_state");
			savedInstanceState.remove("selected_menu_fragment_state");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The hosting Context must implement MenuHost, otherwise this cast throws
		// ClassCastException.
		host = (MenuHost) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ExpandableListView) view.findViewById(SharedResources.Id.listView);

		setupList();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bundle state = new Bundle();
		// This relies on setupList having already created the adapter.
		state.putInt("selected_group", adapter.getSelectedGroup());
		state.putInt("selected_child", adapter.getSelectedChild());

		outState.putBundle("selected_menu_fragment_state", state);
	}

	/**
	 * This only marks the item, without showing a screen. It needs both the adapter and listView,
	 * unlike setSelectedItem.
	 */
	public void selectItem(ItemInfo item) {
		adapter.selectItem(item);
		syncCheckedState(listView);
	}

	/**
	 * Marks the item as selected without showing its fragment: the caller shows a screen of its
	 * own. Before the list exists the item is kept until setupList.
	 */
	public void setSelectedItem(ItemInfo item) {
		if (adapter == null) {
			pendingSelectedItem = item;
		} else {
			selectItem(item);
		}
	}

	/**
	 * Example: saved state holds group 3, child 1, and there is no earlier adapter. The new
	 * adapter starts unselected, so it takes group 3 and child 1. Because restoredState is set, no
	 * fragment is shown and the state is then dropped.
	 */
	public void setupList() {
		int selectedGroup = -1;
		int selectedChild = -1;

		if (restoredState == null) {
			selectedGroup = host.getDefaultGroup();
		} else {
			selectedGroup = restoredState.getInt("selected_group");
			selectedChild = restoredState.getInt("selected_child");
		}

		if (adapter != null) {
			// On a repeated setup the current selection survives the adapter being replaced.
			selectedGroup = adapter.getSelectedGroup();
			selectedChild = adapter.getSelectedChild();
		}

		// The adapter is built with no selection, so its group index is -1 here.
		// host.getMenuItems() is called again on every setup.
		adapter = new MenuAdapter(getActivity(), host, host.getMenuItems(), null);
		listView.setAdapter(adapter);

		// force default group/child selection if there is nothing selected actually
		if (listView.getCheckedItemPosition() < 0 && adapter.getSelectedGroup() == -1) {
			adapter.setSelectedGroup(selectedGroup);
			// The new adapter's child index is already -1, so it is set only when a real child was
			// chosen.
			if (selectedChild != -1) {
				adapter.setSelectedChild(selectedChild);
			}
		}

		// A selection made before the list existed replaces the default one. Its screen is
		// already shown, so none is shown below.
		boolean selectionMadeBefore = pendingSelectedItem != null;
		if (selectionMadeBefore) {
			adapter.selectItem(pendingSelectedItem);
			pendingSelectedItem = null;
		}

		syncCheckedState(listView);

		listView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> onChildClicked(expandableListView, view, groupPosition, childPosition, id));
		listView.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> onGroupClicked(expandableListView, view, groupPosition, id));

		// After a restore, or when a selection was made beforehand, no fragment is shown here.
		if (restoredState == null && !selectionMadeBefore) {
			ItemInfo item = adapter.getGroupItem(adapter.getSelectedGroup());

			if (item.getItemType() == ItemType.ITEM || item.getItemType() == ItemType.ACTION) { // showing selected menu item fragment
				host.showFragment(((FragmentInfo) item).getFragmentClass(), ((FragmentInfo) item).getArguments());
			} else if (item.getItemType() == ItemType.GROUP && adapter.getSelectedChild() != -1 && ((GroupMenuItem) item).getItems().size() > adapter.getSelectedChild()) { // showing selected group item fragment
				GroupMenuItem groupItem = (GroupMenuItem) item;
				ItemInfo chItem = groupItem.getItem(adapter.getSelectedChild());

				host.showFragment(((FragmentInfo) chItem).getFragmentClass(), ((FragmentInfo) chItem).getArguments());
			}
		} else {
			// Cleared so the saved state is used once. Later setups take the selection from the
			// existing adapter anyway.
			restoredState = null;
		}
	}

	/**
	 * Only ITEM and ACTION children change the selection and show a fragment. The group also
	 * records the chosen index. Returning true marks the click as handled.
	 */
	private boolean onChildClicked(ExpandableListView view, View clickedView, int groupPosition, int childPosition, long id) {
		GroupMenuItem groupItem = ((GroupMenuItem) adapter.getGroupItem(groupPosition));
		ItemInfo item = groupItem.getItem(childPosition);
		if (item.getItemType() == ItemType.ITEM || item.getItemType() == ItemType.ACTION) {
			groupItem.setSelectedIndex(childPosition);
			adapter.setSelectedGroup(groupPosition);
			adapter.setSelectedChild(childPosition);
			host.showFragment(((FragmentInfo) item).getFragmentClass(), ((FragmentInfo) item).getArguments());
		}

		syncCheckedState(view);

		return true;
	}

	/**
	 * Returning true stops the list's own expand and collapse handling, which is why GROUP rows
	 * toggle here. INTENT rows become selected and launch an activity. Headers and dividers change
	 * nothing except the re-sync.
	 */
	private boolean onGroupClicked(ExpandableListView view, View clickedView, int groupPosition, long id) {
		ItemInfo item = adapter.getGroupItem(groupPosition);

		if (item.getItemType() == ItemType.ITEM || item.getItemType() == ItemType.ACTION) {
			adapter.setSelectedGroup(groupPosition);
			adapter.setSelectedChild(-1);
			host.showFragment(((FragmentInfo) item).getFragmentClass(), ((FragmentInfo) item).getArguments());
		} else if (item.getItemType() == ItemType.GROUP) {
			if (view.isGroupExpanded(groupPosition)) {
				view.collapseGroup(groupPosition);
			} else {
				view.expandGroup(groupPosition);
			}
		} else if (item.getItemType() == ItemType.INTENT) { // just start activity
			adapter.setSelectedGroup(groupPosition);
			adapter.setSelectedChild(-1);
			startFirstResolvable(((IntentSource) item).getIntents());
		}

		syncCheckedState(view);

		return true;
	}

	/**
	 * Unlike setSelectedItem, this requires the list to exist and also shows the fragment for ITEM
	 * and ACTION entries.
	 */
	public void showItem(ItemInfo item) {
		selectItem(item);

		if (item.getItemType() == ItemType.ITEM || item.getItemType() == ItemType.ACTION) {
			host.showFragment(((FragmentInfo) item).getFragmentClass(), ((FragmentInfo) item).getArguments());
		}
	}

	/**
	 * Group and child indices are turned into flat list positions through packed positions. These
	 * flat positions depend on which groups are expanded. When both indices are set, the child's
	 * row is checked after the group's.
	 */
	private void syncCheckedState(ExpandableListView view) {
		if (adapter.getSelectedGroup() != -1) {
			view.setItemChecked(view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(adapter.getSelectedGroup())), true);
		}

		if (adapter.getSelectedChild() != -1) {
			view.setItemChecked(view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(adapter.getSelectedGroup(), adapter.getSelectedChild())), true);
		}
	}

	/**
	 * Intents are tried in order and the first one that starts ends the loop.
	 * ActivityNotFoundException moves on to the next intent, so if none resolves, or the array is
	 * empty, nothing starts.
	 */
	private void startFirstResolvable(Intent[] intents) {
		for (Intent intent: intents) {
			try {
				startActivity(intent);
				break;
			} catch (ActivityNotFoundException ignore) {
			}
		}
	}
}
