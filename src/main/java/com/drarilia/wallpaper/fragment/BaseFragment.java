package com.drarilia.wallpaper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarilia.wallpaper.db.SharedPreferencesDB;

/**
 * Base for the app's fragments: inflates initLayout(), then runs initData before initView, so
 * initView may read what initData set. page starts at 0 so that the first load asks for page 1.
 */
public abstract class BaseFragment extends Fragment {
    //本地存储
    protected SharedPreferencesDB sharedPreferencesDB;
    //页码与每页条数
    protected int page = 0, pageSize = 10;

    protected abstract int initLayout();

    protected abstract void initView(View view);

    protected abstract void initData(Context mContext);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(initLayout(), container, false);
        // Set before initData so subclasses can use the store there.
        sharedPreferencesDB = SharedPreferencesDB.getInstance(getActivity());
        // getActivity is non-null here because onCreateView runs while the fragment is attached.
        initData(getActivity());
        // initView runs after initData, so views can show values that initData set.
        initView(view);
        return view;
    }

    /**
     * A click listener that drops a second click arriving within MIN_CLICK_DELAY_TIME ms.
     */
    public abstract static class OnMultiClickListener implements View.OnClickListener {
        /**
         * Window in milliseconds. Two clicks 999 ms apart count as one.
         */
        private static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime;

        public abstract void onMultiClick(View v);

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // lastClickTime starts at 0, so the first click always passes. State is per listener
            // instance, so one instance shared by several views throttles them together.
            if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = now;
                onMultiClick(v);
            }
        }
    }
}
