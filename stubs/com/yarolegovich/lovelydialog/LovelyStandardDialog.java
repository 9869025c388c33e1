// Stand-in for LovelyDialog's LovelyStandardDialog (library not served by any registry here): the
// common dialog with a positive and a negative button; a click runs the button's listener, then
// closes the dialog.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;

    public LovelyStandardDialog(Context context) {
        super(context);
    }

    public LovelyStandardDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public LovelyStandardDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    @Override
    protected void addBody(LinearLayout root, Dialog dialog) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(8), dp(16), dp(8), dp(8));
        if (negativeText != null) {
            buttons.addView(button(negativeText, negativeListener, dialog));
        }
        if (positiveText != null) {
            buttons.addView(button(positiveText, positiveListener, dialog));
        }
        root.addView(buttons);
    }

    private Button button(CharSequence text, final View.OnClickListener listener, final Dialog dialog) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return button;
    }
}
