/*
 * Adapts a PrOrg list using the platform's one-line list item; that layout's root is a TextView,
 * which is why getView casts the row view directly.
 */
package com.dormeza.shopapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormeza.shopapp.model.PrOrg;

import java.util.List;

/**
 * 机构列表，一行一个机构名称（有下级的带 “>”）
 */
public class SelectOrgAdapter extends BaseAdapter {
	private Context context;
	private List<PrOrg> list;

	public SelectOrgAdapter(Context context, List<PrOrg> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the list's layout params apply.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// Parents get two spaces and ">" appended, e.g. a parent named A shows "A  >".
		PrOrg org = list.get(position);
		((TextView) convertView).setText(org.isParent() ? org.getName() + "  >" : org.getName());
		return convertView;
	}
}
