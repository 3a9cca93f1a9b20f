/*
 * Application subclass that records itself in a static field on creation. It then sets the
 * pickerview library's static defaults for visible items, sizes, colors, padding, top bar and
 * center divider lines, so pickers built later start from these values. getPref reaches the
 * preference store through the stored instance.
 */
package com.mivavel.pdd;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;

import com.mivavel.pdd.cache.IPreference;
import com.mivavel.pdd.widget.CustomTopBar;

import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.util.Util;
import org.jaaksi.pickerview.widget.DefaultCenterDecoration;
import org.jaaksi.pickerview.widget.PickerView;

public class App extends Application {
    /**
     * Set in onCreate; before that, getInstance returns null and getPref throws
     * NullPointerException.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initDefaultPicker();
    }

    public static App getInstance() {
        return instance;
    }

    public static IPreference getPref() {
        return IPreference.prefHolder.getPreference(instance.getApplicationContext());
    }

    private void initDefaultPicker() {
        //可显示的item个数
        PickerView.sDefaultVisibleItemCount = 5;
        //item大小
        PickerView.sDefaultItemSize = 50;
        //是否循环滚动
        PickerView.sDefaultIsCirculation = false;
        //滚动范围外文本大小
        PickerView.sOutTextSize = 15;
        //居中文本大小
        PickerView.sCenterTextSize = 15;

        //居中文本颜色
        PickerView.sCenterColor = Color.parseColor("#333333");
        //滚动范围外文本颜色
        PickerView.sOutColor = Color.parseColor("#999999");

        //选择器内容的padding
        int padding = Util.dip2px(this, 20);
        // dip2px turns 20dp into pixels for the current screen density, and the same value pads
        // all four sides.
        BasePicker.sDefaultPaddingRect = new Rect(padding, padding, padding, padding);
        BasePicker.sDefaultPickerBackgroundColor = Color.WHITE;
        BasePicker.sDefaultCanceledOnTouchOutside = false;
        // The top bar of each picker is created through the CustomTopBar constructor referenced
        // here.
        BasePicker.sDefaultTopBarCreator = CustomTopBar::new;

        //两边分界线的宽度
        DefaultCenterDecoration.sDefaultLineWidth = 1f;
        //两边分界线的颜色
        DefaultCenterDecoration.sDefaultLineColor = Color.parseColor("#E5E5E5");
        //两边分界线的外边距
        int marginHorizontal = Util.dip2px(this, 10);
        // Negated, so the vertical margins are 2dp worth of pixels below zero while the horizontal
        // ones are 10dp above.
        int marginVertical = -Util.dip2px(this, 2);
        DefaultCenterDecoration.sDefaultMarginRect = new Rect(marginHorizontal, marginVertical,
                marginHorizontal, marginVertical);
    }
}
