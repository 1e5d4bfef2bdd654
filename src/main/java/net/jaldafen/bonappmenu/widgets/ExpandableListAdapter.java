/*
 * Feeds the categories to an ExpandableListView. Groups are the categories and children are their
 * piatti, each drawn as one line of text in one of the platform's simple layouts. Ids are plain
 * positions and hasStableIds is false, so after setCategorie the list redraws by position.
 */
package net.jaldafen.bonappmenu.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.jaldafen.bonappmenu.entity.Categoria;

/**
 * The menu: the categories by name, each with its dishes by name.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<Categoria> categorie;

	/**
	 * The list is held, not copied, so changes to it show up once notifyDataSetChanged is called.
	 */
	public ExpandableListAdapter(Context context, ArrayList<Categoria> categorie) {
		this.context = context;
		this.categorie = categorie;
	}

	public void setCategorie(ArrayList<Categoria> categorie) {
		this.categorie = categorie;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return categorie.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categorie.get(groupPosition).piatti.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categorie.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categorie.get(groupPosition).piatti.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		return riga(android.R.layout.simple_expandable_list_item_1, convertView, parent,
				categorie.get(groupPosition).nome);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return riga(android.R.layout.simple_list_item_1, convertView, parent,
				categorie.get(groupPosition).piatti.get(childPosition).nome);
	}

	private View riga(int layout, View convertView, ViewGroup parent, String testo) {
		// convertView is reused without checking its layout; this relies on ExpandableListView
		// recycling group rows only as group rows and child rows only as child rows.
		TextView riga = (TextView) (convertView != null ? convertView : LayoutInflater.from(
				context).inflate(layout, parent, false));
		riga.setText(testo);
		return riga;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
