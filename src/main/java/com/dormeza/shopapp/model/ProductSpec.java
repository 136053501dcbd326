/*
 * Holds one product variant (stock, weight, price, spec text) and builds it from an org.json
 * object. While parsing it derives a lookup key from the spec value id list, so that variants with
 * the same ids in any order get equal keys.
 */
package com.dormeza.shopapp.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息 PO
 */
public class ProductSpec implements Serializable {
    public int cost;
    public int totalweight;
    public int weight;
    public int store;
    public int product_id;
    public int goods_id;
    public int enable_store;
    public Double price;
    public String name;
    public String specs;
    public int specsvIdJson;
    public String sn;
    public String key;
    public int goodsLvPrices;



    /**
     * Fields are read with the strict getters, so the first missing or mistyped key stops parsing.
     * The caller still gets the product, with only the fields read before that point set.
     */
    public static ProductSpec toProduct(JSONObject jo) {
        if (jo == null)
            return null;
        else {
            ProductSpec product = new ProductSpec();
            try {
                product.enable_store=jo.getInt("enable_store");
                product.sn=jo.getString("sn");
                product.weight=jo.getInt("weight");
                product.store=jo.getInt("store");
                product.product_id=jo.getInt("product_id");
                product.totalweight=jo.getInt("totalweight");
                product.cost=jo.getInt("cost");
                // price is boxed but is always set here when the key exists. If parsing stops
                // earlier it stays null.
                product.price=jo.getDouble("price");
                product.name=jo.getString("name");
                product.goods_id=jo.getInt("goods_id");
                product.specs=jo.getString("specs");
                // key 由排序后的规格值 ID 以 "_" 连接而成
                String idsJson = jo.getString("specsvIdJson");
                // Brackets are stripped and entries are split on commas. Each entry, spaces aside,
                // must parse as an integer; an empty array gives an empty key.
                String ids = idsJson.replace("[","").replace("]","").trim();
                // Example: "[12, 3,7]" becomes "12, 3,7", which splits into "12", " 3" and "7".
                String[] idParts = ids.isEmpty() ? new String[0] : ids.split(",");
                Integer[] nums = new Integer[idParts.length];
                for (int i = 0; i < idParts.length; i++) {
                    // A part that is not a number throws NumberFormatException. It is not caught
                    // below, so it reaches the caller.
                    nums[i] = Integer.parseInt(idParts[i].trim());
                }
                // Sorting Integer values orders them by number, so the example gives 3, 7, 12 and
                // the key "3_7_12", not the text order "12_3_7".
                Arrays.sort(nums);
                product.key =TextUtils.join("_", nums);
            } catch (JSONException ex) {
                Log.d("ProductSpec:", ex.getMessage() + "\r\n" + ex.getStackTrace());
            }
            return product;
        }
    }
}
