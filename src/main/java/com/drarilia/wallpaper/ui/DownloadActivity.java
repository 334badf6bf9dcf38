/*
 * Lists the images already saved in the app's own external files folder as a grid, and shows an
 * empty placeholder when there are none. initData scans the folder through getAllImagePaths before
 * initViews builds the grid. A tapped cell opens DownloadDetailActivity with that item's
 * ImageModel.
 */
package com.drarilia.wallpaper.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.wallpaper.R;
import com.drarilia.wallpaper.adapter.ClassifyAdapter;
import com.drarilia.wallpaper.model.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    TextView titleText;
    GridView gridView;
    private ClassifyAdapter adapter;
    private List<ImageModel> list;
    RelativeLayout emptyBox;
    TextView backText;

    @Override
    protected void initData() {
        super.initData();
        // Scans <external storage>/Android/data/<package>/files/, and only files directly in that
        // folder, not in its subfolders, are included.
        list = getAllImagePaths(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files/");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_download);

        titleText = findViewById(R.id.title_text);
        gridView = findViewById(R.id.gridView);
        emptyBox = findViewById(R.id.empty_box);
        backText = findViewById(R.id.back_text);
        titleText.setText("下载历史");
        if (list == null || list.size() == 0) {
            emptyBox.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyBox.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        expandViewTouchDelegate(backText, 10, 10, 10, 10);
        // Three columns when the home_type string resource is "3" or "4", two otherwise.
        if (getResources().getString(R.string.home_type).equals("3") || getResources().getString(R.string.home_type).equals("4")) {
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(2);
        }
        adapter = new ClassifyAdapter(getApplicationContext());
        adapter.setList(list);
        adapter.setType(0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), DownloadDetailActivity.class);
                // Indexing list directly matches the grid positions because the adapter was given
                // this same list.
                intent.putExtra("model", list.get(i));
                startActivity(intent);
            }
        });
    }


    // 获取指定路径下的所有图片文件的路径
    public static List<ImageModel> getAllImagePaths(String directoryPath) {
        // Returns an empty list, never null, when the folder is missing or unreadable, since
        // listFiles then gives null.
        List<ImageModel> imagePaths = new ArrayList<>();
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isImageFile(file)) {
                    ImageModel image = new ImageModel();
                    // Only the image field is set here, holding the file's path.
                    image.image = file.getPath();
                    imagePaths.add(image);
                }
            }
        }

        return imagePaths;
    }

    // 判断文件是否为图片文件
    private static boolean isImageFile(File file) {
        String name = file.getName();
        // The suffix match is case-sensitive, so photo.JPG is skipped; results follow listFiles
        // order and are not sorted.
        return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
    }
}
