// Stand-in for LovelyDialog's LovelyProgressDialog (library not served by any registry here): the
// common dialog with an indeterminate ProgressBar below its title and message; the caller closes
// it with dismiss() on the Dialog that show() returns.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LovelyProgressDialog extends AbsLovelyDialog<LovelyProgressDialog> {

    public LovelyProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void addBody(LinearLayout root, Dialog dialog) {
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setPadding(0, dp(16), 0, dp(16));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(bar, params);
    }
}
