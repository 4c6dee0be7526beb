/*
 * Wraps an AlertDialog.Builder in a fluent chain; setters must run before create or show, since
 * the dialog is built from the builder once and later builder changes do not reach it.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A confirm dialog built in a chain: message, a negative button that only closes, a positive button.
 */
public class DialogBuilder {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setNegativeButton(String text) {
        // A null listener still closes the dialog on tap, the standard AlertDialog behaviour for
        // its buttons.
        builder.setNegativeButton(text, null);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Freezes the current builder settings into a dialog; calling it again builds a new dialog
     * from the same builder.
     */
    public DialogBuilder create() {
        dialog = builder.create();
        return this;
    }

    public void show() {
        // Builds lazily when create was not called, so a chain can end with show alone.
        if (dialog == null) {
            create();
        }
        dialog.show();
    }

    /**
     * Null until create or show has run.
     */
    public AlertDialog getDialog() {
        return dialog;
    }
}
