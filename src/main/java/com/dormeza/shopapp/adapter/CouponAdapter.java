/*
 * Lists coupons in a ListView from a list of string-keyed maps, one bonus_list_item row each,
 * using the list position as the item id. getView reuses the recycled row when one is given and
 * fills it from the map at that position.
 */
package com.dormeza.shopapp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeza.shopapp.R;

import java.util.HashMap;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    
    private Activity context;
    private List<HashMap<String,Object>> bonusList;
    
    public CouponAdapter(Activity context,List<HashMap<String,Object>> bonusList) {
        this.context = context;
        this.bonusList = bonusList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return bonusList.get(position);
    }

    @Override
    public int getCount() {
        return bonusList.size();
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView==null) {
            view = context.getLayoutInflater().inflate(R.layout.bonus_list_item, null);
        }
        
        TextView type_money = (TextView) view.findViewById(R.id.type_money);
        
        TextView min_goods_amount = (TextView) view.findViewById(R.id.min_goods_amount);
        ImageView ylImageView = (ImageView) view.findViewById(R.id.ylImageView);
        
        HashMap<String, Object> bonus = bonusList.get(position);
        // A null map skips every update, so a recycled row keeps the previous coupon's content.
        if (bonus!=null) {
            String money="";
            if(bonus.get("type_money")==null){
                money="";
            }else{
                money=bonus.get("type_money").toString();
            }
            // A missing "type_money" shows just the currency sign.
            type_money.setText("￥"+(bonus.get("type_money")==null?"":bonus.get("type_money").toString()));
            
            // Builds the threshold line from "min_goods_amount" and the same amount. The values
            // 100 and 10 give "满100减10", and a null value becomes an empty piece.
            min_goods_amount.setText("满"+
                    (bonus.get("min_goods_amount")==null?"":bonus.get("min_goods_amount").toString())+"减"+money);
            // Only a value equal to the string "1" shows the ylImageView badge in place of the
            // threshold line. Any other value, including null or a non-String, shows the line
            // instead.
            if ("1".equals(bonus.get("sflq"))) {
                ylImageView.setVisibility(View.VISIBLE);
                min_goods_amount.setVisibility(View.GONE);
            } else {
                ylImageView.setVisibility(View.GONE);
                min_goods_amount.setVisibility(View.VISIBLE);
            }
            
        }
        
        
        return view;
    }

}
