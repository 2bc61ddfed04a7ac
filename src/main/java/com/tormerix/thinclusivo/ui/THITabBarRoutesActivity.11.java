package com.tormerix.thinclusivo.ui;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.utils.THIUtils;

public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * 1 in list mode with the bottom bar hidden, 2 in details mode with it shown, as set by the
     * two update methods.
     */
    private int modeView;

    private static int UNSELECTED_TAB_BG;
    private static int SELECTED_TAB_BG;
    private static int UNSELECTED_TAB_TEXT;
    private static int SELECTED_TAB_TEXT;
    private static int SELECTED_FEATURED_TAB_BG;
    private static int SELECTED_FEATURED_TAB_TEXT;

    private boolean featuredPacketsIsLoading = true;
    private boolean packetsIsLoading = true;
    private boolean onlinePacketsIsLoading = true;
    /**
     * Tab in use: 1, 2 or 3.
     */
    private int actualTab = 1;

    private FrameLayout fragmentsContainner = null;
    private THIFeaturedPacketsListFragment featuredRoutesFragment = null;
    private THIInstalledPacketsListFragment installedRoutesFragment = null;
    private THIOnlinePacketsListFragment availableRoutesFragment = null;
    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private THIFeaturedRouteDetailsFragment detailsFeaturedInstalledFragment = null;
    private THIRouteDetailsFragment detailsInstalledFragment = null;
    private THIRouteDetailsFragment detailsAvailableFragment = null;
    /**
     * -1 means no packet is selected in that list.
     */
    private int actualFeaturedPacketId = -1;
    private int actualInstalledPacketId = -1;
    private int actualInstalledPacketIndex = -1;
    private int actualOnlinePacketId = -1;

    private TextView bDestaques = null;
    private TextView bMeus = null;
    private TextView bNovos = null;
    private ImageView bMode = null;
    private RelativeLayout bottomBar = null;
    public TextView bStartOrDownload = null;

    private ProgressDialog progDailog = null;

    private boolean isUpdating = false;

    /**
     * -1 until the first popup is shown.
     */
    private long lastTimePopup = -1;

    /**
     * Full reload: both packet caches are cleared, the selections reset to -1, and the view goes
     * back to tab 1 in list mode with the bottom bar hidden. Every list and detail fragment is
     * removed, and a loading dialog stays until onHideProgressDialog closes it.
     */
    private void updatePacketsList(){
        THIDataProvider.clearInstalledPackets();
        THIDataProvider.clearOnlinePackets();
        actualTab = 1;
        modeView = 1;
        bMode.setBackgroundResource(R.mipmap.btn_detalhe);
        bottomBar.setVisibility(View.GONE);
        bMeus.setBackgroundColor(SELECTED_TAB_BG);
        bMeus.setTextColor(SELECTED_TAB_TEXT);
        bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
        bNovos.setTextColor(UNSELECTED_TAB_TEXT);

        this.featuredPacketsIsLoading = true;
        this.packetsIsLoading = true;
        this.onlinePacketsIsLoading = true;

        if (this.getActualTab() == 1)
            bStartOrDownload.setText(getString(R.string.ROUTES_START));
        else
            bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
        this.setActualFeaturedPacketId(-1);
        this.setActualFeaturedPacketIndex(-1);
        this.setActualInstalledPacketId(-1);
        this.setActualInstalledPacketIndex(-1);
        this.setActualOnlinePacketId(-1);
        this.setActualOnlinePacketIndex(-1);
        fragmentsContainner.setVisibility(View.GONE);

        // Each fragment is removed in its own transaction. The fields keep their instances, so
        // they can be added again later.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(featuredRoutesFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(installedRoutesFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(availableRoutesFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(detailsFeaturedFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(detailsInstalledFragment);
        transaction.commit();
        transaction = getFragmentManager().beginTransaction();
        transaction.remove(detailsAvailableFragment);
        transaction.commit();

        // The flag is static, so resetting it affects every installed list fragment before the
        // tabs are rebuilt.
        THIInstalledPacketsListFragment.firstRun = true;
        this.initTabs();

        if (progDailog != null && progDailog.isShowing())
            progDailog.dismiss();

        System.out.println("LOADING DIALOG 3");
        progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.MESSAGE_ALERT_LOADING_PACKETS));
        progDailog.setCancelable(true);
        progDailog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog runs onBackPressed instead of leaving the screen empty
        // behind it.
        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    /**
     * Keeps the installed cache but clears the online one, switches to details mode with the
     * bottom bar shown, reloads routes, and recomputes the installed and online selections.
     */
    private void updatePacketsList2() {
        THIDataProvider.clearOnlinePackets();
        actualTab = 1;
        modeView = 2;
        bMode.setBackgroundResource(R.mipmap.btn_lista);
        bottomBar.setVisibility(View.VISIBLE);
        bDestaques.setBackgroundColor(SELECTED_FEATURED_TAB_BG);
        bDestaques.setTextColor(SELECTED_FEATURED_TAB_TEXT);
        bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
        bMeus.setTextColor(UNSELECTED_TAB_TEXT);
        bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
        bNovos.setTextColor(UNSELECTED_TAB_TEXT);

        this.featuredPacketsIsLoading = true;
        this.packetsIsLoading = true;
        this.onlinePacketsIsLoading = true;

        if (this.getActualTab() == 1)
            bStartOrDownload.setText(getString(R.string.ROUTES_START));
        else
            bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));

        THIDataProvider.getRoutes();

        // A non-empty download id is parsed as an int, so it must be numeric or parseInt throws
        // NumberFormatException.
        if (!THIPacketDownloadsManager.packetId.equals("")) {
            setActualInstalledPacketId(Integer.parseInt(THIPacketDownloadsManager.packetId));
        }
        System.out.println("GET ACTUAL INSTALLED PACKET ID *: " + getActualInstalledPacketId());
        this.setActualInstalledPacketIndex(-1);

        int tempPackets2Size = THIDataProvider.getPacketsToList().size();
        System.out.println("PROVIDERPACKETSIZE TO LIST ONRESUME: " + tempPackets2Size);
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // The installed details fragment is added only once. Adding an already added fragment
        // makes the transaction throw IllegalStateException.
        if (!this.detailsInstalledFragment.isAdded()) {
            System.out.println("DETAILSINSTALLED FRAGMENT NOT ADDED");
            transaction = transaction.add(R.id.fragmentsContainner, this.detailsInstalledFragment);
        }
        else
            System.out.println("DETAILSINSTALLED FRAGMENT ADDED");
        transaction.commit();

        this.detailsInstalledFragment.changeContentToPacket(actualInstalledPacketId);

        System.out.println("NAO EXISTEM PERCURSOS ANTES DE LABEL RESULT: " + installedRoutesFragment.getContRoutes());
        this.updateLabelResults();
        this.availableRoutesFragment.updatePackets();

        // The online selection is clamped into range. With 3 online packets, indexes 0 and 1 keep
        // their index and reread the id. Index 2, the last one, changes nothing. Index 5 resets to
        // 0. With no online packets the index becomes 0 and the id stays unchanged.
        if (getActualOnlinePacketIndex() < 0)
            setActualOnlinePacketIndex(0);
        tempPackets2Size = THIDataProvider.getOnlinePacketToList().size();
        System.out.println("AVAILABLE ROUTES SIZE: " + availableRoutesFragment.getContRoutes());
        System.out.println("ACTUAL ONLINE PACKET INDEX: " + getActualOnlinePacketIndex());
        if (getActualOnlinePacketIndex() + 1 < tempPackets2Size) {
            this.setActualOnlinePacketIndex(getActualOnlinePacketIndex());
            if (THIDataProvider.getOnlinePacketToList().size() > 0)
                try {
                    this.setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        } else if (getActualOnlinePacketIndex() + 1 > tempPackets2Size) {
            this.setActualOnlinePacketIndex(0);
            if (THIDataProvider.getOnlinePacketToList().size() > 0){
                System.out.println("NEXT ONLINE PACKET ID: " + ((THIPacket) THIDataProvider.getOnlinePacketToList().get(getActualOnlinePacketIndex())).getId());
                try {
                    this.setActualOnlinePacketId(((THIPacket) THIDataProvider.getOnlinePacketToList().get(getActualOnlinePacketIndex())).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * number selects which list goes into the container: 0 featured, 1 installed, 2 online. Any
     * other value only refreshes the label and hides the dialog.
     */
    public void onAsyncTaskEnded(final int number) {
        updateLabelResults();
        this.onHideProgressDialog();
        System.out.println("onAsyncTaskEnded NUMBER FRAGMENT: " + number);
        if (number == 0) {
            System.out.println("onAsyncTaskEnded 1");
            if (this.getActualTab() == 1) {
                // runOnUiThread runs the transaction at once on the UI thread, otherwise it posts
                // it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("onAsyncTaskEnded 2");
                            FragmentTransaction transaction = THITabBarRoutesActivity.this.getFragmentManager().beginTransaction();
                            System.out.println("onAsyncTaskEnded 3");
                            transaction.replace(R.id.fragmentsContainner, featuredRoutesFragment);
                            System.out.println("onAsyncTaskEnded 4");
                            transaction.commit();
                            // Installed or online lists that are still empty are loaded once the
                            // featured list is shown.
                            if (installedRoutesFragment != null && installedRoutesFragment.getContRoutes() == 0) {
                                installedRoutesFragment.updatePackets();
                            }
                            if (availableRoutesFragment != null && availableRoutesFragment.getContRoutes() == 0) {
                                availableRoutesFragment.updatePackets();
                            }
                            THITabBarRoutesActivity.this.setActualTab(1);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            fragmentsContainner.setVisibility(View.VISIBLE);
        } else if (number == 1){
            if (!this.installedRoutesFragment.isAdded()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("onAsyncTaskEnded 5");
                            FragmentTransaction transaction = THITabBarRoutesActivity.this.getFragmentManager().beginTransaction();
                            System.out.println("onAsyncTaskEnded 6");
                            transaction.replace(R.id.fragmentsContainner, installedRoutesFragment);
                            System.out.println("onAsyncTaskEnded 7");
                            transaction.commit();
                            THITabBarRoutesActivity.this.setActualTab(1);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else if (number == 2) {
            // The online list replaces the container only while tab 3 is active and it is not
            // already added.
            if (this.getActualTab() == 3 && !this.availableRoutesFragment.isAdded()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onAsyncTaskEnded 8");
                        FragmentTransaction transaction = THITabBarRoutesActivity.this.getFragmentManager().beginTransaction();
                        System.out.println("onAsyncTaskEnded 9");
                        transaction.replace(R.id.fragmentsContainner, availableRoutesFragment);
                        System.out.println("onAsyncTaskEnded 19");
                        transaction.commit();
                        System.out.println("onAsyncTaskEnded 11");
                    }
                });
            }
            fragmentsContainner.setVisibility(View.VISIBLE);
        }
    }

    public void onShowProgressDialog(String title, String message){
        // Only one progress dialog is kept; any one still showing is closed before the new one
        // replaces the field.
        if (progDailog != null && progDailog.isShowing())
            progDailog.dismiss();
        progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, title, message);
        progDailog.setCancelable(true);
        progDailog.setCanceledOnTouchOutside(false);
        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    public void onHideProgressDialog(){
        // The field is set to null, so repeated hide calls do nothing.
        if (progDailog == null)
            return;
        progDailog.dismiss();
        progDailog = null;
    }

    public void onReceivePopupMessage(final String title, final String message) {
        // Ignore popups arriving within 500 ms of the previous one
        if (lastTimePopup == -1 || System.currentTimeMillis() - lastTimePopup >= 500) {
            // The window is measured from the last popup that was shown, not the last one
            // received. With popups at 0, 300 and 600 ms, the first and third are shown and the
            // second is dropped.
            lastTimePopup = System.currentTimeMillis();
        }
        else
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progDailog != null)
                    progDailog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });
    }

    public void onReceivePopupQuestion(String title, String message, DialogInterface.OnClickListener firstListener, String firstButtonText, DialogInterface.OnClickListener secondListener, String secondButtonText){
        AlertDialog.Builder alert = new AlertDialog.Builder(THITabBarRoutesActivity.this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setNeutralButton(firstButtonText, firstListener);
        alert.setNeutralButton(secondButtonText, secondListener);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * The click is simulated so the new tab's own click handling runs.
     */
    public void onReceiveNoInstalledPackets(){
        System.out.println("ON RECEIVE NO INSTALLED PACKET");
        bNovos.performClick();
    }

    public void onReceiveClickOnList(int listIndex, int pos, String packetId) {
        System.out.println("ONRECEIVECLICKONLIST");
        System.out.println("LISTINDEX: " + listIndex);
        System.out.println("POS: " + pos);
        System.out.println("PACKETID: " + packetId);
        // A click on the packet currently being downloaded is ignored.
        if (packetId.equals(THIPacketDownloadsManager.packetId)){
            System.out.println("N\u00c3\u0083O PODE MEXER NO PERCUROS PORQUE ESTA A SER FEITO O DOWNLOAD");
            return;
        }
        // listIndex 1 is featured, 2 installed, 3 online. Any other value still switches to
        // details mode but changes no selection. packetId must be numeric for parseInt.
        if (listIndex == 1) {
            Log.i("THITabBarRoutesActivity", "Selecionamos o percurso " + packetId + " da lista de percursos em destaque");
            this.setActualFeaturedPacketId(Integer.parseInt(packetId));
            this.setActualFeaturedPacketIndex(pos);
        }
        else if (listIndex == 2) {
            Log.i("THITabBarRoutesActivity", "Selecionamos o percurso " + packetId + " da lista de percursos instalados");
            this.setActualInstalledPacketId(Integer.parseInt(packetId));
            this.setActualInstalledPacketIndex(pos);
        }
        else if (listIndex == 3) {
            Log.i("THITabBarRoutesActivity", "Selecionamos o percurso " + packetId + " da lista de percursos dispon\u00c3\u00adveis");
            this.setActualOnlinePacketId(Integer.parseInt(packetId));
            this.setActualOnlinePacketIndex(pos);
        }
        changeToModeDetails();
        if (listIndex == 1) {
            System.out.println("LISTINDEX == 1");
            this.detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());

        } else if (listIndex == 2) {
            System.out.println("LISTINDEX == 2");
            // For the installed list, the featured details are refreshed with the stored featured
            // id, not the clicked one.
            this.detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
            this.detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
        } else if (listIndex == 3) {
            System.out.println("LISTINDEX == 3");
            this.detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
        }
    }

    /**
     * Tabs 1 and 2 both start a new embedded packets check; on tab 3 nothing happens.
     */
    public void onReceivePacketRemoved(){
        if (this.getActualTab() == 1) {
            CheckEmbeddedPackets checkEmbeddedPackets = new CheckEmbeddedPackets();
            checkEmbeddedPackets.execute();
        }
        else if (this.getActualTab() == 2) {
            CheckEmbeddedPackets checkEmbeddedPackets = new CheckEmbeddedPackets();
            checkEmbeddedPackets.execute();
        }
    }

    public void onReceivePacketInstalled(int packetId) {
        Log.i("THITabBarRoutesActivity", "Percurso " + packetId + " instalado!");
        if (this.getActualTab() == 1) {
            THIDataProvider.clearInstalledPackets();
            THIDataProvider.getRoutes();
            if (THIUtils.isTalkBackActive(this)) {
                // isUpdating picks the update message over the download message and is cleared
                // once it has been used.
                if (isUpdating) {
                    isUpdating = false;
                    THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_UPDATE) + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);
                } else
                    THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_DOWNLOAD) + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);
            }
            this.detailsFeaturedFragment.changeContentToPacket(actualFeaturedPacketId);
            this.updateLabelResults();
            this.bStartOrDownload.setText(getString(R.string.ROUTES_START));
        }
        else if (this.getActualTab() == 2) {
            THIPacket installedPacket = THIDataProvider.getPacketForId(actualInstalledPacketId);
            // The update is announced only when no downloads remain.
            if (THIUtils.isTalkBackActive(this) && THIPacketDownloadsManager.getNumberOfCurrentDownloads() == 0) {
                isUpdating = false;
                THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_UPDATE) + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THIApplication.getCurrentActivity(), true);
            }
            // A featured installed packet refreshes both featured detail fragments; any other
            // packet refreshes only the installed details.
            if (installedPacket.isFeatured()) {
                this.detailsFeaturedInstalledFragment.changeContentToPacket(actualInstalledPacketId);
                this.detailsFeaturedFragment.changeContentToPacket(actualInstalledPacketId);
            }
            else {
                this.detailsInstalledFragment.changeContentToPacket(actualInstalledPacketId);
            }
        }
        else if (this.getActualTab() == 3){
            // The comparison is textual: an online id of 42 is compared as "42" against the
            // download manager's packetId.
            if (!THIPacketDownloadsManager.packetId.equals("" + getActualOnlinePacketId())) {
                THIDataProvider.clearInstalledPackets();
                THIDataProvider.getRoutes();
                if (THIUtils.isTalkBackActive(this)) {
                    isUpdating = false;
                    THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_ENDED_DOWNLOAD) + THIDataProvider.getPacketForId(actualOnlinePacketId).getName(), THIApplication.getCurrentActivity(), true);
                }
                THIPacket[] installedPackets = THIDataProvider.getPackets();
                if (installedPackets == null){
                    System.out.println("O PACKETS E NULL");
                }
                else {
                    System.out.println("INSTALLED **********");
                    for (THIPacket p : installedPackets) {
                        System.out.println("PACKET: " + p.getTitle());
                    }
                    System.out.println("INSTALLED **********");
                    System.out.println("INSTALLED GETCONTROUTES 1: " + installedPackets.length);
                    System.out.println("INSTALLED GETCONTROUTES 2: " + installedPackets.length);
                    actualInstalledPacketId = actualOnlinePacketId;
                    System.out.println("NEW INSTALLED PACKET ID: " + actualInstalledPacketId);
                    // The newly installed packet takes the last index of the installed array. With
                    // 4 installed packets the index becomes 3, then the click moves to the
                    // installed tab.
                    actualInstalledPacketIndex = installedPackets.length - 1;
                    System.out.println("NEW INSTALLED PACKET INDEX: " + actualInstalledPacketIndex);
                    bMeus.performClick();
                }
            }
        }
    }
}
