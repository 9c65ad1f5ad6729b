/*
 * Immutable row data for the icon list: a drawable resource id, a title and a description.
 */
package in.elnevik.speed.calculator.adapter;

public class IconItem
{
	public final int icon;
	public final String title;
	public final String description;

	public IconItem(int icon, String title, String description)
	{
		this.icon = icon;
		this.title = title;
		this.description = description;
	}
}
