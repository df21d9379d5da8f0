/*
 * Shows services as list rows, each inflated from list_item_service with the service name put into
 * its title view. Both constructors use the same row layout and title id, and the one without
 * items starts from an empty list.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends ArrayAdapter<Service> implements ListAdapter<Service> {

    public ServicesAdapter(Context context, List<Service> items) {
        super(context, R.layout.list_item_service, R.id.title, items);
    }

    public ServicesAdapter(Context context) {
        super(context, R.layout.list_item_service, R.id.title, new ArrayList<>());
    }

    /**
     * Builds a new row for each position through createView, so convertView is not used.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(getItem(position));
    }

    /**
     * Inflated with a null parent, so the row is not attached here and its root gets no layout
     * parameters from a parent.
     */
    public View createView(Service service) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_service, null);
        ((TextView) view.findViewById(R.id.title)).setText(service.getName());

        return view;
    }

}
