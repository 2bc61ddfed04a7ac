package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;

import java.util.ArrayList;

/**
 * Routes screen with a bottom bar, a featured packet detail view and handling of the camera and
 * location permission results.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    private int modeView;
    private int actualFeaturedPacketId = -1;
    private int actualInstalledPacketId = -1;
    private int actualInstalledPacketIndex = -1;
    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private TextView bDestaques = null;
    private TextView bNovos = null;
    private RelativeLayout bottomBar = null;
    public TextView bStartOrDownload = null;
    private ProgressDialog progDailog = null;
    /**
     * These flags record which button triggered the permission request, because the result
     * callback does not look at requestCode to tell the requests apart.
     */
    public boolean startOrDownloadClicked = false, qrClicked = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {

            if(qrClicked) {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    qrClicked = false;

                    Intent intent = new Intent(THITabBarRoutesActivity.this, THISearchQRCodeActivity.class);

                    Bundle bundle = new Bundle();

                    // The value -2 is passed as packetID when the scan starts from this screen.
                    bundle.putInt("packetID", -2);
                    intent.putExtras(bundle);

                    // The scan result comes back through request code 1.
                    startActivityForResult(intent, 1);
                } else {
                    // showing alert
                    // set title
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                    // Without a cancel option the user has to press OK, which is the only place
                    // qrClicked is reset after a refusal.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.camera_permission_not_granted))
                    .setNeutralButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            qrClicked = false;
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.create().show();
                }
            } else {
                if (startOrDownloadClicked) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startOrDownloadClicked = false;
                        // Location is initialised before the action so the route can use it
                        // straight away.
                        THIApplication.initLocation();
                        bStartOrDownloadClicked();
                    } else {
                        // showing alert
                        // set title
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                        // After OK the start or download action still runs, even without location
                        // permission.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getResources().getString(R.string.location_permission_not_granted))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startOrDownloadClicked = false;
                                bStartOrDownloadClicked();
                            }
                        });
                        alertDialogBuilder.create().show();
                    }
                } else {
                    System.out.println("CAMERA PERMISSION DENIED");

                    if (qrClicked) {
                        // showing alert
                        // set title
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getResources().getString(R.string.camera_permission_not_granted))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                qrClicked = false;
                                dialog.dismiss();
                            }
                        });

                        alertDialogBuilder.create().show();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR ON REQUEST PERMISSION RESULT: " + e.getMessage());
        }
    }


    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true reports the event as fully populated, so child views never add their text
        // to it.
        return true;
    }

    // -------------------------------------------------------------------------------------

    // Installs the embedded packets of the selected route and refreshes the routes list
    class CheckEmbeddedPackets extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            if (getActualTab() == 1) {

            } else if (getActualTab() == 2) {
                THIDataProvider.getFeaturedPacketForId(getActualInstalledPacketId());
            }
        }

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(String... f_url) {
            ArrayList<String> embeddedPackets;

            // This runs on a background thread, and the tab is read again here rather than
            // captured in onPreExecute.
            if (getActualTab() == 1) {

                embeddedPackets = THIFileUtils.copyAsset(THITabBarRoutesActivity.this, getActualFeaturedPacketId());

                if(embeddedPackets != null && embeddedPackets.size() > 0) {

                    for (String s : embeddedPackets) {

                        // Every non-digit is stripped and the rest is joined, so "12.zip" gives 12
                        // but "route3_v2.zip" gives 32; a name with no digits throws
                        // NumberFormatException.
                        int numPacket = Integer.parseInt(s.replaceAll("[^0-9]", ""));

                        System.out.println("NUMPACKET: " + numPacket);

                        // split takes a regex, so the dot matches any character; "12.zip" gives
                        // the folder name "12".
                        THIPacketManagementUtils.installZipEmbeddedPacket(numPacket, "THIDataFiles/" + s, s.split(".zip")[0]);

                        // The flag is cleared after each installed packet, not once after the
                        // loop.
                        THIUserDefaults.setCanInstallEmbedded(false);
                    }
                }
            }
            else if (getActualTab() == 2) {
                // The installed packet is only reinstalled from assets when a featured packet
                // exists with the same id.
                if (THIDataProvider.getFeaturedPacketForId(getActualInstalledPacketId()) != null) {

                    embeddedPackets = THIFileUtils.copyAsset(THITabBarRoutesActivity.this, getActualInstalledPacketId());

                    if(embeddedPackets != null && embeddedPackets.size() > 0) {

                        for (String s : embeddedPackets) {

                            int numPacket = Integer.parseInt(s.replaceAll("[^0-9]", ""));

                            System.out.println("NUMPACKET: " + numPacket);

                            THIPacketManagementUtils.installZipEmbeddedPacket(numPacket, "THIDataFiles/" + s, s.split(".zip")[0]);

                            THIUserDefaults.setCanInstallEmbedded(false);
                        }
                    }

                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {

            if (getActualTab() == 1) {

                THIDataProvider.clearInstalledPackets();


                System.out.println("NO FIM DE REMOVER 1");

                // progDailog must already be set when the task finishes; a null dialog throws
                // here.
                if(progDailog.isShowing()) progDailog.dismiss();

                onReceivePopupMessage(THITabBarRoutesActivity.this.getString(R.string.GENERAL_ATTENTION_TITLE),
                        THITabBarRoutesActivity.this.getString(R.string.ROUTE_DETAIL_DELETED_MESSAGE));

                THIDataProvider.clearInstalledPackets();

                // The installed list is cleared and routes are reloaded so the list reflects the
                // packets just installed.
                THIDataProvider.getRoutes();

                System.out.println("NO FIM DE REMOVER 2");

                THITabBarRoutesActivity.this.bStartOrDownload.setText(THITabBarRoutesActivity.this.getString(R.string.ROUTES_DOWNLOAD));

                detailsFeaturedFragment.changeContentToPacket(actualFeaturedPacketId);


            } else if (getActualTab() == 2) {

                if(progDailog.isShowing()) progDailog.dismiss();

                onReceivePopupMessage(THITabBarRoutesActivity.this.getString(R.string.GENERAL_ATTENTION_TITLE),
                        THITabBarRoutesActivity.this.getString(R.string.ROUTE_DETAIL_DELETED_MESSAGE));

                THIDataProvider.clearInstalledPackets();

                THIDataProvider.getRoutes();

                if (THIDataProvider.getPackets().length == 0) {
                    modeView = 1;
                    bottomBar.setVisibility(View.GONE);

                    // The featured lookup must use the installed id before it is reset to -1
                    // below.
                    if (THIDataProvider.getFeaturedPacketForId(getActualInstalledPacketId()) != null) {
                        // Both ids are reset before the click so its handler sees no selected
                        // packet.
                        actualInstalledPacketId = -1;
                        actualInstalledPacketIndex = -1;
                        // With no packets left, the view falls back to the featured tab if the
                        // removed packet was featured, otherwise to the new tab.
                        bDestaques.performClick();
                    }
                    else {
                        actualInstalledPacketId = -1;
                        actualInstalledPacketIndex = -1;
                        bNovos.performClick();
                    }

                } else {
                    modeView = 1;
                    bottomBar.setVisibility(View.GONE);
                    changeToFrag(1, false);
                }

                updateLabelResults();
            }
        }
    }

    // -------------------------------------------------------------------------------------

}
