/*
 * Binds IconItem rows into a layout with an icon, a title and a description. Recycled row views
 * are reused through a holder stored in the view's tag, so each row is inflated and looked up
 * once.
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

public class IconItemAdapter extends ArrayAdapter<IconItem>
{
	private final Context context;
	private final ArrayList<IconItem> items;

	public IconItemAdapter(Context context, ArrayList<IconItem> items)
	{
		// The base class gets the same list, so its count and item lookups match the indexes used
		// in getView.
		super(context, R.layout.list_item_with_icon_and_description, R.id.tvTitle, items);

		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		IconItemHolder h;
		// A recycled view with no tag is treated as if there were none and inflated afresh, so the
		// else branch always gets a tag that this method set.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.list_item_with_icon_and_description, parent, false);
			h = new IconItemHolder();
			h.icon = v.findViewById(R.id.ivIcon);
			h.title = v.findViewById(R.id.tvTitle);
			h.description = v.findViewById(R.id.tvDescription);
			v.setTag(h);
		} else {
			v = convertView;
			h = (IconItemHolder) v.getTag();
		}

		h.icon.setImageResource(items.get(position).icon);
		h.title.setText(items.get(position).title);
		h.description.setText(items.get(position).description);

		return v;
	}

	static class IconItemHolder
	{
		public ImageView icon;
		public TextView title;
		public TextView description;
	}
}
