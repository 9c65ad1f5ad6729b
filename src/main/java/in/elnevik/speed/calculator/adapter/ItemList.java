/*
 * Collects IconItem rows in an ArrayList; add appends one and returns its index, starting at 0.
 */
package in.elnevik.speed.calculator.adapter;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
	List<IconItem> items;

	public ItemList() {
		this.items = new ArrayList<>();
	}

	public int add(int icon, String title, String desc) {
		this.items.add(new IconItem(icon, title, desc));
		return this.items.size() - 1;
	}
}
