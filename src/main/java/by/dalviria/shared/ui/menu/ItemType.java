/*
 * Kinds of menu entries, used to choose selection, click and divider behavior.
 */
package by.dalviria.shared.ui.menu;

enum ItemType {

	HEADER(0),
	ITEM(1),
	GROUP(2),
	INTENT(3),
	NO_SELECTION(4),
	DIVIDER(5),
	ACTION(6);

	private final int code;

	ItemType(int code) {
		this.code = code;
	}
}
