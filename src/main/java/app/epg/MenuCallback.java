package app.epg;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Listener for clicks and long clicks on items of a Menu.
 */
public interface MenuCallback {

	/**
	 * On item click.
	 *
	 * @param menu the menu
	 * @param item the item
	 */
	void onItemClick(Menu menu, MenuItem item);

	/**
	 * On item long click.
	 *
	 * @param menu the menu
	 * @param item the item
	 */
	void onItemLongClick(Menu menu, MenuItem item);

}
