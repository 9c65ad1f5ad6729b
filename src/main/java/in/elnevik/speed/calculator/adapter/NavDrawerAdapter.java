/*
 * Binds NavItem entries into navigation drawer rows with an icon and a title. Recycled rows are
 * reused through a holder kept in the view's tag.
 */
package in.elnevik.speed.calculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.elnevik.speed.calculator.R;

import java.util.ArrayList;

public class NavDrawerAdapter extends ArrayAdapter<NavItem>
{
	private final Context context;
	private final ArrayList<NavItem> items;

	public NavDrawerAdapter(Context context, ArrayList<NavItem> items)
	{
		// The base adapter shares the same list, so its count matches the items indexed in
		// getView.
		super(context, R.layout.nav_drawer_list_item, R.id.textView, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		NavItemHolder h;
		// A row is inflated only when there is none to recycle; otherwise the recycled row's tag
		// is cast back to NavItemHolder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.nav_drawer_list_item, parent, false);
			h = new NavItemHolder();
			h.icon = v.findViewById(R.id.imageView);
			h.title = v.findViewById(R.id.textView);
			v.setTag(h);
		} else {
			v = convertView;
			h = (NavItemHolder) v.getTag();
		}

		h.icon.setImageResource(items.get(position).icon);
		h.title.setText(items.get(position).title);

		return v;
	}

	static class NavItemHolder
	{
		public ImageView icon;
		public TextView title;
	}
}
