package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIMultimediaItem;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.THIAccessibleWebView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class THIPOIDetailsFragment extends Fragment implements THIResizableActivity {

    private static final String JS_FUNCTION_OPEN_DESC = "function openDesc()\n" +
            "{\n" + "      $('#desc').show();\n" + "      $('#linkSeeLess').show();\n" +
            "      $('#linkSeeMore').hide();\n" +
            "      window.location = 'thi://recalculateSize';      MyApp.changeAccessibilityText($(\"html\").html());}\n";


    /**
     * Text size of the photo-count badge at the default font size; resizeActivityLayout scales it
     * by fontSize / DEFAULT_FONT_SIZE, so a font size of 18 gives 12 * 18 / 12 = 18.
     */
    private static final int DEFAULT_TEXTSIZE_NUM_PHOTOS = 12;

    /**
     * Negative margins pull the badge up and left over the gallery icon. They scale with integer
     * division, which truncates toward zero: at font size 18 the left margin is -5 * 18 / 12 = -90
     * / 12 = -7 and the top margin is -162 / 12 = -13.
     */
    private static final int DEFAULT_MARGIN_LEFT_NUM_PHOTOS = -5;
    private static final int DEFAULT_MARGIN_TOP_NUM_PHOTOS = -9;

    /**
     * Badge width and height at the default font size; font size 18 gives 33 * 18 / 12 = 594 / 12
     * = 49 after truncation.
     */
    private static final int DEFAULT_SIZE_NUM_PHOTOS = 33;
    private static final String DEFAULT_IMAGE_NAME = "no_img_content.jpg";


    /**
     * setTextSize for a page that holds only the resume div. It re-inserts the div's own HTML,
     * applies the size in points, then sets the body height to the div height plus 20 px.
     * MyApp.resize, called right after it, reads that body height to size the WebView.
     */
    private static String JS_FUNCTION_SET_SIZE_ONLY_RESUME = "function setTextSize(textSize) { \n" +
            "      var textSizeInt = parseInt(textSize, 10);\n" +
            "      var contentDivResume = $('#resume').html();\n" +
            "      $('#resume').empty();\n" +
            "      $('#resume').css('');\n" +
            "      $('#resume').html(contentDivResume);\n\n" +

            "      $('#resume').css({'font-size': textSizeInt+'pt'});\n\n" +

            "      var tamDesc = parseInt($('#resume').height()) + 20;\n\n" +

            "      $('body').css({'height': tamDesc+'px'});\n" +
            "}\n";

    /**
     * Same sizing as the summary-only variant, applied to the desc div of a page that holds only
     * the description.
     */
    private static String JS_FUNCTION_SET_SIZE_ONLY_DESC = "function setTextSize(textSize) { \n" +
            "      var textSizeInt = parseInt(textSize, 10);\n" +
            "      var contentDivDesc = $('#desc').html();" +
            "      var contentDivResume = $('#resume').html();" +
            "      $('#desc').empty();" +
            "      $('#desc').css('');" +
            "      $('#desc').html(contentDivDesc);\n" +
            "      $('#desc').css({'font-size': textSizeInt+'pt'});\n" +
            "\n" +
            "      var tamDesc = parseInt($('#desc').height()) + 20;\n" +
            "      $('body').css({'height': tamDesc+'px'});\n" +
            "}\n";

    private static final String JS_FUNCTION_SET_SIZE =
            "function setTextSize(textSize) { \n" +
            "      var textSizeInt = parseInt(textSize, 10);\n" +
            "      var contentDivDesc = $('#desc').html();\n" +
            "      var contentDivResume = $('#resume').html();\n" +
            "\n" +
            "      $('#desc').empty();\n" +
            "      $('#desc').css('');\n" +
            "      $('#desc').html(contentDivDesc);\n" +
            "\n" +
            "      $('#resume').empty();\n" +
            "      $('#resume').css('');\n" +
            "      $('#resume').html(contentDivResume);\n\n" +

            "\t    //Alterar tamanho do ver mais e ver menos\n" +
            "      $('#linkSeeLess').css({'font-size': textSizeInt+'pt'});\n" +
            "      $('#linkSeeMore').css({'font-size': textSizeInt+'pt'});\n" +
            "      $('#resume').css({'font-size': textSizeInt+'pt'});\n" +
            "      $('#desc').css({'font-size': textSizeInt+'pt'});\n\n" +
            "      var tamResume = parseInt($('#resume').height()) + 60;\n" +
            "      var tamDesc = parseInt($('#desc').height()) + 20;\n" +
            "      var tamLink;\n" +
            "      if($('#linkSeeLess').is(':visible')) {\n" +
            "          tamLink = parseInt($('#linkSeeLess').height()) + 20;\n" +
            "      }\n" +
            "      else {\n" +
            "          tamLink = parseInt($('#linkSeeMore').height()) + 20;\n" +
            "      }\n" +
            "\n" +
            "      var testVisibility = $('#desc').is(':visible');\n" +
            "      window.location = 'thi://checkVisibility_' + testVisibility;\n" +
            "      if ($('#desc').is(':visible')) {\n" +
            "          var tamTotal = tamResume + tamDesc + tamLink;\n" +
            "          $('body').css({'height': tamTotal+'px'});\n" +
            "      }\n" +
            "      else {\n" +
            "          var tamTotal = tamResume + tamLink;\n" +
            "          $('body').css({'height': tamTotal+'px'});\n" +
            "      }\n" +
            "}\n";

    /**
     * Mirror of JS_FUNCTION_OPEN_DESC: hides the description and the see-less link, shows see-more
     * again, then triggers the same recalculateSize round trip and accessibility refresh.
     */
    private static final String JS_FUNCTION_CLOSE_DESC = "function closeDesc()\n" +
            "{\n" + "      $('#desc').hide();\n" + "      $('#linkSeeLess').hide();\n" +
            "      $('#linkSeeMore').show();\n" +
            "      window.location = 'thi://recalculateSize';      MyApp.changeAccessibilityText($(\"html\").html());}\n";


    private static String JS_IMPORT_JQUERY = "<meta charset=\"utf-8\">\n" +
            "<script src=\"file:///android_asset/jquery-1.11.1.min.js\"></script>\n" +
            "<script src=\"file:///android_asset/jquery.mobile-1.4.5.min.js\"></script>\n";

    private static final String TAG = "THIPOIDetailsFragment";

    private static final String EMPTY_STR = "";


    /**
     * Screen density in dpi, refreshed on each onCreateView; it is static, so every instance
     * shares the latest value.
     */
    private static int density;
    /**
     * Icon edge at the default font size; scaled by fontSize / DEFAULT_FONT_SIZE, so font size 18
     * gives 71 * 18 / 12 = 106 after truncation.
     */
    private static final int DEFAULT_SIZE_ICONS = 71;
    /**
     * Title and subtitle sizes paired with DEFAULT_FONT_SIZE below, which is the user font size at
     * which nothing scales. Any smaller setting falls back to these values unscaled.
     */
    private static final int DEFAULT_FONTSIZE_TITLE = 20;
    private static final int DEFAULT_FONTSIZE_SUBTITLE = 15;
    private static final int DEFAULT_FONT_SIZE = 12;

    /**
     * No-argument constructor used when the platform recreates the fragment; packetID then keeps
     * its initial -1.
     */
    public THIPOIDetailsFragment(){
    }

    /**
     * Takes the packet whose POIs are shown. The lint suppression covers a fragment with a
     * non-default constructor: a value passed this way is not put in the fragment arguments, so an
     * instance the platform recreates starts with packetID -1.
     */
    @SuppressLint("ValidFragment")
    public THIPOIDetailsFragment(int packetID) {
        Log.i(TAG, "THIPOIDetailsFragment constructorTHIPOIDetailsFragment");
        this.packetID = packetID;
    }

    /**
     * Drops the static slot params shared by all instances, so the next resizeActivityLayout takes
     * them again from the current icon views instead of reusing objects from an earlier layout.
     */
    public static void clearIconSizes(){
        paramsBtn1 = null;
        paramsBtn2 = null;
        paramsBtn3 = null;
        paramsBtn4 = null;


    }

    private float heightBottomBar;
    private RelativeLayout rootView = null;
    private ScrollView scrollView = null;
    private RelativeLayout scrollViewContent = null;
    private ImageView poiImage = null;
    private ImageView bGallery = null;
    private ImageView bVoc = null;
    private ImageView bLingGest = null;
    private ImageView bAR = null;
    private TextView multimediaNumberLabel = null;
    private static Image tmpImg;
    private LinearLayout viewTitleAndSubtitle = null;
    private TextView poiName = null;
    private TextView poiTitle = null;
    private THIAccessibleWebView webView = null;
    private static String imagePath;
    /**
     * Packet given to the constructor; updateViewForInfoObject replaces it with the activity's
     * packet when the host was opened through a QR code.
     */
    private int packetID = -1;
    /**
     * POI currently shown. updateViewForInfoObject resets it from the host activity on each
     * rebuild, so a value set elsewhere lasts only until then.
     */
    private int poiID = -1;

    /**
     * Data for the current POI, null until a lookup succeeds. Click handlers such as bSeeMore's
     * read it directly, so they depend on a lookup having succeeded before the user can tap.
     */
    private THIInfoObject infoObject = null;

    /**
     * Static holder for a decoded header image; it is cleared right after poiImage takes the
     * drawable, so only the ImageView keeps a reference.
     */
    private static Drawable poiDrawable;
    private static Image tmpPOIImage;
    /**
     * Last generated page. It is static so that the delayed TimerTask and onPageFinished read the
     * same text; onPageFinished also cuts the accessibility text out of it.
     */
    private static String htmlString;
    /**
     * Last POI id resolved while attached; updateViewForInfoObject falls back to it when
     * getActivity() is null.
     */
    private int lastPOIShowed = -1;
    /**
     * Single timer shared by all instances for the delayed page load. Each rebuild cancels it and
     * makes a new one, so a load still pending from an earlier rebuild is dropped.
     */
    private static Timer timerLoad;
    public boolean verMaisOpen = false;

    /**
     * Audio file for the current view, chosen as the summary audio when present, else the
     * full-description audio, else null. The video field below follows the same rule with the
     * sign-language files.
     */
    public String actualAudioLocation = null;
    public String actualVideoLocation = null;

    /**
     * Text view that carries the page text for screen readers. The WebView itself is marked not
     * important for accessibility, and resize gives both views the same layout params.
     */
    private TextView textALTWebView = null;
    /**
     * Native button that mirrors the page's see-more link for accessibility users; descOpened
     * records whether its next tap calls openDesc or closeDesc.
     */
    private Button bSeeMore = null;
    private boolean descOpened = false;
    /**
     * Set by setViewsImportantToAcessibility and re-applied by onCreateView to freshly inflated
     * views.
     */
    private boolean hideViewForAcessibility = false;
    /**
     * Uri of the first multimedia item, used to load the header image.
     */
    private static String urlImg = null;

    /**
     * Slot params captured by this instance in initializeButtons or resizeActivityLayout. They are
     * the icon views' own LayoutParams objects, so resizing them changes the icons themselves.
     */
    private RelativeLayout.LayoutParams initialParamsBtn1 = null;
    private RelativeLayout.LayoutParams initialParamsBtn2 = null;
    private RelativeLayout.LayoutParams initialParamsBtn3 = null;
    private RelativeLayout.LayoutParams initialParamsBtn4 = null;



    /**
     * Slots one to four of the icon row, left to right. They are static, so every instance shares
     * them until clearIconSizes drops them.
     */
    private static RelativeLayout.LayoutParams paramsBtn1 = null;
    private static RelativeLayout.LayoutParams paramsBtn2 = null;
    private static RelativeLayout.LayoutParams paramsBtn3 = null;
    private static RelativeLayout.LayoutParams paramsBtn4 = null;

    private static ViewGroup.LayoutParams tmpRect;

    /**
     * Snapshot of which icons are visible, taken at the start of changeIconsOrder.
     */
    private static boolean visibleGallery;
    private static boolean visibleVoc;
    private static boolean visibleVideo;
    private static boolean visibleAR;

    /**
     * Inflates the layout, wires the four icons and the see-more button, then fills the view from
     * infoObject, fetching it first if onAttach did not. If that fetch throws, the bare root view
     * is returned early, without the see-more wiring, content descriptions or accessibility setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView THIPOIDetailsFragment");

        // Getting screen properties
        density = getResources().getDisplayMetrics().densityDpi;

        // Inflated with a null root, so adding the view to the container is left to the fragment
        // framework.
        rootView = (RelativeLayout) inflater.inflate(R.layout.poi_detail, null);

        // Hookups with the different components
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollViewContent = (RelativeLayout) rootView.findViewById(R.id.scrollViewContent);
        poiImage = (ImageView) rootView.findViewById(R.id.poiImage);
        // Tapping the header image opens the first image in the host's viewer, but only while the
        // gallery icon is showing; the isAdded check keeps a tap after detaching from casting a
        // missing activity.
        poiImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    if (bGallery.getVisibility() == View.VISIBLE) {
                        ((THITabBarPOISActivity) getActivity()).openImageItem(0);
                    }
                }
            }
        });
        // The header image is hidden from screen readers; the gallery icon offers the same action
        // with a label.
        poiImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        bGallery = (ImageView) rootView.findViewById(R.id.bGallery);
        bGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "bGallery clicked");
                if (isAdded()) {
                    ((THITabBarPOISActivity) getActivity()).openImageItem(0);
                }
            }
        });
        // Hidden by default and shown only when infoObject is already known and at least one
        // multimedia item has type PHOTO; the first match ends the loop.
        bGallery.setVisibility(View.GONE);
        if (infoObject == null || infoObject.getMultimediaItems() == null) {
            bGallery.setVisibility(View.GONE);
        } else if (infoObject.getMultimediaItems().length == 0) {
            bGallery.setVisibility(View.GONE);
        } else {
            THIMultimediaItem[] items = infoObject.getMultimediaItems();
            for (THIMultimediaItem i: items) {
                if (i.getType().equals("PHOTO")) {
                    bGallery.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        // With the object's screen-reader flag set, this button toggles spoken reading of title,
        // subtitle, summary and description through THIUtils and records the state in the host.
        // Otherwise the host's own vocalization player handles the tap.
        bVoc = (ImageView) rootView.findViewById(R.id.bVoc);
        bVoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "bVoc clicked");
                if (isAdded()) {
                    if (infoObject != null) {
                        if (infoObject.getVocalizeWithTalkBack()) {
                            if (((THITabBarPOISActivity) getActivity()).isPlayingVocalizationWithTalkBack()) {
                                THIUtils.stopReadingTextWithTalkBack();
                                ((THITabBarPOISActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(false);
                            }
                            else {
                                // Parts are joined by a period, line breaks and commas so the
                                // speech engine pauses between them, and empty or null parts are
                                // skipped.
                                String str = infoObject.getTitle();
                                if (infoObject.getSecundaryName() != null && !infoObject.getSecundaryName().equals(EMPTY_STR)) {
                                    str = str + ".\n" + ", \n" + "," + infoObject.getSecundaryName();
                                }
                                if (infoObject.getResume() != null && !infoObject.getResume().equals(EMPTY_STR)) {
                                    str = str + ".\n" + ", \n" + "," + infoObject.getResume();
                                }
                                if (infoObject.getDescription() != null && !infoObject.getDescription().equals(EMPTY_STR)) {
                                    str = str + ".\n" + ", \n" + "," + infoObject.getDescription();
                                }
                                // Tags become commas and &nbsp; a space. For example, title Sala
                                // and summary <p>Texto</p> give Sala.\n, \n,<p>Texto</p>, which
                                // becomes Sala.\n, \n,, Texto, after the replacement.
                                str = str.replaceAll("<[^>]*>", ", ").replaceAll("&nbsp;", " ");

                                System.out.println("TEXT TO SPEECH: " + str);
                                THIUtils.readText(str, getActivity(), true);
                                ((THITabBarPOISActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
                            }
                        } else {
                            ((THITabBarPOISActivity) getActivity()).bVocClicked();
                        }
                    }

                }
            }
        });
        // Sign-language and AR taps are passed to the host activity, guarded by isAdded like the
        // other icons.
        bLingGest = (ImageView) rootView.findViewById(R.id.bLingGest);
        bLingGest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "bLingGest clicked");
                if (isAdded()) {
                    ((THITabBarPOISActivity) getActivity()).bLangGestClicked();
                }
            }
        });
        bAR = (ImageView) rootView.findViewById(R.id.bAR);
        bAR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "bAR clicked");
                if (isAdded()) {
                    ((THITabBarPOISActivity) getActivity()).bARClicked();
                }
            }
        });
        // Remaining views are found before any update, because updateViewForInfoObject writes into
        // them.
        multimediaNumberLabel = (TextView) rootView.findViewById(R.id.multimediaNumberLabel);
        viewTitleAndSubtitle = (LinearLayout) rootView.findViewById(R.id.viewTitleAndSubtitle);
        poiName = (TextView) rootView.findViewById(R.id.poiName);
        poiTitle = (TextView) rootView.findViewById(R.id.poiTitle);
        webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);

        // Captures slot params from whichever icons are visible in the fresh layout, before
        // updateViewForInfoObject changes their visibility and captures them again.
        initializeButtons();

        // If onAttach already fetched the object, rebuild directly; otherwise fetch it with the
        // host's current POI id first.
        if (rootView != null && infoObject != null) {
            updateViewForInfoObject();
        } else if (rootView != null && infoObject == null) {
            Log.i(TAG, "packet is null");
            try {
                poiID = ((THITabBarPOISActivity) getActivity()).getActualPOIID();
                infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
            } catch (Exception e) {
                e.printStackTrace();
                return rootView;
            }

            updateViewForInfoObject();
        }

        // The alternative text view and the see-more button are found only here, after the first
        // rebuild, so that rebuild runs with both still null.
        textALTWebView = (TextView) rootView.findViewById(R.id.textALTWebViewPOIS);
        bSeeMore = (Button) rootView.findViewById(R.id.bSeeMore);
        bSeeMore.setContentDescription(getString(R.string.SEE_MORE));
        // Runs the page's openDesc or closeDesc, swaps the button's label between see more and see
        // less, and flips descOpened. A tap does nothing unless both texts are non-empty, because
        // only then does the page hold a hidden description.
        bSeeMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Log.i(TAG, "See more na webview");
                if (!infoObject.getResume().equals("") && !infoObject.getDescription().equals("")) {
                    if (descOpened) {
                        webView.loadUrl("javascript:closeDesc()");
                        bSeeMore.setContentDescription(getString(R.string.SEE_MORE));
                    } else {
                        webView.loadUrl("javascript:openDesc()");
                        bSeeMore.setContentDescription(getString(R.string.SEE_MINUS));
                    }
                    descOpened = !descOpened;
                }
            }
        });

        // Spoken labels for the icons come from string resources, since the icons are images
        // without text.
        bGallery.setContentDescription(getActivity().getString(R.string.ALT_BTN_GALLERY));
        bVoc.setContentDescription(getActivity().getString(R.string.ALT_BTN_VOCALIZATION));
        bLingGest.setContentDescription(getActivity().getString(R.string.ALT_BTN_SIGN_LANGUAGE));
        bAR.setContentDescription(getActivity().getString(R.string.ALT_BTN_AR));

        // The button shows only when both the summary and the description are non-empty; the catch
        // covers infoObject still being null after a failed lookup.
        boolean bSeeMoreShown = false;
        try {
            if (!infoObject.getResume().equals("") && !infoObject.getDescription().equals("")) {
                bSeeMoreShown = true;
                bSeeMore.setVisibility(View.VISIBLE);
            } else {
                bSeeMoreShown = false;
                bSeeMore.setVisibility(View.GONE);
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }


        // The badge and the WebView are hidden from accessibility; textALTWebView speaks the page
        // text in the WebView's place.
        multimediaNumberLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Reapplies the choice last made through setViewsImportantToAcessibility, because these
        // views were just inflated and start with their XML defaults.
        if (hideViewForAcessibility) {
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (bSeeMoreShown) {
                bSeeMore.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            setViewsImportantToAcessibility(false);
        } else {
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (bSeeMoreShown) {
                bSeeMore.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            setViewsImportantToAcessibility(true);
        }

        // Title and subtitle use the app's semibold and light faces held in THIUtils.
        poiName.setTypeface(THIUtils.FONT_SEMIBOLD);
        poiTitle.setTypeface(THIUtils.FONT_LIGHT);

        return rootView;
    }

    /**
     * Fetches the object as soon as a host exists; the view is rebuilt here only if it already
     * exists, as on re-attach. Any exception, such as a host that is not a THITabBarPOISActivity,
     * is printed and leaves infoObject as it was.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.i(TAG, "onAttach THIPOIDetailsFragment");
        try {
            poiID = ((THITabBarPOISActivity) getActivity()).getActualPOIID();
            infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView != null) {
            updateViewForInfoObject();
        }
    }

    /**
     * Switches to another POI of the same packet; ids of zero or below are ignored.
     * updateViewForInfoObject may still replace the id with the one the host activity reports.
     */
    public void changeContentToPOI(int poiID) {
        if (poiID <= 0) {
            return;
        }

        Log.i(TAG, "changeContentToPacket " + poiID);

        // Getting new packet to show content
        this.poiID = poiID;
        infoObject = THIDataProvider.getInfoObjectForPacket(packetID, this.poiID);
        if (rootView != null && infoObject != null) {
            updateViewForInfoObject();
        }
    }

    /**
     * Rebuilds the view for the current POI. It resolves the POI from the host, sets the texts,
     * the image and the generated page, schedules the page load, chooses the icons, may start
     * auto-vocalization, reports room state to the host and finally resizes. The view part runs
     * only while the root exists and the fragment is added; otherwise only the id and the object
     * are refreshed.
     */
    private void updateViewForInfoObject() {

        Log.i(TAG, "updateViewForInfoObject");

        // Returns to the top, so a newly shown POI does not open at the previous scroll position.
        scrollView.scrollTo(0, 0);

        verMaisOpen = false;
        // The host decides the POI. A QR entry uses the host's packet and qrPOIID; a non-empty
        // related list uses the entry at the host's current index; otherwise the host's current id
        // is used. For example, a related list of 7 and 9 with index 1 selects POI 9.
        if (getActivity() != null) {
            if (((THITabBarPOISActivity) getActivity()).fromQR == 1) {
                packetID = ((THITabBarPOISActivity) getActivity()).getActivityPacketID();
                poiID = ((THITabBarPOISActivity) getActivity()).qrPOIID;
            } else {
                if (((THITabBarPOISActivity) getActivity()).actualRelatedPOIS != null) {
                    if (((THITabBarPOISActivity) getActivity()).actualRelatedPOIS.length != 0) {
                        poiID = ((THITabBarPOISActivity) getActivity()).actualRelatedPOIS[((THITabBarPOISActivity) getActivity()).getActualPOIIndex()];
                    } else {
                        poiID = ((THITabBarPOISActivity) getActivity()).getActualPOIID();
                    }
                } else {
                    poiID = ((THITabBarPOISActivity) getActivity()).getActualPOIID();
                }
            }

            infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
            lastPOIShowed = poiID;

        } else if (lastPOIShowed != -1) {
            poiID = lastPOIShowed;
            infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);

        }

        if (infoObject != null) {

            if (rootView != null && isAdded()) {

                // Changing texts
                poiName.setText(infoObject.getTitle().toUpperCase());
                // A missing subtitle clears the field, so text left from the previous POI does not
                // remain.
                String subtitle = infoObject.getSecundaryName();
                if (subtitle == null) {
                    poiTitle.setText(EMPTY_STR);
                } else {
                    poiTitle.setText(subtitle.toUpperCase());
                }

                // Center-crop fills the header frame, and setImageFromRoom sets the same scale
                // again for room images.
                poiImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


                // Rooms and POIs without media show the placeholder; a room's map image replaces
                // it further down. Otherwise the first multimedia item, whatever its type, is
                // decoded from the packet folder at the 320 by 242 passed to THIFileUtils.
                if (infoObject.getRoomMap() == null) {
                    if (infoObject.getMultimediaItems() == null) {
                        // Defining image
                        poiImage.setImageResource(R.mipmap.no_img_content);
                    } else if (infoObject.getMultimediaItems().length == 0) {
                        // Defining image
                        poiImage.setImageResource(R.mipmap.no_img_content);
                    } else {
                        urlImg = infoObject.getMultimediaItems()[0].getUri();
                        poiDrawable = THIFileUtils.getDrawableFromLocalFolder(
                                packetID,
                                getActivity().getBaseContext(),
                                getResources(),
                                urlImg,
                                320,
                                242);
                        poiImage.setImageDrawable(poiDrawable);
                        poiDrawable = null;
                    }
                } else {
                    // Defining image
                    poiImage.setImageResource(R.mipmap.no_img_content);
                }

                // Changing the content shown in the webview
                // Loading webview
                if (infoObject.getResume() == null) {
                    // Null texts become empty strings, so the equals checks below and in the click
                    // and page handlers can run without null checks.
                    infoObject.setResume("");
                }
                if (infoObject.getDescription() == null) {
                    infoObject.setDescription("");
                }
                // Chooses one of three pages: description only; summary only, which also covers
                // both texts being empty and then gives an empty resume div; or summary with a
                // hidden description between see-more and see-less links. Each page embeds the
                // matching setTextSize plus the open and close functions.
                if (infoObject.getResume().equals("") || infoObject.getDescription().equals("")) {
                    if (!infoObject.getDescription().equals("")) {
                        htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                                "<head>\n" +
                                "  " + JS_IMPORT_JQUERY + "\n" +
                                "  <style type=\"text/css\" media=\"all\">@import \"styles.css\";</style>\n" +
                                "  <script type='text/javascript'>\n" +
                                JS_FUNCTION_SET_SIZE_ONLY_DESC + "\n" +
                                JS_FUNCTION_OPEN_DESC + "\n" +
                                JS_FUNCTION_CLOSE_DESC +
                                "</script>\n" +
                                "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                                "  </head>\n" +
                                "  <body>\n" +
                                "  <div id='desc'>" + infoObject.getDescription() + "<br /></div>\n" +
                                "  \n" +
                                "  </body>\n" +
                                "</html>";
                        Log.i(TAG, "DESCRI\u0082\u00ccO");
                    } else {
                        htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                                "<head>\n" +
                                "  " + JS_IMPORT_JQUERY + "\n" +
                                "  <style type=\"text/css\" media=\"all\">@import \"styles.css\";</style>\n" +
                                "  <script type='text/javascript'>\n" +
                                JS_FUNCTION_SET_SIZE_ONLY_RESUME + "\n" +
                                JS_FUNCTION_OPEN_DESC + "\n" +
                                JS_FUNCTION_CLOSE_DESC +
                                "</script>\n" +
                                "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                                "  </head>\n" +
                                "  <body>\n" +
                                "  <div id='resume'>" + infoObject.getResume() + "<br /></div>\n" +
                                "  \n" +
                                "  </body>\n" +
                                "</html>";
                        Log.i(TAG, "RESUMO");
                    }


                } else {
                    // Layout for both texts. The accessibility code cuts text at the exact anchor
                    // markup of the see-more and see-less links, so those tags must stay in step
                    // with the substring searches in onPageFinished and changeAccessibilityText.
                    htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                            "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                            "<head>\n" +
                            "  " + JS_IMPORT_JQUERY + "\n" +
                            "  <style type=\"text/css\" media=\"all\">@import \"file:///android_asset/styles.css\";</style>\n" +
                            "  <script type='text/javascript'>\n" +
                            JS_FUNCTION_SET_SIZE + "\n" +
                            JS_FUNCTION_OPEN_DESC + "\n" +
                            JS_FUNCTION_CLOSE_DESC +
                            "</script>\n" +
                            "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                            "  </head>\n" +
                            "<body>\n" +
                            "  <div id='resume'>" + infoObject.getResume() + "</div>\n" +
                            "  <br />\n" +
                            "  <a href=\"#\" id=\"linkSeeMore\" class=\"readmore-js-toggle\" onclick=\"openDesc();\">" + getString(R.string.SEE_MORE) + "</a>\n" +
                            "  <div id='desc' style=\"display:none;\">" + infoObject.getDescription() + "</div>\n" +
                            "  <a href=\"#\" id=\"linkSeeLess\" class=\"readmore-js-toggle\" style=\"display:none;\" onclick=\"closeDesc();\">Ver Menos</a>\n" +
                            "  \n" +
                            "<br />" +
                            "</body>\n" +
                            "</html>";
                    Log.i(TAG, "RESUMO E DESCRI\u0082\u00ccO");
                }


                // Looked up again before each load so the page and the listeners below attach to
                // the view in the current layout.
                webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);


                // The WebView only renders and never scrolls; the outer ScrollView scrolls
                // instead, and the page height comes back through MyApp.resize.
                webView.setFocusable(false);
                webView.setFocusableInTouchMode(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                //Desativar movimento no webview
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Consumes drag moves so the page content cannot scroll inside the
                        // WebView, while taps still reach the page's links.
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                webView.setScrollContainer(false);

                if (getActivity() == null) {
                    System.out.println("GETACTIVITY 1 NULO");
                } else {
                    System.out.println("GETACTIVITY 1 NAO NULO ");
                }

                // Loads the page 100 ms later on the UI thread. The timer runs on its own thread,
                // so it switches over with runOnUiThread; if the fragment has lost its activity by
                // then, the load is skipped.
                if (timerLoad != null) {
                    timerLoad.cancel();
                }
                timerLoad = new Timer();
                timerLoad.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            System.out.println("GETACTIVITY 2: " + getActivity());
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The assets base lets relative references such as styles.css
                                    // resolve inside the generated page.
                                    webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);
                                }
                            });
                        }
                    }
                }, 100);

                // JavaScript is needed for setTextSize, the toggle functions and the MyApp bridge;
                // the client below is in place before the delayed load starts.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Once the page loads, the user's font size is applied first and then the
                        // page reports its body height to MyApp.resize, which must read the height
                        // setTextSize has just set. The size is passed as a string beginning with
                        // + that parseInt reads, so 14 is sent as "+14" and becomes 14.
                        webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
                        webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                        // Builds the spoken text from the generated page: from <body up to the
                        // see-more link, or the see-less link when opened, or to the end for a
                        // single-text page. Tags then become commas, so <body><div
                        // id='resume'>Ola</div> turns into , , Ola, and the catch covers a page
                        // without those anchors.
                        String target = EMPTY_STR;
                        try {
                            if (!infoObject.getResume().equals("") && !infoObject.getDescription().equals("")) {
                                if (!descOpened) {
                                    target = htmlString.substring(htmlString.indexOf("<body"), htmlString.indexOf("<a href=\"#\" id=\"linkSeeMore\""));
                                } else {
                                    target = htmlString.substring(htmlString.indexOf("<body"), htmlString.indexOf("<a href=\"#\" id=\"linkSeeLess\""));
                                }
                                // Keeps the native button's visibility in step with whether this
                                // page has a hidden description.
                                bSeeMore.setVisibility(View.VISIBLE);
                            } else {
                                target = htmlString.substring(htmlString.indexOf("<body"), htmlString.length());
                                bSeeMore.setVisibility(View.GONE);
                            }
                            target = target.replaceAll("<[^>]*>", ", ");
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        Log.i(TAG, "htmlString = " + htmlString);
                        Log.i(TAG, "target = " + target);

                        // Both views get the same text, since textALTWebView is the one screen
                        // readers reach.
                        webView.setContentDescription(target);
                        textALTWebView.setContentDescription(target);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A URL ending in true means the description is visible; anything else
                        // counts as hidden.
                        if (url.startsWith("thi://checkVisibility_")) {
                            if (url.endsWith("true")) {
                                verMaisOpen = true;
                            } else {
                                verMaisOpen = false;
                            }
                            return true;
                        } else if (url.startsWith("thi://recalculateSize")) {
                            webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
                            webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                            // In this branch the summary files become current and the
                            // full-description media are queued to play next.
                            if (!verMaisOpen) {
                                if (infoObject.getAudioResumeLocation() != null) {
                                    actualAudioLocation = infoObject.getAudioResumeLocation();
                                } else if (infoObject.getAudioLocation() != null) {
                                    actualAudioLocation = infoObject.getAudioLocation();
                                }
                                if (infoObject.getSignLanguageResumeLocation() != null) {
                                    actualVideoLocation = infoObject.getSignLanguageResumeLocation();
                                } else if (infoObject.getSignLanguageLocation() != null) {
                                    actualVideoLocation = infoObject.getSignLanguageLocation();
                                }

                                // Full-description audio is queued only when a separate summary
                                // audio exists too. If nothing plays and the manager has been
                                // initialised, it plays at once and the host shows the
                                // vocalization controls on the UI thread.
                                if (infoObject.getAudioLocation() != null && infoObject.getAudioResumeLocation() != null) {
                                    THIVocalizationManager.setNextFileToPlay(infoObject.getAudioLocation());
                                    if (!THIVocalizationManager.isVocalizationPlaying() && THIVocalizationManager.hasBeenInited()) {
                                        THIVocalizationManager.playDescNow();
                                        ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // exibir e muda botão
                                                ((THITabBarPOISActivity) getActivity()).showVocalizacao();
                                            }
                                        });
                                    }
                                }


                                // Sign-language video is queued whenever a full-description video
                                // exists; it starts at once only when no video plays and the
                                // manager has been initialised, in which case the host's video
                                // view is shown.
                                if (infoObject.getSignLanguageLocation() != null) {
                                    THISignLanguageManager.setNextFileToPlay(infoObject.getSignLanguageLocation());
                                    if (!THISignLanguageManager.isVideoPlaying()) {
                                        if (THISignLanguageManager.hasBeenInited()) {
                                            THISignLanguageManager.playDescNow();
                                            ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // exibir e muda botão
                                                    ((THITabBarPOISActivity) getActivity()).videoView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        } else {
                                            THISignLanguageManager.setNextFileToPlay(infoObject.getSignLanguageLocation());
                                        }

                                    } else {
                                        THISignLanguageManager.setNextFileToPlay(infoObject.getSignLanguageLocation());
                                    }
                                }
                            } else {
                                // Other branch: the current files are chosen by the same
                                // summary-first rule.
                                if (infoObject.getAudioResumeLocation() != null) {
                                    actualAudioLocation = infoObject.getAudioResumeLocation();
                                } else if (infoObject.getAudioLocation() != null) {
                                    actualAudioLocation = infoObject.getAudioLocation();
                                }
                                if (infoObject.getSignLanguageResumeLocation() != null) {
                                    actualVideoLocation = infoObject.getSignLanguageResumeLocation();
                                } else if (infoObject.getSignLanguageLocation() != null) {
                                    actualVideoLocation = infoObject.getSignLanguageLocation();
                                }

                                // If the vocalization manager was playing a description, the
                                // host's controls are shown again; the pending description is then
                                // reset in the manager.
                                if (infoObject.getAudioLocation() != null) {
                                    if (THIVocalizationManager.isPlayingDesc) {
                                        ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((THITabBarPOISActivity) getActivity()).showVocalizacao();
                                            }
                                        });
                                    }
                                    THIVocalizationManager.resetPlayDesc();
                                }
                                // The same handling applied to the sign-language manager and the
                                // host's video view.
                                if (infoObject.getSignLanguageLocation() != null) {
                                    if (THISignLanguageManager.isPlayingDesc) {
                                        ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((THITabBarPOISActivity) getActivity()).videoView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                    THISignLanguageManager.resetPlayDesc();
                                }
                            }
                            Log.i(TAG, "Actual vocalization (1) = " + actualAudioLocation);
                            Log.i(TAG, "Actual video sign language (1) = " + actualVideoLocation);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // Exposes this fragment to page scripts as MyApp; only the methods marked
                // @JavascriptInterface, resize and changeAccessibilityText, can be called from the
                // page.
                webView.addJavascriptInterface(this, "MyApp");

                // First pass: the gallery icon shows only for a PHOTO item, as in onCreateView.
                if (bGallery != null) {
                    bGallery.setVisibility(View.GONE);
                    if (infoObject.getMultimediaItems() == null) {
                        bGallery.setVisibility(View.GONE);
                    } else if (infoObject.getMultimediaItems().length == 0) {
                        bGallery.setVisibility(View.GONE);
                    } else {
                        THIMultimediaItem[] items = infoObject.getMultimediaItems();
                        for (THIMultimediaItem i: items) {
                            if (i.getType().equals("PHOTO")) {
                                bGallery.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
                // This second pass overrides the first one: any multimedia item makes the gallery
                // icon visible, and the badge shows the item count, so three items show 3.
                if (infoObject.getMultimediaItems() == null) {
                    bGallery.setVisibility(View.GONE);
                    multimediaNumberLabel.setVisibility(View.GONE);
                } else if (infoObject.getMultimediaItems().length == 0) {
                    bGallery.setVisibility(View.GONE);
                    multimediaNumberLabel.setVisibility(View.GONE);
                } else {
                    bGallery.setVisibility(View.VISIBLE);
                    multimediaNumberLabel.setVisibility(View.VISIBLE);
                    multimediaNumberLabel.setText("" + infoObject.getMultimediaItems().length);
                }


                // The voice icon shows when a full or summary audio file exists in the packet
                // folder, or when the object asks for screen-reader reading.
                if (((infoObject.getAudioLocation() != null) &&
                        THIFileUtils.audioExistsForPacket(packetID, infoObject.getAudioLocation())) ||
                        ((infoObject.getAudioResumeLocation() != null) &&
                                THIFileUtils.audioExistsForPacket(packetID, infoObject.getAudioResumeLocation())) ||
                        (infoObject.getVocalizeWithTalkBack())) {
                    bVoc.setVisibility(View.VISIBLE);
                } else {
                    bVoc.setVisibility(View.GONE);
                }
                // The sign-language icon shows when either sign-language video file exists in the
                // packet folder.
                if (((infoObject.getSignLanguageLocation() != null) &&
                            THIFileUtils.videoExistsForPacket(packetID, infoObject.getSignLanguageLocation())) ||
                        ((infoObject.getSignLanguageResumeLocation() != null) &&
                                THIFileUtils.videoExistsForPacket(packetID, infoObject.getSignLanguageResumeLocation()))) {
                    bLingGest.setVisibility(View.VISIBLE);
                } else {
                    bLingGest.setVisibility(View.GONE);
                }

                if (infoObject.getIsAR()) {
                    bAR.setVisibility(View.VISIBLE);
                } else {
                    bAR.setVisibility(View.GONE);
                }
                // Captures the slots again now that icon visibility matches this POI, so the first
                // visible icon takes slot one.
                initializeButtons();

                // Tells the host whether related POIs exist and whether this POI is a room, so it
                // can enable the matching controls.
                boolean enableRelatedButton = infoObject.getRelatedInfoObjects().length != 0;
                boolean enableRoomButton = infoObject.getRoomMap() != null;
                ((THITabBarPOISActivity) getActivity()).onReceiveRelatedPOIS(enableRelatedButton, enableRoomButton);

                // Initial media follow the summary-first rule; with no file at all the fields are
                // set to null, so values from the previous POI do not remain.
                if (infoObject.getAudioResumeLocation() != null) {
                    actualAudioLocation = infoObject.getAudioResumeLocation();
                } else if (infoObject.getAudioLocation() != null) {
                    actualAudioLocation = infoObject.getAudioLocation();
                } else {
                    actualAudioLocation = null;
                }
                if (infoObject.getSignLanguageResumeLocation() != null) {
                    actualVideoLocation = infoObject.getSignLanguageResumeLocation();
                } else if (infoObject.getSignLanguageLocation() != null) {
                    actualVideoLocation = infoObject.getSignLanguageLocation();
                } else {
                    actualVideoLocation = null;
                }

                Log.i(TAG, "Actual vocalization (0) = " + actualAudioLocation);
                Log.i(TAG, "Actual video sign language (0) = " + actualVideoLocation);

                // Auto-vocalization runs when the user setting is on and either the POI is not a
                // room or the host shows room info. The voice icon must also be visible and the
                // host's vocalization panel closed. Screen-reader objects toggle spoken reading;
                // other objects trigger the host's player as a tap would.
                if (((THIUserDefaults.getAutoVocalization(getActivity()) && infoObject.getRoomMap() == null) || (((THITabBarPOISActivity) getActivity()).isRoomInfo() && THIUserDefaults.getAutoVocalization(getActivity()))) && bVoc.getVisibility() == View.VISIBLE && !((THITabBarPOISActivity) getActivity()).isVocalizationOpened && infoObject != null) {
                    if (infoObject.getVocalizeWithTalkBack()) {
                        if (((THITabBarPOISActivity) getActivity()).isPlayingVocalizationWithTalkBack()) {
                            THIUtils.stopReadingTextWithTalkBack();
                            ((THITabBarPOISActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(false);
                        }
                        else {
                            // Same assembly as the voice button but joined with a period and a
                            // space only; title Sala and subtitle Norte give Sala. Norte before
                            // tags are replaced.
                            String str = infoObject.getTitle();
                            if (infoObject.getSecundaryName() != null && !infoObject.getSecundaryName().equals(EMPTY_STR)) {
                                str = str + ". " + infoObject.getSecundaryName();
                            }
                            if (infoObject.getResume() != null && !infoObject.getResume().equals(EMPTY_STR)) {
                                str = str + ". " + infoObject.getResume();
                            }
                            if (infoObject.getDescription() != null && !infoObject.getDescription().equals(EMPTY_STR)) {
                                str = str + ". " + infoObject.getDescription();
                            }
                            str = str.replaceAll("<[^>]*>", ", ").replaceAll("&nbsp;", " ");
                            System.out.println("AUTOVOC TEXT TO SPEECH: " + str);
                            THIUtils.readText(str, getActivity(), true);
                            ((THITabBarPOISActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
                        }
                    } else {
                        ((THITabBarPOISActivity) getActivity()).bVocClicked();
                    }
                }


                // A room reports its map image to the host and uses it as the header. One fragment
                // uses image 0 with 0 as the last argument; several use the image at getFragCenter
                // when it is 0 or more, else image 0, with 1. A room with no fragments reports
                // nothing.
                if (infoObject.getRoomMap() != null) {
                    if (infoObject.getRoomMap().getNumFragments() == 1) {
                        ((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(true,
                                infoObject.getRoomMap().getImgPath(0), 0);
                        setImageFromRoom(infoObject.getRoomMap().getImgPath(0));
                    } else if (infoObject.getRoomMap().getNumFragments() > 1) {
                        if (infoObject.getRoomMap().getFragCenter() >= 0) {
                            ((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(true,
                                    infoObject.getRoomMap().getImgPath(infoObject.getRoomMap().getFragCenter()), 1);
                            setImageFromRoom(infoObject.getRoomMap().getImgPath(infoObject.getRoomMap().getFragCenter()));
                        } else {
                            ((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(true,
                                    infoObject.getRoomMap().getImgPath(0), 1);
                            setImageFromRoom(infoObject.getRoomMap().getImgPath(0));
                        }
                    }
                } else {
                    ((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(false,
                            null, 0);
                }

                // A new page starts collapsed, so the button's label and descOpened return to the
                // see-more state.
                if (bSeeMore != null) {
                    bSeeMore.setContentDescription(getString(R.string.SEE_MORE));
                    descOpened = false;
                }

                // Resizing comes last so it sees the final icon visibility and room state.
                resizeActivityLayout();
            }
        }
    }

    /**
     * Decodes a room map image through the map loader at the same 320 by 242 as the POI image,
     * shows it cropped to fill, and clears the static holder.
     */
    private void setImageFromRoom(String imgPath) {
        poiImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


        poiDrawable = THIFileUtils.getDrawableMapFromLocalFolder(
                packetID, getActivity().getBaseContext(),
                getResources(),
                imgPath,
                320, 242);
        poiImage.setImageDrawable(poiDrawable);
        poiDrawable = null;
    }

    /**
     * Packs the visible icons into consecutive slots in the fixed order gallery, voice, sign
     * language, AR, so hidden icons leave no gap. For example, with only voice and AR visible,
     * voice takes slot 1 and AR slot 2.
     */
    private void changeIconsOrder() {
        visibleGallery = (bGallery.getVisibility() == View.VISIBLE);
        visibleVoc = (bVoc.getVisibility() == View.VISIBLE);
        visibleVideo = (bLingGest.getVisibility() == View.VISIBLE);
        visibleAR = (bAR.getVisibility() == View.VISIBLE);

        if (visibleGallery) {
            bGallery.setLayoutParams(paramsBtn1);
        }

        if (visibleVoc) {
            if (!visibleGallery) {
                bVoc.setLayoutParams(paramsBtn1);
            } else {
                bVoc.setLayoutParams(paramsBtn2);
            }
        }

        // Sign language goes one slot after the visible icons before it: slot 1 with none, slot 2
        // with one, slot 3 with both.
        if (visibleVideo) {
            if (!visibleGallery && !visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn1);
            } else if (!visibleGallery && visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn2);
            } else if (visibleGallery && !visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn2);
            } else {
                bLingGest.setLayoutParams(paramsBtn3);
            }
        }

        // AR takes slot 1, 2, 3 or 4 for zero, one, two or three visible icons before it; the
        // final else covers the three cases with exactly two.
        if (visibleAR) {
            if (!visibleGallery && !visibleVoc && !visibleVideo) {
                bAR.setLayoutParams(paramsBtn1);
            } else if (visibleGallery && !visibleVoc && !visibleVideo|| !visibleGallery && visibleVoc && !visibleVideo || !visibleGallery && !visibleVoc && visibleVideo) {
                bAR.setLayoutParams(paramsBtn2);
            } else if (visibleGallery && visibleVoc && visibleVideo) {
                bAR.setLayoutParams(paramsBtn4);
            } else {
                bAR.setLayoutParams(paramsBtn3);
            }
        }
    }

    /**
     * Called by page script with the body height in CSS pixels. Bridge calls arrive on a WebView
     * background thread, so the layout change runs on the UI thread.
     */
    @JavascriptInterface
    public void resize(final float height) {
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                try {

                    // Screen width in pixels, with the CSS height times the display density; a
                    // height of 195 at density 2.0 gives 390 px.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                            ((int) (height * getResources().getDisplayMetrics().density)));

                    // The WebView and textALTWebView share these params, placed below the title
                    // block, so the spoken view covers the same area.
                    params.addRule(RelativeLayout.BELOW, R.id.viewTitleAndSubtitle);
                    webView.setLayoutParams(params);
                    textALTWebView.setLayoutParams(params);
                    // Keeps the see-more button drawn above the resized views.
                    bSeeMore.bringToFront();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the live page HTML from openDesc and closeDesc and rebuilds the spoken text from
     * it, like onPageFinished but from the page's current state. It then sets the text on both
     * views and, when accessibility is enabled, moves focus to textALTWebView so the new text is
     * read.
     */
    @JavascriptInterface
    public void changeAccessibilityText(String currentHtml) {

        String target = EMPTY_STR;
        try {
            // A single-text page is read whole from <body; otherwise the cut ends at the see-more
            // link while closed, or at the see-less link while open.
            if (infoObject.getResume().equals("") || infoObject.getDescription().equals("")) {
                target = currentHtml.substring(currentHtml.indexOf("<body"), currentHtml.length());
            } else if (!descOpened) {
                target = currentHtml.substring(currentHtml.indexOf("<body"), currentHtml.indexOf("<a href=\"#\" id=\"linkSeeMore\""));
            } else {
                // When the description is open, the see-more link still comes before it in the
                // markup, so its label is removed first and is not read with the text.
                currentHtml = currentHtml.replace(">" + getString(R.string.SEE_MORE) + "</a>", "></a>");
                target = currentHtml.substring(currentHtml.indexOf("<body"), currentHtml.indexOf("<a href=\"#\" id=\"linkSeeLess\""));
            }
            // Tags become commas to give the speech engine pauses; the catch covers a null object
            // or missing anchors, and then the text stays empty.
            target = target.replaceAll("<[^>]*>", ", ");
        } catch(Throwable t) {
            t.printStackTrace();
        }

        Log.i(TAG, "currentHtml = " + currentHtml);
        Log.i(TAG, "target = " + target);

        // Copied into a final local so the UI-thread runnable can use it.
        final String accessibleText = target;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setContentDescription(accessibleText);
                textALTWebView.setContentDescription(accessibleText);
                AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Focus events are sent only while an accessibility service is enabled, so nothing
                // is announced otherwise.
                if (am.isEnabled()) {
                    textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        });
    }

    /**
     * Reapplies the current font-size setting to the page already loaded and resizes it, with the
     * same two calls as onPageFinished.
     */
    public void reloadWebview() {
        webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
        webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
    }


    /**
     * Marks the icons, title texts, text view and see-more button as important or not for
     * accessibility, and remembers the choice for onCreateView. Each view is null-checked because
     * this can run before onCreateView has found them.
     */
    public void setViewsImportantToAcessibility(boolean isImportant) {
        try {
            hideViewForAcessibility = !isImportant;
            if (isImportant) {
                if (bGallery != null) {
                    bGallery.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bVoc != null) {
                    bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bLingGest != null) {
                    bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bAR != null) {
                    bAR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (poiName != null) {
                    poiName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (poiTitle != null) {
                    poiTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (textALTWebView != null) {
                    textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bSeeMore != null) {
                    bSeeMore.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (bGallery != null) {
                    bGallery.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bVoc != null) {
                    bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bLingGest != null) {
                    bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bAR != null) {
                    bAR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                // When hiding, the title also takes the host's tClickEnterRoom text; the inner
                // catch lets a failure there skip only the title's own flag.
                if (poiName != null) {
                    try {
                        if (getActivity() != null) {
                            poiName.setText(((THITabBarPOISActivity) getActivity()).tClickEnterRoom.getText().toString());
                        }
                        poiName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                if (poiTitle != null) {
                    poiTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (textALTWebView != null) {
                    textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                if (bSeeMore != null) {
                    bSeeMore.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }


    /**
     * Sizes the title, subtitle, icon row and photo badge from the user's description font size.
     * At DEFAULT_FONT_SIZE or above everything scales by fontSize / 12 in integer math; below it
     * the fixed defaults apply. Icons are placed by left margin: slot 1 at 10 converted by
     * getSizeToResolution, and each later slot at the previous margin plus width plus that gap.
     */
    @Override
    public void resizeActivityLayout() {

        // Without a host there are no resources or preferences to read, so nothing changes.
        if (getActivity() == null) {
            return;
        }
        int fontSize = THIUserDefaults.getDescriptionFontSize(getActivity());
        if (fontSize >= DEFAULT_FONT_SIZE) {
            // Font size 18 gives a title of 20 * 18 / 12 = 30, a subtitle of 270 / 12 = 22 after
            // truncation, and icons of 106.
            int fontSizeTitle = DEFAULT_FONTSIZE_TITLE * fontSize / DEFAULT_FONT_SIZE;
            poiName.setTextSize(fontSizeTitle);
            int fontSizeSecName = DEFAULT_FONTSIZE_SUBTITLE * fontSize / DEFAULT_FONT_SIZE;
            poiTitle.setTextSize(fontSizeSecName);
            int iconSize = DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE;
            // Slots are taken again from the four views when none are stored or the POI is a room;
            // this instance records its initial params only the first time.
            if (paramsBtn1 == null || infoObject.getRoomMap() != null) {
                paramsBtn1 = (RelativeLayout.LayoutParams) bGallery.getLayoutParams();
                paramsBtn2 = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
                paramsBtn3 = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
                paramsBtn4 = (RelativeLayout.LayoutParams) bAR.getLayoutParams();
                if (initialParamsBtn1 == null) {
                    initialParamsBtn1 = paramsBtn1;
                    initialParamsBtn2 = paramsBtn2;
                    initialParamsBtn3 = paramsBtn3;
                    initialParamsBtn4 = paramsBtn4;
                }
            }

            if (initialParamsBtn1 == null) {
                System.out.println("INITIALPARAMS NULO");
            } else {
                System.out.println("INITIALPARAMS NAO NULO");
            }
            // Width and margin are written into the views' own LayoutParams objects, so the icons
            // take the new size the next time they are laid out.
            if (initialParamsBtn1 != null) {
                paramsBtn1 = initialParamsBtn1;
                paramsBtn1.width = iconSize;
                paramsBtn1.height = iconSize;
                paramsBtn1.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);


                // Without the gallery icon, slot 2 is the same object as slot 1 and shares its
                // margin, so the row starts with the next visible icon.
                if (bGallery.getVisibility() == View.GONE) {
                    System.out.println("BGALLERY NULL");
                    paramsBtn2 = initialParamsBtn1;
                    paramsBtn2.width = iconSize;
                    paramsBtn2.height = iconSize;
                    paramsBtn2.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                } else {
                    if (paramsBtn2 != null) {
                        paramsBtn2 = initialParamsBtn2;
                        paramsBtn2.width = iconSize;
                        paramsBtn2.height = iconSize;
                        // Slot 2 follows slot 1: with icons of 106 and a gap g, its left margin is
                        // g + 106 + g.
                        paramsBtn2.leftMargin = paramsBtn1.leftMargin + paramsBtn1.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                    }
                }

                // Slots 3 and 4 chain the same way from the slot before them.
                if (paramsBtn3 != null) {
                    paramsBtn3 = initialParamsBtn3;
                    paramsBtn3.width = iconSize;
                    paramsBtn3.height = iconSize;
                    paramsBtn3.leftMargin = paramsBtn2.leftMargin + paramsBtn2.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                }
                if (paramsBtn4 != null) {
                    if (paramsBtn4 != null) {
                        if (paramsBtn4 != null) {

                            paramsBtn4.width = iconSize;
                            paramsBtn4.height = iconSize;
                            paramsBtn4.leftMargin = paramsBtn3.leftMargin + paramsBtn3.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                        }
                    }
                }

            }
            // The badge scales only while the gallery icon shows; font size 18 gives a 49 px
            // square, margins of -7 and -13, and text size 18.
            if (bGallery.getVisibility() == View.VISIBLE) {
                tmpRect = (RelativeLayout.LayoutParams) multimediaNumberLabel.getLayoutParams();
                tmpRect.width = (DEFAULT_SIZE_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
                tmpRect.height = (int) tmpRect.width;
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin =
                        (int) (DEFAULT_MARGIN_LEFT_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
                ((RelativeLayout.LayoutParams) tmpRect).topMargin =
                        (int) (DEFAULT_MARGIN_TOP_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
                multimediaNumberLabel.setLayoutParams(tmpRect);
                multimediaNumberLabel.setTextSize(
                        (int) (DEFAULT_TEXTSIZE_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE));
            }

        } else {
            // Below the default size the title, subtitle, icons and badge all use their fixed
            // defaults, with the same slot chaining.
            poiName.setTextSize(DEFAULT_FONTSIZE_TITLE);
            poiTitle.setTextSize(DEFAULT_FONTSIZE_SUBTITLE);
            if (paramsBtn1 == null || infoObject.getRoomMap() != null) {
                paramsBtn1 = (RelativeLayout.LayoutParams) bGallery.getLayoutParams();
                paramsBtn2 = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
                paramsBtn3 = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
                paramsBtn4 = (RelativeLayout.LayoutParams) bAR.getLayoutParams();
                if (initialParamsBtn1 == null) {
                    initialParamsBtn1 = paramsBtn1;
                    initialParamsBtn2 = paramsBtn2;
                    initialParamsBtn3 = paramsBtn3;
                    initialParamsBtn4 = paramsBtn4;
                }

            }

            if (initialParamsBtn1 != null) {
                paramsBtn1 = initialParamsBtn1;
                paramsBtn1.width = DEFAULT_SIZE_ICONS;
                paramsBtn1.height = DEFAULT_SIZE_ICONS;
                paramsBtn1.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                paramsBtn2 = initialParamsBtn2;
                // With the gallery icon hidden, slot 2 takes the first position's margin while
                // keeping its own params object.
                if (bGallery.getVisibility() == View.GONE) {
                    paramsBtn2.width = DEFAULT_SIZE_ICONS;
                    paramsBtn2.height = DEFAULT_SIZE_ICONS;
                    paramsBtn2.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                } else {
                    if (paramsBtn2 != null) {
                        paramsBtn2.width = DEFAULT_SIZE_ICONS;
                        paramsBtn2.height = DEFAULT_SIZE_ICONS;
                        paramsBtn2.leftMargin = paramsBtn1.leftMargin + paramsBtn1.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                    }
                }

                if (paramsBtn3 != null) {
                    paramsBtn3 = initialParamsBtn3;
                    paramsBtn3.width = DEFAULT_SIZE_ICONS;
                    paramsBtn3.height = DEFAULT_SIZE_ICONS;
                    paramsBtn3.leftMargin = paramsBtn2.leftMargin + paramsBtn2.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                }
                if (paramsBtn4 != null) {
                    paramsBtn4 = initialParamsBtn4;
                    if (paramsBtn4 != null) {
                        paramsBtn4.width = DEFAULT_SIZE_ICONS;
                        paramsBtn4.height = DEFAULT_SIZE_ICONS;
                        paramsBtn4.leftMargin = paramsBtn3.leftMargin + paramsBtn3.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                    }
                }

            }
            // The badge returns to its default size, margins and text size while the gallery icon
            // shows.
            if (bGallery.getVisibility() == View.VISIBLE) {
                tmpRect = (RelativeLayout.LayoutParams) multimediaNumberLabel.getLayoutParams();
                tmpRect.width = (DEFAULT_SIZE_NUM_PHOTOS);
                tmpRect.height = (int) tmpRect.width;
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = DEFAULT_MARGIN_LEFT_NUM_PHOTOS;
                ((RelativeLayout.LayoutParams) tmpRect).topMargin = DEFAULT_MARGIN_TOP_NUM_PHOTOS;
                multimediaNumberLabel.setLayoutParams(tmpRect);
                multimediaNumberLabel.setTextSize(DEFAULT_TEXTSIZE_NUM_PHOTOS);
            }
        }
    }

    /**
     * Takes slot params in visual order from the visible icons: the first visible icon's
     * LayoutParams become slot 1, the next slot 2, and so on. Slots with no visible icon keep
     * their earlier static values.
     */
    private void initializeButtons() {
        ArrayList<ImageView> allButtons = new ArrayList<ImageView>();
        if (bGallery.getVisibility() == View.VISIBLE) {
            System.out.println("POI DETAILS BUTTON GALLERY");
            allButtons.add(bGallery);
        }
        if (bVoc.getVisibility() == View.VISIBLE) {
            allButtons.add(bVoc);
        }
        if (bLingGest.getVisibility() == View.VISIBLE) {
            allButtons.add(bLingGest);
        }
        if (bAR.getVisibility() == View.VISIBLE) {
            allButtons.add(bAR);
        }

        for (int i = 0; i < allButtons.size(); i++) {
            System.out.println(allButtons.get(i).getWidth());
            if (i == 0) {
                paramsBtn1 = (RelativeLayout.LayoutParams) allButtons.get(i).getLayoutParams();
            } else if (i == 1) {
                paramsBtn2 = (RelativeLayout.LayoutParams) allButtons.get(i).getLayoutParams();
            } else if (i == 2) {
                paramsBtn3 = (RelativeLayout.LayoutParams) allButtons.get(i).getLayoutParams();
            } else if (i == 3) {
                paramsBtn4 = (RelativeLayout.LayoutParams) allButtons.get(i).getLayoutParams();
            }
        }
        // The result also becomes this instance's initial params, which resizeActivityLayout
        // resizes in place.
        initialParamsBtn1 = paramsBtn1;
        initialParamsBtn2 = paramsBtn2;
        initialParamsBtn3 = paramsBtn3;
        initialParamsBtn4 = paramsBtn4;
    }

}
