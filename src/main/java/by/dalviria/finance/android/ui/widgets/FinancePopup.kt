/*
 * Builds and shows a multi-select filter dialog over a list of menu items. The list adapter tracks
 * which rows are checked, starting from selectedList. Whenever the checked set changes, the header
 * row's checkbox is set from what onCheckedChanged returns for that set. Toggling the header
 * passes the adapter and the new state to onHeaderChecked. Apply sends the checked items to
 * onSelected and closes the dialog, while cancel only closes it.
 */
package by.dalviria.finance.android.ui.widgets

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.TextView

import by.dalviria.finance.android.R
import by.dalviria.finance.android.ui.fragments.places.filter.PlacesFilterFragment
import by.dalviria.finance.android.ui.fragments.places.filter.PlacesPopupAdapter
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem
import by.dalviria.finance.android.ui.widget.CheckableItem
import by.dalviria.shared.observable.Receiver

import com.google.common.collect.Lists

class FinancePopup {

  companion object {

    @JvmStatic
    fun <Item : MenuItem> show(context: Context, item: Item?, onHeaderChecked: PlacesFilterFragment.OnHeaderChecked, onCheckedChanged: PlacesFilterFragment.OnCheckedChanged<Item>, titleRes: Int, items: List<Item>,
                               selectedList: List<Item>, onSelected: Receiver<List<Item>>) {

      val view = View.inflate(context, R.layout.view_filter_choiser, null)
      val title = view.findViewById(R.id.filter_choiser_title) as TextView
      val apply = view.findViewById(R.id.filter_choiser_apply) as TextView
      val cancel = view.findViewById(R.id.filter_choiser_cancel) as TextView
      val content = view.findViewById(R.id.filter_choiser_content) as ListView
      val header = View.inflate(context, R.layout.list_item_filter_popup, null) as CheckableItem
      val adapter = PlacesPopupAdapter(context, items, selectedList, object : PlacesPopupAdapter.OnCheckedDataChangedListener<Item> {
        override fun onCheckedListChanged(checkedList: List<Item>) {
          header.setChecked(onCheckedChanged.onCheckedChanged(checkedList))
        }
      })
      content.adapter = adapter

      // The header row is added only when an item is given. With null, the adapter callback still
      // sets the state of a header that is never shown.
      if (item != null) {
        content.addHeaderView(header)
        header.setText(item.title())
        header.setOnCheckedListener { isChecked ->
          onHeaderChecked.onChecked(adapter, isChecked)
        }
        header.setChecked(onCheckedChanged.onCheckedChanged(selectedList))
      }
      title.setText(titleRes)
      val dialog = AlertDialog.Builder(context)
          .setView(view)
          .setCancelable(true)
          .create()
      dialog.show()

      apply.setOnClickListener {
        // A new list is built from the checked items, so the receiver does not share the adapter's
        // list.
        onSelected.receive(Lists.newArrayList(adapter.getCheckedList()))
        dialog.dismiss()
      }
      cancel.setOnClickListener { dialog.dismiss() }

    }
  }
}
