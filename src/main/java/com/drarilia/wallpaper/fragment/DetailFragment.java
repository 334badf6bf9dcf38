/*
 * Shows one image with rounded corners and its like count, both taken from the ImageModel passed
 * as the "model" argument. initData must have read that argument before initView uses it.
 */
package com.drarilia.wallpaper.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.model.ImageModel;

public class DetailFragment extends BaseFragment {
    ImageView imageView;
    private ImageModel model;
    TextView countText;


    @Override
    protected int initLayout() {
        return R.layout.fragment_detail;
    }

    @Override
    protected void initView(View view) {
        imageView = view.findViewById(R.id.imageview);
        countText = view.findViewById(R.id.num_text);
        // RoundedCorners takes a radius in pixels, so the rounding does not scale with screen
        // density.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(60));
        Glide.with(getActivity()).load(model.image).apply(options).into(imageView);
        // Adding "" turns the number into text, so setText does not treat it as a resource id.
        countText.setText(model.like + "");
    }

    @Override
    protected void initData(Context mContext) {
        model = (ImageModel) getArguments().getSerializable("model");
    }


}
