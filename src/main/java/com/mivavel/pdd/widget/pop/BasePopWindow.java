package com.mivavel.pdd.widget.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow over an activity's window. The constructor inflates getLayout(), then calls
 * findViews with it and initView; subclasses set fields there (without field initializers).
 */
public abstract class BasePopWindow extends PopupWindow {
    private final Context mContext;

    public BasePopWindow(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(getLayout(), null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViews(view);
        initView();
    }

    public abstract int getLayout();

    public abstract void initView();

    public abstract void findViews(View v);

    public Context getContext() {
        return mContext;
    }

    /**
     * The context must be the Activity whose window the popup sits over.
     */
    public void showCenter(Context context) {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void showBottom(Context context) {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
