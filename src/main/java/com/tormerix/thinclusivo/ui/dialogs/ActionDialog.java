/*
 * Shows a confirmation dialog with a title, a message and two buttons, and records which button
 * closed it. The four-argument constructor stores the texts, and onCreate applies them after
 * inflating dialog_action. The positive button sets the result to 1 and the negative button sets
 * it to 0; both then dismiss the dialog. Callers read getResult after dismissal, for example from
 * a dismiss listener.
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
 * The dialog that warns the user that an action exists that needs confirmation
 */
public class ActionDialog extends Dialog {

    private String title;
    private String message;

    private TextView titleTextView;
    private TextView messageTextView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Holds -1 until a button is pressed, then 1 for the positive button or 0 for the negative
     * one.
     */
    private int result = -1;


    public ActionDialog(@NonNull Context context) {
        super(context);
    }

    public ActionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public ActionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor sets title and message; the other constructors leave both null.
     */
    public ActionDialog(@NonNull Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_action);
        // Back presses and outside touches cannot close the dialog, so the user closes it only
        // through one of the two buttons.
        setCancelable(false);

        titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText(title);
        titleTextView.setTypeface(THIUtils.FONT_SEMIBOLD);
        messageTextView = (TextView) findViewById(R.id.message_textview);
        messageTextView.setText(message);
        messageTextView.setTypeface(THIUtils.FONT_LIGHT);
        positiveButton = (Button) findViewById(R.id.positive_button);
        positiveButton.setTypeface(THIUtils.FONT_REGULAR);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before dismiss, so anything reacting to the dismissal already
                // sees 1.
                result = 1;
                dismiss();
            }
        });
        negativeButton = (Button) findViewById(R.id.negative_button);
        negativeButton.setTypeface(THIUtils.FONT_REGULAR);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result = 0;
                dismiss();
            }
        });

    }


    /**
     * Returns -1 if neither button has closed the dialog.
     */
    public int getResult() {
        return result;
    }
}
