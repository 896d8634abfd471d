package com.galtenor.open.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * The SDK's dialogs (layout lebian_dialog): a title, a message, a positive and an optional negative button,
 * and an optional check box (the check-box form of setPositive).
 */
public class DialogBuilder {
    public String title;
    public String message;
    private final Context context;
    private String positive;
    private DialogInterface.OnClickListener positiveListener;
    private String negative;
    private DialogInterface.OnClickListener negativeListener;
    private String check;
    private CompoundButton.OnCheckedChangeListener checkListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setPositive(String text, DialogInterface.OnClickListener listener) {
        positive = text;
        positiveListener = listener;
    }

    public void setPositive(String text, CompoundButton.OnCheckedChangeListener listener) {
        check = text;
        checkListener = listener;
    }

    public void setNegative(String text, DialogInterface.OnClickListener listener) {
        negative = text;
        negativeListener = listener;
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    private void button(final Dialog dialog, String name, String text,
            final DialogInterface.OnClickListener listener, final int which) {
        TextView button = (TextView) view(dialog, name);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, which);
            }
        });
    }

    public Dialog create() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(context.getResources().getIdentifier("lebian_dialog", "layout",
                context.getPackageName()));
        ((TextView) view(dialog, "lebian_title")).setText(title);
        ((TextView) view(dialog, "lebian_message")).setText(message);
        button(dialog, "lebian_positiveButton", positive, positiveListener, DialogInterface.BUTTON_POSITIVE);
        button(dialog, "lebian_negativeButton", negative, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        if (check == null) {
            view(dialog, "lebian_check_box_layout").setVisibility(View.GONE);
        } else {
            CheckBox box = (CheckBox) view(dialog, "lebian_check_box");
            box.setText(check);
            box.setOnCheckedChangeListener(checkListener);
        }
        return dialog;
    }
}
