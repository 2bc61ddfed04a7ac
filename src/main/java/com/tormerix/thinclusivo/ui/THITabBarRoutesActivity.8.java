package com.tormerix.thinclusivo.ui;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Route browser with three tabs: 1 featured, 2 installed, 3 online. Each tab has a list fragment
 * and a details fragment, and the selected packet is kept per tab.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback  {


    private THIFeaturedPacketsListFragment featuredRoutesFragment = null;
    private THIInstalledPacketsListFragment installedRoutesFragment = null;
    private THIOnlinePacketsListFragment availableRoutesFragment = null;

    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private THIRouteDetailsFragment detailsInstalledFragment = null;
    private THIRouteDetailsFragment detailsAvailableFragment = null;

    /**
     * -1 until a packet is set for that tab.
     */
    private int actualFeaturedPacketId = -1;
    private int actualInstalledPacketId = -1;

    private RelativeLayout viewVocalization = null;
    private RelativeLayout videoView = null;
    private boolean backFromSettings = false;
    private THILanguage languageBeforeSettings = null;


    private RelativeLayout bActionPercurso = null;

    private TextView tActionPercurso = null;
    private TextView tActionLangGest = null;
    private TextView tActionAudioDesc = null;

    private TextView bActionAdditives = null;
    private TextView bCancelAdditives = null;

    /**
     * Cleared together with their views each time a route is opened from this screen.
     */
    public boolean isVocalizationOpened = false;
    public boolean isVocalizationInitialized = false;

    public boolean isVideoOpened = false;
    public boolean isVideoInitialized = false;

    /**
     * Both dialog buttons call hideDeleteAndUpdate(-1) first, so the screen ends in the same state
     * whichever is chosen.
     */
    private void bRemoveRouteClicked () {
        Log.i("THITabBarRoutesActivity", "bRemoveRouteClicked");

        Log.i("THITabBarRoutesActivity", "Remover o percurso " + getActualOnlinePacketId());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
        builder.setMessage(getString(R.string.ROUTE_DELETE_DOWNLOAD_QUESTION));
        builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideDeleteAndUpdate(-1);
                // Remove the packet after a short delay, then refresh the list after another one
                Timer updateTimer = new Timer();
                TimerTask updateTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        THITabBarRoutesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The installed packet id is read when the timer fires, not when
                                // YES was tapped, so a selection change within those 700 ms
                                // changes which packet is removed.
                                THIPacketDownloadsManager.removePacket(String.valueOf(THITabBarRoutesActivity.this.getActualInstalledPacketId()), THITabBarRoutesActivity.this.getApplicationContext());

                                Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        THITabBarRoutesActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                THITabBarRoutesActivity.this.updatePacketsList();
                                            }
                                        });

                                    }
                                };
                                timer.schedule(timerTask, 700);


                            }
                        });
                    }
                };
                // The removal runs 700 ms after YES and the list refresh another 700 ms after
                // that, so about 1.4 s in all. TimerTask bodies run on the Timer's own thread,
                // which is why each step is posted back with runOnUiThread.
                updateTimer.schedule(updateTimerTask, 700);
            }
        });
        builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideDeleteAndUpdate(-1);
            }
        });
        builder.create().show();
    }

    /**
     * Advances the current tab's selection by one packet and shows its details, never past the end
     * of the list.
     */
    private void bNextClicked() {
        if (getActualTab() == 1) { // Featured
            // A negative index becomes 0 and is then advanced, so the first Next with nothing
            // selected lands on index 1, not 0. For example, -1 becomes 0 and then 1.
            if (getActualFeaturedPacketIndex() < 0) {
                setActualFeaturedPacketIndex(0);
            }

            int contRoutes = featuredRoutesFragment.getContRoutes();
            // The last reachable index is contRoutes - 1; with 5 routes Next stops at 4. Featured
            // has no fallback count, so when the fragment reports 0 nothing moves.
            if ((getActualFeaturedPacketIndex() + 1) < contRoutes) {

                // Sign language and vocalization for the current packet are reset and their views
                // hidden before the index moves to the next one.
                THISignLanguageManager.resetViewsAndFile(true);
                videoView.setVisibility(View.GONE);

                THIVocalizationManager.resetViewsAndFile();
                viewVocalization.setAlpha(0);

                setActualFeaturedPacketIndex(getActualFeaturedPacketIndex() + 1);
                setActualFeaturedPacketId(THIDataProvider.getPackets()[getActualFeaturedPacketIndex()].getId());
                detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
            }
        } else if (getActualTab() == 2) { // Installed

            if (getActualInstalledPacketIndex() < 0) {
                setActualInstalledPacketIndex(0);
            }

            int contPackets = installedRoutesFragment.getContRoutes();
            // The fragment may report 0 before its list is filled; the provider's list size is
            // used instead.
            if (contPackets == 0) {
                contPackets = THIDataProvider.getPacketsToList().size();

            }

            if ((getActualInstalledPacketIndex() + 1) < contPackets) {

                THISignLanguageManager.resetViewsAndFile(true);
                videoView.setVisibility(View.GONE);

                THIVocalizationManager.resetViewsAndFile();
                viewVocalization.setAlpha(0);

                setActualInstalledPacketIndex(getActualInstalledPacketIndex() + 1);
                setActualInstalledPacketId(THIDataProvider.getPackets()[getActualInstalledPacketIndex()].getId());

                // Installed packets that are featured use the featured details fragment (6); the
                // rest use the installed details fragment (4).
                if (THIDataProvider.getPacketForId(actualInstalledPacketId).isFeatured()) {
                    detailsFeaturedFragment.changeContentToPacket(getActualInstalledPacketId());
                    changeToFrag(6, false);
                } else {
                    detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
                    changeToFrag(4, false);
                }

            }

        } else if (getActualTab() == 3) { // Online
            if (getActualOnlinePacketIndex() < 0) {
                setActualOnlinePacketIndex(0);
            }

            int contPackets = availableRoutesFragment.getContRoutes();
            // The fragment may report 0 before its list is filled; the provider's list size is
            // used instead.
            if (contPackets == 0) {
                contPackets = THIDataProvider.getOnlinePacketToList().size();
            }

            if (((getActualOnlinePacketIndex() + 1) < contPackets)) {

                setActualOnlinePacketIndex(getActualOnlinePacketIndex() + 1);
                // On an exception the index has already advanced but the id and details stay on
                // the old packet, and updateLabelResults() is skipped.
                try {
                    setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
            }
        }

        // This runs even when the index did not move.
        updateLabelResults();
    }

    /**
     * On an installed packet this opens the route map. Otherwise, if no download is running and
     * there is enough space, it shows the additive choices to install.
     */
    private void bStartOrDownloadClicked() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        System.out.println("LINGUAGEM: " + sharedPref.getString("THIUserLanguage", ""));
        System.out.println("BSTARTORDOWNLOAD ACTUALTAB: " + getActualTab());
        System.out.println("BSTARTORDOWNLOAD THIPacketDownloadsManager.packetId: " + THIPacketDownloadsManager.packetId);
        System.out.println("BSTARTORDOWNLOAD getActualInstalledPacketId(): " + getActualInstalledPacketId());
        if (getActualTab() == 1) { // Featured
            if (THIDataProvider.packetIsInstalled(actualFeaturedPacketId)) {
                // Nothing opens while THIPacketDownloadsManager.packetId holds this packet's id.
                if (!(THIPacketDownloadsManager.packetId.equals(String.valueOf(getActualFeaturedPacketId())))) {
                    System.out.println("BSTARTORDOWNLOAD 2");

                    THIPacket actualPacket = THIDataProvider.getFeaturedPacketForId(getActualFeaturedPacketId());

                    // The MBTiles map takes precedence. If getMapMBTiles() is non-null but empty
                    // or not ending in ".mbtiles", nothing opens and the getMap() branch is not
                    // tried.
                    if (actualPacket.getMapMBTiles() != null) {

                        if (!actualPacket.getMapMBTiles().equals("") && actualPacket.getMapMBTiles().endsWith(".mbtiles")) {

                            if (THIApplication.thiLocationManager != null) {
                                // The GPX track is read only for MBTiles maps, before media views
                                // are reset.
                                THIApplication.thiLocationManager.readGPX(actualPacket.getId());
                            }
                            viewVocalization.setVisibility(View.GONE);

                            isVocalizationOpened = false;
                            isVocalizationInitialized = false;

                            THIVocalizationManager.resetViewsAndFile();

                            videoView.setVisibility(View.GONE);

                            isVideoOpened = false;
                            isVideoInitialized = false;

                            THISignLanguageManager.resetViewsAndFile(true);

                            try {
                                if (THIApplication.thiLocationManager != null) {
                                    THIApplication.thiLocationManager.initLocation();
                                    THIApplication.thiLocationManager.startLocationListener();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The packet id and current language are stored, and backFromSettings
                            // is set, before the POIs screen is started with request code 1.
                            THIUserDefaults.setPacketIDAtual("" + getActualFeaturedPacketId());
                            languageBeforeSettings = THIUserDefaults.getUserLanguage(this);
                            backFromSettings = true;
                            Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualFeaturedPacketId());

                            Intent i = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                            Bundle b = new Bundle();
                            b.putInt("packetID", (int) actualFeaturedPacketId);
                            // mapType 0 marks an MBTiles map; the getMap() branch passes 1.
                            b.putInt("mapType", 0);
                            i.putExtras(b);
                            startActivityForResult(i, 1);
                        }

                    } else if (THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getMap() != null) {


                        viewVocalization.setVisibility(View.GONE);

                        isVocalizationOpened = false;
                        isVocalizationInitialized = false;

                        THIVocalizationManager.resetViewsAndFile();

                        videoView.setVisibility(View.GONE);

                        isVideoOpened = false;
                        isVideoInitialized = false;

                        THISignLanguageManager.resetViewsAndFile(true);

                        if (THIApplication.thiLocationManager != null) {
                            THIApplication.thiLocationManager.initLocation();
                            THIApplication.thiLocationManager.startLocationListener();
                        }

                        THIUserDefaults.setPacketIDAtual("" + getActualFeaturedPacketId());
                        languageBeforeSettings = THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this);
                        backFromSettings = true;
                        Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualFeaturedPacketId());
                        Log.i("THITabBarRoutesActivity", "Mapa do percurso: " + THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getMap().toString());
                        Intent intent = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                        Bundle b = new Bundle();
                        b.putInt("packetID", (int) actualFeaturedPacketId);
                        b.putInt("mapType", 1);
                        intent.putExtras(b);
                        startActivityForResult(intent, 1);
                    }
                }
            } else {
                // A download is offered only while THIPacketDownloadsManager.packetId is empty;
                // otherwise the click does nothing.
                if (THIPacketDownloadsManager.packetId.equals("")) {


                    if (THIDataProvider.getFeaturedPackets() == null) {
                        return;
                    }

                    if (THIDataProvider.getFeaturedPackets().length == 0) {
                        return;
                    }

                    int downloadSizeInt = THIPacketDownloadsManager.getFileDownloadSize(getActualFeaturedPacketId());


                    long freeSpaceLong = THIFileUtils.getFreeSpace();


                    //Se o dobro do tamanho do download (em mb) for maior que o espaço livre
                    //menos uma margem de 4mb, pede para libertar espaço e não descarrega
                    if ((downloadSizeInt / 1024 / 1024) * 2 > (freeSpaceLong - 4)) {
                        showErrorSpace();
                    } else {
                        System.out.println("STARTDOWNLOAD FEATURED PACKET: " + getActualFeaturedPacketId());

                        Log.i("THITabBarRoutesActivity", "Instala\u00c3\u00a7\u00c3\u00a3o de aditivos");
                        ArrayList<String> availableFeaturedAdditiveType = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(String.valueOf(getActualFeaturedPacketId())));
                        if (availableFeaturedAdditiveType == null) {
                            System.out.println("ARRAYADDS NULO");
                        } else {
                            System.out.println("ARRAYADDS N\u00c3\u0083O NULO");
                            System.out.println("ARRAYADDS SIZE: " + availableFeaturedAdditiveType.size());
                        }

                        // A null list shows no dialog, so the click ends with nothing visible.
                        if (availableFeaturedAdditiveType != null) {
                            bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
                            bCancelAdditives.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());

                            tActionPercurso.setText(getString(R.string.text_add_packet));
                            tActionLangGest.setText(getString(R.string.text_add_lang_gest));
                            tActionAudioDesc.setText(getString(R.string.text_add_audio_desc));

                            showAllExistentAdditives();
                            showAditivesToInstall(availableFeaturedAdditiveType);
                            hideAllForAcessibility(true);

                            // Without TalkBack the first option is preselected. With TalkBack the
                            // option row gets a focus event, so the reader announces it.
                            if (!THIUtils.isTalkBackActive(this)) {
                                setBActionPercursoSelected();
                            } else {
                                bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                        }
                    }
                }
            }
        } else if (getActualTab() == 2) { // Installed
            System.out.println("BSTARTORDOWNLOAD 1");
            System.out.println("BSTARTORDOWNLOAD IF RESULT: " + (THIPacketDownloadsManager.packetId.equals(String.valueOf(getActualInstalledPacketId()))));
            // Nothing opens while THIPacketDownloadsManager.packetId holds this packet's id.
            if (!(THIPacketDownloadsManager.packetId.equals(String.valueOf(getActualInstalledPacketId())))) {
                System.out.println("BSTARTORDOWNLOAD 2");

                THIPacket actualPacket = THIDataProvider.getPacketForId(getActualInstalledPacketId());

                // The MBTiles map takes precedence. If getMapMBTiles() is non-null but empty or
                // not ending in ".mbtiles", nothing opens and the getMap() branch is not tried.
                if (actualPacket.getMapMBTiles() != null) {

                    if (!actualPacket.getMapMBTiles().equals("") && actualPacket.getMapMBTiles().endsWith(".mbtiles")) {

                        if (THIApplication.thiLocationManager != null) {
                            THIApplication.thiLocationManager.readGPX(actualPacket.getId());
                        }
                        viewVocalization.setVisibility(View.GONE);

                        isVocalizationOpened = false;
                        isVocalizationInitialized = false;

                        THIVocalizationManager.resetViewsAndFile();

                        videoView.setVisibility(View.GONE);

                        isVideoOpened = false;
                        isVideoInitialized = false;

                        THISignLanguageManager.resetViewsAndFile(true);

                        // thiLocationManager is not null-checked here as in the other branches. A
                        // null reaches the catch, and the route still opens.
                        try {
                            THIApplication.thiLocationManager.initLocation();
                            THIApplication.thiLocationManager.startLocationListener();
                        } catch (Exception e) {
                            System.out.println("NAO TEM LOCALIZA\u00c3\u0087\u00c3\u0083O");
                        }


                        THIUserDefaults.setPacketIDAtual("" + getActualInstalledPacketId());
                        languageBeforeSettings = THIUserDefaults.getUserLanguage(this);
                        backFromSettings = true;
                        Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualInstalledPacketId());

                        Intent i = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                        Bundle b = new Bundle();
                        b.putInt("packetID", (int) actualInstalledPacketId);
                        // mapType 0 marks an MBTiles map; the getMap() branch passes 1.
                        b.putInt("mapType", 0);
                        i.putExtras(b);
                        startActivityForResult(i, 1);
                    }

                } else if (THIDataProvider.getPacketForId(getActualInstalledPacketId()).getMap() != null) {


                    viewVocalization.setVisibility(View.GONE);

                    isVocalizationOpened = false;
                    isVocalizationInitialized = false;

                    THIVocalizationManager.resetViewsAndFile();

                    videoView.setVisibility(View.GONE);

                    isVideoOpened = false;
                    isVideoInitialized = false;

                    THISignLanguageManager.resetViewsAndFile(true);

                    try {
                        if (THIApplication.thiLocationManager != null) {
                            THIApplication.thiLocationManager.initLocation();
                            THIApplication.thiLocationManager.startLocationListener();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    THIUserDefaults.setPacketIDAtual("" + getActualInstalledPacketId());
                    languageBeforeSettings = THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this);
                    backFromSettings = true;
                    Log.i("THITabBarRoutesActivity", "Entrar no percurso " + getActualInstalledPacketId());
                    Log.i("THITabBarRoutesActivity", "Mapa do percurso: " + THIDataProvider.getPacketForId(getActualInstalledPacketId()).getMap().toString());
                    Intent intent = new Intent(THITabBarRoutesActivity.this, THITabBarPOISActivity.class);

                    Bundle b = new Bundle();
                    b.putInt("packetID", (int) actualInstalledPacketId);
                    b.putInt("mapType", 1);
                    intent.putExtras(b);
                    startActivityForResult(intent, 1);
                }
            }
        } else if (getActualTab() == 3) { // Online
            // A download is offered only while THIPacketDownloadsManager.packetId is empty;
            // otherwise the click does nothing.
            if (THIPacketDownloadsManager.packetId.equals("")) {


                if (THIDataProvider.getOnlinePackets() == null) {
                    return;
                }

                if (THIDataProvider.getOnlinePackets().length == 0) {
                    return;
                }

                int downloadSizeInt = THIPacketDownloadsManager.getFileDownloadSize(getActualOnlinePacketId());


                long freeSpaceLong = THIFileUtils.getFreeSpace();


                //Se o dobro do tamanho do download (em mb) for maior que o espaço livre
                //menos uma margem de 4mb, pede para libertar espaço e não descarrega
                if ((downloadSizeInt / 1024 / 1024) * 2 > (freeSpaceLong - 4)) {
                    showErrorSpace();
                } else {
                    System.out.println("STARTDOWNLOAD ONLINE PACKET: " + getActualOnlinePacketId());

                    Log.i("THITabBarRoutesActivity", "Instala\u00c3\u00a7\u00c3\u00a3o de aditivos");
                    ArrayList<String> availableFeaturedAdditiveType = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(String.valueOf(getActualOnlinePacketId())));
                    if (availableFeaturedAdditiveType == null) {
                        System.out.println("ARRAYADDS NULO");
                    } else {
                        System.out.println("ARRAYADDS N\u00c3\u0083O NULO");
                        System.out.println("ARRAYADDS SIZE: " + availableFeaturedAdditiveType.size());
                    }

                    // A null list shows no dialog, so the click ends with nothing visible.
                    if (availableFeaturedAdditiveType != null) {
                        bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
                        bCancelAdditives.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());

                        tActionPercurso.setText(getString(R.string.text_add_packet));
                        tActionLangGest.setText(getString(R.string.text_add_lang_gest));
                        tActionAudioDesc.setText(getString(R.string.text_add_audio_desc));

                        showAllExistentAdditives();
                        showAditivesToInstall(availableFeaturedAdditiveType);
                        hideAllForAcessibility(true);

                        // Without TalkBack the first option is preselected. With TalkBack the
                        // option row gets a focus event, so the reader announces it.
                        if (!THIUtils.isTalkBackActive(this)) {
                            setBActionPercursoSelected();
                        } else {
                            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                }
            }
        }
    }

}
