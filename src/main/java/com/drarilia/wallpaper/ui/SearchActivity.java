/*
 * Runs wallpaper search: keyword chips from stored history and from a hot list fetched from the
 * server, plus a grid of image results. Every way of searching (the search button, a hot chip, a
 * history chip or a "keyword" extra passed in the Intent) first sets the shared keyWord field and
 * then calls getSearchData, which posts it and fills list. save prepends keyWord to the
 * comma-joined history string in preferences and to mHistoryKeywords. The first successful search
 * hides the search_box panel and shows the grid, and tapping a grid cell opens DetailActivity with
 * the whole result list.
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.adapter.ClassifyAdapter;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity {
    /**
     * Hot keywords from the last getHot response, in server order; initHotData turns them into
     * chips.
     */
    private List<String> hotList = new ArrayList<>();
    /**
     * In-memory history, newest first: initSearchHistory replaces it with the stored words, save
     * inserts at index 0, and cleanHistory empties it. Its size is also what stops save from
     * adding more.
     */
    private List<String> mHistoryKeywords = new ArrayList<>();
    /**
     * The current search term; each search path assigns it before calling getSearchData, which
     * reads it at request time.
     */
    private String keyWord;
    EditText editText;
    FlowLayout mFlowLayout;
    TextView searchText;
    RelativeLayout historyBox;
    ImageView deleteImg;
    FlowLayout hotFlowLayout;
    TextView backText;
    GridView gridView;
    RelativeLayout searchBox;

    @Override
    protected void initData() {
        super.initData();
        // initViews reads passedKeyword, so it must be stored here first; a null extra means the
        // screen opens idle, without searching.
        passedKeyword = getIntent().getStringExtra("keyword");
    }

    private String passedKeyword;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_search);
        searchText = findViewById(R.id.search_text);
        editText = findViewById(R.id.search_edit);
        deleteImg = findViewById(R.id.delete_img);
        historyBox = findViewById(R.id.history_box);
        hotFlowLayout = findViewById(R.id.hot_flow_layout);
        mFlowLayout = findViewById(R.id.flow_layout);
        backText = findViewById(R.id.back_text);
        gridView = findViewById(R.id.gridview);
        searchBox = findViewById(R.id.search_box);
        // A passed keyword behaves like typing it and pressing search: it fills the box, is saved
        // to history and is searched at once.
        if (passedKeyword != null) {
            editText.setText(passedKeyword);
            keyWord = passedKeyword;
            save();
            getSearchData();
        }
    }

    @Override
    protected void initActions() {
        super.initActions();
        expandViewTouchDelegate(backText, 15, 15, 20, 20);
        expandViewTouchDelegate(deleteImg, 10, 10, 10, 10);
        // A home_type resource of "3" or "4" gives a three-column grid; any other value gives two.
        if (getResources().getString(R.string.home_type).equals("3") || getResources().getString(R.string.home_type).equals("4")) {
            gridView.setNumColumns(3);

        } else {
            gridView.setNumColumns(2);
        }
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanHistory();

            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The box text is used as typed; an empty string is not saved by save but is still
                // sent as the keyword.
                keyWord = editText.getText().toString();
                save();
                getSearchData();

            }
        });
        initSearchHistory();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                // The whole current result list and the tapped index go to DetailActivity. The
                // cast relies on list being an ArrayList, which implements Serializable.
                intent.putExtra("data", (Serializable) list);
                intent.putExtra("position", i);
                intent.putExtra("name", "详情");
                startActivity(intent);
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both run after the listeners are set, so hot chips added later are clickable as soon as
        // they appear.
        loadInterstitialAd();
        getHot();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
       初始化历史搜索
        */
    public void initSearchHistory() {
        // History is stored as one comma-joined string, newest first. For example, "sea,sky,"
        // splits to ["sea", "sky"], because Java's split drops trailing empty strings.
        String elements = sharedPreferencesDB.getHistorySearch();
        if (!TextUtils.isEmpty(elements)) {
            List<String> historyList = new ArrayList<>();
            String[] ele = elements.split(",");

            for (String e : ele) {
                historyList.add(e);
            }

            mHistoryKeywords = historyList;
            initHistoryData();
        } else {
            // With nothing stored, the whole history section is hidden instead of showing an empty
            // row.
            historyBox.setVisibility(View.GONE);
        }
    }

    /*
    保存搜索关键字
     */
    public void save() {
        // Stores the keyWord field, the word being searched: the box, a passed or a hot keyword.
        String elements = sharedPreferencesDB.getHistorySearch();
        // TextUtils.isEmpty is true for both null and "", so neither is ever stored.
        if (!TextUtils.isEmpty(keyWord)) {
            // The test is a substring match on the joined string: with "catalog," stored, "cat"
            // counts as present and is not saved.
            if (!elements.contains(keyWord)) {
                // Once the in-memory list holds six or more words, new words are neither stored
                // nor added to the list.
                if (mHistoryKeywords.size() > 5) {
                    return;
                }
                // Prepending keeps the newest first: saving "sky" into "" stores "sky,", then
                // saving "sea" stores "sea,sky,".
                sharedPreferencesDB.setHistorySearch(keyWord + "," + elements);
                // Only the list is updated; the chips in mFlowLayout are built by initHistoryData
                // and are not redrawn here.
                mHistoryKeywords.add(0, keyWord);
            }
        }
    }


    /*
    清除搜索历史
     */
    public void cleanHistory() {
        // Clears the stored string, the in-memory list and the chips, so a later save starts again
        // from an empty history.
        sharedPreferencesDB.setHistorySearch("");
        mHistoryKeywords.clear();
        mFlowLayout.removeAllViews();
        historyBox.setVisibility(View.GONE);
    }

    //加载热门搜索的数据
    private void initHotData() {
        for (int index = 0; index < hotList.size(); index++) {
            // The chip is inflated with hotFlowLayout as parent only for its layout params (attach
            // is false); it is added by the addView call below.
            final TextView keywordText = (TextView) LayoutInflater.from(this).inflate(R.layout.search_label_tv, hotFlowLayout, false);
            keywordText.setText(hotList.get(index));
            // Copying the text into a final local gives each listener its own word, not whichever
            // chip was built last.
            final String keyword = keywordText.getText().toString();
            keywordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tapped hot word is searched and then saved, so it joins the history
                    // subject to save's limits.
                    keyWord = keyword;
                    getSearchData();
                    save();
                }
            });
            hotFlowLayout.addView(keywordText);//动态添加View
        }
    }

    //添加search历史
    private void initHistoryData() {
        for (int index = 0; index < mHistoryKeywords.size(); index++) {
            final TextView keywordText = (TextView) LayoutInflater.from(this).inflate(R.layout.search_label_tv, mFlowLayout, false);
            keywordText.setText(mHistoryKeywords.get(index));
            final String keyword = keywordText.getText().toString();
            keywordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // History chips show their word in a toast and search it, but skip save
                    // because the word is already stored.
                    Toast.makeText(getApplicationContext(), keyword, Toast.LENGTH_LONG).show();
                    keyWord = keyword;
                    getSearchData();
                }
            });
            mFlowLayout.addView(keywordText);//动态添加View
        }
    }


    public void getHot() {
        // Clearing first makes hotList hold only the words from this response.
        hotList.clear();
        HashMap map = new HashMap();
        new HttpUtil()
                .req("api/appUser/wallpaperHotSearch?package=" + getPackageName())
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String body) {
                        // The reply is JSON: code 1 means data is an array of keyword strings; any
                        // other code carries a "message" that is shown as a toast.
                        int code = JSONUtil.parseObj(body).getInt("code");
                        if (code == 1) {
                            JSONArray arrys = JSONUtil.parseObj(body).getJSONArray("data");
                            for (int i = 0; i < arrys.size(); i++) {
                                String name = arrys.get(i).toString();
                                hotList.add(name);
                            }
                            initHotData();

                        } else {
                            String msg = JSONUtil.parseObj(body).getStr("message");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Errors are left to the base callback, so the hot section simply stays
                        // empty.
                        super.onError(error);
                    }
                });
    }

    /**
     * Results of the latest successful search; the grid's item click hands this same list to
     * DetailActivity.
     */
    private List<ImageModel> list = new ArrayList<>();
    private ClassifyAdapter adapter;

    public void getSearchData() {


        HashMap map = new HashMap();
        // Sends the keyWord field, set by the search button and by the hot and history chips.
        map.put("keyword", keyWord);
        new HttpUtil()
                .req("api/appUser/wallpaperSearch?package=" + getPackageName())
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String body) {
                        int code = JSONUtil.parseObj(body).getInt("code");
                        if (code == 1) {
                            // Each search's results replace the previous ones. collect always
                            // starts false, and "like" is read as an int.
                            list.clear();
                            for (Object item : JSONUtil.parseObj(body).getJSONArray("data")) {
                                JSONObject jsonObject = JSONUtil.parseObj(item);
                                ImageModel imageModel = new ImageModel();
                                imageModel.image = jsonObject.getStr("image");
                                imageModel.image_id = jsonObject.getStr("image_id");
                                imageModel.like = jsonObject.getInt("like");
                                imageModel.collect = false;
                                list.add(imageModel);
                            }
                            // A successful search swaps the history and hot panel for the grid;
                            // later searches leave the panel hidden.
                            searchBox.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            // Each search builds a new adapter over the shared list and binds it
                            // to the grid.
                            adapter = new ClassifyAdapter(getApplicationContext());
                            adapter.setList(list);
                            gridView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            String msg = JSONUtil.parseObj(body).getStr("message");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On a request error the previous results and the panel stay as they were.
                        super.onError(error);
                    }
                });
    }


}
