// Stand-in for LovelyDialog's common dialog base (library not served by any registry here): a
// dialog built in code with a coloured top holding an icon, then a title and a message as plain
// TextViews; each subclass adds what comes below them.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {
    protected final Context context;
    private int topColor = 0xFF3F51B5;
    private int iconRes;
    private CharSequence title;
    private CharSequence message;

    protected AbsLovelyDialog(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** The colour (not a colour resource) of the band at the top. */
    public T setTopColor(int color) {
        topColor = color;
        return self();
    }

    /** A drawable resource shown in the top band. */
    public T setIcon(int iconRes) {
        this.iconRes = iconRes;
        return self();
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        return self();
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    /** Adds the views below the title and message. */
    protected abstract void addBody(LinearLayout root, Dialog dialog);

    /** Builds the dialog from what was set so far, shows it and returns it. */
    public Dialog show() {
        // A new Dialog each call; the library builds one up front and show() reshows it.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout top = new FrameLayout(context);
        top.setBackgroundColor(topColor);
        top.setMinimumHeight(dp(24));
        top.setPadding(0, dp(16), 0, dp(16));
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            top.addView(icon, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        }
        root.addView(top, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (title != null) {
            TextView titleView = text(title, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        if (message != null) {
            root.addView(text(message, 16));
        }
        addBody(root, dialog);

        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    private TextView text(CharSequence value, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setPadding(dp(24), dp(12), dp(24), 0);
        return view;
    }

    protected int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
