// Stand-in for jaaksi pickerview's BasePicker: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.topbar.ITopBar;
import org.jaaksi.pickerview.util.Util;
import org.jaaksi.pickerview.widget.PickerView;

/** A bottom dialog: the default top bar (cancel/confirm) above a row of wheels. */
public abstract class BasePicker {
    public static Rect sDefaultPaddingRect;
    public static int sDefaultPickerBackgroundColor = Color.WHITE;
    public static boolean sDefaultCanceledOnTouchOutside = true;
    /** Builds each picker's top bar; see ITopBar for the contract. */
    public static IDefaultTopBarCreator sDefaultTopBarCreator;

    public interface IDefaultTopBarCreator {
        ITopBar createDefaultTopBar(LinearLayout parent);
    }

    protected final Context context;
    private final LinearLayout wheels;
    private final Dialog dialog;

    protected BasePicker(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(sDefaultPickerBackgroundColor);
        // sDefaultTopBarCreator must be set before any picker is built, since this stub has no
        // built-in top bar to fall back on as pickerview does.
        ITopBar topBar = sDefaultTopBarCreator.createDefaultTopBar(root);
        root.addView(topBar.getTopBarView());
        wheels = new LinearLayout(context);
        Rect p = sDefaultPaddingRect;
        if (p != null) wheels.setPadding(p.left, p.top, p.right, p.bottom);
        root.addView(wheels, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topBar.getBtnCancel().setOnClickListener(v -> dialog.dismiss());
        topBar.getBtnConfirm().setOnClickListener(v -> {
            onConfirm();
            dialog.dismiss();
        });
    }

    /** Adds one wheel, sharing the width equally with the others. */
    protected PickerView addPicker() {
        PickerView picker = new PickerView(context);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, Util.dip2px(context, 3 * PickerView.sDefaultItemSize), 1));
        return picker;
    }

    /** Delivers the current selection to the listener. */
    protected abstract void onConfirm();

    public void show() {
        dialog.show();
    }
}
