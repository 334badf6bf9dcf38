/*
 * Turns a list of ClassifyModel categories into home-list rows. getView reuses or inflates
 * item_home, sets the title, and rebuilds the image_box row from model.images, creating one
 * ImageView per image. Each ImageView carries a listener that starts DetailActivity with that
 * category's list, the image's index and the title, under the extras "data", "position" and
 * "name".
 */
package com.drarilia.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.model.ClassifyModel;
import com.drarilia.wallpaper.ui.DetailActivity;
import com.drarilia.wallpaper.utils.PhoneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Home list rows: a category title over a scrolling row of its images. Tapping an image opens
 * DetailActivity with the category's images, the tapped index and the title.
 */
public class HomeAdapter extends BaseAdapter {
    private Context context;
    private List<ClassifyModel> list = new ArrayList<>();

    public HomeAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ClassifyModel> list) {
        this.list = list;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home, viewGroup, false);
        }
        // Declared final so the click listeners created in the loop can read it.
        final ClassifyModel model = list.get(i);
        ((TextView) view.findViewById(R.id.title_text)).setText(model.title);
        LinearLayout imageBox = view.findViewById(R.id.image_box);
        // A recycled row still holds the previous category's thumbnails. Without clearing it, the
        // new images would be appended after them.
        imageBox.removeAllViews();
        // images stays null until that category's first page arrives.
        for (int index = 0; model.images != null && index < model.images.size(); index++) {
            ImageView imageView = new ImageView(context);
            // Each thumbnail is 100 by 160 dp, converted to pixels, with an 8 dp gap on its right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PhoneUtil.dip2px(100), PhoneUtil.dip2px(160));
            params.rightMargin = PhoneUtil.dip2px(8);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(model.images.get(index).image).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(imageView);
            // The loop variable can't be captured, so each listener gets its own final copy. For
            // example, the third image opens the detail screen at position 2.
            final int position = index;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    // This cast succeeds only if the list object itself is Serializable. Its
                    // elements are, since ImageModel implements Serializable.
                    intent.putExtra("data", (Serializable) model.images);
                    intent.putExtra("position", position);
                    intent.putExtra("name", model.title);
                    context.startActivity(intent);
                }
            });
            imageBox.addView(imageView, params);
        }
        return view;
    }
}
