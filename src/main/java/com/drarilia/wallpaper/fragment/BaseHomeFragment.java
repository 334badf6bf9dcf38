/*
 * Shared base for the home screens: it fetches the category list and per-category image pages from
 * the server, turns the JSON "data" arrays into model objects, and hands the results to
 * overridable hooks. getCategory replaces classifyModelList and then calls refreshCategory, and
 * getImages builds a list and calls refresh with the category it asked for, so subclasses decide
 * what to fetch next and how to show it. It also connects the search text to SearchActivity and
 * can load an interstitial ad that is shown as soon as it is ready.
 */
package com.drarilia.wallpaper.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.blankj.utilcode.util.LogUtils;
import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.model.ClassifyModel;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.ui.SearchActivity;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseHomeFragment extends BaseFragment {
    /**
     * Replaced as a whole by each successful getCategory, so subclasses should read it after
     * refreshCategory fires rather than keep an older reference.
     */
    protected List<ClassifyModel> classifyModelList = new ArrayList<>();
    protected ArrayList<ImageModel> imageList = new ArrayList<>();
    private WMInterstitialAd windInterstitialAd;
    /**
     * Sent as the "keyword" extra when the search text is tapped, and stays null unless a subclass
     * sets it.
     */
    protected String keyword;
    private TextView searchText;

    @Override
    protected int initLayout() {

        // Subclasses override this with their own layout resource.
        return 0;
    }

    /**
     * Needs a view that contains R.id.right_text. Subclasses call it from their initView.
     */
    protected void initSearch(View view) {
        searchText = view.findViewById(R.id.right_text);
        searchText.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("keyword", keyword);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData(Context mContext) {

    }

    /**
     * Hook called from getImages on success with the requested category id and the parsed page. It
     * does nothing here.
     */
    protected void refresh(int category_id, List<ImageModel> list) {

    }

    /**
     * Hook called after getCategory has replaced classifyModelList. It does nothing here.
     */
    protected void refreshCategory() {

    }

    protected void loadInterstitialAd() {
        Map<String, Object> options = new HashMap<>();
        // The user id goes into the options map as a string and into the request itself.
        options.put("user_id", String.valueOf(sharedPreferencesDB.getUserId()));
        WMInterstitialAdRequest request = new WMInterstitialAdRequest(sharedPreferencesDB.getCPCode(), sharedPreferencesDB.getUserId(), options);
        windInterstitialAd = new WMInterstitialAd(getActivity(), request);
        windInterstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String s) {
                LogUtils.e("onInterstitialAdLoadSuccess");
                // The ad is shown as soon as it finishes loading, provided the SDK reports it
                // ready; otherwise only a debug line is logged.
                if (windInterstitialAd != null && windInterstitialAd.isReady()) {
                    windInterstitialAd.show(getActivity(), null);
                } else {
                    Log.d("lance", "------Ad is not Ready------");
                }
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdPlayStart");
                if (adInfo != null && adInfo.geteCPM() != null) {
                    // 广告eCPM加权为原来的十万分之一
                    Double price = Double.parseDouble(adInfo.geteCPM()) / 100000d;
                    Toast.makeText(getActivity(), "" + price, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdPlayEnd");
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                LogUtils.e("onInterstitialAdClosed");
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
                LogUtils.e("onInterstitialAdLoadError");
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
                LogUtils.e("onInterstitialAdPlayError");
            }
        });
        // Loading is asynchronous, and the listener above decides whether to show the ad.
        windInterstitialAd.loadAd();
    }


    public void getImages(int category_id, int page, int pageSize) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Paging and category go in the query string, and the empty map is passed as the request's
        // parameters.
        String url = "api/image/getImageByCategory?category_id=" + category_id + "&page=" + page + "&page_size=" + pageSize;
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.req(url).res(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String s) {
                // Each element of "data" becomes an ImageModel with image, image_id and like
                // copied one by one; other fields are ignored.
                JSONArray jsonArray = JSONUtil.parseObj(s).getJSONArray("data");
                List<ImageModel> list = new ArrayList<>();
                for (Object object : jsonArray) {
                    JSONObject jsonObject = JSONUtil.parseObj(object);
                    ImageModel imageModel = new ImageModel();
                    imageModel.image = jsonObject.getStr("image");
                    imageModel.image_id = jsonObject.getStr("image_id");
                    imageModel.like = jsonObject.getInt("like");
                    list.add(imageModel);
                }
                // The callback captures this call's category_id, so when several requests are in
                // flight each reports its own category to refresh.
                refresh(category_id, list);
            }

            @Override
            public void onError(String s) {
                super.onError(s);
                Log.e("test", s);
            }
        });
    }


    protected void getCategory() {
        HashMap<String, Object> hashMap = new HashMap<>();
        String url = "api/image/getCategoryList";
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.req(url).res(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String s) {
                // Each element supplies title, id and image for a ClassifyModel, and images stays
                // unset here until later getImages calls fill it.
                JSONArray jsonArray = JSONUtil.parseObj(s).getJSONArray("data");
                ArrayList<ClassifyModel> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ClassifyModel classifyModel = new ClassifyModel();
                    classifyModel.title = jsonObject.getStr("title");
                    classifyModel.id = jsonObject.getInt("id");
                    classifyModel.image = jsonObject.getStr("image");
                    list.add(classifyModel);
                }
                // The new list replaces the old one before the hook runs, so refreshCategory sees
                // only the latest categories.
                classifyModelList = list;
                refreshCategory();
            }

            @Override
            public void onError(String s) {
                super.onError(s);
            }
        });
    }

}
