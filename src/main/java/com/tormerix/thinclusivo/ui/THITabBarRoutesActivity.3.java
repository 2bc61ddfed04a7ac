package com.tormerix.thinclusivo.ui;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tab screen with three route lists (featured, installed and online) and their detail fragments,
 * all sharing the single fragmentsContainner.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    // UI Parts e variaveis globais
    private FrameLayout fragmentsContainner = null;
    private THIFeaturedPacketsListFragment featuredRoutesFragment = null;
    private THIInstalledPacketsListFragment installedRoutesFragment = null;
    private THIOnlinePacketsListFragment availableRoutesFragment = null;
    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private THIFeaturedRouteDetailsFragment detailsFeaturedInstalledFragment = null;
    private THIRouteDetailsFragment detailsInstalledFragment = null;
    private THIRouteDetailsFragment detailsAvailableFragment = null;
    private RelativeLayout rootView = null;
    private TextView bDestaques = null, bMeus = null, bNovos = null;
    private ImageView bMode = null;
    private RelativeLayout bottomBar = null;
    private RelativeLayout viewVocalization = null;
    private RelativeLayout videoView = null;
    private ProgressDialog progDailog = null;
    private boolean backFromSettings = false;
    private THILanguage languageBeforeSettings = null;
    /**
     * When true, onActivityResult skips the language-change clearing and rebuild. It is reset to
     * false at the end of every result.
     */
    public boolean qrClicked = false;
    private int isRemoving = 0;
    private int modeView;
    private int lastNumFrag = -1;
    public boolean isVocalizationOpened = false;
    public boolean isVocalizationInitialized = false;
    public boolean isVideoOpened = false;
    public boolean isVideoInitialized = false;

    // Colors
    private static int UNSELECTED_TAB_TEXT = 0, UNSELECTED_TAB_BG = 0;
    private static int SELECTED_FEATURED_TAB_TEXT = 0, SELECTED_FEATURED_TAB_BG = 0;

    // Vai reproduzir com o talkback?
    private boolean playingWithTalkBack = false;

    @Override
    public void onResume() {
        super.onResume();
        THIApplication.setCurrentActivity(this);
        resizeActivityLayout();

        System.out.println("PASSEI NO ONRESUME THITABROUTESACTIVITY");
        // isRemoving is set back to 0 on every resume.
        int auxRemoving = isRemoving;
        isRemoving = 0;

        // Only detail fragments that are currently attached reload their web view. Detached or
        // never-created ones are skipped.
        if (detailsFeaturedFragment != null && detailsFeaturedFragment.isAdded())
        {
            detailsFeaturedFragment.reloadWebview();
        }

        if (detailsInstalledFragment != null && detailsInstalledFragment.isAdded())
        {
            detailsInstalledFragment.reloadWebview();
        }

        if (detailsAvailableFragment != null && detailsAvailableFragment.isAdded())
        {
            detailsAvailableFragment.reloadWebview();
        }
    }

    @Override
    public void onPause() {
        System.out.println("PASSEI NO ONRESUME THITABROUTESACTIVITY");

        // Paramos a leitura do TalkBack ao sair
        if (playingWithTalkBack)
        {
            // Stop TalkBack before super.onPause so reading does not continue once the screen is
            // left.
            THIUtils.stopReadingTextWithTalkBack();
            setIsPlayingVocalizationWithTalkBack(false);
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Checamos se estamos no fullscreen de lingua gestual
        if (THISignLanguageManager.isFullScreen)
        {
            // fechamos o ecra inteiro e voltamos ao separador "Meus"
            THISignLanguageManager.closeFullScreen();

            // performClick goes through the tab's own click handler, so state changes exactly as a
            // user tap would.
            bMeus.performClick();
        }
        // Se nao, paramos a leitura e cancelamos a obtencao de pacotes
        else
        {
            if (playingWithTalkBack)
            {
                THIUtils.stopReadingTextWithTalkBack();
                setIsPlayingVocalizationWithTalkBack(false);
            }

            if (availableRoutesFragment != null) {
                // Any failure while cancelling the download is ignored so that back navigation
                // always continues.
                try {
                    availableRoutesFragment.cancelGetPackets();
                } catch (Throwable e) { }
            }

            // fechando os players de vocalizacao e sinalizacao caso estejam abertos
            viewVocalization.setVisibility(View.GONE);
            // Clearing both flags makes the vocalization player initialize again the next time it
            // is opened.
            isVocalizationOpened = false;
            isVocalizationInitialized = false;
            THIVocalizationManager.resetViewsAndFile();

            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            System.out.println("ON BACK PRESSED");
            // Drawables are released before super.onBackPressed finishes the activity.
            unbindDrawables(rootView);
            super.onBackPressed();
        }
    }

    /**
     * Two independent phases. First, returning from settings refreshes texts and layouts. Second,
     * a changed language (without a QR click) rebuilds every tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Vindo das configuracoes
        if (backFromSettings)
        {
            System.out.println("BACK FROM SETTINGS");
            // Se tivermos mudado de idioma, limpamos a base de dados online
            if (languageBeforeSettings != THIUserDefaults.getUserLanguage(this) && !qrClicked)
                THIDataProvider.clearOnlinePackets();

            refreshStrings();

            if (featuredRoutesFragment != null)
                featuredRoutesFragment.resizeActivityLayout();

            if (installedRoutesFragment != null)
                installedRoutesFragment.resizeActivityLayout();

            if (availableRoutesFragment != null)
                availableRoutesFragment.resizeActivityLayout();

            if (detailsFeaturedFragment != null)
                detailsFeaturedFragment.resizeActivityLayout();

            if (detailsInstalledFragment != null)
                detailsInstalledFragment.resizeActivityLayout();

            if (detailsAvailableFragment != null)
                detailsAvailableFragment.resizeActivityLayout();

            System.out.println("ACTIVITY RESULT ISVIDEOPLAYING: " + THISignLanguageManager.isVideoPlaying());

            if (THISignLanguageManager.isVideoPlaying())
            {
                // Only tab 1 (featured details) and tab 2 (installed details) reopen the
                // sign-language video. Closing it and clicking bLingGest again replays it in the
                // resized layout.
                if (getActualTab() == 1)
                {
                    // A missing detail fragment or button ends up here and is only printed.
                    try {
                        THISignLanguageManager.closeVideo();
                        THISignLanguageManager.resizeActivityLayout();
                        detailsFeaturedFragment.bLingGest.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getActualTab() == 2)
                {
                    try {
                        THISignLanguageManager.closeVideo();
                        THISignLanguageManager.resizeActivityLayout();
                        detailsInstalledFragment.bLingGest.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Cleared so later results from other screens do not repeat the settings refresh.
            backFromSettings = false;
        }

        // Recriamos tudo pois houve troca de idioma
        if (languageBeforeSettings != THIUserDefaults.getUserLanguage(this) && !qrClicked)
        {
            // Back to tab 1. The value -1 marks "no packet selected" for every list.
            setActualTab(1);
            modeView = 1;
            setActualFeaturedPacketId(-1);
            setActualFeaturedPacketIndex(-1);
            setActualInstalledPacketId(-1);
            setActualInstalledPacketIndex(-1);
            setActualOnlinePacketId(-1);
            setActualOnlinePacketIndex(-1);
            bMode.setBackgroundResource(R.mipmap.btn_detalhe);
            bottomBar.setVisibility(View.GONE);
            modeView = 1;
            bMode.setContentDescription(getString(R.string.ALT_BMODE2));

            // Limpamos toda a DataBase
            THIDataProvider.clearFeaturedPackets();
            THIDataProvider.clearOnlinePackets();
            THIDataProvider.clearInstalledPackets();

            // Resetamos o FIRST RUN
            THIFeaturedPacketsListFragment.firstRun = true;

            // Old fragments are removed in one transaction. The fields keep pointing at them until
            // initTabs replaces them 100 ms later.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(featuredRoutesFragment);
            transaction.remove(installedRoutesFragment);
            transaction.remove(availableRoutesFragment);
            transaction.remove(detailsFeaturedFragment);
            transaction.remove(detailsInstalledFragment);
            transaction.remove(detailsAvailableFragment);
            transaction.commit();

            // Repaints the tab bar so only "Destaques" looks selected.
            bDestaques.setBackgroundColor(SELECTED_FEATURED_TAB_BG);
            bDestaques.setTextColor(SELECTED_FEATURED_TAB_TEXT);
            bMeus.setBackgroundColor(UNSELECTED_TAB_BG);
            bMeus.setTextColor(UNSELECTED_TAB_TEXT);
            bNovos.setBackgroundColor(UNSELECTED_TAB_BG);
            bNovos.setTextColor(UNSELECTED_TAB_TEXT);

            // Limpamos os textos
            clearLabelResults();

            initTabs();

            lastNumFrag = -1;

            // Dismiss any earlier dialog so only one loading dialog is shown.
            if (progDailog != null && progDailog.isShowing())
                progDailog.dismiss();

            System.out.println("LOADING DIALOG 2");

            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.MESSAGE_ALERT_LOADING_PACKETS));
            // Back can cancel the dialog but a touch outside cannot. Cancelling leaves the screen
            // through onBackPressed.
            progDailog.setCancelable(true);
            progDailog.setCanceledOnTouchOutside(false);
            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    onBackPressed();
                }
            });

            updateLabelResults();
        }

        // Reset on every result, so one QR click suppresses only a single language check.
        qrClicked = false;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        return super.onKeyDown(keycode, e);
    }

    /**
     * Builds fresh fragments for the current language and profile, both upper-cased (e.g. "pt"
     * becomes "PT"). Only the featured list is attached to the container.
     */
    private void initTabs()
    {
        // Os fragments sao criados no UI thread apos um atraso de 100 ms
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        featuredRoutesFragment = new THIFeaturedPacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        installedRoutesFragment = new THIInstalledPacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        availableRoutesFragment = new THIOnlinePacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        detailsFeaturedFragment = new THIFeaturedRouteDetailsFragment(true);
                        detailsInstalledFragment = new THIRouteDetailsFragment(true);
                        detailsFeaturedInstalledFragment = new THIFeaturedRouteDetailsFragment(true);
                        detailsAvailableFragment = new THIRouteDetailsFragment(false);

                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        transaction.add(R.id.fragmentsContainner, featuredRoutesFragment);

                        transaction.commit();
                        System.out.println("GET COUNT ROUTES: " + installedRoutesFragment.getContRoutes());
                        System.out.println("GET ACTUAL ONLINES: " + getActualOnlinePacketId());
                    }
                });
            }
        }, 100);
    }

    /**
     * Opens the installed-route details straight away for the currently selected installed packet.
     * replace removes whatever the container showed.
     */
    private void initTabs2()
    {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        installedRoutesFragment = new THIInstalledPacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        installedRoutesFragment.updatePackets();
                        availableRoutesFragment = new THIOnlinePacketsListFragment(THIUserDefaults.getUserLanguage(THITabBarRoutesActivity.this).getAbbr().toUpperCase(), THIUserDefaults.getUserProfile().getName().toUpperCase());
                        detailsInstalledFragment = new THIRouteDetailsFragment(true);
                        detailsAvailableFragment = new THIRouteDetailsFragment(false);

                        System.out.println("GET ACTUAL INSTALLED PACKET ID #: " + getActualInstalledPacketId());

                        // The packet is set before the fragment is attached.
                        detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());

                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.fragmentsContainner, detailsInstalledFragment);

                        transaction.commit();
                        System.out.println("GET COUNT ROUTES: " + installedRoutesFragment.getContRoutes());
                        System.out.println("GET ACTUAL ONLINES: " + getActualOnlinePacketId());
                    }
                });
            }
        }, 100);
    }

}
