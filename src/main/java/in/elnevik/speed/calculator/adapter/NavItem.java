/*
 * Immutable drawer entry pairing a title with an icon resource id.
 */
package in.elnevik.speed.calculator.adapter;

public class NavItem
{
	public final String title;
	public final int icon;

	public NavItem(String title, int icon)
	{
		this.title = title;
		this.icon = icon;
	}
}
