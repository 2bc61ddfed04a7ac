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
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIFeaturedInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.THIAccessibleWebView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This fragment renders the details of a featured object.
 * The object to show is loaded through THIDataProvider.
 * 
 * @see THIInfoObject
 * */
public class THIFeaturedPOIDetailsFragment extends Fragment implements THIResizableActivity
{
	/**
	 * Head fragment that loads jQuery and jQuery Mobile from the app's assets. Every page variant
	 * includes it, because setTextSize, openDesc and closeDesc all depend on $.
	 */
	private static String JS_IMPORT_JQUERY = 	"<meta charset=\"utf-8\">\n"+
                                                    "<script src=\"file:///android_asset/jquery-1.11.1.min.js\"></script>\n"+
                                                    "<script src=\"file:///android_asset/jquery.mobile-1.4.5.min.js\"></script>\n";

    /**
     * setTextSize for the description-only page: it re-inserts the #desc markup, applies the font
     * size in points, then sets the body height to the div height plus 20 px. The later
     * MyApp.resize call reads that height. Example: a 300 px tall #desc gives a 320 px body.
     */
    private static String JS_FUNCTION_SET_SIZE_ONLY_DESC =   "function setTextSize(textSize) { \n"+
                                                            "      var textSizeInt = parseInt(textSize, 10);\n"+
                                                            "      var contentDivDesc = $('#desc').html();" +
                                                                    "      var contentDivResume = $('#resume').html();" +
                                                                    "      $('#desc').empty();" +
                                                                    "      $('#desc').css('');" +
                                                                    "      $('#desc').html(contentDivDesc);\n" +
                                                            "      $('#desc').css({'font-size': textSizeInt+'pt'});\n"+
                                                                    "\n"+
                                                                    "      var tamDesc = parseInt($('#desc').height()) + 20;\n"+
                                                                    "      $('body').css({'height': tamDesc+'px'});\n"+
                                                                    "}\n";

    /**
     * setTextSize for the resume-only page, the same steps applied to #resume. Example: a 180 px
     * tall #resume gives a 200 px body.
     */
    private static String JS_FUNCTION_SET_SIZE_ONLY_RESUME = "function setTextSize(textSize) { \n"+
            "      var textSizeInt = parseInt(textSize, 10);\n"+
            "      var contentDivResume = $('#resume').html();\n" +
            "      $('#resume').empty();\n" +
            "      $('#resume').css('');\n" +
            "      $('#resume').html(contentDivResume);\n" +
            "\n" +
            "      $('#resume').css({'font-size': textSizeInt+'pt'});\n"+
            "\n"+
            "      var tamDesc = parseInt($('#resume').height()) + 20;\n"+
            "\n"+
            "      $('body').css({'height': tamDesc+'px'});\n"+
            "}\n";

    private static final String JS_FUNCTION_SET_SIZE = "function setTextSize(textSize) { \n"+
														"      var textSizeInt = parseInt(textSize, 10);\n"+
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
														"\n"+
														"\t    //Alterar tamanho do ver mais e ver menos\n"+
														"      $('#linkSeeLess').css({'font-size': textSizeInt+'pt'});\n"+
														"      $('#linkSeeMore').css({'font-size': textSizeInt+'pt'});\n"+
														"      $('#resume').css({'font-size': textSizeInt+'pt'});\n"+
														"      $('#desc').css({'font-size': textSizeInt+'pt'});\n"+
														"\n"+
														"      var tamResume = parseInt($('#resume').height()) + 60;\n"+
														"      var tamDesc = parseInt($('#desc').height()) + 20;\n"+
														"      var tamLink;\n"+
														"      if($('#linkSeeLess').is(':visible')) {\n"+
														"          tamLink = parseInt($('#linkSeeLess').height()) + 20;\n"+
														"      }\n"+
														"      else {\n"+
														"          tamLink = parseInt($('#linkSeeMore').height()) + 20;\n"+
														"      }\n"+
														"\n"+
														"      var testVisibility = $('#desc').is(':visible');\n"+
														"      window.location = 'thi://checkVisibility_' + testVisibility;\n"+
														"      if ($('#desc').is(':visible')) {\n"+
														"          var tamTotal = tamResume + tamDesc + tamLink;\n"+
														"          $('body').css({'height': tamTotal+'px'});\n"+
														"      }\n"+
														"      else {\n"+
														"          var tamTotal = tamResume + tamLink;\n"+
														"          $('body').css({'height': tamTotal+'px'});\n"+
														"      }\n"+
														"}\n";
														
	private static final String JS_FUNCTION_OPEN_DESC =	"function openDesc()\n"+
														"{\n"+
														"      $('#desc').show();\n"+
														"      $('#linkSeeLess').show();\n"+
														"      $('#linkSeeMore').hide();\n"+
														"      window.location = 'thi://recalculateSize';"+
														"      MyApp.changeAccessibilityText($(\"html\").html());"+
														"}\n";

    /**
     * Mirror of openDesc: hides the description and restores the see-more link, then triggers the
     * same resize and accessibility update.
     */
    private static final String JS_FUNCTION_CLOSE_DESC = "function closeDesc()\n"+
                                                        "{\n"+
                                                        "      $('#desc').hide();\n"+
                                                        "      $('#linkSeeLess').hide();\n"+
                                                        "      $('#linkSeeMore').show();\n"+
														"      window.location = 'thi://recalculateSize';"+
                                                        "      MyApp.changeAccessibilityText($(\"html\").html());"+
                                                        "}\n";

    /**
     * Offsets of the photo-count badge from the gallery icon, in layout pixels.
     * resizeActivityLayout scales them by fontSize / DEFAULT_FONT_SIZE when the user font is at or
     * above the default.
     */
    private static final int DEFAULT_MARGIN_LEFT_NUM_PHOTOS = -5;
    private static final int DEFAULT_MARGIN_TOP_NUM_PHOTOS = -9;
    /**
     * Badge width and height, and its text size, before scaling.
     */
    private static final int DEFAULT_SIZE_NUM_PHOTOS = 33;
    private static final int DEFAULT_TEXTSIZE_NUM_PHOTOS = 12;
    /**
     * Width and height in pixels of each icon slot before scaling by the font ratio.
     */
    private static final int DEFAULT_SIZE_ICONS = 71;
    /**
     * Reference font size. A user description font at or above it scales the header and icons by
     * fontSize / 12. A smaller font keeps the unscaled defaults.
     */
    private static final int DEFAULT_FONT_SIZE = 12;
    /**
     * Title and author text size, with the bio button size on the next line, as passed to
     * TextView.setTextSize, which takes sp.
     */
    private static final int DEFAULT_FONTSIZE_TITLE = 20;
    private static final int DEFAULT_FONTSIZE_SUBTITLE = 15;

    /**
     * First LayoutParams captured for each of the four icon slots. resizeActivityLayout copies
     * these same references back into paramsBtn1 to paramsBtn4 and changes their width, height and
     * margins in place.
     */
    private RelativeLayout.LayoutParams initialParamsBtn1 = null;
    private RelativeLayout.LayoutParams initialParamsBtn2 = null;
    private RelativeLayout.LayoutParams initialParamsBtn3 = null;
    private RelativeLayout.LayoutParams initialParamsBtn4 = null;


    /**On this instance have the view to render the featured content object
	 * */
	private RelativeLayout rootView = null;
	/**
	 * scrollView is scrolled back to the top each time new content is shown. scrollViewContent is
	 * looked up but not used again in this class.
	 */
	private ScrollView scrollView = null;
    private RelativeLayout scrollViewContent = null;
	/**View for render data of a featured content object
	 * */
	private ImageView poiImage =null;
    /**
     * Icons used as buttons. Their visibility follows what the current object offers, and the
     * visible ones are packed into the layout slots.
     */
    private ImageView bGallery = null;
    private ImageView bVoc = null;
    private ImageView bLingGest = null;
	private ImageView bAR = null;
    /**
     * Shows the number of multimedia items over the gallery icon. It is hidden whenever the
     * gallery icon is hidden.
     */
    private TextView multimediaNumberLabel = null;
    /**
     * Holds the title. It is hidden when the author name matches the title, so the same text is
     * not shown twice.
     */
    private LinearLayout viewTitleAndSubtitle = null;
    private TextView poiName = null;
	/**
	 * Looked up again in updateViewForInfoObject before its client, its settings and the MyApp
	 * interface are set up there.
	 */
	private THIAccessibleWebView webView = null;
	private TextView authorName = null;
    private Button checkBio = null;

	/**Information object having the object to render
	 * */
	private int packetID = -1;
	/**
	 * poiID is resolved again from the activity on each update, so it usually reflects the
	 * activity's current point of interest rather than the last value passed in.
	 */
	private int poiID = -1;
	private THIInfoObject infoObject = null;
	/**
	 * Id of the last object resolved while an activity was attached. updateViewForInfoObject uses
	 * it to reload the object when getActivity() returns null.
	 */
	private int lastPOIShowed = -1;

    public boolean verMaisOpen = false;

    // Current vocalization and sign language files
    public String actualAudioLocation = null;
    public String actualVideoLocation = null;

    /**
     * TextView laid over the WebView at the same size. Its content description carries the page
     * text for accessibility services, while the WebView itself is marked not important for
     * accessibility.
     */
    private TextView textALTWebView = null;
    /**
     * Native toggle that drives openDesc and closeDesc in the page. descOpened is its Java-side
     * state, reset to false on each content update.
     */
    private Button bSeeMore = null;
    private boolean descOpened = false;
	
	/**
	 * Static fields are shared by every instance of this fragment and outlive a single view, so a
	 * new instance sees values left by the last one.
	 */
	private static String imagePath = null;
    private static Drawable drawable = null;
	private static String urlImg = null;
	private static Image tmpImg = null;
	private static Image tmpPOIImage = null;
	private static ViewGroup.LayoutParams tmpRect = null;
	private static RelativeLayout.LayoutParams paramsBtn1 = null;
	private static RelativeLayout.LayoutParams paramsBtn2 = null;
	private static RelativeLayout.LayoutParams paramsBtn3 = null;
	private static RelativeLayout.LayoutParams paramsBtn4 = null;

	/**
	 * Page built by the most recent updateViewForInfoObject. The delayed load and onPageFinished
	 * read it when they run, not when they are scheduled.
	 */
	private static String htmlString=null;

	/**
	 * Refers to the most recently scheduled load timer.
	 */
	private static Timer timerLoad = null;

    /**
     * Visibility snapshot of the four icons, filled by changeIconsOrder to pick a slot for each
     * icon.
     */
    private static boolean visibleGallery = false;
    private static boolean visibleVoc = false;
    private static boolean visibleVideo = false;
    private static boolean visibleAR = false;

    /**
     * Screen densityDpi, stored in onCreateView.
     */
    private static int density = 0;

    /**
     * Drops the shared slot params. The next resizeActivityLayout then takes the paramsBtn1 ==
     * null path and captures them again from the icons' current LayoutParams.
     */
    public static void clearIconSizes()
    {
        paramsBtn1 = null;
        paramsBtn2 = null;
        paramsBtn3 = null;
        paramsBtn4 = null;
    }


	/**Empty contructor used on Android to instance the object dinamically
	 * */
	public THIFeaturedPOIDetailsFragment() {}

	/**To Initialize a new object of THIFeaturedPOIDetailsFragment class for the given packet
	 * */
	@SuppressLint("ValidFragment")
	public THIFeaturedPOIDetailsFragment(int _packetID)
	{
		Log.i("THIFeaturedPOIDetailsFragment", "THIFeaturedPOIDetailsFragment constructorTHIFeaturedPOIDetailsFragment");
		// packetID selects which packet THIDataProvider searches. The no-argument constructor
		// leaves it at -1.
		packetID = _packetID;
	}//End constructor

	/**
	 * Inflates the layout, wires every listener, snapshots the icon slots, loads and renders the
	 * object, then applies the accessibility state and fonts.
	 */
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
	{
		Log.i("THIFeaturedPOIDetailsFragment", "onCreateView THIFeaturedPOIDetailsFragment");

        // Stores densityDpi on the shared static field.
        density = getResources().getDisplayMetrics().densityDpi;

        // With a null parent, the root's own layout parameters from XML are not applied here. The
        // fragment system attaches the returned view itself.
        rootView = (RelativeLayout) _inflater.inflate(R.layout.featured_poi_detail, null);
		scrollView   = (ScrollView)rootView.findViewById(R.id.scrollView);
        scrollViewContent = (RelativeLayout)rootView.findViewById(R.id.scrollViewContent);
		poiImage = (ImageView)rootView.findViewById(R.id.poiImage);
        // A tap on the header image opens the first multimedia item, but only while the gallery
        // icon is visible, which means the object has at least one item.
        poiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAdded() && bGallery.getVisibility() == View.VISIBLE) {
                    ((THITabBarPOISActivity) getActivity()).openImageItem(0);
                }
            }
        });
        // The header image is left out of accessibility navigation.
        poiImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        bGallery = (ImageView)rootView.findViewById(R.id.bGallery);
        bGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("THIFeaturedPOIDetailsFragment", "bGallery clicked");
                if(isAdded()) {
                    ((THITabBarPOISActivity) getActivity()).openImageItem(0);
                }
            }
        });

        // Toggles vocalization. Objects flagged getVocalizeWithTalkBack are read aloud with
        // THIUtils and stopped on a second tap. Other objects are handed to the activity's
        // bVocClicked.
        bVoc = (ImageView)rootView.findViewById(R.id.bVoc);
        bVoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("THIFeaturedPOIDetailsFragment", "bVoc clicked");
                if(isAdded() && infoObject != null) {
                    if (infoObject.getVocalizeWithTalkBack()) {
                        if (((THITabBarPOISActivity) getActivity()).isPlayingVocalizationWithTalkBack()) {
                            THIUtils.stopReadingTextWithTalkBack();
                            ((THITabBarPOISActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(false);
                        } else {
                            // Spoken text is the title followed by the secondary name, resume and
                            // description, each added only when non-empty and joined with a period
                            // and comma pauses.
                            String textToSpeech = infoObject.getTitle();
                            if (infoObject.getSecundaryName() != null && !infoObject.getSecundaryName().equals("")) {
                                textToSpeech = textToSpeech + ".\n, \n," + infoObject.getSecundaryName();
                            }
                            if (infoObject.getResume() != null && !infoObject.getResume().equals("")) {
                                textToSpeech = textToSpeech + ".\n, \n," + infoObject.getResume();
                            }
                            if (infoObject.getDescription() != null && !infoObject.getDescription().equals("")) {
                                textToSpeech = textToSpeech + ".\n, \n," + infoObject.getDescription();
                            }

                            // Replaces every HTML tag with a comma pause and &nbsp; with a space.
                            // Example: "A.\n, \n,<p>B</p>" becomes "A.\n, \n,, B, ".
                            textToSpeech = textToSpeech.replaceAll("<[^>]*>", ", ");
                            textToSpeech = textToSpeech.replaceAll("&nbsp;", " ");

                            System.out.println("TEXT TO SPEECH: " + textToSpeech);

                            // The activity's flag is set right after starting, so the next tap on
                            // this icon takes the stop branch.
                            THIUtils.readText(textToSpeech, getActivity(), true);
                            ((THITabBarPOISActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
                        }
                    } else {
                        ((THITabBarPOISActivity) getActivity()).bVocClicked();
                    }
                }
            }
        });

        // Sign language and AR taps are forwarded to the activity when the fragment is attached.
        bLingGest = (ImageView)rootView.findViewById(R.id.bLingGest);
        bLingGest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("THIFeaturedPOIDetailsFragment", "bLingGest clicked");
                if(isAdded()) {
                    ((THITabBarPOISActivity) getActivity()).bLangGestClicked();
                }
            }
        });

        bAR = (ImageView)rootView.findViewById(R.id.bAR);
        bAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("THIFeaturedPOIDetailsFragment", "bAR clicked");
                if(isAdded()) {
                    ((THITabBarPOISActivity) getActivity()).bARClicked();
                }
            }
        });

        multimediaNumberLabel = (TextView)rootView.findViewById(R.id.multimediaNumberLabel);
		authorName = (TextView)rootView.findViewById(R.id.authorName_textview);
        checkBio = (Button) rootView.findViewById(R.id.bio_button);
        // The bio button delegates to the activity's getBioFrag.
        checkBio.setText(getActivity().getResources().getString(R.string.check_bio));
        checkBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((THITabBarPOISActivity)getActivity()).getBioFrag();
            }
        });
        viewTitleAndSubtitle = (LinearLayout)rootView.findViewById(R.id.viewTitleAndSubtitle);
		poiName = (TextView)rootView.findViewById(R.id.poiName_textview);
		webView = (THIAccessibleWebView)rootView.findViewById(R.id.webView1);

        // Runs before any content is loaded, so it snapshots the icons' layout params with their
        // default XML visibility.
        initializeButtons();

		// If onAttach already loaded the object, it is rendered at once. Otherwise the lookup is
		// retried here. If that lookup throws, the view is returned immediately and none of the
		// setup below runs.
		if(rootView != null && infoObject != null) {
			updateViewForInfoObject();
		} else if (rootView != null && infoObject == null){
			Log.i("THIFeaturedPOIDetailsFragment", "packet is null");
			try {
				poiID = ((THITabBarPOISActivity) getActivity()).getActualPOIID();
				infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
			} catch (Exception ex) {
				ex.printStackTrace();
				return rootView;
			}
			updateViewForInfoObject();
		}//End if else

        // These views are looked up after updateViewForInfoObject, so during that first call
        // bSeeMore is still null and its reset at the end is skipped. The WebView callbacks that
        // use these views run later.
        textALTWebView = (TextView)rootView.findViewById(R.id.textALTWebViewPOIS);
        bSeeMore = (Button)rootView.findViewById(R.id.bSeeMore);
        bSeeMore.setContentDescription(getString(R.string.SEE_MORE));
        // Does nothing when either text is empty, because those pages have only one div and no
        // toggle links. Otherwise it runs the page function for the current state, switches the
        // spoken label, and flips descOpened.
        bSeeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("THIFeaturedPOIDetailsFragment", "See more na webview");
                if(infoObject.getResume().equals("") || infoObject.getDescription().equals("")) {
                    // There is no resume or/and description text
                } else {
                    if(descOpened) {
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

        // Spoken labels for the four icons.
        bGallery.setContentDescription(getActivity().getString(R.string.ALT_BTN_GALLERY));
        bVoc.setContentDescription(getActivity().getString(R.string.ALT_BTN_VOCALIZATION));
        bLingGest.setContentDescription(getActivity().getString(R.string.ALT_BTN_SIGN_LANGUAGE));
        bAR.setContentDescription(getActivity().getString(R.string.ALT_BTN_AR));

        // See-more is shown only when both resume and description are non-empty. The Throwable
        // catch keeps view creation going when infoObject is still null.
        boolean bSeeMoreVisible = false;

        try {
            if (!infoObject.getResume().equals("") && !infoObject.getDescription().equals("")) {
                bSeeMore.setVisibility(View.VISIBLE);
                bSeeMoreVisible = true;
            } else {
                bSeeMore.setVisibility(View.GONE);
                bSeeMoreVisible = false;
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        // The badge and the WebView are hidden from accessibility. Their content is exposed
        // through the gallery icon and textALTWebView instead.
        multimediaNumberLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // setViewsImportantToAcessibility may have been called before these views existed. This
        // reapplies the stored choice to the see-more button and text overlay, and then to every
        // other view through the same method.
        if(hideViewForAcessibility) {
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (bSeeMoreVisible) {
                bSeeMore.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            setViewsImportantToAcessibility(false);
        } else {
            textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (bSeeMoreVisible) {
                bSeeMore.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            setViewsImportantToAcessibility(true);
        }

        authorName.setTypeface(THIUtils.FONT_REGULAR);
        poiName.setTypeface(THIUtils.FONT_REGULAR);

		return rootView;
	}//End method 'onCreateView'
	
	/**
	 * On first attach rootView is still null, so only the object is fetched. On later attaches to
	 * an existing view, the view is refreshed. A failed lookup is logged and leaves infoObject as
	 * it was.
	 */
	@Override
	public void onAttach(Activity _activity) 
	{
		super.onAttach(_activity);
		Log.i("THIFeaturedPOIDetailsFragment", "onAttach THIFeaturedPOIDetailsFragment");
		
		try {
			poiID = ((THITabBarPOISActivity)getActivity()).getActualPOIID();
			infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if(rootView != null ) {
			updateViewForInfoObject();
		}//End if
	}//End method 'onAttach'
	
	/**
	 * To show the data of the current object in the rendered layout object
	 * */
	public void changeContentToPOI(int _poiID)
	{
		// Ids of zero or below are ignored.
		if(_poiID <= 0){return;}
		Log.i("THIFeaturedPOIDetailsFragment", "changeContentToPacket " + _poiID);
		
		poiID = _poiID;
		// infoObject is replaced even when the lookup returns null, but the view is refreshed only
		// for a non-null object. updateViewForInfoObject then resolves the id again from the
		// activity.
		infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
		
		if(rootView != null && infoObject != null) {
			updateViewForInfoObject();
		}//End if
		
	}//End method 'changeContentToPOI'

	/**
	 * Resolves which object to show, fills every header view and icon, builds the HTML page, and
	 * schedules its load. It also installs the WebView callbacks, sets the media paths, may start
	 * auto vocalization, reports room data to the activity, and resizes the layout to the user
	 * font.
	 */
	private void updateViewForInfoObject()
	{
		Log.i("THIFeaturedPOIDetailsFragment", "updateViewForInfoObject");

        scrollView.scrollTo(0, 0);

        // A new page always starts with the description closed.
        verMaisOpen = false;

		// Id resolution: in QR mode the activity's packet and qrPOIID are used. Otherwise the
		// related-POI array is indexed by getActualPOIIndex when it is non-empty, and
		// getActualPOIID is used as the fallback. Without an activity, lastPOIShowed is reused if
		// one was recorded.
		if(getActivity() != null) {
			if (((THITabBarPOISActivity) getActivity()).fromQR == 1) {
				packetID = ((THITabBarPOISActivity)getActivity()).getActivityPacketID();
				poiID = ((THITabBarPOISActivity) getActivity()).qrPOIID;
			} else  {
                if(((THITabBarPOISActivity) getActivity()).actualRelatedPOIS != null) {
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
		} else {
			if(lastPOIShowed != -1) {
				poiID = lastPOIShowed;
				infoObject = THIDataProvider.getInfoObjectForPacket(packetID, poiID);
			}//End if
		}//End if else


		
		// All rendering needs an object, an inflated view and an attached fragment. If any is
		// missing, nothing below runs.
		if(infoObject != null && rootView!= null && isAdded()) {
			// The author line is hidden first and shown again only for featured objects whose
			// author has a non-empty name.
			authorName.setVisibility(View.GONE);
			if (infoObject.isFeatured()) {
				THIFeaturedInfoObject featuredInfoObject = (THIFeaturedInfoObject) infoObject;

				if (featuredInfoObject.getAuthor() != null && featuredInfoObject.getAuthor() != null) {
					if (featuredInfoObject.getAuthor().getName() == null) {
						authorName.setVisibility(View.GONE);
					} else {
						if (featuredInfoObject.getAuthor().getName().toString().equals("")) {
							authorName.setVisibility(View.GONE);
						} else {
							authorName.setText(featuredInfoObject.getAuthor().getName());
							authorName.setVisibility(View.VISIBLE);
							// Compared in upper case after trimming. Example: author "Museum " and
							// title "MUSEUM" match, so the title block is hidden and only the
							// author line remains.
							if (featuredInfoObject.getAuthor().getName().toUpperCase().trim().equals(featuredInfoObject.getTitle().toUpperCase().trim())) {
								viewTitleAndSubtitle.setVisibility(View.GONE);
							} else {
								viewTitleAndSubtitle.setVisibility(View.VISIBLE);
							}
						}

					}
				}
			}
			poiName.setText(infoObject.getTitle());

			// The header shows the first multimedia item, decoded at 320 by 242. A placeholder is
			// used when there are no items or the object has a room map. For room objects,
			// setImageFromRoom replaces it later in this method.
			poiImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (infoObject.getRoomMap() == null) {
				if (infoObject.getMultimediaItems() == null) {
					poiImage.setImageResource(R.mipmap.no_img_content);
				} else if (infoObject.getMultimediaItems().length == 0) {
					poiImage.setImageResource(R.mipmap.no_img_content);
				} else {
					urlImg = infoObject.getMultimediaItems()[0].getUri();
                    drawable = THIFileUtils.getDrawableFromLocalFolder(packetID, getActivity().getBaseContext(), getResources(), urlImg, 320, 242);
					poiImage.setImageDrawable(drawable);
                    // The static drawable is cleared once the image view holds it, so the shared
                    // field keeps no reference to the last image.
                    drawable = null;
                }
			} else {
				poiImage.setImageResource(R.mipmap.no_img_content);
			}

			// RESUME AND DESCRIPTION

			if (infoObject.getResume() == null) {
				infoObject.setResume("");
			}
			if (infoObject.getDescription() == null) {
				infoObject.setDescription("");
			}

            // Three page variants are possible. Both texts give a resume with a hidden description
            // and see-more/see-less links. A description alone gives one #desc div. Anything else,
            // including two empty texts, gives one #resume div.
            if (!infoObject.getResume().equals("") && !infoObject.getDescription().equals("")) {
                // RESUME AND DESCRIPTION
                htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                        "\n<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                        "\n<head>" +
                        "\n  " + JS_IMPORT_JQUERY +
                        "\n  <style type=\"text/css\" media=\"all\">@import \"file:///android_asset/styles.css\";</style>" +
                        "\n  <script type='text/javascript'>\n" + JS_FUNCTION_SET_SIZE +
                        "\n" + JS_FUNCTION_OPEN_DESC +
                        "\n" + JS_FUNCTION_CLOSE_DESC +
                        "</script>" +
                        "\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
                        "\n  </head>" +
                        "\n<body>" +
                        "\n  <div id='resume'>" + infoObject.getResume() + "</div>" +
                        "\n  <br />" +
                        "\n  <a href=\"#\" id=\"linkSeeMore\" class=\"readmore-js-toggle\" onclick=\"openDesc();\">" + getString(R.string.SEE_MORE) + "</a>" +
                        "\n  <div id='desc' style=\"display:none;\">" + infoObject.getDescription() + "</div>" +
                        "\n  <a href=\"#\" id=\"linkSeeLess\" class=\"readmore-js-toggle\" style=\"display:none;\" onclick=\"closeDesc();\">Ver Menos</a>" +
                        "\n  " +
                        "\n<br />" +
                        "</body>" +
                        "\n</html>";
                Log.i("THIFeaturedPOIDetailsFragment", "RESUMO E DESCRICAO");
            } else if (!infoObject.getDescription().equals("")) {
                // DESCRIPTION
                htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                        "\n<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                        "\n<head>" +
                        "\n  " + JS_IMPORT_JQUERY +
                        "\n  <style type=\"text/css\" media=\"all\">@import \"styles.css\";</style>" +
                        "\n  <script type='text/javascript'>\n" + JS_FUNCTION_SET_SIZE_ONLY_DESC +
                        "\n" + JS_FUNCTION_OPEN_DESC +
                        "\n" + JS_FUNCTION_CLOSE_DESC +
                        "</script>" +
                        "\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
                        "\n  </head>" +
                        "\n  <body>" +
                        "\n  <div id='desc'>" + infoObject.getDescription() + "<br /></div>" +
                        "\n  " +
                        "\n  </body>" +
                        "\n</html>";
                Log.i("THIFeaturedPOIDetailsFragment", "DESCRI\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdO");
            } else {
                // RESUME
                htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                        "\n<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                        "\n<head>" +
                        "\n  " + JS_IMPORT_JQUERY +
                        "\n  <style type=\"text/css\" media=\"all\">@import \"styles.css\";</style>" +
                        "\n  <script type='text/javascript'>\n" + JS_FUNCTION_SET_SIZE_ONLY_RESUME +
                        "\n" + JS_FUNCTION_OPEN_DESC +
                        "\n" + JS_FUNCTION_CLOSE_DESC +
                        "</script>" +
                        "\n  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
                        "\n  </head>" +
                        "\n  <body>" +
                        "\n  <div id='resume'>" + infoObject.getResume() + "<br /></div>" +
                        "\n  " +
                        "\n  </body>" +
                        "\n</html>";
                Log.i("THIFeaturedPOIDetailsFragment", "RESUMO");
            }

			// Focus and scrollbars are turned off so the surrounding ScrollView does all
			// scrolling.
			webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			// Returning true for ACTION_MOVE consumes drags, so the WebView never scrolls on its
			// own. Taps still reach it, which keeps the page links usable.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return event.getAction() == MotionEvent.ACTION_MOVE;
				}
			});

			webView.setScrollContainer(false);

			if(getActivity() == null) {
				System.out.println("GETACTIVITY 1 NULO");
			} else {
				System.out.println("GETACTIVITY 1 NAO NULO ");
			}

			// The page loads 100 ms later on the Timer's thread. The actual load is posted to the
			// UI thread, and the timer cancels itself after its single run. If the fragment has
			// been detached by then, nothing is loaded.
			final Timer timer = new Timer();
			timerLoad = timer;
			timerLoad.schedule(new TimerTask() {
				@Override
				public void run() {
					if(getActivity() == null) {
						System.out.println("GETACTIVITY 2: " + getActivity());
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The base URL lets the page reach asset files such as the jQuery
								// scripts.
								webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);
							}
						});
					}//End if
					timer.cancel();
				}//End method 'run'
			}, 100);

			// JavaScript must be on for the page functions. This is set before the delayed load
			// runs.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Applies the user font, then reports the body height to MyApp.resize.
					// Example: a stored size of 14 sends setTextSize("+14"), and parseInt turns
					// "+14" into 14.
					webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
					webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
					// Builds the spoken text from the page source: everything from <body> to the
					// end, or up to the relevant link when both texts exist. Tags are then
					// replaced by comma pauses. Example: "<body>\n  <div id='resume'>Hi</div>"
					// becomes ", \n  , Hi, ".
					String target = "";

                    try {
                        if(infoObject.getResume().equals("") || infoObject.getDescription().equals("")) {
							// Only resume or only description
                            target = htmlString.substring(htmlString.indexOf("<body"), htmlString.length());
                            // Pages with a single text have nothing to toggle, so the native
                            // button is hidden. It is shown when both texts exist.
                            bSeeMore.setVisibility(View.GONE);
                        } else {
							if (descOpened) {
								// Opened description
								target = htmlString.substring(htmlString.indexOf("<body"), htmlString.indexOf("<a href=\"#\" id=\"linkSeeLess\""));
							} else {
								// Closed description
								target = htmlString.substring(htmlString.indexOf("<body"), htmlString.indexOf("<a href=\"#\" id=\"linkSeeMore\""));
							}
                            bSeeMore.setVisibility(View.VISIBLE);
                        }
                        target = target.replaceAll("<[^>]*>", ", ");
					} catch (Throwable e) {
						e.printStackTrace();
					}

					Log.i("THIFeaturedPOIDetailsFragment", "THIFEATUREDPOIDETAILS htmlString = " + htmlString);
					Log.i("THIFeaturedPOIDetailsFragment", "THIFEATUREDPOIDETAILS target = " + target);

					// The same text is set on the WebView and on its accessible overlay.
					webView.setContentDescription(target);
					textALTWebView.setContentDescription(target);

					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					// The suffix is the string form of a boolean, so only "true" opens and any
					// other value counts as closed.
					if (url.startsWith("thi://checkVisibility_"))
					{
						if(url.endsWith("true")) {
							verMaisOpen = true;
						} else {
							verMaisOpen = false;
						}
						return true;
					} else if (url.startsWith("thi://recalculateSize")) {
						// recalculate webview size
						webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
						webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
						// In this branch the resume media stay current. When both a resume and a
						// full audio file exist, the full file is queued. It starts at once only
						// if the player is initialised and idle, in which case the vocalization
						// panel is shown.
						if (!verMaisOpen) {
							// VER MAIS
                            // Set current vocalization file
                            if (infoObject.getAudioResumeLocation() != null) {
                                actualAudioLocation = infoObject.getAudioResumeLocation();
                            } else if (infoObject.getAudioLocation() != null) {
                                actualAudioLocation = infoObject.getAudioLocation();
                            }
                            // Set current sign language file
                            if (infoObject.getSignLanguageResumeLocation() != null) {
                                actualVideoLocation = infoObject.getSignLanguageResumeLocation();
                            } else if (infoObject.getSignLanguageLocation() != null) {
                                actualVideoLocation = infoObject.getSignLanguageLocation();
                            }

                            if(infoObject.getAudioLocation() != null && infoObject.getAudioResumeLocation() != null) {
                                THIVocalizationManager.setNextFileToPlay(infoObject.getAudioLocation());
                                if (!THIVocalizationManager.isVocalizationPlaying() && THIVocalizationManager.hasBeenInited()) {
                                    THIVocalizationManager.playDescNow();
                                    ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((THITabBarPOISActivity) getActivity()).showVocalizacao();
                                        }
                                    });
                                }
                            }
                            // The sign-language file is queued in every case. It plays at once
                            // only if the manager is initialised and no video is playing, and then
                            // the activity's video view is made visible.
                            if (infoObject.getSignLanguageLocation() != null) {
                                THISignLanguageManager.setNextFileToPlay(infoObject.getSignLanguageLocation());
                                if(!THISignLanguageManager.isVideoPlaying()) {
                                    if(THISignLanguageManager.hasBeenInited()) {
                                        THISignLanguageManager.playDescNow();
                                        ((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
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
                            // VER MENOS
                            // Set current vocalization file
                            if(infoObject.getAudioResumeLocation() != null) {
                                actualAudioLocation = infoObject.getAudioResumeLocation();
                            } else if(infoObject.getAudioLocation() != null) {
                                actualAudioLocation = infoObject.getAudioLocation();
                            }
                            // Set current sign language file
                            if(infoObject.getSignLanguageResumeLocation() != null) {
                                actualVideoLocation = infoObject.getSignLanguageResumeLocation();
                            } else if(infoObject.getSignLanguageLocation() != null) {
                                actualVideoLocation = infoObject.getSignLanguageLocation();
                            }

							if (infoObject.getAudioLocation() != null) {
								if(THIVocalizationManager.isPlayingDesc) {
									((THITabBarPOISActivity) getActivity()).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((THITabBarPOISActivity) getActivity()).showVocalizacao();
										}
									});
								}
								THIVocalizationManager.resetPlayDesc();
							}
							if (infoObject.getSignLanguageLocation() != null) {
								if(THISignLanguageManager.isPlayingDesc) {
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

                        Log.i("THIFeaturedPOIDetailsFragment", "Actual vocalization (1) = " + actualAudioLocation);
                        Log.i("THIFeaturedPOIDetailsFragment", "Actual video sign language (1) = " + actualVideoLocation);

						return true;
					}
					return false;
				}
			});

			// Exposes this fragment to the page as MyApp. Page script can call only its
			// @JavascriptInterface methods, resize and changeAccessibilityText.
			webView.addJavascriptInterface(this, "MyApp");

			// The badge shows the item count, so three items display "3".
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

			// && binds tighter than ||, so the icon shows when either audio path names an existing
			// file for this packet, or when TalkBack reading is enabled.
			if (infoObject.getAudioLocation() != null && THIFileUtils.audioExistsForPacket(packetID, infoObject.getAudioLocation()) ||
                    infoObject.getAudioResumeLocation() != null && THIFileUtils.audioExistsForPacket(packetID, infoObject.getAudioResumeLocation()) || infoObject.getVocalizeWithTalkBack()) {
				bVoc.setVisibility(View.VISIBLE);
			} else {
				bVoc.setVisibility(View.GONE);
			}


			// The sign-language icon needs at least one existing video file, for the full or the
			// resume path.
			if (infoObject.getSignLanguageLocation() != null && THIFileUtils.videoExistsForPacket(packetID, infoObject.getSignLanguageLocation()) ||
                    infoObject.getSignLanguageResumeLocation() != null && THIFileUtils.videoExistsForPacket(packetID, infoObject.getSignLanguageResumeLocation())) {
				bLingGest.setVisibility(View.VISIBLE);
			} else {
				bLingGest.setVisibility(View.GONE);
			}

			if (infoObject.getIsAR()) {
				bAR.setVisibility(View.VISIBLE);
			} else {
				bAR.setVisibility(View.GONE);
			}

			((THITabBarPOISActivity)getActivity()).onReceiveRelatedPOIS(infoObject.getRelatedInfoObjects().length!=0, infoObject.getRoomMap()!=null);

            // Default media paths prefer the resume versions. They become null when the object has
            // none, unlike the toggle branches, which keep the previous value in that case.
            if(infoObject.getAudioResumeLocation() != null) {
                actualAudioLocation = infoObject.getAudioResumeLocation();
            } else if(infoObject.getAudioLocation() != null) {
                actualAudioLocation = infoObject.getAudioLocation();
            } else {
                actualAudioLocation = null;
            }

            if(infoObject.getSignLanguageResumeLocation() != null) {
                actualVideoLocation = infoObject.getSignLanguageResumeLocation();
            } else if(infoObject.getSignLanguageLocation() != null) {
                actualVideoLocation = infoObject.getSignLanguageLocation();
            } else {
                actualVideoLocation = null;
            }

            Log.i("THIFeaturedPOIDetailsFragment", "Actual vocalization (0) = " + actualAudioLocation);
            Log.i("THIFeaturedPOIDetailsFragment", "Actual video sign language (0) = " + actualVideoLocation);

			// Auto vocalization runs when the user setting is on and the object is either not a
			// room or the activity is showing room info. The vocalization icon must be visible and
			// the activity's vocalization view must not already be open.
			if(
					(
							(THIUserDefaults.getAutoVocalization(getActivity()) && infoObject.getRoomMap()==null)
									||
									(
											((THITabBarPOISActivity)getActivity()).isRoomInfo()
													&&
													THIUserDefaults.getAutoVocalization(getActivity())
									)
					)
					&&
					bVoc.getVisibility()==View.VISIBLE
					&& !((THITabBarPOISActivity)getActivity()).isVocalizationOpened
					&& infoObject!=null
					)
			{
                // Same as a tap on the vocalization icon, except that the spoken parts are joined
                // with ". ".
                if(infoObject.getVocalizeWithTalkBack()) {
                    if(((THITabBarPOISActivity)getActivity()).isPlayingVocalizationWithTalkBack()) {
                        THIUtils.stopReadingTextWithTalkBack();
                        ((THITabBarPOISActivity)getActivity()).setIsPlayingVocalizationWithTalkBack(false);
                    } else {
                        String textToSpeech = infoObject.getTitle();
                        if(infoObject.getSecundaryName() != null && !infoObject.getSecundaryName().equals("")) {
                            textToSpeech = textToSpeech + ". " + infoObject.getSecundaryName();
                        }
                        if(infoObject.getResume() != null && !infoObject.getResume().equals("")) {
                            textToSpeech = textToSpeech + ". " + infoObject.getResume();
                        }
                        if(infoObject.getDescription() != null && !infoObject.getDescription().equals("")) {
                            textToSpeech = textToSpeech + ". " + infoObject.getDescription();
                        }

                        textToSpeech = textToSpeech.replaceAll("<[^>]*>", ", "); // replace regular html tags
                        textToSpeech = textToSpeech.replaceAll("&nbsp;", " "); // replace html clean white spaces

                        System.out.println("AUTOVOC TEXT TO SPEECH: " + textToSpeech);

                        THIUtils.readText(textToSpeech, getActivity(), true);
                        ((THITabBarPOISActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
                    }
                } else {
                    ((THITabBarPOISActivity) getActivity()).bVocClicked();
                }
			}//End if

			// Room objects report their map image to the activity and show it in the header. One
			// fragment sends image 0 with flag 0. Several send the centre fragment, or image 0
			// when no centre is set, with flag 1. A room with zero fragments reports nothing, and
			// a non-room sends false, null and 0.
			if(infoObject.getRoomMap() != null) {
				if(infoObject.getRoomMap().getNumFragments() == 1) {
					((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(true, infoObject.getRoomMap().getImgPath(0), 0);
                    setImageFromRoom(infoObject.getRoomMap().getImgPath(0));
				} else if(infoObject.getRoomMap().getNumFragments() > 1) {
					if(infoObject.getRoomMap().getFragCenter() >= 0) {
						((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(true, infoObject.getRoomMap().getImgPath(infoObject.getRoomMap().getFragCenter()), 1);
                        setImageFromRoom(infoObject.getRoomMap().getImgPath(infoObject.getRoomMap().getFragCenter()));
                    } else {
                        ((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(true, infoObject.getRoomMap().getImgPath(0), 1);
                        setImageFromRoom(infoObject.getRoomMap().getImgPath(0));
                    }
				}
			} else {
				((THITabBarPOISActivity) getActivity()).onReceiveIsRoom(false, null, 0);
			}

			// Resets the native toggle to match a freshly loaded, closed page.
			if(bSeeMore != null) {
                bSeeMore.setContentDescription(getString(R.string.SEE_MORE));
                descOpened = false;
            }

            // Applies the user font size to the header and the icon slots now that icon visibility
            // is final.
            resizeActivityLayout();
		}//End if
	}//End method 'updateViewForInfoObject'

    /**
     * Decodes the room map image at the same 320 by 242 as the normal header image and releases
     * the shared drawable reference afterwards.
     */
    private void setImageFromRoom(String _imgPath) {
        poiImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        drawable = THIFileUtils.getDrawableMapFromLocalFolder(packetID, getActivity().getBaseContext(), getResources(), _imgPath, 320, 242);
        poiImage.setImageDrawable(drawable);
        drawable = null;
    }

    /**
     * Packs the visible icons into slots from the left. Each icon takes the slot after the visible
     * icons before it. Example: gallery hidden, vocalization and AR shown gives vocalization slot
     * 1 and AR slot 2. With all four visible, AR takes slot 4.
     */
    private void changeIconsOrder()
    {
        visibleGallery = bGallery.getVisibility()==View.VISIBLE;
        visibleVoc = bVoc.getVisibility()==View.VISIBLE;
        visibleVideo = bLingGest.getVisibility()==View.VISIBLE;
        visibleAR = bAR.getVisibility()==View.VISIBLE;

        if(visibleGallery) {
            bGallery.setLayoutParams(paramsBtn1);
        }
        if(visibleVoc) {
            if(!visibleGallery) {
                bVoc.setLayoutParams(paramsBtn1);
            } else {
                bVoc.setLayoutParams(paramsBtn2);
            }
        }
        if(visibleVideo) {
            if(!visibleGallery && !visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn1);
            } else if(!visibleGallery && visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn2);
            } else if(visibleGallery && !visibleVoc) {
                bLingGest.setLayoutParams(paramsBtn2);
            } else {
                bLingGest.setLayoutParams(paramsBtn3);
            }
        }
        if(visibleAR) {
            if(!visibleGallery && !visibleVoc && !visibleVideo) {
                bAR.setLayoutParams(paramsBtn1);
            } else if((visibleGallery && !visibleVoc && !visibleVideo) ||
                    (!visibleGallery && visibleVoc && !visibleVideo) ||
                    (!visibleGallery && !visibleVoc && visibleVideo)) {
                bAR.setLayoutParams(paramsBtn2);
            } else if(visibleGallery && visibleVoc && visibleVideo) {
                bAR.setLayoutParams(paramsBtn4);
            } else {
                bAR.setLayoutParams(paramsBtn3);
            }
        }
    }

	/**
	 * Called from page script on a WebView thread, so the layout change is posted to the UI
	 * thread. The height arrives in CSS pixels and is multiplied by the display density. Example:
	 * 200 at density 2.0 gives 400 px.
	 */
	@JavascriptInterface
	public void resize(final float height)
	{
		getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
				try {
					System.out.println("FEATUREDPOI WEBVIEW RESIZE");
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                            (int) (height * getResources().getDisplayMetrics().density));
                    // Full screen width, placed below the title block. The overlay TextView gets
                    // the same params object so it covers the page exactly.
                    params.addRule(RelativeLayout.BELOW, R.id.viewTitleAndSubtitle);
                    webView.setLayoutParams(params);
					textALTWebView.setLayoutParams(params);
                    // Keeps the native toggle above the overlay and the WebView after they are
                    // resized.
                    bSeeMore.bringToFront();
					System.out.println("FEATUREDPOI WEBVIEW RESIZE PARAMS: " + params.width + " - " + params.height);
				} catch(Exception e) {
					e.printStackTrace();
				}
            }
        });
	}

    /**
     * True while the views are hidden from accessibility. onCreateView reads it to restore that
     * state on a new view.
     */
    private boolean hideViewForAcessibility = false;

    /**
     * Called by openDesc and closeDesc with the current markup. It slices the visible text the
     * same way onPageFinished does. When descOpened is true, the see-more label is removed from
     * its link so it is not read, and the text is cut at the see-less link. Tags then become comma
     * pauses.
     */
    @JavascriptInterface
    public void changeAccessibilityText(String html)
    {
        String target = "";

        try {
            // RESUME AND DESCRIPTION TEXT
            if(infoObject.getResume().equals("") || infoObject.getDescription().equals("")) {
                target = html.substring(html.indexOf("<body"), html.length());
            } else {
                if (!descOpened) {
                    // Closed description
                    target = html.substring(html.indexOf("<body"), html.indexOf("<a href=\"#\" id=\"linkSeeMore\""));
                } else {
                    // Opened description
                    String alteredHtml = html.replace(">" + getString(R.string.SEE_MORE) + "</a>", "></a>");
                    html = alteredHtml;
                    target = alteredHtml.substring(alteredHtml.indexOf("<body"), alteredHtml.indexOf("<a href=\"#\" id=\"linkSeeLess\""));

                }
            }

            target = target.replaceAll("<[^>]*>", ", ");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Log.i("THIFeaturedPOIDetailsFragment", "currentHtml = " + html);
        Log.i("THIFeaturedPOIDetailsFragment", "target = " + target);

        // Final copy so the UI-thread runnable can read the text.
        final String accessibleText = target;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setContentDescription(accessibleText);
                textALTWebView.setContentDescription(accessibleText);

                // When any accessibility service is on, focus events on the overlay make it
                // announce the new text.
                AccessibilityManager manager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

                if (manager.isEnabled())
                {
                    System.out.println("FEATUREDPOIDETAIL TEXTALTWEBVIEW MANAGER ENABLED");
                    textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    textALTWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        });
    }

    /**
     * Applies the stored font size to the page and resizes the WebView to match.
     */
    public void reloadWebview()
    {
        webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
        webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
    }

    /**
     * Marks the icons, header texts, overlay and toggle as important or not for accessibility. The
     * flag is stored first so onCreateView can reapply it. Null checks allow a call before the
     * views exist, and any failure is only logged.
     */
    public void setViewsImportantToAcessibility(boolean _isImportant)
    {
        try {
            hideViewForAcessibility = !_isImportant;
            if (_isImportant) {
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
                if (authorName != null) {
                    authorName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (checkBio != null) {
                    checkBio.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if (poiName != null) {
                    poiName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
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
                if (authorName != null) {
                    authorName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (checkBio != null) {
                    checkBio.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (poiName != null) {
					try {
						if(getActivity() != null) {
							// While hidden, the title text is replaced by the activity's
							// tClickEnterRoom text.
							poiName.setText(((THITabBarPOISActivity)getActivity()).tClickEnterRoom.getText().toString());
						}
						poiName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					} catch(Throwable e) {
						e.printStackTrace();
					}
                }
                if (textALTWebView != null) {
                    textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (bSeeMore != null) {
                    bSeeMore.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the header texts, the four icon slots and the photo badge by fontSize / 12 using
     * integer arithmetic. Example: size 18 gives title 30, bio 22, icons 106, badge 49 and badge
     * margins -7 and -13, since Java division truncates toward zero.
     */
    @Override
    public void resizeActivityLayout()
    {
        if(getActivity() == null) {
            return;
        }

        int fontSize = THIUserDefaults.getDescriptionFontSize(getActivity());

        if(fontSize >= DEFAULT_FONT_SIZE) {
            poiName.setTextSize(DEFAULT_FONTSIZE_TITLE * fontSize / DEFAULT_FONT_SIZE);
            authorName.setTextSize(DEFAULT_FONTSIZE_TITLE * fontSize / DEFAULT_FONT_SIZE);
            checkBio.setTextSize(DEFAULT_FONTSIZE_SUBTITLE * fontSize / DEFAULT_FONT_SIZE);

            // Slots are captured again from the icons' current params when none are stored yet, or
            // for any room object. The initial copies are taken only once per fragment.
            if(paramsBtn1 == null || infoObject.getRoomMap()!=null) {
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

            if(initialParamsBtn1 == null) {
                System.out.println("INITIALPARAMS NULO");
            } else {
                System.out.println("INITIALPARAMS NAO NULO");
            }

            // Each slot gets the scaled size. Slot 1 sits at a 10-unit margin, converted by
            // THIUtils.getSizeToResolution. Each later slot starts at the previous slot's left
            // margin plus its width plus that gap.
            if(initialParamsBtn1 != null) {
                paramsBtn1 = initialParamsBtn1;
                paramsBtn1.width = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                paramsBtn1.height = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                paramsBtn1.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);

                // When the gallery is hidden, paramsBtn2 becomes the same object as slot 1, so the
                // second icon is placed at the first position. Slot 3 then chains from that shared
                // object.
                if (bGallery.getVisibility() == View.GONE) {
                    System.out.println("BGALLERY NULL");
                    paramsBtn2 = initialParamsBtn1;
                    paramsBtn2.width = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                    paramsBtn2.height = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                    paramsBtn2.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                } else if (paramsBtn2 != null) {
                    paramsBtn2 = initialParamsBtn2;
                    paramsBtn2.width = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                    paramsBtn2.height = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                    paramsBtn2.leftMargin = paramsBtn1.leftMargin + paramsBtn1.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                }


                if (paramsBtn3 != null) {
                    paramsBtn3 = initialParamsBtn3;
                    paramsBtn3.width = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                    paramsBtn3.height = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                    paramsBtn3.leftMargin = paramsBtn2.leftMargin + paramsBtn2.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                }

                if (paramsBtn4 != null) {
                    paramsBtn4 = initialParamsBtn4;
                    if (paramsBtn4 != null) {
                        paramsBtn4.width = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                        paramsBtn4.height = (DEFAULT_SIZE_ICONS * fontSize / DEFAULT_FONT_SIZE);
                        paramsBtn4.leftMargin = paramsBtn3.leftMargin + paramsBtn3.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                    }
                }
            }

            // The badge is only resized when the gallery icon, which carries it, is visible.
            if (bGallery.getVisibility() == View.VISIBLE) {
                tmpRect = (RelativeLayout.LayoutParams) multimediaNumberLabel.getLayoutParams();
                tmpRect.width = (DEFAULT_SIZE_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
                tmpRect.height = (DEFAULT_SIZE_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = (DEFAULT_MARGIN_LEFT_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
                ((RelativeLayout.LayoutParams) tmpRect).topMargin = (DEFAULT_MARGIN_TOP_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
                multimediaNumberLabel.setLayoutParams(tmpRect);
                multimediaNumberLabel.setTextSize(DEFAULT_TEXTSIZE_NUM_PHOTOS * fontSize / DEFAULT_FONT_SIZE);
            }
        } else {
            poiName.setTextSize(DEFAULT_FONTSIZE_TITLE);
            authorName.setTextSize(DEFAULT_FONTSIZE_TITLE);
            checkBio.setTextSize(DEFAULT_FONTSIZE_SUBTITLE);

            if(paramsBtn1 == null || infoObject.getRoomMap()!=null) {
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

            if(initialParamsBtn1 != null) {
                paramsBtn1 = initialParamsBtn1;
                paramsBtn1.width = DEFAULT_SIZE_ICONS;
                paramsBtn1.height = DEFAULT_SIZE_ICONS;
                paramsBtn1.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);

                // Here paramsBtn2 is always the initial slot-2 object. With the gallery hidden,
                // only its margin moves it to the first position.
                paramsBtn2 = initialParamsBtn2;
                if (bGallery.getVisibility() == View.GONE) {
                    paramsBtn2.width = DEFAULT_SIZE_ICONS;
                    paramsBtn2.height = DEFAULT_SIZE_ICONS;
                    paramsBtn2.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
                } else if (paramsBtn2 != null) {
                    paramsBtn2.width = DEFAULT_SIZE_ICONS;
                    paramsBtn2.height = DEFAULT_SIZE_ICONS;
                    paramsBtn2.leftMargin = paramsBtn1.leftMargin + paramsBtn1.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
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

            if (bGallery.getVisibility() == View.VISIBLE) {
                tmpRect = (RelativeLayout.LayoutParams) multimediaNumberLabel.getLayoutParams();
                tmpRect.width = DEFAULT_SIZE_NUM_PHOTOS;
                tmpRect.height = DEFAULT_SIZE_NUM_PHOTOS;
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = DEFAULT_MARGIN_LEFT_NUM_PHOTOS;
                ((RelativeLayout.LayoutParams) tmpRect).topMargin = DEFAULT_MARGIN_TOP_NUM_PHOTOS;
                multimediaNumberLabel.setLayoutParams(tmpRect);
                multimediaNumberLabel.setTextSize(DEFAULT_TEXTSIZE_NUM_PHOTOS);
            }
        }
    }

    /**
     * Assigns the LayoutParams of the visible icons, in gallery, vocalization, sign language and
     * AR order, to slots 1 upward. Slots beyond the number of visible icons keep whatever static
     * value they held before. The initial copies then refer to these same objects.
     */
    private void initializeButtons()
    {
        ArrayList<ImageView> arrayBtns = new ArrayList<ImageView>();

        // First get the visible buttons
        if(bGallery.getVisibility() == View.VISIBLE) {
            arrayBtns.add(bGallery);
        }

        if(bVoc.getVisibility() == View.VISIBLE) {
            arrayBtns.add(bVoc);
        }

        if(bLingGest.getVisibility() == View.VISIBLE) {
            arrayBtns.add(bLingGest);
        }

        if(bAR.getVisibility() == View.VISIBLE) {
            arrayBtns.add(bAR);
        }

        for(int i = 0 ; i < arrayBtns.size() ; i++) {
            System.out.println(arrayBtns.get(i).getWidth());

            if(i == 0) {
                paramsBtn1 = (RelativeLayout.LayoutParams)arrayBtns.get(i).getLayoutParams();
            } else if(i == 1) {
                paramsBtn2 = (RelativeLayout.LayoutParams)arrayBtns.get(i).getLayoutParams();
            } else if(i == 2) {
                paramsBtn3 = (RelativeLayout.LayoutParams)arrayBtns.get(i).getLayoutParams();
            } else if(i == 3) {
                paramsBtn4 = (RelativeLayout.LayoutParams)arrayBtns.get(i).getLayoutParams();
            }
        }//End for

        initialParamsBtn1 = paramsBtn1;
        initialParamsBtn2 = paramsBtn2;
        initialParamsBtn3 = paramsBtn3;
        initialParamsBtn4 = paramsBtn4;
    } //End method


}//End class 'THIFeaturedPOIDetailsFragment'
