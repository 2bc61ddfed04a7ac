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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIAuthor;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.THIAccessibleWebView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class THIAuthorDetailFragment extends Fragment implements THIResizableActivity {
    private static final String TAG = "THIAuthorDetailFragment";

    /**
     * Screen densityDpi, refreshed on every onCreateView; static, so all instances see the value
     * from the latest view creation.
     */
    private static int density;

    private RelativeLayout rootView = null;

    private ScrollView scrollView = null;
    private RelativeLayout scrollViewContent = null;
    private ImageView authorImage = null;
    private ImageView corteImagem = null;


    private ImageView bVoc = null;
    private ImageView bLingGest = null;

    private LinearLayout viewTitleAndSubtitle = null;
    private TextView authorName = null;
    private TextView bioTextView = null;

    private THIAccessibleWebView webView = null;

    /**
     * Packet the author belongs to; -1 until the int constructor or a QR-driven update in
     * updateViewForAuthor sets it.
     */
    private int packetID = -1;
    private int poiID = -1;
    private THIAuthor author = null;

    /**
     * POI id used by the last update that had an activity, so updateViewForAuthor can reload the
     * same author while detached; -1 means none yet.
     */
    private int lastPOIShowed = -1;

    /**
     * Visibility of bVoc and bLingGest as captured by changeIconsOrder, which places the visible
     * buttons in slot order.
     */
    private static boolean visibleVoc;
    private static boolean visibleVideo;

    private static String urlImg;
    private static Image tmpImg;
    private static Image tmpPOIImage;
    private static ViewGroup.LayoutParams tmpRect;

    /**
     * Audio and sign-language file paths of the current author, reset on each updateViewForAuthor
     * and set to null when the author has none.
     */
    public String actualAudioLocation = null;
    public String actualVideoLocation = null;

    /**
     * Baseline font size: at this user setting, title, subtitle and icon sizes stay at their
     * defaults, and larger settings scale them proportionally.
     */
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final String EMPTY_STR = "";
    private static final int DEFAULT_SIZE_ICONS = 71;

    private static final int DEFAULT_FONTSIZE_TITLE = 20;
    private static final int DEFAULT_FONTSIZE_SUBTITLE = 15;

    private float heightBottomBar;
    /**
     * Biography page last built by updateViewForAuthor; static, so it is shared across instances
     * and read later by the delayed load and by onPageFinished.
     */
    private static String htmlString;
    private static String imagePath;
    private static final String DEFAULT_IMAGE_NAME = "no_artist_photo_bio.jpg";

    private static Drawable photoDrawable;

    private TextView textALTWebView = null;
    /**
     * Inverse of the last setViewsImportantToAcessibility argument, kept so onCreateView can
     * reapply that choice to views inflated later.
     */
    private boolean hideViewForAcessibility = false;


    //Código para "Ver mais" da webview.
    private static String JS_IMPORT_JQUERY = "<meta charset=\"utf-8\">\n" +
                                             "<script src=\"file:///android_asset/jquery-1.11.1.min.js\"></script>\n" +
                                             "<script src=\"file:///android_asset/jquery.mobile-1.4.5.min.js\"></script>\n";

    private static final String JS_FUNCTION_OPEN_DESC = "function openDesc()\n" +
            "{\n" +
            "      $('#desc').show();\n" +
            "      $('#linkSeeLess').show();\n" +
            "      $('#linkSeeMore').hide();\n" +
            "      window.location = 'thi://recalculateSize';" +
            "      MyApp.changeAccessibilityText($(\"html\").html());" +
            "}\n";

    /**
     * Mirror of openDesc: hides #desc, swaps the links back, then triggers the same resize and
     * accessibility-text callbacks.
     */
    private static final String JS_FUNCTION_CLOSE_DESC = "function closeDesc()\n" +
            "{\n" +
            "      $('#desc').hide();\n" +
            "      $('#linkSeeLess').hide();\n" +
            "      $('#linkSeeMore').show();\n" +
            "      window.location = 'thi://recalculateSize';" +
            "      MyApp.changeAccessibilityText($(\"html\").html());" +
            "}\n";



    private static final String JS_FUNCTION_SET_SIZE = "function setTextSize(textSize) { \n" +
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
            "      $('#resume').html(contentDivResume);\n" +
            "\n" +
            "\t    //Alterar tamanho do ver mais e ver menos\n" +
            "      $('#linkSeeLess').css({'font-size': textSizeInt+'pt'});\n" +
            "      $('#linkSeeMore').css({'font-size': textSizeInt+'pt'});\n" +
            "      $('#resume').css({'font-size': textSizeInt+'pt'});\n" +
            "      $('#desc').css({'font-size': textSizeInt+'pt'});\n" +
            "\n" +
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


    //Codigo para webview sem ver mais. (somente descricao)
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

    //Codigo para webview sem ver mais. (somente biografia)
    private static String JS_FUNCTION_SET_SIZE_ONLY_RESUME = "function setTextSize(textSize) { \n" +
            "      var textSizeInt = parseInt(textSize, 10);\n" +
            "      var contentDivResume = $('#resume').html();\n" +
            "      $('#resume').empty();\n" +
            "      $('#resume').css('');\n" +
            "      $('#resume').html(contentDivResume);\n" +
            "\n" +
            "      $('#resume').css({'font-size': textSizeInt+'pt'});\n" +
            "\n" +
            "      var tamDesc = parseInt($('#resume').height()) + 20;\n" +
            "\n" +
            "      $('body').css({'height': tamDesc+'px'});\n" +
            "}\n";


    /**
     * Timer that delays the WebView load; a new Timer replaces this reference on every
     * updateViewForAuthor.
     */
    private static Timer timerLoad;

    /**
     * Button layout params captured the first time they are read, so later resizes start from the
     * same objects instead of reading the views again.
     */
    private RelativeLayout.LayoutParams initialParamsBtn1 = null;
    private RelativeLayout.LayoutParams initialParamsBtn2 = null;

    /**
     * Static slot params for the first and second visible button, shared by all instances; when
     * null, resizeActivityLayout recomputes icon sizes.
     */
    private static RelativeLayout.LayoutParams paramsBtn1;
    private static RelativeLayout.LayoutParams paramsBtn2;



    public THIAuthorDetailFragment(){
        super();
    }



    /**
     * Takes the packet id. On recreation, the platform uses the no-argument constructor instead,
     * which leaves packetID at -1.
     */
    @SuppressLint("ValidFragment")
    public THIAuthorDetailFragment(int value) {
        super();

        Log.i(TAG, "THIAuthorDetailFragment constructorTHIAuthorDetailFragment");

        this.packetID = value;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView THIAuthorDetailFragment");

        // The layout is inflated with no parent, so the root layout params come from the caller
        // that adds rootView.
        density = getResources().getDisplayMetrics().densityDpi;
        
        rootView = (RelativeLayout) inflater.inflate(R.layout.author_detail, null);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollViewContent = (RelativeLayout) rootView.findViewById(R.id.scrollViewContent);
        corteImagem = (ImageView) rootView.findViewById(R.id.corte_imagem_imageview);

        authorImage = (ImageView) rootView.findViewById(R.id.authorImage);
        // The photo is kept out of accessibility so that screen readers move straight to the name
        // and buttons.
        authorImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);


        bVoc = (ImageView) rootView.findViewById(R.id.bVoc);
        bVoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "bVoc clicked");
                if (!isAdded())
                    return;

                if (author == null){
                    return;
                }

                // With TalkBack vocalization, the button toggles: the first press reads the name
                // and biography aloud, and the next press stops reading. The playing flag lives in
                // the activity, so it survives view recreation.
                if (author.isVocalizeWithTalkBack()){
                    if (((THITabBarPOISActivity)getActivity()).isPlayingVocalizationWithTalkBack()){
                        THIUtils.stopReadingTextWithTalkBack();
                        ((THITabBarPOISActivity)getActivity()).setIsPlayingVocalizationWithTalkBack(false);
                    }
                    else {
                        String response = author.getName();
                        if (author.getBiography() != null && !author.getBiography().equals(EMPTY_STR))
                            response = response + ".\n, \n," + author.getBiography();
                        // Replaces each HTML tag with ", " so TalkBack pauses instead of reading
                        // markup; for example, "<p>Born</p>" becomes ", Born, ".
                        THIUtils.readText(response.replaceAll("<[^>]*>", ", "), getActivity(), true);
                        ((THITabBarPOISActivity)getActivity()).setIsPlayingVocalizationWithTalkBack(true);
                    }
                }
                else{
                    ((THITabBarPOISActivity)getActivity()).bVocClicked();
                }

            }
        });

        bLingGest = (ImageView) rootView.findViewById(R.id.bLingGest);
        bLingGest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "bLingGest clicked");
                if (!isAdded())
                    return;
                ((THITabBarPOISActivity)getActivity()).bLangGestClicked();
            }
        });

        viewTitleAndSubtitle = (LinearLayout) rootView.findViewById(R.id.viewTitleAndSubtitle);

        authorName = (TextView) rootView.findViewById(R.id.authorName);

        bioTextView = (TextView) rootView.findViewById(R.id.bio_textview);
        bioTextView.setText(getActivity().getResources().getString(R.string.biography_textview));

        webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);

        // Runs before updateViewForAuthor sets button visibility, so it sees the visibility from
        // the layout.
        initializeButtons();



        // onAttach normally loads the author before this point. If it failed, the lookup is
        // retried here, and a failure returns the bare view, skipping the accessibility and font
        // setup below.
        if(rootView != null && author != null){

            updateViewForAuthor();

        } else if (rootView != null && author == null){
            Log.i(TAG, "author is null");
            try {
                poiID = ((THITabBarPOISActivity)getActivity()).getActualPOIID();
                author = THIDataProvider.getAuthorForInfoObject(packetID, poiID);
            } catch (Exception e){
                e.printStackTrace();
                return rootView;
            }
            updateViewForAuthor();
        }


        textALTWebView = (TextView) rootView.findViewById(R.id.textALTWebView);

        bVoc.setContentDescription(getActivity().getString(R.string.ALT_BTN_VOCALIZATION));
        bLingGest.setContentDescription(getActivity().getString(R.string.ALT_BTN_SIGN_LANGUAGE));

        // The WebView itself is hidden from accessibility; textALTWebView carries the page text as
        // its content description.
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);


        System.out.println("HIDEVIEWFORACCESSIBILITY: " + hideViewForAcessibility);
        // Reapplies the choice from any setViewsImportantToAcessibility call made before the view
        // existed.
        if (hideViewForAcessibility){
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            System.out.println("IMPORTANT FOR ACCESSIBILITY AUTHORDETAIL NO 1");
            setViewsImportantToAcessibility(false);
        }
        else{
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            System.out.println("IMPORTANT FOR ACCESSIBILITY AUTHORDETAIL YES 1");
            setViewsImportantToAcessibility(true);
        }

        authorName.setTypeface(THIUtils.FONT_REGULAR);
        bioTextView.setTypeface(THIUtils.FONT_REGULAR);

        return rootView;
    }

    /**
     * Loads the author as soon as the host activity is known. A host that is not a
     * THITabBarPOISActivity throws a ClassCastException, which is caught. On first attach rootView
     * is still null, so the view update happens in onCreateView.
     */
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);

        Log.i(TAG, "onAttach THIAuthorDetailFragment");

        try {
            poiID = ((THITabBarPOISActivity) getActivity()).getActualPOIID();
            author = THIDataProvider.getAuthorForInfoObject(packetID, poiID);
        } catch (Exception e){
            e.printStackTrace();
        }

        if (rootView != null)
            updateViewForAuthor();
    }


    /**
     * Forces the next resizeActivityLayout to recompute icon sizes; it affects every instance,
     * because the params are static.
     */
    public static void clearIconSizes(){
        paramsBtn1 = null;
        paramsBtn2 = null;
    }


    /**
     * Switches to another POI's author; ids of zero or below are ignored. The view is updated only
     * when it exists and an author was found.
     */
    public void changeContentToPOI(int value){
        if (value <= 0)
            return;
        Log.i(TAG, "changeContentToPacket " + value);

        this.poiID = value;

        author = THIDataProvider.getAuthorForInfoObject(packetID, poiID);

        if(rootView != null && author != null){
            updateViewForAuthor();
        }
    }

    /**
     * Same lookup and update as changeContentToPOI, by POI id.
     */
    public void changeContentToAuthor(int value){
        if (value <= 0)
            return;

        Log.i(TAG, "changeContentToPacket " + value);
        this.poiID = value;

        author = THIDataProvider.getAuthorForInfoObject(packetID, poiID);

        if(rootView != null && author != null){
            updateViewForAuthor();
        }
    }

    /**
     * Resolves the POI to show from activity state, reloads the author, then fills the name,
     * photo, biography WebView and button visibility. It may also start vocalization
     * automatically.
     */
    private void updateViewForAuthor(){
        Log.i(TAG, "updateViewForAuthor");

        scrollView.scrollTo(0,0);

        // POI choice: when the activity has fromQR == 1, its packet and QR POI are used. Otherwise
        // the entry of actualRelatedPOIS at the current index is used, or the plain current POI id
        // when that array is null or empty.
        if (getActivity() != null) {
            if (((THITabBarPOISActivity) getActivity()).fromQR == 1) {
                packetID = ((THITabBarPOISActivity) getActivity()).getActivityPacketID();
                poiID = ((THITabBarPOISActivity) getActivity()).qrPOIID;
            }
            else if (((THITabBarPOISActivity)getActivity()).actualRelatedPOIS != null){
                if (((THITabBarPOISActivity)getActivity()).actualRelatedPOIS.length == 0)
                    poiID = ((THITabBarPOISActivity)getActivity()).getActualPOIID();
                else{
                    poiID = ((THITabBarPOISActivity)getActivity()).actualRelatedPOIS[((THITabBarPOISActivity)getActivity()).getActualPOIIndex()];
                }
            } else{
                poiID = ((THITabBarPOISActivity)getActivity()).getActualPOIID();
            }

            author = THIDataProvider.getAuthorForInfoObject(packetID, poiID);
            lastPOIShowed = poiID;
        } else {
            if (lastPOIShowed != -1) {
                poiID = lastPOIShowed;
                author = THIDataProvider.getAuthorForInfoObject(packetID, poiID);
            }
        }

        if(author != null && rootView!= null && isAdded()) {

            authorName.setText(author.getName());

            authorImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);

            if (author.getPhoto() != null) {
                // Loads the photo from the packet folder at 320 by 242; the static reference is
                // cleared right after use.
                photoDrawable = THIFileUtils.getDrawableFromLocalFolder(packetID, getActivity().getBaseContext(), getResources(), author.getPhoto(), 320, 242);
                authorImage.setImageDrawable(photoDrawable);
                photoDrawable = null;
            } else
                authorImage.setImageResource(R.mipmap.no_artist_photo_bio);
        }

        // A null biography is normalized to EMPTY_STR so the equals checks here and in
        // onPageFinished can run.
        if (author.getBiography() == null){
            author.setBiography(EMPTY_STR);
        }
        if (!author.getBiography().equals(EMPTY_STR)){

            htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                    "<head>\n" +
                    "  " + JS_IMPORT_JQUERY + "\n" +
                    "  <style type=\"text/css\" media=\"all\">@import \"styles.css\";</style>\n" +
                    "  <script type='text/javascript'>\n" + JS_FUNCTION_SET_SIZE_ONLY_RESUME + "\n"  + JS_FUNCTION_OPEN_DESC + "\n" + JS_FUNCTION_CLOSE_DESC + "</script>\n" +
                    "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                    "  </head>\n" +
                    "  <body>\n" +
                    "  <div id='resume'>" + author.getBiography() + "<br /></div>\n" +
                    "  \n  </body>\n</html>";

            Log.i(TAG, "BIOGRAFIA");
        }

        webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Consuming ACTION_MOVE stops the WebView from scrolling its own content; its height is
        // fitted to the page through resize, so the enclosing ScrollView does the scrolling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });
        webView.setScrollContainer(false);


        if (getActivity() == null)
            System.out.println("GETACTIVITY 1 NULO");
        else
            System.out.println("GETACTIVITY 1 NAO NULO ");

        // The load runs 100 ms later on the UI thread. When this method runs on the UI thread, as
        // it does from onCreateView, that post executes after this method has finished, so
        // JavaScript, the client and the "MyApp" interface are set first.
        timerLoad = new Timer();
        timerLoad.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null)
                    System.out.println("GETACTIVITY 2: " + getActivity());
                else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadDataWithBaseURL("file:///android_asset/",htmlString,"text/html","UTF-8",null);
                        }
                    });

                }
            }
        }, 100);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The call passes the size with a leading plus, e.g. setTextSize("+14"), which
                // parseInt(…, 10) reads as 14. The second call then reports the new body height to
                // resize().
                webView.loadUrl("javascript:setTextSize(\"+"+ THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
                webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                // Builds plain text for accessibility from the body of htmlString, with tags
                // replaced by ", ". Any failure while cutting is caught and leaves target empty.
                String target = "";
                try {
                    if (!author.getBiography().equals(EMPTY_STR)){
                        target = htmlString.substring(htmlString.indexOf("<body"), htmlString.indexOf("<a href=\"#\" id=\"linkSeeMore\""));
                    } else{
                        target = htmlString.substring(htmlString.indexOf("<body"), htmlString.length());
                    }
                    target = target.replaceAll("<[^>]*>", ", ");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                Log.i(TAG, "htmlString = " + htmlString);
                Log.i(TAG, "target = " + target);

                webView.setContentDescription(target);
                textALTWebView.setContentDescription(target);


                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("thi://recalculateSize")) {
                    webView.loadUrl("javascript:setTextSize(\"+"+ THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
                    webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                    if (author.getAudioLocation() != null)
                        actualAudioLocation = author.getAudioLocation();
                    if (author.getSignLanguageLocation() != null)
                        actualVideoLocation = author.getSignLanguageLocation();


                    // The author's audio is queued as the next file. When nothing is playing and
                    // the manager has been initialized, it starts at once and the vocalization
                    // view is shown on the UI thread.
                    if (author.getAudioLocation() != null){
                        THIVocalizationManager.setNextFileToPlay(author.getAudioLocation());

                        if (THIVocalizationManager.isVocalizationPlaying()){

                        }else if (THIVocalizationManager.hasBeenInited()){

                            THIVocalizationManager.playDescNow();

                            ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((THITabBarPOISActivity) getActivity()).showVocalizacao();
                                }
                            });

                        }
                    }

                    // Same queueing for sign-language video: the file is queued while a video
                    // plays, played immediately when the manager is initialized, and otherwise
                    // just queued. Starting playback here also makes the activity's videoView
                    // visible.
                    if (author.getSignLanguageLocation() != null){
                        THISignLanguageManager.setNextFileToPlay(author.getSignLanguageLocation());


                        if (THISignLanguageManager.isVideoPlaying()){
                            THISignLanguageManager.setNextFileToPlay(author.getSignLanguageLocation());

                        }
                        else if (THISignLanguageManager.hasBeenInited()) {

                            THISignLanguageManager.playDescNow();

                            ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((THITabBarPOISActivity) getActivity()).videoView.setVisibility(View.VISIBLE);

                                }
                            });

                        } else{
                            THISignLanguageManager.setNextFileToPlay(author.getSignLanguageLocation());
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

        // Exposes this fragment to page scripts as "MyApp"; only the @JavascriptInterface methods
        // resize and changeAccessibilityText are callable from the page.
        webView.addJavascriptInterface(this, "MyApp");

        // bVoc is shown when the audio file exists in the packet, or when the author is read
        // through TalkBack; bLingGest needs its video file to exist.
        if (((author.getAudioLocation() != null) && (THIFileUtils.audioExistsForPacket(packetID, author.getAudioLocation()))) || author.isVocalizeWithTalkBack()){
            bVoc.setVisibility(View.VISIBLE);
        }
        else{
            bVoc.setVisibility(View.GONE);
        }

        if((author.getSignLanguageLocation() != null) && (THIFileUtils.videoExistsForPacket(packetID, author.getSignLanguageLocation()))){
            bLingGest.setVisibility(View.VISIBLE);
        }
        else{
            bLingGest.setVisibility(View.GONE);
        }

        if (author.getAudioLocation() != null)
            actualAudioLocation = author.getAudioLocation();
        else
            actualAudioLocation = null;

        if (author.getSignLanguageLocation() != null)
            actualVideoLocation = author.getSignLanguageLocation();
        else
            actualVideoLocation = null;

        Log.i(TAG, "Actual vocalization (0) = " + actualAudioLocation);
        Log.i(TAG, "Actual video sign language (0) = " + actualVideoLocation);

        //Codigo para deixar a vocalizacao automatica

        if (((bVoc.getVisibility() == View.VISIBLE) && !((THITabBarPOISActivity) getActivity()).isVocalizationOpened)) {

            if (author == null) {

            }
            else if (author.isVocalizeWithTalkBack()){
                if (((THITabBarPOISActivity)getActivity()).isPlayingVocalizationWithTalkBack()){
                    THIUtils.stopReadingTextWithTalkBack();
                    ((THITabBarPOISActivity)getActivity()).setIsPlayingVocalizationWithTalkBack(false);
                }
                else {
                    String response = author.getName();
                    if (author.getBiography() != null && !author.getBiography().equals(EMPTY_STR))
                        response = ". " + author.getBiography();

                    THIUtils.readText(response, getActivity(), true);
                    ((THITabBarPOISActivity)getActivity()).setIsPlayingVocalizationWithTalkBack(true);
                }
            }
            else
                ((THITabBarPOISActivity)getActivity()).bVocClicked();

            resizeActivityLayout();
        }

    }


    /**
     * Puts the first visible button into slot 1. bVoc takes slot 1 when visible, otherwise slot 2.
     * bLingGest takes slot 1 when bVoc is hidden, otherwise slot 2.
     */
    private void changeIconsOrder(){

        visibleVoc = bVoc.getVisibility() == View.VISIBLE;
        visibleVideo = bLingGest.getVisibility() == View.VISIBLE;

        // reorder according to number of icons visible
        if (visibleVoc) {
            bVoc.setLayoutParams(paramsBtn1);
        } else {
            bVoc.setLayoutParams(paramsBtn2);
        }

        if (visibleVideo) {
            if (!visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn1);
            } else if (visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn2);
            }
        }
    }

    /**
     * Called from page script with the body height in CSS pixels. It converts that to device
     * pixels with display density (for example, 300 × 2.0 = 600 px) and sizes the WebView and its
     * accessibility twin at full screen width below the title. The layout change is posted to the
     * UI thread because interface calls arrive on a WebView background thread.
     */
    @JavascriptInterface
    public void resize(final float height) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            getResources().getDisplayMetrics().widthPixels,
                            (int) (height * getResources().getDisplayMetrics().density));

                    params.addRule(RelativeLayout.BELOW, R.id.viewTitleAndSubtitle);


                    webView.setLayoutParams(params);
                    textALTWebView.setLayoutParams(params);

                    System.out.println("AUTHORDETAIL WEBVIEW RESIZE PARAMS: " + params.width + " - " + params.height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the full page HTML after the description opens or closes and sets it as the
     * accessibility description of both views. When accessibility is enabled, it sends focus
     * events on textALTWebView so the screen reader picks up the new text.
     */
    @JavascriptInterface
    public void changeAccessibilityText(String currentHtmlText){
        String target = currentHtmlText;

        Log.i(TAG, "currentHtml = " + currentHtmlText);
        Log.i(TAG, "target = " + target);

        webView.setContentDescription(target);
        textALTWebView.setContentDescription(target);

        AccessibilityManager a11yManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (a11yManager.isEnabled()){
            System.out.println("AUTHORDETAIL TEXTALTWEBVIEW MANAGER ENABLED");
            textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }



    /**
     * Reapplies the user's font size inside the page and then reports the new height back through
     * resize().
     */
    public void reloadWebview(){
        webView.loadUrl("javascript:setTextSize(\"+"+ THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
        webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
    }

    /**
     * Switches bVoc, bLingGest, name, biography label and textALTWebView between visible and
     * hidden for accessibility. Null checks let it run before the views are inflated, and the
     * stored flag is reapplied in onCreateView.
     */
    public void setViewsImportantToAcessibility(boolean acessibilityOnly){
        try {
            hideViewForAcessibility = !acessibilityOnly;

            if (acessibilityOnly){
                if (bVoc != null)
                    bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (bLingGest != null)
                    bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                if (authorName != null)
                    authorName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (bioTextView != null)
                    bioTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                System.out.println("AUTHORDETAIL setViewsImportantToAcessibility");

                if (textALTWebView != null){

                    System.out.println("AUTHORDETAIL setViewsImportantToAcessibility 2");
                    textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                }

            } else {
                if (bVoc != null)
                    bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (bLingGest != null)
                    bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                if (authorName != null)
                    authorName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (bioTextView != null)
                    bioTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                if (textALTWebView != null){
                    textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Scales title, subtitle and icons from the user's description font size when it is at least
     * 12. Smaller settings use the defaults, and in both cases the button params are captured if
     * missing.
     */
    @Override
    public void resizeActivityLayout() {
        if (getActivity() == null)
            return;

        int actualFontSize = THIUserDefaults.getDescriptionFontSize(getActivity());

        if (actualFontSize >= 12 ) {

            // Example at size 18: title 20 × 18 / 12 = 30, subtitle 15 × 18 / 12 = 22 (integer
            // division), icons 71 × 18 / 12 = 106.
            int actualFontSizeTitle = DEFAULT_FONTSIZE_TITLE * actualFontSize / DEFAULT_FONT_SIZE;
            authorName.setTextSize(actualFontSizeTitle);

            int actualFontSizeSubtitle = DEFAULT_FONTSIZE_SUBTITLE * actualFontSize / DEFAULT_FONT_SIZE;
            System.out.println("SUBTITLE FONTSIZE: " + actualFontSizeSubtitle);


            bioTextView.setTextSize(actualFontSizeSubtitle);

            // A subtitle above 20 (from size 17 up) adds 10 to the image cut height on each call,
            // so repeated calls keep growing it.
            if (actualFontSizeSubtitle > DEFAULT_FONTSIZE_TITLE){
                corteImagem.getLayoutParams().height += 10;
            }

            int sizeIcons = DEFAULT_SIZE_ICONS * actualFontSize / DEFAULT_FONT_SIZE;

            // Icon sizes are recomputed only when the static params are null, i.e. first use or
            // after clearIconSizes.
            if (paramsBtn1 == null) {
                paramsBtn1 = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
                paramsBtn2 = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();

                if (initialParamsBtn1 == null) {
                    initialParamsBtn1 = paramsBtn1;
                    initialParamsBtn2 = paramsBtn2;
                }

                // Slot 1 sits 10 resolution units from the left. Slot 2 starts after slot 1's
                // width plus another 10 units, so with a margin m and icons of 106 it lands at 2m
                // + 106.
                if (initialParamsBtn1 != null) {
                    paramsBtn1 = initialParamsBtn1;
                    paramsBtn1.width = sizeIcons;
                    paramsBtn1.height = sizeIcons;
                    paramsBtn1.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);

                    // With bVoc gone, paramsBtn2 aliases the same object as paramsBtn1, so
                    // bLingGest takes the first slot.
                    if (bVoc.getVisibility() == View.GONE) {
                        System.out.println("BGALLERY NULL");
                        paramsBtn2 = initialParamsBtn1;
                        paramsBtn2.width = sizeIcons;
                        paramsBtn2.height = sizeIcons;
                        paramsBtn2.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                    } else if (paramsBtn2 != null) {
                        paramsBtn2 = initialParamsBtn2;
                        paramsBtn2.width = sizeIcons;
                        paramsBtn2.height = sizeIcons;
                        paramsBtn2.leftMargin = paramsBtn1.leftMargin + paramsBtn1.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                    }
                }
            }
        } else {

            authorName.setTextSize(DEFAULT_FONTSIZE_TITLE);

            bioTextView.setTextSize(DEFAULT_FONTSIZE_SUBTITLE);

            if (paramsBtn1 == null) {
                paramsBtn1 = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
                paramsBtn2 = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();

                if (initialParamsBtn1 == null) {
                    initialParamsBtn1 = paramsBtn1;
                    initialParamsBtn2 = paramsBtn2;
                }
            }



        }
    }


    /**
     * Takes the layout params of the buttons visible at this moment, in bVoc then bLingGest order,
     * as slots 1 and 2. When a button is not visible, the static slot keeps its earlier value,
     * which is also copied into the initial params.
     */
    private void initializeButtons()
    {
        ArrayList<ImageView> auxList = new ArrayList<>();

        if (bVoc.getVisibility() == View.VISIBLE)
            auxList.add(bVoc);
        if (bLingGest.getVisibility() == View.VISIBLE)
            auxList.add(bLingGest);

        for (int j = 0; j < auxList.size(); j++) {
            System.out.println(auxList.get(j).getWidth());
            if (j == 0)
                paramsBtn1 = (RelativeLayout.LayoutParams) auxList.get(j).getLayoutParams();
            else if(j == 1)
                paramsBtn2 = (RelativeLayout.LayoutParams) auxList.get(j).getLayoutParams();
        }

        initialParamsBtn1 = paramsBtn1;
        initialParamsBtn2 = paramsBtn2;
    }



}
