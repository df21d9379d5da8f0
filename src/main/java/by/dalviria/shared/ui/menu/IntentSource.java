/*
 * Supplies candidate intents for a menu entry, tried in array order.
 */
package by.dalviria.shared.ui.menu;

import android.content.Intent;

public interface IntentSource {
	Intent[] getIntents();
}
