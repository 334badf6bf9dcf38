/*
 * Supplies the cells of an image grid from a list of ImageModel items. The owner calls setList,
 * and setType(0) for downloads, and the grid then calls getView for each position. getView reuses
 * or inflates an item_classify cell, loads the image through Glide with a 20 px corner radius, and
 * writes or hides the like count.
 */
package com.drarilia.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of images with rounded corners and their like count; type 0 (local downloads) hides
 * the count.
 */
public class ClassifyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before setList. setList stores the caller's list itself and
     * does not call notifyDataSetChanged, so the caller must notify the grid after any change.
     */
    private List<ImageModel> list = new ArrayList<>();
    //0: 下载的本地图片, 不显示点赞数
    private int type = 1;

    public ClassifyAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ImageModel> list) {
        this.list = list;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled cell keeps the previous row's content, so every view in it is set again
        // below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_classify, viewGroup, false);
        }
        ImageView imageView = view.findViewById(R.id.image_img);
        TextView likeText = view.findViewById(R.id.like_text);
        Glide.with(context).load(list.get(i).image).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(imageView);
        // Appending "" turns the int into text. setText(int) on its own would read the number as a
        // string resource id.
        likeText.setText(list.get(i).like + "");
        // Visibility is set in both directions, because a recycled cell may arrive with it hidden
        // or shown.
        likeText.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
