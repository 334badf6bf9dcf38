/*
 * Shows a grid of images for one category, taken either from a list passed in the arguments or
 * fetched page by page from the server. initData reads the arguments, and initView then relies on
 * categoryId: with no category the passed list is shown as is, otherwise pull-to-refresh reloads
 * page 1 and reaching the bottom fetches the next page. getImages appends to list when a next page
 * was requested and replaces it otherwise, then gives list to the adapter. Taps open either a
 * publish screen with the tapped image or the detail screen with the whole list.
 */
package com.drarilia.wallpaper.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.adapter.ClassifyAdapter;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.ui.DetailActivity;
import com.drarilia.wallpaper.ui.PublishPersonalStateActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassifyFragment extends BaseFragment {
    GridView gridView;
    SwipeRefreshLayout swipeRefreshLayout;
    private ClassifyAdapter adapter;
    /**
     * Replaced by initData and by each fetch that does not append, and the adapter is given the
     * current reference after every change.
     */
    private List<ImageModel> list = new ArrayList<>();
    /**
     * A type of "publish" makes taps open the publish screen. categoryId is kept as a string, and
     * "-1" selects a listing that is not tied to one category.
     */
    private String name, type, categoryId;
    /**
     * True while a next-page request is in flight. It blocks further scroll loads and tells
     * getImages to append rather than replace.
     */
    private boolean loadingMore = false;


    @Override
    protected int initLayout() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initView(View view) {
        gridView = view.findViewById(R.id.gridview);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        adapter = new ClassifyAdapter(getActivity());
        gridView.setAdapter(adapter);
        // Without a category there is nothing to fetch, so the passed list is shown and neither
        // refresh nor scroll loading is set up.
        if (categoryId == null) {
            adapter.setList(list);
        } else {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Cleared so the result replaces list and stops the spinner instead of being
                    // appended.
                    loadingMore = false;
                    page = 1;
                    if (list != null) {
                        list.clear();
                    }
                    getImages(categoryId);
                }
            });
            // 添加滚动事件监听器
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // True when the last row is on screen. An empty grid also qualifies, since
                        // 0 + 0 >= 0.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                            if (!loadingMore) {
                                loadingMore = true;
                                page++;
                                getImages(categoryId);
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // No-op
                    }
                });
            }
        }
        // A home_type string of "3" or "4" gives three columns, and any other value gives two.
        if (getResources().getString(R.string.home_type).equals("3") || getResources().getString(R.string.home_type).equals("4")) {
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(2);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = null;
                if (type != null && type.equals("publish")) {
                    intent = new Intent(getActivity(), PublishPersonalStateActivity.class);
                    // Only the tapped image's URL is sent, and position i indexes list.
                    intent.putExtra("image", list.get(i).image);
                } else {
                    intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("position", i);
                    intent.putExtra("name", name);
                    // The whole list goes along with the tapped position, so the detail screen can
                    // start at that image.
                    intent.putExtra("data", (Serializable) list);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Context mContext) {
        // Reads every argument the view setup needs. A missing "data" becomes an empty list, so
        // later addAll and clear calls have a list to work on.
        list = (List<ImageModel>) getArguments().getSerializable("data");
        name = getArguments().getString("name");
        type = getArguments().getString("type");
        categoryId = getArguments().getString("category_id");
        if (list == null) {
            list = new ArrayList<>();
        }
    }

    public void getImages(String category_id) {
        HashMap<String, Object> hashMap = new HashMap<>();
        String url = "";
        // "-1" picks one of two non-category endpoints depending on the app's package name; any
        // other id is fetched by category.
        if (category_id.equals("-1")) {
            if (getActivity().getPackageName().equals("com.bdmyq.pixiutop")) {
                url = "api/image/getCatImage?page=" + page + "&page_size=" + pageSize;
            } else {
                url = "api/image/getImageListByType?page=" + page + "&page_size=" + pageSize;
            }
        } else {
            url = "api/image/getImageByCategory?category_id=" + category_id + "&page=" + page + "&page_size=" + pageSize;
        }
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.req(url).res(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String s) {
                JSONArray jsonArray = JSONUtil.parseObj(s).getJSONArray("data");
                List<ImageModel> imageModels = new ArrayList<>();
                for (Object object : jsonArray) {
                    JSONObject jsonObject = JSONUtil.parseObj(object);
                    ImageModel imageModel = new ImageModel();
                    imageModel.image = jsonObject.getStr("image");
                    imageModel.image_id = jsonObject.getStr("image_id");
                    imageModel.like = jsonObject.getInt("like");
                    imageModels.add(imageModel);
                }
                // Example: with 20 items from page 1, a scroll load for page 2 adds its items to
                // reach 40, whereas a pull-to-refresh result becomes the whole list.
                if (loadingMore) {
                    loadingMore = false;
                    list.addAll(imageModels);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    list = imageModels;
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s) {
                super.onError(s);
                // A failed more-page is asked again on the next scroll; the spinner stops either way.
                if (loadingMore) {
                    loadingMore = false;
                    page--;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


}
