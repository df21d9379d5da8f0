/*
 * Exposes an integer id and a string title for a selectable item.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

public interface MenuItem {
  int id();

  String title();
}
