/*
 * A success callback carrying an untyped result, which the receiver must cast.
 */
package com.melroza.circledemo.listener;

/**
 * 请求数据成功后的回调
 */
public interface IDataRequestListener {
    void loadSuccess(Object object);
}
