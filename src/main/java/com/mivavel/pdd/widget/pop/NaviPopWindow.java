/*
 * Popup with two map choices and a cancel button, all wired in findViews; setCallback returns this
 * so it can be chained after the constructor.
 */
package com.mivavel.pdd.widget.pop;

import android.content.Context;
import android.view.View;

import com.mivavel.pdd.R;

/**
 * Asks which map app navigates: the callback gets "gaode" (AMap) or "baidu".
 */
public class NaviPopWindow extends BasePopWindow {
    private Callback callback;

    public NaviPopWindow(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.pop_navi;
    }

    @Override
    public void initView() {

    }

    @Override
    public void findViews(View v) {
        v.findViewById(R.id.tv_gaode).setOnClickListener(v1 -> choose("gaode"));
        v.findViewById(R.id.tv_baidu).setOnClickListener(v1 -> choose("baidu"));
        // Cancel closes the popup without calling the callback.
        v.findViewById(R.id.tv_cancel).setOnClickListener(v1 -> dismiss());
    }

    private void choose(String type) {
        // The popup closes before the callback runs; with no callback set, a choice only closes
        // it.
        dismiss();
        if (callback != null) callback.onChoose(type);
    }

    public NaviPopWindow setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public interface Callback {
        void onChoose(String type);
    }
}
