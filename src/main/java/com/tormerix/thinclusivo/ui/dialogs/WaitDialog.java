/*
 * Shows a title and a message next to a progress bar while the caller performs a lengthy action.
 * The four-argument constructor stores the texts, and onCreate inflates dialog_wait and applies
 * them. It has no buttons, so it closes only when the caller dismisses it or the user cancels it
 * with the back key.
 */
package com.tormerix.thinclusivo.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.utils.THIUtils;

/**
 * The dialog that warns the user we are performing an action that may take some time
 */
public class WaitDialog extends Dialog {

    private String title;
    private String message;

    private TextView titleTextView;
    private TextView messageTextView;
    private ProgressBar progressBar;


    public WaitDialog(@NonNull Context context) {
        super(context);
    }

    public WaitDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public WaitDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor sets title and message; the others leave both null.
     */
    public WaitDialog(@NonNull Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This call must precede setContentView, where Android expects window features to be
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_wait);

        titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText(title);
        titleTextView.setTypeface(THIUtils.FONT_SEMIBOLD);
        messageTextView = (TextView) findViewById(R.id.message_textview);
        messageTextView.setText(message);
        messageTextView.setTypeface(THIUtils.FONT_LIGHT);
        progressBar = (ProgressBar) findViewById(R.id.syncing_progressbar);

    }


}
