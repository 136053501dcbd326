/*
 * Adapts a list of favourite subjects to a ListView: each row shows the subject name and loads its
 * image from the shop server through the shared image loader with its caching options.
 */
package com.dormeza.shopapp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeza.shopapp.Constants;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.model.PbCollect;

import java.util.List;

public class GyFavoriteListAdapter extends BaseAdapter {

    private Activity context;
    private List<PbCollect> collectList;

    public GyFavoriteListAdapter(Activity context, List<PbCollect> collectList) {
        this.context = context;
        this.collectList = collectList;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the list has no stable ids.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return collectList.get(position);
    }

    @Override
    public int getCount() {
        return collectList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is; a new one is inflated with a null parent, so the item
        // layout's root layout params are ignored.
        if (convertView == null) {
            view = context.getLayoutInflater().inflate(R.layout.gyfavorite_list_item, null);
        }
        TextView name = (TextView) view.findViewById(R.id.subject_name);
        ImageView img = (ImageView) view.findViewById(R.id.subject_img);
        PbCollect collect = collectList.get(position);
        name.setText(collect.getSubject_name());
        // subject_img is appended straight to the base URL, so it is treated as a path on the shop
        // server.
        Constants.imageLoader.displayImage(Constants.baseUrl + collect.getSubject_img(), img, Constants.displayImageOptions);
        return view;
    }

}
