/*
 * Adapts a flat list of menu entries to an expandable list in which each top-level entry is one
 * group row and only GROUP entries have child rows. The adapter keeps the selection as a group
 * index and a child index, with -1 meaning none. MenuFragment reads and writes these indices, and
 * they also decide which rows hide their bottom divider. getView picks a binder by the entry's
 * concrete class. Each binder reuses convertView only when its tag holds the matching holder type,
 * and inflates a new layout otherwise. Taps on an action row's icon go straight to
 * host.showFragment and the Tracker.
 */
package by.dalviria.shared.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.shared.SharedResources;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.util.HelperLocator;

import java.util.ArrayList;
import java.util.List;

class MenuAdapter extends BaseExpandableListAdapter {

	private final Context context;

	private final MenuHost host;
	private final List<ItemInfo> items;

	/**
	 * -1 means nothing is selected. selectedChild is meaningful only together with selectedGroup,
	 * and is -1 when a top-level entry is selected.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	MenuAdapter(Context context, MenuHost host, List<ItemInfo> items, ItemInfo selectedItem) {
		this.context = context;
		this.host = host;
		// The list is copied, so later changes to the caller's list do not shift the positions
		// that the selection indices refer to.
		this.items = new ArrayList<>(items);

		if (selectedItem != null) {
			selectItem(selectedItem);
		}
	}

	/**
	 * Only ITEM and ACTION entries are searched for, and NO_SELECTION clears both indices. Any
	 * other type leaves the selection as it was, as does a search that finds nothing. Matching
	 * uses equals and the first hit wins. For example, with entries [header, A, group G containing
	 * B and C], selecting C gives group 2 and child 1, while selecting A gives group 1 and child
	 * -1.
	 */
	public void selectItem(ItemInfo selected) {
		if (selected.getItemType() == ItemType.ITEM || selected.getItemType() == ItemType.ACTION) {
			for (int i = 0; i < items.size(); i++) {
				ItemInfo item = items.get(i);

				// if item is top-level - save group id
				if (selected.equals(item)) {
					setSelectedGroup(i);
					setSelectedChild(-1);
					break;
				} else if (item.getItemType() == ItemType.GROUP) { // if item is in group - save group and child ids
					// The cast assumes every entry typed GROUP is a GroupMenuItem. Only one level
					// of nesting is searched.
					int index = ((GroupMenuItem) item).getItems().indexOf(selected);
					if (index >= 0) {
						setSelectedGroup(i);
						setSelectedChild(index);
						break;
					}
				}
			}
		} else if (selected.getItemType() == ItemType.NO_SELECTION) {
			setSelectedGroup(-1);
			setSelectedChild(-1);
		}
	}

	void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	void setSelectedChild(int selectedChild) {
		this.selectedChild = selectedChild;
	}

	int getSelectedGroup() {
		return selectedGroup;
	}

	int getSelectedChild() {
		return selectedChild;
	}

	@Override
	public int getGroupCount() {
		// Headers and dividers count as groups too, so group positions equal indices in the item
		// list.
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Non-group entries report zero children, so the list never shows an expansion area for
		// them.
		ItemInfo item = items.get(groupPosition);

		if (item.getItemType() == ItemType.GROUP) {
			return ((GroupMenuItem) item).getItemCount();
		}

		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	/**
	 * For -1 or an out-of-range position this returns a new NoSelectionMenuItem instead of
	 * throwing, so callers can pass getSelectedGroup() directly. Only the out-of-range case is
	 * logged, because -1 is the normal "nothing selected" value.
	 */
	public ItemInfo getGroupItem(int groupPosition) {
		if (groupPosition != -1) {
			if (groupPosition < items.size()) {
				return items.get(groupPosition);
			}

			HelperLocator.getHelper(ErrorLogger.class).logException(new IllegalStateException("tried to access not existing menu item"));
			return new NoSelectionMenuItem();
		}

		return new NoSelectionMenuItem();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	public ItemInfo getChildItem(int groupPosition, int childPosition) {
		// The cast fails with ClassCastException if the entry at groupPosition is not a
		// GroupMenuItem.
		GroupMenuItem itemGroup = (GroupMenuItem) items.get(groupPosition);
		return itemGroup.getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids shift whenever entries
		// move.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The last flag hides the row's divider. A group row passes true only when it is collapsed
		// and it is selected, the next group is selected, or a separator follows. bindGroup
		// ignores this flag, so it only has an effect for top-level simple and intent rows.
		return getView(items.get(groupPosition), isExpanded, !isExpanded && isGroupSelectedOrLast(groupPosition), convertView);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Example: group 2 has 3 children and selectedGroup is 3. Child 2 of group 2 is the last
		// child and gets last = true, because the group that follows is selected.
		boolean last;
		if (isLastChild) {
			// For the last child of an expanded group, the divider is hidden when this child
			// is selected, the following group is selected, or a separator follows the group.
			last = (groupPosition == selectedGroup && childPosition == selectedChild) || groupPosition + 1 == selectedGroup || nextIsSeparator(groupPosition, items);
		} else {
			// A child that is not last looks only at its next sibling inside the same group.
			last = nextIsSeparator(childPosition, ((GroupMenuItem) items.get(groupPosition)).getItems());
		}
		return getView(((GroupMenuItem) items.get(groupPosition)).getItem(childPosition), false, last, convertView);
	}

	private boolean isGroupSelectedOrLast(int groupPosition) {
		return groupPosition == selectedGroup || groupPosition + 1 == selectedGroup || nextIsSeparator(groupPosition, items);
	}

	/**
	 * A "separator" is any entry whose type is not ITEM, ACTION, INTENT or GROUP, which leaves
	 * HEADER, NO_SELECTION and DIVIDER. At the end of the list this returns false, so the final
	 * row keeps its divider unless the selection rules hide it.
	 */
	private boolean nextIsSeparator(int current, List<ItemInfo> items) {
		return (current + 1 < items.size()) &&
				(items.get(current + 1).getItemType() != ItemType.ITEM && items.get(current + 1).getItemType() != ItemType.ACTION && items.get(current + 1).getItemType() != ItemType.INTENT && items.get(current + 1).getItemType() != ItemType.GROUP);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Special method that returns view not only for children and groups but for items as well.
	 *
	 * @param item item to bind with view
	 * @param convertView view to reuse
	 * @return view
	 */
	public View getView(ItemInfo item, boolean expanded, boolean last, View convertView) {
		// Dispatch uses the concrete class rather than getItemType. expanded matters only for
		// groups, and last only for simple and intent rows. An entry of any other class throws.
		if (item instanceof HeaderMenuItem) {
			return bindHeader((HeaderMenuItem) item, convertView);
		} else if (item instanceof SimpleMenuItem) {
			return bindSimpleItem((SimpleMenuItem) item, convertView, last);
		} else if (item instanceof CustomMenuItem) {
			return bindCustom((CustomMenuItem) item, convertView);
		} else if (item instanceof GroupMenuItem) {
			return bindGroup((GroupMenuItem) item, expanded, convertView);
		} else if (item instanceof IntentMenuItem) {
			return bindIntentItem((IntentMenuItem) item, convertView, last);
		} else if (item instanceof DividerMenuItem) {
			return bindDivider(convertView);
		} else if (item instanceof ActionMenuItem) {
			return bindAction((ActionMenuItem) item, convertView);
		}

		throw new IllegalStateException("unsupported view type");
	}

	private View bindHeader(HeaderMenuItem header, View convertView) {
		View view = convertView;
		HeaderHolder holder;
		// convertView may be a recycled row of a different kind, so the holder type in its tag is
		// checked before the view is reused.
		if (view == null || !(view.getTag() instanceof HeaderHolder)) {
			view = LayoutInflater.from(context).inflate(SharedResources.Layout.list_item_menu_header, null, true);

			TextView titleView = (TextView) view.findViewById(SharedResources.Id.title);
			holder = new HeaderHolder(titleView);

			view.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		holder.title.setText(header.getResId());

		return view;
	}

	private View bindSimpleItem(SimpleMenuItem item, View convertView, boolean last) {
		View view = convertView;
		ItemHolder holder;
		if (view == null || !(view.getTag() instanceof ItemHolder)) {
			view = LayoutInflater.from(context).inflate(SharedResources.Layout.list_item_menu_item, null, true);

			ImageView icon = (ImageView) view.findViewById(SharedResources.Id.icon);
			TextView titleView = (TextView) view.findViewById(SharedResources.Id.title);

			View divider = view.findViewById(SharedResources.Id.divider);

			holder = new ItemHolder(icon, titleView, divider);

			view.setTag(holder);
		} else {
			holder = (ItemHolder) view.getTag();
		}

		// An icon resource id of 0 means no icon. GONE removes the icon's space, so the title
		// moves to the start of the row.
		if (item.getIconResId() != 0) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(item.getIconResId());
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		holder.title.setText(item.getTitle());

		if (last) {
			// INVISIBLE keeps the divider's space, so last and non-last rows keep the same height.
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private View bindAction(ActionMenuItem item, View convertView) {
		View view = convertView;
		ActionHolder holder;
		if (view == null || !(view.getTag() instanceof ActionHolder)) {
			view = LayoutInflater.from(context).inflate(SharedResources.Layout.list_item_menu_action, null, true);

			holder = new ActionHolder(
					(ImageView) view.findViewById(SharedResources.Id.icon),
					(TextView) view.findViewById(SharedResources.Id.title)
			);

			view.setTag(holder);
		} else {
			holder = (ActionHolder) view.getTag();
		}

		// The action id doubles as the icon drawable. When it is 0 the icon is hidden and no click
		// listener is attached.
		if (item.getActionId() != 0) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(item.getActionId());
			holder.icon.setContentDescription(item.getSubtitle());
			// The icon's tap is handled apart from the row's tap. It opens the alternate fragment
			// without changing the selection indices.
			holder.icon.setOnClickListener(view1 -> onActionClicked(item, view1));
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		holder.title.setText(item.getTitle());

		return view;
	}

	private void onActionClicked(ActionMenuItem item, View view) {
		// The alternate fragment is shown with null arguments. The TrackingEvent is built from
		// "menu" and the item's subtitle.
		host.showFragment(item.getAlternateFragmentClass(), null);
		HelperLocator.getHelper(Tracker.class).trackEvent(Maybe.empty(), new TrackingEvent("menu", item.getSubtitle()));
	}

	private View bindCustom(CustomMenuItem item, View convertView) {
		View view;

		// Custom rows never reuse convertView. Each bind inflates the layout whose resource id is
		// item.getPosition().
		view = LayoutInflater.from(context).inflate(item.getPosition(), null, true);
		view.setTag(new CustomHolder());

		return view;
	}

	private View bindGroup(GroupMenuItem item, boolean expanded, View convertView) {
		View view = convertView;
		GroupHolder holder;
		if (view == null || !(view.getTag() instanceof GroupHolder)) {
			view = LayoutInflater.from(context).inflate(SharedResources.Layout.list_item_menu_group, null, true);

			TextView titleView = (TextView) view.findViewById(SharedResources.Id.title);
			ImageView icon = (ImageView) view.findViewById(SharedResources.Id.icon);
			View divider = view.findViewById(SharedResources.Id.divider);

			holder = new GroupHolder(titleView, icon, divider);
			view.setTag(holder);
		} else {
			holder = (GroupHolder) view.getTag();
		}

		// The arrow icon follows the expansion state. The divider is always shown, whatever the
		// selection.
		if (expanded) {
			holder.icon.setImageResource(SharedResources.Drawable2.ic_menu_group_expanded);
		} else {
			holder.icon.setImageResource(SharedResources.Drawable2.ic_menu_group_collapsed);
		}
		holder.divider.setVisibility(View.VISIBLE);

		holder.title.setText(item.getTitle());

		return view;
	}

	private View bindIntentItem(IntentMenuItem item, View convertView, boolean last) {
		View view = convertView;
		ItemHolder holder;

		if (view == null || !(view.getTag() instanceof ItemHolder)) {
			view = LayoutInflater.from(context).inflate(SharedResources.Layout.list_item_menu_item, null, true);

			holder = new ItemHolder(
					(ImageView) view.findViewById(SharedResources.Id.icon),
					(TextView) view.findViewById(SharedResources.Id.title),
					view.findViewById(SharedResources.Id.divider)
			);

			view.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Intent rows never show an icon, and the title comes from getAction().
		holder.icon.setVisibility(View.GONE);
		holder.title.setText(item.getAction());

		if (last) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private View bindDivider(View convertView) {
		View view = convertView;

		// A divider carries no data, so a recycled divider view is returned as it is.
		if (view == null || !(view.getTag() instanceof DividerHolder)) {
			view = LayoutInflater.from(context).inflate(SharedResources.Layout.list_item_menu_divider, null, true);
			view.setTag(new DividerHolder());
		}

		return view;
	}

	/**
	 * Shared by simple and intent rows, because both inflate list_item_menu_item.
	 */
	private final class ItemHolder {
		private final ImageView icon;
		private final TextView title;
		private final View divider;

		private ItemHolder(ImageView icon, TextView title, View divider) {
			this.icon = icon;
			this.title = title;
			this.divider = divider;
		}
	}

	private final class GroupHolder {
		private final TextView title;
		private final ImageView icon;
		private final View divider;

		private GroupHolder(TextView title, ImageView icon, View divider) {
			this.title = title;
			this.icon = icon;
			this.divider = divider;
		}
	}

	private final class HeaderHolder {
		private final TextView title;

		private HeaderHolder(TextView title) {
			this.title = title;
		}
	}

	/**
	 * Empty holders exist only so the tag check can recognize the row kind when a view is
	 * recycled.
	 */
	private final class DividerHolder {}

	private final class CustomHolder {}

	private final class ActionHolder {
		private final ImageView icon;
		private final TextView title;

		private ActionHolder(ImageView icon, TextView title) {
			this.icon = icon;
			this.title = title;
		}
	}
}
