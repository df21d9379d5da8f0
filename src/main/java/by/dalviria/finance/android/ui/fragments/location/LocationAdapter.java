/*
 * Feeds a sticky-header list of cities grouped by region: setItems copies the list the fragment
 * gets from LocationManager, getView draws one city row, and getHeaderView draws the region title
 * above each group. The header id is the region id, so rows must arrive sorted with each region's
 * cities next to each other. The selection is kept apart from the list and compared with equals,
 * which for LocationItem looks only at the city, so every row showing the chosen city is marked.
 */
package by.dalviria.finance.android.ui.fragments.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.ui.widget.ListAdapter;

import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LocationAdapter extends BaseAdapter implements ListAdapter<LocationItem>, StickyListHeadersAdapter {

    private final Context mContext;
    private LocationItem mSelected;
    private List<LocationItem> mItems = new LinkedList<>();

    public LocationAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the position the fragment scrolls to. indexOf finds the first item whose city equals
     * the selection, so for a main city listed twice the copy earlier in sort order wins. A null
     * or absent selection gives -1.
     */
    public int setSelected(LocationItem selected) {
        mSelected = selected;
        notifyDataSetChanged();
        return mItems.indexOf(mSelected);
    }

    /**
     * Matches by city so a city taken from the config can be selected; if no item holds that city,
     * the selection stays as it was.
     */
    public void setSelected(City city) {
        for (LocationItem locationItem : mItems) {
            if (locationItem.city().equals(city)) {
                setSelected(locationItem);
                return;
            }
        }
    }

    public void setItems(List<LocationItem> items) {
        // Copies the list so later changes to the caller's list don't alter what the adapter
        // shows.
        mItems = new LinkedList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final LocationItem item = getItem(position);

        HeaderViewHolder viewHolder;
        // Recycled views reuse the holder kept in their tag; a new view is inflated only when none
        // is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_location_header, null);
            viewHolder = new HeaderViewHolder();
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        viewHolder.mTitle.setText(item.region().getName());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LocationItem item = getItem(position);
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_location_item, null, true);
            viewHolder = new ItemViewHolder();
            viewHolder.mCheckBox = convertView.findViewById(R.id.checkbox);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        // Only the selected state of the check view changes, driven by city equality with the
        // stored selection.
        viewHolder.mCheckBox.setSelected(item.equals(mSelected));
        viewHolder.mName.setText(item.city().getName());
        return convertView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LocationItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the city, so a main city shown twice has the same id in both rows.
        return getItem(position).city().getId();
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same region id share one header; the main-cities group uses id
        // 0.
        return getItem(position).region().getId();
    }

    private class ItemViewHolder {
        private View mCheckBox;
        private TextView mName;
    }

    private class HeaderViewHolder {
        private TextView mTitle;
    }
}
