/*
 * Shows the info screen: a top menu with back, home, settings and QR buttons, above a text view
 * filled from the info string resource rendered as HTML. The QR button opens
 * THISearchQRCodeActivity when the camera permission is held. Otherwise it sets qrClicked and
 * requests the permission, and onRequestPermissionsResult checks the permission again to either
 * open the QR screen or show a notice. onDestroy walks the view tree to detach background drawable
 * callbacks and remove child views.
 */
package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;

public class THIInfoActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "THIInfoActivity";

    private LinearLayout topMenu = null;
    private RelativeLayout bBack = null;
    private ImageView iBack = null;
    private RelativeLayout bHome = null;
    private ImageView iHome = null;
    private RelativeLayout bSettings = null;
    private ImageView iSettings = null;
    private RelativeLayout bQR = null;
    private ImageView iQR = null;
    private TextView infoTextView = null;
    /**
     * Set when a QR tap triggers the permission request; a refusal shows the notice only while it
     * is true, and the notice's OK button clears it.
     */
    private boolean qrClicked = false;

    @Override
    public void onCreate(Bundle inst) {
        super.onCreate(inst);

        THIApplication.setCurrentActivity(this);

        try {
            setContentView(R.layout.info);
        } catch (Throwable e) {
            finish();
            onDestroy();
        }

        topMenu = (LinearLayout) findViewById(R.id.topMenu);
        bBack = (RelativeLayout) findViewById(R.id.bBack);

        // onBackPressed runs for every touch event this view receives, not only on release;
        // returning false leaves the event unconsumed.
        bBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });

        iBack = (ImageView) findViewById(R.id.iBack);
        bHome = (RelativeLayout) findViewById(R.id.bHome);
        bHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(THIInfoActivity.this, THIInitialActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing THIInitialActivity forward and closes
                // the activities above it; finish() also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        iHome = (ImageView) findViewById(R.id.iHome);
        bSettings = (RelativeLayout) findViewById(R.id.bSettings);

        bSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(THIInfoActivity.this, THISettingsActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        iSettings = (ImageView) findViewById(R.id.iSettings);

        bQR = (RelativeLayout) findViewById(R.id.bQR);
        iQR = (ImageView) findViewById(R.id.iQR);

        bQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(TAG, "QR clicked");
                // Request code 7000 is not checked by onRequestPermissionsResult, which reads the
                // current permission state instead.
                if (ActivityCompat.checkSelfPermission(THIInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    qrClicked = true;
                    ActivityCompat.requestPermissions(THIInfoActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            7000);
                } else {
                    Intent intent = new Intent(THIInfoActivity.this, THISearchQRCodeActivity.class);
                    Bundle bundle = new Bundle();
                    // These extras must match the ones built in onRequestPermissionsResult, since
                    // both paths open the same QR screen.
                    bundle.putInt("packetID", -2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        infoTextView = (TextView) findViewById(R.id.infoTextView);

        // The text view is filled only when the layout has one; Html.fromHtml turns markup in the
        // string resource into styled text.
        if (infoTextView != null) {
            String s = getResources().getString(R.string.info);
            infoTextView.setText(Html.fromHtml(s));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Starts the walk at the layout's RootView, so that id must be present in R.layout.info.
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Works depth-first: it detaches this view's background callback, repeats for every child, and
     * then removes the children of each ViewGroup that is not an AdapterView. Any Throwable during
     * the walk, including a null view, is caught and the activity is finished.
     */
    private void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }

                // AdapterView does not support removeAllViews
                if (!(view instanceof AdapterView)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }

        } catch (Throwable e) {
            finish();
            super.onDestroy();
        }
    }

    @Override
    public void resizeActivityLayout() {

    }

    /**
     * requestCode and grantResults are ignored; the decision rests only on whether the camera
     * permission is held now.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {

            // Once the permission is granted the QR screen opens, whether or not qrClicked is set.
            if (ActivityCompat.checkSelfPermission(THIInfoActivity.this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(THIInfoActivity.this, THISearchQRCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("packetID", -2);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            } else {

                System.out.println("CAMERA PERMISSION DENIED");

                // The notice cannot be cancelled, so it stays until OK is pressed, and that press
                // also clears qrClicked.
                if (qrClicked) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
                    builder.setMessage(getResources().getString(R.string.camera_permission_not_granted));
                    builder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    qrClicked = false;
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }

        } catch (Exception e) {
            // Any exception while handling the result is only printed, so neither the QR screen
            // nor the notice appears.
            System.out.println("ERROR ON REQUEST PERMISSION RESULT: " + e.getMessage());
        }

    }
}
