// Stand-in for com.alnorio's LoadingDialog: a small working replacement written from this app's calls,
// on the resources of com.alnorio.widget.loading.R (src/main/res/values/loading.xml and the pinned files).
package com.alnorio.widget.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnorio.widget.loading.R;

/** A spinner with a message; one at a time: make closes the previous one, cancel closes the current one. */
public class LoadingDialog {
    private static LoadingDialog current;
    private final Dialog dialog;
    private final TextView message;

    private LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog_AppCompat_Loading);
        dialog.setContentView(R.layout.loading_progressbar_vertical_material);
        dialog.setCanceledOnTouchOutside(false);
        message = dialog.findViewById(android.R.id.message);
        setMessage(context.getString(R.string.loading_default_message));
    }

    public static LoadingDialog make(Context context) {
        cancel();
        current = new LoadingDialog(context);
        return current;
    }

    /** An empty message shows the spinner alone. */
    public LoadingDialog setMessage(CharSequence text) {
        message.setText(text);
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /** Closes the dialog made last, if any. */
    public static void cancel() {
        if (current != null && current.dialog.isShowing()) current.dialog.dismiss();
        current = null;
    }
}
