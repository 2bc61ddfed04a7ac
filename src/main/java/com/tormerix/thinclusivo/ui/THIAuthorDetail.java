package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIAuthor;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.THIAccessibleWebView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for one author; it implements THIResizableActivity through resizeActivityLayout and
 * receives the camera permission answer for the QR scanner through onRequestPermissionsResult.
 */
public class THIAuthorDetail extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    // DEFAULT TAGS USED FOR LOGS
    private static final String TAG = "THIAuthorDetail";

    // DEFAULT SIZES
    private static final int DEFAULT_SIZE_BTNS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THIAuthorDetail.densityDpi, 30);
    /**
     * Like the other densityDpi-based sizes, this is evaluated once when the class is initialized,
     * in textual order before the densityDpi field's own initializer, so the assignment in
     * onCreate does not change it afterwards.
     */
    private static final int DEFAULT_HEIGHT_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THIAuthorDetail.densityDpi, 48);
    private static final int DEFAULT_TEXTSIZE_BOK = 15;
    private static final int DEFAULT_FONTSIZE_TITLE = 20;
    private static final int DEFAULT_FONTSIZE_SUBTITLE = 15;
    /**
     * Baseline font size for resizeActivityLayout: every scaled size is multiplied by the user's
     * description font size and divided by 12, and sizes below 12 fall back to the defaults.
     */
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final int DEFAULT_TEXTSIZE_VOCALIZATION_BAR = 13;
    /**
     * Width and height given to the vocalization and sign-language icons at the baseline font
     * size, scaled up in resizeActivityLayout.
     */
    private static final int DEFAULT_SIZE_ICONS = 71;
    private static final String DEFAULT_IMAGE_NAME = "no_img_content.jpg";
    private static final int DEFAULT_HEIGHT_BOTTOM_BAR = 65;

    // for the library of javascript to work with the webviews
    private static String JS_IMPORT_JQUERY = "" +
            "<meta charset=\"utf-8\">\n" +
            "<script src=\"file:///android_asset/jquery-1.11.1.min.js\"></script>\n" +
            "<script src=\"file:///android_asset/jquery.mobile-1.4.5.min.js\"></script>\n";


    // functions to show and hide the description
    private static final String JS_FUNCTION_OPEN_DESC = "function openDesc()\n" +
            "{\n" +
            "      $('#desc').show();\n" +
            "      $('#linkSeeLess').show();\n" +
            "      $('#linkSeeMore').hide();\n" +
            "      window.location = 'thi://recalculateSize';" +
            "      MyApp.changeAccessibilityText($(\"html\").html());" +
            "}\n";

    private static final String JS_FUNCTION_CLOSE_DESC = "function closeDesc()\n" +
            "{\n" +
            "      $('#desc').hide();\n" +
            "      $('#linkSeeLess').hide();\n" +
            "      $('#linkSeeMore').show();\n" +
            "      window.location = 'thi://recalculateSize';" +
            "      MyApp.changeAccessibilityText($(\"html\").html());" +
            "}\n";

    // dimensiona apenas a descrição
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

    // dimensiona apenas o resume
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

    // dimensiona a descrição e o resume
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

    // CALCUL OF SIZES TO USE IN THE APP
    // -> Calculo dimensoes do menu top
    private static final int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(THIAuthorDetail.densityDpi, 43);
    private static final int DEFAULT_WIDTH_BMODE_SIZE = THIUtils.getSizeToResolution(THIAuthorDetail.densityDpi, 28);

    private static final double MAX_FONT_SIZE_VOC = 18;
    private static final double MAX_TAM_VOC_BUTTONS = 45;

    private RelativeLayout.LayoutParams initialParamsBtn1 = null;
    private RelativeLayout.LayoutParams initialParamsBtn2 = null;

    private HashMap<String, Object> dictVideos;
    private boolean videoAdded;

    /**
     * Root layout; onBackPressed walks it in unbindDrawables, and the sign-language button is
     * looked up through it.
     */
    private RelativeLayout rootView = null;
    private LinearLayout topMenu = null;
    private RelativeLayout bBack = null;
    private ImageView iBack = null;
    private RelativeLayout bHome = null;
    private ImageView iHome = null;
    private RelativeLayout bSettings = null;
    private ImageView iSettings = null;
    private RelativeLayout bQR = null;
    private ImageView iQR = null;

    /**
     * Player bar for recorded vocalization; onCreate makes it VISIBLE with alpha 0, so it is laid
     * out but unseen until showVocalizacao sets the alpha to 1.
     */
    private RelativeLayout viewVocalization = null;

    private ImageView b_backward = null;

    private ImageView b_forward = null;

    private ImageView b_close_player = null;

    /**
     * Progress bar of the vocalization player, handed with the other bar views to
     * THIVocalizationManager.setViews on the first bVocClicked.
     */
    private ProgressBar pgb_play_pauseer = null;

    private TextView t_total_time = null;

    private ImageView b_play_pause = null;

    private TextView t_current_time = null;

    /**
     * Baseline height of the vocalization progress bar; it enters the resize arithmetic in
     * resizeActivityLayout.
     */
    private static final int DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR = THIUtils.getSizeToResolution(THIAuthorDetail.densityDpi, 10);

    /**
     * Static holder of the timer that delays the first page load; the scheduled task cancels its
     * own timer after its single run.
     */
    private static Timer timerLoad = null;

    private boolean backClicked = false;

    /**
     * Set just before the settings screen is started; onActivityResult uses it to refresh strings
     * and restart a playing video, then clears it so a QR result does not repeat that work.
     */
    private boolean backFromSettings = false;

    /**
     * Language read from THIUserDefaults when settings is opened, compared with the language read
     * again in onActivityResult.
     */
    private THILanguage languageBeforeSettings = null;

    private RelativeLayout.LayoutParams paramsViewVoc = null;

    private boolean isPlayingVocalizationInBg = false;

    /**
     * Set whenever the QR button is tapped, before either the permission request or the scanner;
     * the denied-permission dialog is shown only while it is true, and it is cleared by the
     * dialog's OK button and by onActivityResult.
     */
    public boolean qrClicked = false;

    /**
     * Screen density read from the display metrics in onCreate.
     */
    private static int densityDpi = 0;

    private ScrollView scrollView = null;
    private RelativeLayout scrollViewContent = null;
    private ImageView authorImageView = null;


    private ImageView bLingGest = null;
    private ImageView bVoc = null;
    private TextView bioTextview = null;

    private TextView authorName = null;

    /**
     * Custom WebView that renders the biography; it is marked not important for accessibility, and
     * textALTWebView carries its text as a content description instead.
     */
    private THIAccessibleWebView webView = null;
    private TextView textALTWebView = null;
    /**
     * Default false, so onCreate makes textALTWebView important for accessibility;
     * setViewsImportantToAcessibility stores the inverse of its argument here.
     */
    private boolean hideViewForAcessibility = false;

    /**
     * Deserialized from the intent extras in onCreate; almost every method dereferences it without
     * a null check, which is why onCreate stops early when reading the extras throws.
     */
    private THIAuthor author = null;
    /**
     * Packet whose local folder holds this author's photo, audio and video; every THIFileUtils
     * lookup and both media managers receive it.
     */
    private int packetID = 0;

    /**
     * Audio location of the current author, or null when it has none; the first bVocClicked passes
     * it to THIVocalizationManager.setAudioVocName.
     */
    public String actualAudioLocation = null;
    /**
     * Sign-language video location of the current author, or null when it has none;
     * initiateAuthorContent resets it each time the content is built.
     */
    public String actualVideoLocation = null;

    private static String imagePath = null;
    private static Image tmpImg = null;
    private static Image tmpPOIImage = null;
    private static ViewGroup.LayoutParams tmpRect = null;
    private static RelativeLayout.LayoutParams paramsBtn1 = null;
    private static RelativeLayout.LayoutParams paramsBtn2 = null;
    /**
     * Page built by initiateAuthorContent; the delayed loader and onPageFinished both read this
     * static copy.
     */
    private static String htmlString = null;
    private static String urlImg = null;
    /**
     * Holds the loaded photo only long enough to hand it to the image view, then is set back to
     * null.
     */
    private static Drawable authorDrawable = null;

    private int lastFontSize = 0;

    /**
     * Fade animation reloaded on every show and hide of the vocalization bar.
     */
    private static Animation vocalizationAnimation = null;

    /**
     * Time labels of the vocalization player, passed to THIVocalizationManager together with the
     * bar's other views.
     */
    private static TextView b_VocActualTime = null, b_VocTotalTime = null;

    /**
     * isVocalizationOpened tracks whether the bar is shown and is flipped by showVocalizacao and
     * hideVocalizacao; isVocalizationInitialized makes bVocClicked prepare the player only once,
     * until onBackPressed clears it.
     */
    public boolean isVocalizationOpened = false, isVocalizationInitialized = false;

    /**
     * Both video flags are set by bLangGestClicked and cleared by onBackPressed.
     */
    public boolean isVideoOpened = false;

    public boolean isVideoInitialized = false;

    private static final int DEFAULT_ANIMATION_IN = android.R.anim.fade_in;
    private static final int DEFAULT_ANIMATION_OUT = android.R.anim.fade_out;

    /**
     * Container into which THISignLanguageManager inflates its player views on each sign-language
     * tap.
     */
    public RelativeLayout videoView = null;


    private static final double DEFAULT_VIDEO_VIEW_HEIGHT = 159;
    private static final double DEFAULT_VIDEO_VIEW_WIDTH = 110;
    private static final double MAX_VIDEO_VIEW_HEIGHT = 210;
    private static final double MAX_VIDEO_VIEW_WIDTH = 148;
    private static final double DEFAULT_FONT_TIME = 11;
    private static final double MAX_AVAILABLE_PACKETS_FONT_SIZE = 24;

    /**
     * Biography and photo are compared to it with equals, so an empty string is treated like a
     * missing value.
     */
    private static final String EMPTY_STR = "";

    /**
     * True while a TalkBack reading started from this screen is running; home, settings, QR,
     * onPause and onBackPressed all stop the reading and clear it first.
     */
    private boolean playingWithTalkBack = false;

    private static boolean visibleVideo = false, visibleVoc = false;

    /**
     * Binds the screen in a fixed order: extras first, then views and listeners, then the author
     * content, and last the button layout, which depends on the visibility that
     * initiateAuthorContent sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thiauthor_detail);

        // getExtras can return null; any exception while reading the packet id or casting the
        // author to THIAuthor sends the screen back and returns before any view is bound.
        Bundle extras = getIntent().getExtras();
        try {
            packetID = extras.getInt("packetID");
            Log.i(TAG, "Iniciado o packet " + packetID);
            author = (THIAuthor) extras.getSerializable("author");
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
            return;
        }

        // Stored in the static field for the size helpers; the static size constants were computed
        // before this assignment.
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        Log.i(TAG, "densityDpi=" + densityDpi);

        rootView = (RelativeLayout) findViewById(R.id.RootView);
        topMenu = (LinearLayout) findViewById(R.id.topMenu);
        bBack = (RelativeLayout) findViewById(R.id.bBack);
        // The top-bar back button logs the player state and defers to onBackPressed, so it behaves
        // like the system back key, including closing a fullscreen video first.
        bBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("BBACK ONTOUCH");
                System.out.println("ISVIDEOOPENED: " + isVideoOpened);
                System.out.println("ISVIDEOINITIALIZED: " + isVideoInitialized);
                System.out.println("ISFULLSCREEN: " + THISignLanguageManager.isFullScreen);
                onBackPressed();
            }
        });
        iBack = (ImageView) findViewById(R.id.iBack);

        bHome = (RelativeLayout) findViewById(R.id.bHome);
        // Stops any TalkBack reading, then opens the initial screen with FLAG_ACTIVITY_CLEAR_TOP,
        // which removes activities above an existing instance of it, and finishes this one.
        bHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }
                Intent myIntent = new Intent(THIAuthorDetail.this, THIInitialActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                THIAuthorDetail.this.startActivity(myIntent);
                finish();
            }
        });
        iHome = (ImageView) findViewById(R.id.iHome);

        bSettings = (RelativeLayout) findViewById(R.id.bSettings);
        bSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the settings, remembering the current language
                backFromSettings = true;
                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }
                // Captured before settings opens so onActivityResult can compare it with the
                // language chosen there.
                languageBeforeSettings = THIUserDefaults.getUserLanguage(THIAuthorDetail.this);
                Intent waySettings = new Intent(THIAuthorDetail.this, THISettingsActivity.class);
                // Request code 1 is shared with the QR scanner, so onActivityResult handles both
                // returns and tells them apart with backFromSettings.
                THIAuthorDetail.this.startActivityForResult(waySettings, 1);
            }
        });
        iSettings = (ImageView) findViewById(R.id.iSettings);

        bQR = (RelativeLayout) findViewById(R.id.bQR);
        iQR = (ImageView) findViewById(R.id.iQR);
        bQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "QR clicked");
                if (playingWithTalkBack) {
                    THIUtils.stopReadingTextWithTalkBack();
                    setIsPlayingVocalizationWithTalkBack(false);
                }
                // request for the camera permission if it has not been granted
                if (ActivityCompat.checkSelfPermission(THIAuthorDetail.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    qrClicked = true;
                    // Request code 7000; onRequestPermissionsResult ignores the code and re-checks
                    // the camera permission itself.
                    ActivityCompat.requestPermissions(THIAuthorDetail.this, new String[]{Manifest.permission.CAMERA}, 7000);
                }
                // user already granted the permission
                else {
                    qrClicked = true;
                    Intent myIntent = new Intent(THIAuthorDetail.this, THISearchQRCodeActivity.class);
                    Bundle bundle = new Bundle();
                    // The scanner is started with packetID -2, not with this screen's packetID.
                    bundle.putInt("packetID", -2);
                    myIntent.putExtras(bundle);
                    THIAuthorDetail.this.startActivityForResult(myIntent, 1);
                }
            }
        });

        viewVocalization = (RelativeLayout) findViewById(R.id.viewVocalization);

        b_backward = (ImageView) findViewById(R.id.b_backward);
        // The three transport buttons forward straight to the static THIVocalizationManager, which
        // acts on the player prepared in bVocClicked.
        b_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                THIVocalizationManager.backward();
            }
        });

        b_forward = (ImageView) findViewById(R.id.b_forward);
        b_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                THIVocalizationManager.forward();
            }
        });

        b_play_pause = (ImageView) findViewById(R.id.b_play_pause);
        b_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                THIVocalizationManager.playPause();
            }
        });
        // The backward, forward and play/pause buttons stay hidden until the first bVocClicked has
        // prepared the player and calls enableMediaPlayer.
        disableMediaPlayer();

        // Closing only hides the bar and clears isVocalizationOpened; isVocalizationInitialized
        // stays true, so the next tap shows the bar again without preparing the player a second
        // time.
        b_close_player = (ImageView) findViewById(R.id.b_close_player);
        b_close_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVocalizacao();
            }
        });

        pgb_play_pauseer = (ProgressBar) findViewById(R.id.pgb_play_pauseer);

        t_total_time = (TextView) findViewById(R.id.t_total_time);

        t_current_time = (TextView) findViewById(R.id.t_current_time);

        b_VocActualTime = (TextView) findViewById(R.id.b_VocActualTime);

        b_VocTotalTime = (TextView) findViewById(R.id.b_VocTotalTime);

        videoView = (RelativeLayout) findViewById(R.id.videoView);

        // Kept VISIBLE but fully transparent so the bar takes its place in the layout;
        // showVocalizacao restores alpha 1.
        viewVocalization.setVisibility(View.VISIBLE);
        viewVocalization.setAlpha(0.0f);

        // Registers this screen with THIApplication; onResume repeats it each time the screen
        // comes back to the front.
        THIApplication.setCurrentActivity(this);

        bBack.setContentDescription(getString(R.string.ALT_BACK));
        bHome.setContentDescription(getString(R.string.ALT_HOME));
        bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
        bQR.setContentDescription(getString(R.string.ALT_QR));

        rootView = (RelativeLayout) findViewById(R.id.RootView);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);
        authorImageView = (ImageView) findViewById(R.id.authorImage);
        // hide the author image from the accessibility manager
        authorImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        bVoc = (ImageView) findViewById(R.id.bVoc);
        // With TalkBack vocalization a tap toggles the text-to-speech reading; otherwise it
        // toggles the recorded-audio bar through bVocClicked.
        bVoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "bVoc clicked");
                if (author != null) {
                    if (author.isVocalizeWithTalkBack()) {
                        if (isPlayingVocalizationWithTalkBack()) {
                            THIUtils.stopReadingTextWithTalkBack();
                            setIsPlayingVocalizationWithTalkBack(false);
                        } else {
                            // get the author name
                            String textToVocalize = author.getName();
                            // This builds the text read by text-to-speech: the name, some
                            // punctuation for a pause, then the biography. Tags become ", " and
                            // &nbsp; becomes a space. For example, the name "N" with the biography
                            // "<p>Poet</p>" gives "N.\n, \n,, Poet, ". A second tap while reading
                            // stops it instead.
                            if (author.getBiography() != null && !author.getBiography().equals(EMPTY_STR)) {
                                textToVocalize = textToVocalize + "." + "\n" + ", " + "\n," + author.getBiography();
                            }
                            textToVocalize = textToVocalize.replaceAll("<[^>]*>", ", ");
                            textToVocalize = textToVocalize.replaceAll("&nbsp;", " ");
                            System.out.println("TEXT TO SPEECH: " + textToVocalize);
                            THIUtils.readText(textToVocalize, THIAuthorDetail.this, true);
                            setIsPlayingVocalizationWithTalkBack(true);
                        }
                    } else {
                        bVocClicked();
                    }
                }
            }
        });
        // Each tap restarts the sign-language player through bLangGestClicked; onActivityResult
        // also triggers it with performClick.
        bLingGest = (ImageView) rootView.findViewById(R.id.bLingGest);
        bLingGest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "bLingGest clicked");
                bLangGestClicked();
            }
        });
        bVoc.setContentDescription(getString(R.string.ALT_BTN_VOCALIZATION));
        bLingGest.setContentDescription(getString(R.string.ALT_BTN_SIGN_LANGUAGE));
        // Layout params of the two buttons as inflated, kept as the first and second icon slots
        // for changeIconsOrder.
        paramsBtn1 = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
        paramsBtn2 = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();

        bioTextview = (TextView) findViewById(R.id.bio_textview);
        authorName = (TextView) findViewById(R.id.authorName);
        // the text view behind the webview carries the text read by the accessibility services
        webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);
        textALTWebView = (TextView) findViewById(R.id.textALTWebView);
        bVoc.setContentDescription(getString(R.string.ALT_BTN_VOCALIZATION));
        bLingGest.setContentDescription(getString(R.string.ALT_BTN_SIGN_LANGUAGE));

        // The WebView is hidden from accessibility services, and the text view behind it is made
        // important or not depending on hideViewForAcessibility, which is still false here.
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (hideViewForAcessibility) {
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        bioTextview.setTypeface(THIUtils.FONT_REGULAR);
        authorName.setTypeface(THIUtils.FONT_REGULAR);

        // initiateAuthorContent sets the visibility of bVoc and bLingGest, and initializeButtons
        // reads it, so the two calls must stay in this order.
        initiateAuthorContent();

        initializeButtons();
    }

    /**
     * Fills the screen for the current author: photo, biography page, media-button visibility and
     * the stored media locations. It may start the reading at once when auto-vocalization is on,
     * and ends by resizing the layout to the user's font size.
     */
    private void initiateAuthorContent() {
        // Starts the author at the top of the scroll view.
        scrollView.scrollTo(0, 0);
        authorName.setText(author.getName());
        bioTextview.setText(getResources().getString(R.string.biography_textview));

        // A null or empty photo path shows the bundled placeholder; otherwise the image is loaded
        // from the packet's local folder, passing 320 and 242 as the size arguments.
        authorImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // load the author image
        if (author.getPhoto() == null) {
            authorImageView.setImageResource(R.mipmap.no_img_content);
        } else if (author.getPhoto().equals(EMPTY_STR)) {
            authorImageView.setImageResource(R.mipmap.no_img_content);
        } else {
            urlImg = author.getPhoto();
            authorDrawable = THIFileUtils.getDrawableFromLocalFolder(packetID, getBaseContext(), getResources(), urlImg, 320, 242);
            authorImageView.setImageDrawable(authorDrawable);
            authorDrawable = null;
        }

        htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "  " + JS_IMPORT_JQUERY + "\n" +
                "  <style type=\"text/css\" media=\"all\">@import \"styles.css\";</style>\n" +
                "  <script type='text/javascript'>\n" + JS_FUNCTION_SET_SIZE_ONLY_DESC + "\n" + JS_FUNCTION_OPEN_DESC + "\n" + JS_FUNCTION_CLOSE_DESC + "</script>\n" +
                "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "  </head>\n  " +
                "<body>\n" +
                "  <div id='desc'>" + author.getBiography() + "<br /></div>\n  " +
                "\n  </body>\n" +
                "</html>";

        // The WebView takes no focus and shows no scrollbars, so it behaves like a block of text
        // inside the outer ScrollView.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Move events are consumed so the WebView never scrolls its own content, while taps still
        // reach the page and its links.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        webView.setScrollContainer(false);

        // load the page content after a short delay
        final Timer loadTimer = new Timer();
        // The page is loaded about 100 ms later from the timer thread; the load is posted to the
        // UI thread because a WebView may be touched only there, and the timer cancels itself
        // afterwards so its thread ends.
        timerLoad = loadTimer;
        timerLoad.schedule
                (
                        new TimerTask() {
                            @Override
                            public void run() {
                                THIAuthorDetail.this.runOnUiThread
                                        (
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        webView.loadDataWithBaseURL("file:///android_asset/",
                                                                htmlString, "text/html", "UTF-8", null);
                                                    }
                                                }
                                        );
                                loadTimer.cancel();
                            }
                        }, 100
                );

        // These settings, the WebViewClient and the MyApp interface are applied on the UI thread
        // in this same call, so they are in place before the posted load runs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // For a font size of 15 the URL is
                                         // javascript:setTextSize("+15"), and parseInt("+15", 10)
                                         // in the page gives 15. The second URL then passes the
                                         // body height to MyApp.resize.
                                         webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(THIAuthorDetail.this) + "\")");
                                         webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                                         // Builds the spoken text from the body onward with every
                                         // tag replaced by ", ". A biography of Poet gives ", \n
                                         // , Poet, , \n  \n  , \n, ". An empty biography leaves
                                         // the text empty, and a null biography throws inside the
                                         // try, which also leaves it empty.
                                         String target = "";
                                         try {
                                             if (!author.getBiography().equals(EMPTY_STR)) {
                                                 target = htmlString.substring(htmlString.indexOf("<body"), htmlString.length());
                                             }
                                             target = target.replaceAll("<[^>]*>", ", ");
                                         } catch (Throwable e) {
                                             e.printStackTrace();
                                         }
                                         Log.i(TAG, "htmlString = " + htmlString);
                                         Log.i(TAG, "target = " + target);
                                         webView.setContentDescription(target);
                                         textALTWebView.setContentDescription(target);
                                         super.onPageFinished(view, url);
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(THIAuthorDetail.this) + "\")");
                                         webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                                         if (author.getAudioLocation() != null) {
                                             actualAudioLocation = author.getAudioLocation();
                                         }
                                         if (author.getSignLanguageLocation() != null) {
                                             actualVideoLocation = author.getSignLanguageLocation();
                                         }
                                         // The audio is started only when THIVocalizationManager
                                         // has been initialized and is not already playing; the
                                         // bar is shown from a posted UI-thread runnable.
                                         if (author.getAudioLocation() != null) {
                                             THIVocalizationManager.setNextFileToPlay(author.getAudioLocation());
                                             if (!THIVocalizationManager.isVocalizationPlaying() && THIVocalizationManager.hasBeenInited()) {
                                                 THIVocalizationManager.playDescNow();
                                                 THIAuthorDetail.this.runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         showVocalizacao();
                                                     }
                                                 });
                                             }
                                         }
                                         // When the video manager is busy or not yet initialized,
                                         // the location is only queued with setNextFileToPlay and
                                         // nothing starts.
                                         if (author.getSignLanguageLocation() != null) {
                                             THISignLanguageManager.setNextFileToPlay(author.getSignLanguageLocation());
                                             if (!THISignLanguageManager.isVideoPlaying()) {
                                                 if (THISignLanguageManager.hasBeenInited()) {
                                                     THISignLanguageManager.playDescNow();
                                                     THIAuthorDetail.this.runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             videoView.setVisibility(View.VISIBLE);
                                                         }
                                                     });

                                                 } else
                                                     THISignLanguageManager.setNextFileToPlay(author.getSignLanguageLocation());
                                             } else
                                                 THISignLanguageManager.setNextFileToPlay(author.getSignLanguageLocation());
                                         } else {
                                             // This branch runs only when the author has no
                                             // sign-language location; it reshows the bar or the
                                             // video container when the matching manager reports
                                             // isPlayingDesc, then resets that state.
                                             if (author.getAudioLocation() != null) {
                                                 actualAudioLocation = author.getAudioLocation();
                                             }
                                             if (author.getSignLanguageLocation() != null) {
                                                 actualVideoLocation = author.getSignLanguageLocation();
                                             }
                                             if (author.getAudioLocation() != null) {
                                                 if (THIVocalizationManager.isPlayingDesc) {
                                                     THIAuthorDetail.this.runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             showVocalizacao();
                                                         }
                                                     });
                                                 }
                                                 THIVocalizationManager.resetPlayDesc();
                                             }
                                             if (author.getAudioLocation() != null) {
                                                 if (THISignLanguageManager.isPlayingDesc) {
                                                     THIAuthorDetail.this.runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             videoView.setVisibility(View.VISIBLE);
                                                         }
                                                     });
                                                 }
                                                 THISignLanguageManager.resetPlayDesc();
                                             }
                                         }
                                         return true;
                                     }
                                 }

        );
        // Exposes this activity to page scripts as MyApp; only methods marked
        // @JavascriptInterface, such as changeAccessibilityText, can be called from the page.
        webView.addJavascriptInterface(this, "MyApp");

        // The vocalization button appears when the audio file exists in the packet or when the
        // author is read with TalkBack; the sign-language button needs its video file to exist in
        // the packet.
        if ((author.getAudioLocation() != null && THIFileUtils.audioExistsForPacket(packetID, author.getAudioLocation())) || author.isVocalizeWithTalkBack())
        {
            System.out.println("BVOC VISIBLE");
            bVoc.setVisibility(View.VISIBLE);
        }
        else
        {
            System.out.println("BVOC GONE");
            bVoc.setVisibility(View.GONE);
        }
        if (author.getSignLanguageLocation() != null && THIFileUtils.videoExistsForPacket(packetID, author.getSignLanguageLocation())) bLingGest.setVisibility(View.VISIBLE);
        else                                                                        bLingGest.setVisibility(View.GONE);

        System.out.println("MYAPP AUDIO LOCATION: " + author.getAudioLocation());
        System.out.println("MYAPP VIDEO LOCATION: " + author.getSignLanguageLocation());
        System.out.println("MYAPP ISAUTOVOCALIZATION: " + (author.isVocalizeWithTalkBack()));
        System.out.println("MY APP IF CONDITION: " + THIFileUtils.audioExistsForPacket(packetID, author.getAudioLocation()));
        System.out.println("MY APP PACKETID: " + packetID);

        // keep the audio and video locations of the current author
        if (author.getAudioLocation() != null) {
            actualAudioLocation = author.getAudioLocation();
        }
        else {
            actualAudioLocation = null;
        }
        if (author.getSignLanguageLocation() != null) {
            actualVideoLocation = author.getSignLanguageLocation();
        }
        else {
            actualVideoLocation = null;
        }

        // With auto-vocalization on, the screen acts as if bVoc had been tapped, but only when the
        // button is shown and the bar is not already open. Here the name and biography are joined
        // with ". ", so the name N with the biography <p>Poet</p> is read as "N. , Poet, ".
        if (THIUserDefaults.getAutoVocalization(THIAuthorDetail.this))
        {
            if (bVoc.getVisibility() == View.VISIBLE)
            {
                if (!isVocalizationOpened && author != null)
                {
                    if (author.isVocalizeWithTalkBack()) {
                        if (isPlayingVocalizationWithTalkBack()) {
                            THIUtils.stopReadingTextWithTalkBack();
                            setIsPlayingVocalizationWithTalkBack(false);
                        } else {
                            // get the author name
                            String textToVocalize = author.getName();
                            if (author.getBiography() != null && !author.getBiography().equals(EMPTY_STR)) {
                                textToVocalize = textToVocalize + ". " + author.getBiography();
                            }
                            textToVocalize = textToVocalize.replaceAll("<[^>]*>", ", ");
                            textToVocalize = textToVocalize.replaceAll("&nbsp;", " ");
                            System.out.println("AUTOVOC TEXT TO SPEECH: " + textToVocalize);
                            THIUtils.readText(textToVocalize, THIAuthorDetail.this, true);
                            setIsPlayingVocalizationWithTalkBack(true);
                        }
                    } else {
                        bVocClicked();
                    }
                }
            }
        }

        // Runs after the button visibility is set because resizeActivityLayout resizes only the
        // icons that are visible.
        resizeActivityLayout();
    }

    // change the positions of the voc and lingGest icons depending on which media are available
    private void changeIconsOrder() {
        // Nothing moves unless the author has at least one medium: an audio location, TalkBack
        // reading or a sign-language location.
        if (author.getAudioLocation() != null || author.isVocalizeWithTalkBack() || author.getSignLanguageLocation() != null) {
            // only sign language is available: move its icon to the first position
            if (author.getAudioLocation() == null && (!author.isVocalizeWithTalkBack()) && author.getSignLanguageLocation() != null && THIFileUtils.videoExistsForPacket(packetID, author.getSignLanguageLocation())) {
                // Only sign language is present with its video on disk, so its button takes the
                // first slot, paramsBtn1.
                bLingGest.setLayoutParams(paramsBtn1);
            }
            // vocalization and sign language are both available: voc first, lingGest second
            else if ((((author.getAudioLocation() == null || !THIFileUtils.audioExistsForPacket(packetID, author.getAudioLocation())) && (!author.isVocalizeWithTalkBack())) || author.getSignLanguageLocation() != null) && (author.getAudioLocation() != null && THIFileUtils.audioExistsForPacket(packetID, author.getAudioLocation()) || author.isVocalizeWithTalkBack()) && (author.getSignLanguageLocation() != null && THIFileUtils.videoExistsForPacket(packetID, author.getSignLanguageLocation()))) {
                // Reached when vocalization is available, through an existing audio file or
                // TalkBack, and the video file exists too; the button order is then voc first and
                // sign language second.
                bVoc.setLayoutParams(paramsBtn1);
                bLingGest.setLayoutParams(paramsBtn2);
            }
        }
    }

    // this funtion enables the communication with the JS code for changing the accessibility of the webview
    @JavascriptInterface
    public void changeAccessibilityText(String currentHtml) {
        // Called from openDesc and closeDesc with the whole page HTML after the toggle. It builds
        // the spoken text the same way onPageFinished does and stores it on both views, so the
        // screen reader reads what is now visible.
        String target = "";
        try {
            if (!author.getBiography().equals(EMPTY_STR)) {
                target = currentHtml.substring(currentHtml.indexOf("<body"), currentHtml.length());
            }
            target = target.replaceAll("<[^>]*>", ", ");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.i(TAG, "currentHtml = " + currentHtml);
        Log.i(TAG, "target = " + target);
        webView.setContentDescription(target);
        textALTWebView.setContentDescription(target);
        // When an accessibility service is on, focus events on the text view prompt the screen
        // reader to move to it and announce the new text.
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Re-applies the saved description font size to the page and reports the new body height to
     * MyApp.resize; onResume calls it, and onPageFinished does the same after each load.
     */
    public void reloadWebview() {
        webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(THIAuthorDetail.this) + "\")");
        webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
    }

    /**
     * Shows or hides the content views (media buttons, name, biography title and the WebView's
     * text view) for accessibility services; null views are skipped, and the WebView itself stays
     * hidden either way.
     */
    public void setViewsImportantToAcessibility(boolean visible) {
        try {
            hideViewForAcessibility = !visible;
            // shows or hides the views of the content for the accessibility services
            if (visible) {
                if (bVoc != null) {
                    bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bLingGest != null) {
                    bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (authorName != null) {
                    authorName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bioTextview != null) {
                    bioTextview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (textALTWebView != null) {
                    textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (bVoc != null) {
                    bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bLingGest != null) {
                    bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (authorName != null) {
                    authorName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bioTextview != null) {
                    bioTextview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (textALTWebView != null) {
                    textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-registers the activity, then re-applies the font size to the native views and to the
     * page, so a size chosen elsewhere shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        THIApplication.setCurrentActivity(this);

        // resizing to the font-sizer available
        this.resizeActivityLayout();

        this.reloadWebview();
    }

    /**
     * Stops a TalkBack reading started here before the screen leaves the front, so the flag and
     * the reading stay in step.
     */
    @Override
    public void onPause() {
        if (playingWithTalkBack) {
            THIUtils.stopReadingTextWithTalkBack();
            setIsPlayingVocalizationWithTalkBack(false);
        }
        super.onPause();
    }

    /**
     * When the sign-language video is fullscreen, back only closes the fullscreen view and the
     * screen stays. Otherwise it stops TalkBack, hides and resets both players and their flags,
     * detaches drawables from the whole view tree and lets the activity finish.
     */
    @Override
    public void onBackPressed() {
        // close fullscreen if it is opened
        if (THISignLanguageManager.isFullScreen) THISignLanguageManager.closeFullScreen();
        else {
            if (playingWithTalkBack) {
                THIUtils.stopReadingTextWithTalkBack();
                setIsPlayingVocalizationWithTalkBack(false);
            }
            viewVocalization.setVisibility(View.GONE);
            isVocalizationOpened = false;
            isVocalizationInitialized = false;
            THIVocalizationManager.resetViewsAndFile();

            videoView.setVisibility(View.GONE);
            isVideoOpened = false;
            isVideoInitialized = false;
            THISignLanguageManager.resetViewsAndFile(true);

            System.out.println("ON BACK PRESSED");
            unbindDrawables(rootView);
            super.onBackPressed();
        }
    }

    /**
     * Handles the return from both settings and the QR scanner, which share request code 1. After
     * settings the biography title is re-read for a possibly new language, and a playing video is
     * closed, its layout resized and restarted with performClick. qrClicked is cleared in every
     * case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (backFromSettings) {
            System.out.println("BACK FROM SETTINGS");
            if (languageBeforeSettings != THIUserDefaults.getUserLanguage(THIAuthorDetail.this)) {
                // a language change needs no reload here
            }
            refreshStrings();

            if (THISignLanguageManager.isVideoPlaying()) {
                try {
                    // close video if it is opened
                    THISignLanguageManager.closeVideo();
                    // resize the activity
                    THISignLanguageManager.resizeActivityLayout();
                    bLingGest.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            backFromSettings = false;
        }

        if (languageBeforeSettings != THIUserDefaults.getUserLanguage(THIAuthorDetail.this)) {
            // a language change needs no reload here
        }
        qrClicked = false;
    }

    /*
    ##############################################################################################
    ###################################     CUSTOM METHODS     ###################################
    ##############################################################################################
     */
    public void hideAllForAcessibility(boolean isInvisible) {
        // Acts only when passed true, making the four top-bar buttons invisible to accessibility
        // services; false changes nothing.
        if (isInvisible) {
            try {
                if (bBack != null) {
                    bBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bHome != null) {
                    bHome.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bSettings != null) {
                    bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bQR != null) {
                    bQR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of hideAllForAcessibility: it restores the four top-bar buttons for
     * accessibility services, again only when passed true.
     */
    public void showAllForAcessibility(boolean isInvisible) {
        if (isInvisible) {
            try {
                if (bBack != null) {
                    bBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bHome != null) {
                    bHome.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bSettings != null) {
                    bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (bQR != null) {
                    bQR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads the biography title from resources, so it follows a language changed in settings.
     */
    public void refreshStrings() {
        bioTextview.setText(getResources().getString(R.string.biography_textview));
    }

    /*####################################################################
    ##################             RESIZER METHODS             ##################
    ##########################################################################*/
    @Override
    public void resizeActivityLayout() {
        // Scales the top bar, its icons, the title texts and the media icons by the user's
        // description font size over the baseline of 12, using integer arithmetic. A size of 18
        // gives icons of 71 * 18 / 12 = 106, a title of 30 and a subtitle of 22, since 22.5 is
        // truncated, plus an icon scale of 1.5.
        System.out.println("RESIZEACTIVITYLAYOUT");
        System.out.println("RESIZEACTIVITYLAYOUT THITABBARROUTESACTIVITY");
        int resizeFactor = THIUserDefaults.getDescriptionFontSize(this);
        if (resizeFactor >= DEFAULT_FONT_SIZE) {
            int newFontSize = resizeFactor;
            int tamBar = DEFAULT_TOPBAR_HEIGHT * newFontSize / DEFAULT_FONT_SIZE;
            int tamVocBar = DEFAULT_HEIGHT_VOCALIZATION_BAR * newFontSize / DEFAULT_FONT_SIZE;
            int tamBtnVocBar = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR * newFontSize / DEFAULT_FONT_SIZE;
            int tamProgressVocBar = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR * newFontSize / DEFAULT_FONT_SIZE;
            int textSizeVocBar = DEFAULT_TEXTSIZE_VOCALIZATION_BAR * newFontSize / DEFAULT_FONT_SIZE;
            int tamIcons = DEFAULT_SIZE_ICONS * newFontSize / DEFAULT_FONT_SIZE;

            int tamRealTitle = DEFAULT_FONTSIZE_TITLE * newFontSize / DEFAULT_FONT_SIZE;
            authorName.setTextSize(tamRealTitle);
            int tamRealSubtitle = DEFAULT_FONTSIZE_SUBTITLE * newFontSize / DEFAULT_FONT_SIZE;
            bioTextview.setTextSize(tamRealSubtitle);

            // The cast requires topMenu's params to be RelativeLayout params; the height is capped
            // at 150 even for very large font sizes.
            tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();

            // the top bar height is capped at 150
            if (tamBar > 150) {
                tamBar = 150;
            }

            tmpRect.height = tamBar;
            topMenu.setLayoutParams(tmpRect);

            float scale = (float) (1.0 * newFontSize / DEFAULT_FONT_SIZE);

            iBack.setScaleX(scale);
            iBack.setScaleY(scale);
            iHome.setScaleX(scale);
            iHome.setScaleY(scale);
            iSettings.setScaleX(scale);
            iSettings.setScaleY(scale);
            iQR.setScaleX(scale);
            iQR.setScaleY(scale);

            // resize the icons image
            if (bVoc.getVisibility() == View.VISIBLE) {
                // Only visible buttons get new sizes, so a hidden button keeps its earlier size.
                tmpRect = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
                tmpRect.width = tamIcons;
                tmpRect.height = tamIcons;
                bVoc.setLayoutParams(tmpRect);
            }

            if (bLingGest.getVisibility() == View.VISIBLE) {
                tmpRect = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
                tmpRect.width = tamIcons;
                tmpRect.height = tamIcons;
                bLingGest.setLayoutParams(tmpRect);
            }
        } else {
            // Font sizes below 12 never shrink the screen: the bar, the icon scales, the text
            // sizes of 20 and 15 and the 71-pixel icons all return to their defaults.
            int tamBar = DEFAULT_TOPBAR_HEIGHT;
            tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
            tmpRect.height = tamBar;
            topMenu.setLayoutParams(tmpRect);
            iBack.setScaleX(1);
            iBack.setScaleY(1);
            iHome.setScaleX(1);
            iHome.setScaleY(1);
            iSettings.setScaleX(1);
            iSettings.setScaleY(1);
            iQR.setScaleX(1);
            iQR.setScaleY(1);

            int tamVocBar = DEFAULT_HEIGHT_VOCALIZATION_BAR, tamBtnVocBar = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR, tamProgressVocBar = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR;

            authorName.setTextSize(20);
            bioTextview.setTextSize(15);

            if (bVoc.getVisibility() == View.VISIBLE) {
                tmpRect = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
                tmpRect.width = DEFAULT_SIZE_ICONS;
                tmpRect.height = DEFAULT_SIZE_ICONS;
                bVoc.setLayoutParams(tmpRect);
            }
            if (bLingGest.getVisibility() == View.VISIBLE) {
                tmpRect = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
                tmpRect.width = DEFAULT_SIZE_ICONS;
                tmpRect.height = DEFAULT_SIZE_ICONS;
                bLingGest.setLayoutParams(tmpRect);
            }
        }
    }

    /**
     * Depth-first walk from a view: it detaches each background's callback, visits every child and
     * then removes the children from each non-adapter group, so the views drop their drawables
     * before the activity finishes.
     */
    private void unbindDrawables(View view) {

        // any error while unbinding finishes the activity
        try {
            // Clearing the callback stops the drawable from keeping a reference back to the view.
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // if the view is a viewgroup it instance of the recursive function
            if (view instanceof ViewGroup) {
                // Children are removed only after the loop, so the indices stay valid while it
                // recurses.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                // adapter views do not support removeAllViews
                if (!(view instanceof AdapterView)) ((ViewGroup) view).removeAllViews();
            }
        } catch (Throwable e) {

            finish();
            super.onDestroy();
        }
    }

    /**
     * Hides the bar at once, plays the fade-out on it and clears isVocalizationOpened; the
     * prepared player itself is left as it is.
     */
    public void hideVocalizacao() {
        viewVocalization.setVisibility(View.GONE);
        vocalizationAnimation = AnimationUtils.loadAnimation(this, DEFAULT_ANIMATION_OUT);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(vocalizationAnimation);
        isVocalizationOpened = false;
    }

    /**
     * Alpha is set back to 1 because onCreate left the bar transparent; the fade-in then runs and
     * the bar counts as open.
     */
    public void showVocalizacao() {
        viewVocalization.setAlpha(1);
        viewVocalization.setVisibility(View.VISIBLE);
        vocalizationAnimation = AnimationUtils.loadAnimation(this, DEFAULT_ANIMATION_IN);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(vocalizationAnimation);
        isVocalizationOpened = true;
    }

    // toggles the vocalization bar and starts the player on first use
    public void bVocClicked() {
        // Every call toggles the bar. Only the first call after creation or after back sets up the
        // player: it names the audio file from actualAudioLocation and packetID, hands over the
        // bar's views before preparing, starts playback and reveals the transport buttons.
        Log.i(TAG, "bVocClicked");
        if (!isVocalizationOpened) {
            showVocalizacao();
        } else {
            hideVocalizacao();
        }
        if (!isVocalizationInitialized) {
            THIVocalizationManager.setAudioVocName(actualAudioLocation, packetID);
            THIVocalizationManager.setViews(
                    this,
                    pgb_play_pauseer,
                    t_current_time,
                    t_total_time,
                    b_play_pause,
                    b_backward,
                    b_forward,
                    b_close_player,
                    b_VocActualTime,
                    b_VocTotalTime
            );
            THIVocalizationManager.preparePlayer();
            // starts the playback
            THIVocalizationManager.playPause();
            enableMediaPlayer();
            isVocalizationInitialized = true;
        }
    }

    /**
     * Each tap, on the UI thread, marks the video as initialized and open, resets the manager,
     * inflates fresh player views into videoView, names the author's video for this packet,
     * prepares it and calls playPause. The whole sequence runs again on every tap.
     */
    public void bLangGestClicked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isVideoInitialized) {
                    isVideoInitialized = true;
                }
                if (!isVideoOpened) {
                    isVideoOpened = true;
                }
                System.out.println("ISVIDEOOPENED: " + isVideoOpened);
                System.out.println("ISVIDEOINITIALIZED: " + isVideoInitialized);
                THISignLanguageManager.resetViewsAndFile(true);
                THISignLanguageManager.inflateViewsToViewContainner(THIAuthorDetail.this, videoView);
                THISignLanguageManager.setVideoName(author.getSignLanguageLocation(), packetID);
                THISignLanguageManager.preparePlayer();
                THISignLanguageManager.playPause();
            }
        });
    }

    /**
     * Tells the click handlers whether a tap should stop a running TalkBack reading or start a new
     * one.
     */
    public boolean isPlayingVocalizationWithTalkBack() {
        return playingWithTalkBack;
    }

    public void setIsPlayingVocalizationWithTalkBack(boolean playingWithTalkBack) {
        this.playingWithTalkBack = playingWithTalkBack;
    }

    /**
     * Reveals the transport buttons once the player is prepared; disableMediaPlayer below hides
     * the same three again.
     */
    public void enableMediaPlayer() {
        b_backward.setVisibility(View.VISIBLE);
        b_forward.setVisibility(View.VISIBLE);
        b_play_pause.setVisibility(View.VISIBLE);
    }

    public void disableMediaPlayer() {
        b_backward.setVisibility(View.GONE);
        b_forward.setVisibility(View.GONE);
        b_play_pause.setVisibility(View.GONE);
    }

    /**
     * Runs once from onCreate: when only the vocalization button is shown, it takes the layout
     * params of the hidden sign-language button and so sits in that slot.
     */
    private void initializeButtons() {
        // with only the vocalization button shown, it takes the sign language button position
        if (bVoc.getVisibility() == View.VISIBLE && bLingGest.getVisibility() == View.GONE) {
            bVoc.setLayoutParams(bLingGest.getLayoutParams());
        }
    }

    /**
     * Ignores the request code and the grant array and checks the camera permission again. When
     * granted it opens the scanner just as the QR button does; when denied, and only while
     * qrClicked is set, it shows a non-cancelable dialog whose OK clears qrClicked. Exceptions are
     * only printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // verify if the permission for the CAMERA has been granted
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                qrClicked = true;
                Intent myIntent = new Intent(THIAuthorDetail.this, THISearchQRCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("packetID", -2);
                myIntent.putExtras(bundle);
                THIAuthorDetail.this.startActivityForResult(myIntent, 1);
            }
            // user has denied the authorization for the camera, alert the user
            else {
                System.out.println("CAMERA PERMISSION DENIED");
                if (qrClicked) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(THIAuthorDetail.this);
                    alert.setCancelable(false);
                    alert.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
                    alert.setMessage(getResources().getString(R.string.camera_permission_not_granted));
                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            qrClicked = false;
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertSetContent = alert.create();
                    alertSetContent.show();
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR ON REQUEST PERMISSION RESULT: " + e.getMessage());
        }
    }

    /**
     * Returns true without adding any text, so the default window announcement, such as the
     * activity title, is not spoken when this screen appears.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

}
