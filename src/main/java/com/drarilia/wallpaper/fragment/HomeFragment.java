/*
 * Home screen that lists the categories, each with its first images. initView starts getCategory,
 * and the base class then calls refreshCategory, which requests page 1 with 10 images for every
 * category. Each response lands in refresh, which attaches the images to the category with the
 * same id and redraws the whole list. Responses may arrive in any order, and with three categories
 * the adapter is refreshed three times.
 */
package com.drarilia.wallpaper.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.adapter.HomeAdapter;
import com.drarilia.wallpaper.model.ImageModel;

import java.util.List;

public class HomeFragment extends BaseHomeFragment {
    ListView listView;
    private HomeAdapter adapter;

    @Override
    protected int initLayout() {
        return R.layout.fragment_home1;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = view.findViewById(R.id.listview);
        initSearch(view);
        adapter = new HomeAdapter(getActivity());
        listView.setAdapter(adapter);
        getCategory();
    }

    @Override
    protected void initData(Context mContext) {
        super.initData(mContext);
    }

    @Override
    protected void refresh(int category_id, List<ImageModel> list) {
        super.refresh(category_id, list);
        for (int i = 0; i < classifyModelList.size(); i++) {
            // Matched by id, so a response for a category that is no longer in classifyModelList
            // is dropped.
            if (category_id == classifyModelList.get(i).id) {
                classifyModelList.get(i).images = list;
            }
        }
        adapter.setList(classifyModelList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshCategory() {
        super.refreshCategory();
        for (int i = 0; i < classifyModelList.size(); i++) {
            getImages(classifyModelList.get(i).id, 1, 10);
        }
    }
}
