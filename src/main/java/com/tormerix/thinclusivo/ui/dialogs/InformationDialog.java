/*
 * Shows an information dialog with a title, a message and one button that dismisses it. The
 * four-argument constructor stores the texts, and onCreate inflates dialog_information, fills both
 * text views and applies the app fonts. No result is recorded, and setCancelable is never called,
 * so the back key can also close it.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.utils.THIUtils;

/**
 * The dialog that gives information to the user about something
 */
public class InformationDialog extends Dialog {

    private String title;
    private String message;

    private TextView titleTextView;
    private TextView messageTextView;
    private Button neutralButton;


    public InformationDialog(@NonNull Context context) {
        super(context);
    }

    public InformationDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public InformationDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor sets title and message; the others leave both null.
     */
    public InformationDialog(@NonNull Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call has to come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_information);

        titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText(title);
        titleTextView.setTypeface(THIUtils.FONT_SEMIBOLD);
        messageTextView = (TextView) findViewById(R.id.message_textview);
        messageTextView.setText(message);
        messageTextView.setTypeface(THIUtils.FONT_LIGHT);

        neutralButton = (Button) findViewById(R.id.neutral_button);
        neutralButton.setTypeface(THIUtils.FONT_REGULAR);
        // The button only dismisses the dialog; callers that need to act afterwards must attach
        // their own dismiss listener.
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
