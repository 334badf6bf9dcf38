/*
 * Shows the favourite images for the stored user id in a grid, and opens CollectDetailActivity
 * with the tapped ImageModel as the "data" extra. The list is fetched again on every onResume, so
 * a change made in the detail screen shows on return once the server reflects it. Each successful
 * reply refills the shared list, sets a new adapter on the grid, and switches between the grid and
 * the empty box depending on whether any items came back.
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.adapter.ClassifyAdapter;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.request.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class CollectActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //网格适配器
    private ClassifyAdapter adapter;
    //网格视图
    GridView gridView;
    //空盒子
    RelativeLayout emptyBox;
    //数据列表
    private List<ImageModel> list = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initViews() {
        super.initViews();

        // The layout is set here rather than in onCreate because BaseActivity.onCreate calls
        // initViews after initData.
        setContentView(R.layout.activity_collect);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        gridView = findViewById(R.id.gridView);
        emptyBox = findViewById(R.id.empty_box);
        titleText.setText("我的收藏");


        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), CollectDetailActivity.class);
                // position indexes the same list the adapter shows, so a tap maps to the matching
                // model. ImageModel travels in the intent as a Serializable, which the detail
                // screen reads back.
                intent.putExtra("data", list.get(position));
                startActivity(intent);
            }
        });
        // The home_type string resource picks the column count: "3" or "4" gives three columns,
        // and any other value gives two.
        if (getResources().getString(R.string.home_type).equals("3") || getResources().getString(R.string.home_type).equals("4")) {
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(2);
        }
        // Widens the back text's tap area by 10 px on each side.
        expandViewTouchDelegate(backText, 10, 10, 10, 10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, including the first one after onCreate.
        getData();
    }

    //获取收藏数据
    public void getData() {
        // The map stays empty because the user id travels in the query string instead.
        HashMap req = new HashMap<>();
        new HttpUtil()
                .req("api/appUser/getFavorites?user_id=" + sharedPreferencesDB.getUserId())
                .res(req, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String data) {
                        // A code of 1 marks success; any other code toasts the server's message
                        // and leaves the grid as it was.
                        if (JSONUtil.parseObj(data).getInt("code") == 1) {
                            // Cleared only when the new list arrives, so the cells shown until then
                            // still match it and a second response replaces the first.
                            list.clear();
                            for (Object o : JSONUtil.parseObj(data).getJSONArray("favorites")) {
                                JSONObject jo = JSONUtil.parseObj(o);
                                ImageModel model = new ImageModel();
                                model.image_id = jo.getStr("id");
                                model.image = jo.getStr("image");
                                model.collect = true;
                                Random random = new Random();
                                // like does not come from the server. Three draws of 0 to 8 are
                                // weighted tens, tens and units, giving 0 to 168; for example,
                                // draws of 3, 5 and 2 give 30+50+2 = 82. The value changes on
                                // every fetch.
                                model.like = random.nextInt(9) * 10 + random.nextInt(9) * 10 + random.nextInt(9);
                                list.add(model);
                            }
                            // A new adapter is built on each successful fetch and set on the grid,
                            // wrapping the same list object.
                            adapter = new ClassifyAdapter(getApplicationContext());
                            adapter.setList(list);
                            gridView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            //无数据时显示空视图
                            if (list == null || list.size() == 0) {
                                // Empty favourites hide the grid and show emptyBox; a later
                                // non-empty reply reverses this.
                                emptyBox.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                            } else {
                                emptyBox.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(String data) {
                        super.onError(data);

                    }
                });
    }
}
