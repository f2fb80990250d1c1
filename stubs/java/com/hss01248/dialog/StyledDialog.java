/*
 * Stand-in for StyledDialog (com.hss01248.dialog), written from this app's callers: a dialog with a
 * title, two inputs and two buttons. It shows on the activity that init was handed.
 */
package com.hss01248.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hss01248.dialog.interfaces.MyDialogListener;

import java.lang.ref.WeakReference;

public class StyledDialog {
    private static WeakReference<Context> sContext = new WeakReference<>(null);

    /** The activity that dialogs show on. */
    public static void init(Context context) {
        sContext = new WeakReference<>(context);
    }

    public static ConfigBean buildNormalInput(CharSequence title, CharSequence hint1, CharSequence hint2,
                                              CharSequence firstTxt, CharSequence secondTxt,
                                              MyDialogListener listener) {
        return new ConfigBean(title, hint1, hint2, firstTxt, secondTxt, listener);
    }

    public static class ConfigBean {
        private final CharSequence title;
        private final CharSequence hint1;
        private final CharSequence hint2;
        private final CharSequence firstTxt;
        private final CharSequence secondTxt;
        private final MyDialogListener listener;
        private boolean cancelable = true;
        private boolean outsideTouchable = true;
        private CharSequence okText = "OK";
        private CharSequence cancelText = "Cancel";

        ConfigBean(CharSequence title, CharSequence hint1, CharSequence hint2, CharSequence firstTxt,
                   CharSequence secondTxt, MyDialogListener listener) {
            this.title = title;
            this.hint1 = hint1;
            this.hint2 = hint2;
            this.firstTxt = firstTxt;
            this.secondTxt = secondTxt;
            this.listener = listener;
        }

        public ConfigBean setCancelable(boolean cancelable, boolean outsideTouchable) {
            this.cancelable = cancelable;
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public ConfigBean setBtnText(CharSequence okText, CharSequence cancelText) {
            this.okText = okText;
            this.cancelText = cancelText;
            return this;
        }

        /** OK hands both inputs to onGetInput, then calls onFirst; cancel calls onSecond. */
        public Dialog show() {
            Context context = sContext.get();
            EditText input1 = new EditText(context);
            input1.setHint(hint1);
            input1.setText(firstTxt);
            EditText input2 = new EditText(context);
            input2.setHint(hint2);
            input2.setText(secondTxt);
            LinearLayout inputs = new LinearLayout(context);
            inputs.setOrientation(LinearLayout.VERTICAL);
            inputs.addView(input1);
            inputs.addView(input2);
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(inputs)
                    .setPositiveButton(okText, (d, which) -> {
                        listener.onGetInput(input1.getText(), input2.getText());
                        listener.onFirst();
                    })
                    .setNegativeButton(cancelText, (d, which) -> listener.onSecond())
                    .setCancelable(cancelable)
                    .create();
            dialog.setCanceledOnTouchOutside(outsideTouchable);
            dialog.show();
            return dialog;
        }
    }
}
