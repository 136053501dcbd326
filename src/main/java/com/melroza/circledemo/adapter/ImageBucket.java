/*
 * Plain data holder grouping image items under a bucket name, with a count.
 */
package com.melroza.circledemo.adapter;

import com.melroza.circledemo.bean.ImageItem;

import java.util.List;

public class ImageBucket {  
    public int count = 0;  
    public String bucketName;  
    public List<ImageItem> imageList;  
}
