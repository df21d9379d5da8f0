/*
 * Copies the shared module's resource ids of the side menu into constants, grouped by kind of
 * resource as R groups them.
 */
package by.dalviria.shared;

/**
 * Names of the shared resources that the side menu uses.
 */
public final class SharedResources {

    /**
     * Only the nested constants are used, so no instance is made.
     */
    private SharedResources() {
    }

    public static final class Layout {
        public static final int fragment_menu = R.layout.fragment_menu;
        public static final int list_item_menu_header = R.layout.list_item_menu_header;
        public static final int list_item_menu_item = R.layout.list_item_menu_item;
        public static final int list_item_menu_action = R.layout.list_item_menu_action;
        public static final int list_item_menu_group = R.layout.list_item_menu_group;
        public static final int list_item_menu_divider = R.layout.list_item_menu_divider;
    }

    /**
     * View ids that the menu layouts above contain.
     */
    public static final class Id {
        public static final int listView = R.id.listView;
        public static final int title = R.id.title;
        public static final int icon = R.id.icon;
        public static final int divider = R.id.divider;
    }

    /**
     * The icons shown beside a menu group when it is expanded or collapsed.
     */
    public static final class Drawable2 {
        public static final int ic_menu_group_expanded = R.drawable.ic_menu_group_expanded;
        public static final int ic_menu_group_collapsed = R.drawable.ic_menu_group_collapsed;
    }
}
