/*
 * Builds a configurable title bar from the title_bar layout. init inflates that layout into this
 * RelativeLayout and hides every side view. The three-argument constructor then reads the TitleBar
 * styleable attributes and shows, labels and colours the back, close, text-menu and icon-menu
 * views to match them. The setters later update both the cached field and the matching child view.
 * Click listeners go straight onto the child views, which the getters also expose. init must run
 * before the attributes are applied, because every later step writes into the views it looks up.
 */
package com.mivavel.pdd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavel.pdd.R;

public class TitleBar extends RelativeLayout {

    /**
     * Opaque dark grey in ARGB form; it is the fallback text colour for the title, the menu and
     * the back and close views when the XML gives none.
     */
    private final int DEFAULT_COLOR = 0xFF333333;

    private String mTitle;
    private String mBackText;
    private String mCloseText;
    private String mMenuText;
    private Drawable mMenuIcon;

    private int mTitleTextColor;
    private int mMenuTextColor;
    private int mTitleTextSize;
    private int mMenuTextSize;

    private int mBackTextColor;

    /**
     * These hold the visibility flags read from XML; back defaults to shown and the other three
     * default to hidden.
     */
    private boolean showBack;
    private boolean showClose;
    private boolean showTextMenu;
    private boolean showIconMenu;

    private TextView tBack;
    private TextView tClose;
    private TextView tTitle;
    private TextView tMenuA;
    private ImageView tMenuB;

    private void init(Context context) {
        inflate(context, R.layout.title_bar,this);

        tBack = findViewById(R.id.t_left_a);
        tClose = findViewById(R.id.t_left_b);
        tTitle = findViewById(R.id.t_title);
        tMenuA = findViewById(R.id.t_right_a);
        tMenuB = findViewById(R.id.i_right_b);

        // Only the title starts visible, so a bar with no side controls configured shows none; the
        // constructor then turns on whatever the attributes ask for.
        tBack.setVisibility(GONE);
        tClose.setVisibility(GONE);
        tTitle.setVisibility(VISIBLE);
        tMenuB.setVisibility(GONE);
        tMenuA.setVisibility(GONE);
    }

    public TitleBar(Context context) {
        // Both shorter constructors chain down to the three-argument one, so attribute parsing
        // runs on every construction path; with null attrs each read returns its own default.
        this(context,null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

        mTitle = t.getString(R.styleable.TitleBar_tb_title);
        mBackText = t.getString(R.styleable.TitleBar_tb_back_text);
        mCloseText = t.getString(R.styleable.TitleBar_tb_close_text);
        mMenuText = t.getString(R.styleable.TitleBar_tb_menu_text);

        showBack = t.getBoolean(R.styleable.TitleBar_tb_show_back,true);
        showClose = t.getBoolean(R.styleable.TitleBar_tb_show_close,false);
        showTextMenu = t.getBoolean(R.styleable.TitleBar_tb_show_text_menu,false);
        showIconMenu = t.getBoolean(R.styleable.TitleBar_tb_show_icon_menu,false);

        mMenuIcon = t.getDrawable(R.styleable.TitleBar_tb_icon_menu);

        mMenuTextColor = t.getColor(R.styleable.TitleBar_tb_menu_text_color,DEFAULT_COLOR);
        // The fallback is a raw pixel count, not dp, since getDimensionPixelSize hands back its
        // default value unchanged.
        mMenuTextSize = t.getDimensionPixelSize(R.styleable.TitleBar_tb_menu_text_size,14);

        mTitleTextColor = t.getColor(R.styleable.TitleBar_tb_title_color,DEFAULT_COLOR);
        mTitleTextSize = t.getDimensionPixelSize(R.styleable.TitleBar_tb_title_size,17);

        mBackTextColor = t.getColor(R.styleable.TitleBar_tb_back_text_color, DEFAULT_COLOR);

        // Recycling must come after the last read from the TypedArray; the array must not be used
        // after this call.
        t.recycle();

        tTitle.setText(mTitle);
        tTitle.setTextColor(mTitleTextColor);
        if (showBack) {
            tBack.setVisibility(VISIBLE);
            tBack.setTextColor(mBackTextColor);
            // A missing or empty back label falls back to a fixed built-in text.
            tBack.setText(TextUtils.isEmpty(mBackText) ? "返回" : mBackText);
        } else {
            tBack.setVisibility(GONE);
        }

        if (showClose) {
            tClose.setVisibility(VISIBLE);
            // The close view reuses the back text colour, since there is no separate close colour
            // attribute.
            tClose.setTextColor(mBackTextColor);
            tClose.setText(TextUtils.isEmpty(mCloseText) ? "关闭" : mCloseText);
        } else {
            tClose.setVisibility(GONE);
        }

        if (showTextMenu){
            tMenuA.setVisibility(VISIBLE);
            tMenuA.setTextColor(mMenuTextColor);
            tMenuA.setText(mMenuText);
        } else {
            tMenuA.setVisibility(GONE);
        }

        if (showIconMenu){
            tMenuB.setVisibility(VISIBLE);
            // If no drawable was given in XML, the icon view is still shown but stays empty.
            tMenuB.setImageDrawable(mMenuIcon);
        } else {
            tMenuB.setVisibility(GONE);
        }

    }

    /**
     * The text and colour setters never change visibility, so setting text on a hidden view keeps
     * it hidden until the matching setShow method, where one exists, turns it on.
     */
    public void setTitle(String title) {
        mTitle = title;
        tTitle.setText(title);
    }

    public void setBackText(String backText) {
        mBackText = backText;
        tBack.setText(backText);
    }

    public void setCloseText(String closeText) {
        mCloseText = closeText;
        tClose.setText(closeText);
    }

    public void setMenuText(String menuText) {
        mMenuText = menuText;
        tMenuA.setText(menuText);
    }

    public void setMenuTextColor(int textColor) {
        mMenuTextColor = textColor;
        tMenuA.setTextColor(textColor);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        tBack.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        tClose.setOnClickListener(listener);
    }

    public void setOnTextMenuClickListener(OnClickListener listener) {
        tMenuA.setOnClickListener(listener);
    }

    public void setOnIconMenuClickListener(OnClickListener listener) {
        tMenuB.setOnClickListener(listener);
    }

    /**
     * Callers can restyle these returned child views directly, but such changes skip the cached
     * fields.
     */
    public TextView getBack() {
        return tBack;
    }
    public TextView getClose() {
        return tClose;
    }
    public ImageView getIconMenu() {
        return tMenuB;
    }
    public TextView getTextMenu() {
        return tMenuA;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
        tBack.setVisibility(showBack ? VISIBLE : GONE);
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        tClose.setVisibility(showClose ? VISIBLE : GONE);
    }
}
