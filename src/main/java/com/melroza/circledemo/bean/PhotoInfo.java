/*
 * One post photo; url is passed straight to the image loader.
 */
package com.melroza.circledemo.bean;

public class PhotoInfo {
    public String url;
}
