/*
 * Plain holder for a product's weight with a getter and setter.
 */
package com.dormeza.shopapp.model;

import java.io.Serializable;

/**
 * 直播间商品：weight 为单位重量（g），称重除以它得数量
 */
public class Product implements Serializable {
    private double weight;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
