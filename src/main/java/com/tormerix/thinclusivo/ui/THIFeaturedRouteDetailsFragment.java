/*
 * Shows one route packet in a fragment hosted by THITabBarRoutesActivity: a header image, the
 * uppercased name, a title line, the description rendered as HTML in a WebView, a grid of points
 * of interest, and icon buttons for vocalization, sign-language video and a packet menu. onAttach
 * picks the packet ID from the host's current tab (tab 1 uses the featured ID, tab 2 the installed
 * ID) and falls back to the featured ID when that packet is not installed. onCreateView binds the
 * views and calls refreshViews, and changeContentToPacket can swap the packet later. refreshViews
 * loads the HTML after a 100 ms timer; when the page finishes, JavaScript sets the font size and
 * reports the body height back through the MyApp bridge to resize, which sizes the WebView.
 * resizeActivityLayout scales text, grid height and icons from the stored description font size,
 * using layout params held partly in static fields that every instance shares.
 */
package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.tablecells.THIPOIGridViewCellCustomAdapter2;
import com.tormerix.thinclusivo.ui.views.THIAccessibleWebView;
import com.tormerix.thinclusivo.ui.views.THIAsyncLoadableImageView;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Meets THIResizableActivity through resizeActivityLayout, which reapplies font, grid and icon
 * sizes from the stored description font size; every cast of getActivity() in the class assumes a
 * THITabBarRoutesActivity host.
 */
public class THIFeaturedRouteDetailsFragment extends Fragment implements THIResizableActivity{
	
	private final static String TAG = "THIFeaturedRouteDetailsFragment";
	
	private RelativeLayout rootView = null;
	private ScrollView scrollView = null;
	private RelativeLayout scrollViewContent = null;
	private THIAsyncLoadableImageView routeImage = null;
	public ImageView	bVoc = null;
	public ImageView	bLingGest = null;
	
	private LinearLayout viewTitleAndSubtitle = null;
	private TextView routeName = null;
	private TextView routeTitle = null;
	private TextView routeDate = null;
	
	/**
	 * Hidden from accessibility in refreshViews, so screen readers reach the description through
	 * textALTWebView instead.
	 */
	private THIAccessibleWebView webView = null;
	/**
	 * Receives the WebView's layout params in resize, so it covers the same area, and carries the
	 * tag-stripped description text as its content description.
	 */
	private TextView textALTWebView = null;
	
	private TextView poiTextView = null;
	private GridView poiGridView = null;
	
	private ImageView	bMenuAditivos2 = null;
	
	
	/**
	 * Holds -1 until onAttach, onCreateView or changeContentToPacket assigns an ID, and it is used
	 * for every installed check and local file lookup.
	 */
	private int packetID = -1;	// the actual packet ID
	/**
	 * Can stay null when the lookup finds nothing; refreshViews then throws on first use and its
	 * catch ends the refresh with the views unchanged.
	 */
	private THIPacket packet = null;
	
	private boolean forFeaturedRoutes = true;
	
	
	private static final String JS_IMPORT_JQUERY = "<meta charset=\"utf-8\">\n" +
			"<script src=\"file:///android_asset/jquery-1.11.1.min.js\"></script>\n" +
			"<script src=\"file:///android_asset/jquery.mobile-1.4.5.min.js\"></script>\n";
	/**
	 * Called with a quoted argument such as "+14"; parseInt turns that into 14, so the body font
	 * becomes 14pt.
	 */
	private static final String JS_FUNCTION_SET_SIZE = "function setTextSize(textSize) { \n" +
            "      document.body.style.fontSize = parseInt(textSize) + \"pt\";" +
            "}\n";

	/**
	 * Baseline of the stored description font size: title, subtitle, icons and grid padding scale
	 * by storedSize / 12 with integer division.
	 */
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_SIZE_ICONS = 71;

	private static final int DEFAULT_FONTSIZE_TITLE = 20;
	private static final int DEFAULT_FONTSIZE_SUBTITLE = 15;

	
	/**
	 * Saved in onAttach so the load timer, which runs on a Timer thread, can post to the UI
	 * thread; it is replaced by THIApplication.getCurrentActivity() when getActivity() returns
	 * null.
	 */
	Activity	activity;
	
	
	/**
	 * Static, so they are captured once per process from the first inflated layout's buttons and
	 * shared by all instances; changeIconsOrder assigns them to move buttons into the first or
	 * second slot.
	 */
	private static RelativeLayout.LayoutParams paramsBtn1 = null;
	private static RelativeLayout.LayoutParams paramsBtn2 = null;
	
	/**
	 * Static working params that resizeActivityLayout points at the current instance's initial
	 * params before setting sizes and margins.
	 */
	private static RelativeLayout.LayoutParams paramsBtnBMenuAditivos2 = null;
	private static RelativeLayout.LayoutParams paramsBtnBVoc = null;
	private static RelativeLayout.LayoutParams paramsBtnBLingGest = null;
	
	private float heightBottomBar;
	
	private static ViewGroup.LayoutParams tmpRect;
	
	/**
	 * Static and replaced on every refreshViews; each call schedules one delayed page load.
	 */
	private static Timer timerLoad;
	
	/**
	 * Taken in onCreateView from this instance's own buttons, so the size changes in
	 * resizeActivityLayout act on the params objects those buttons hold.
	 */
	private RelativeLayout.LayoutParams initialParamsBtnBMenuAditivos2 = null;
	private RelativeLayout.LayoutParams initialParamsBtnBVoc = null;
	private RelativeLayout.LayoutParams initialParamsBtnBLingGest = null;
	
	
	/**
	 * The framework re-creates fragments through this no-argument constructor, so a restored
	 * instance keeps forFeaturedRoutes at its default true.
	 */
	public THIFeaturedRouteDetailsFragment() {
		super();
	}
	
	/**
	 * The lint suppression allows a fragment constructor with arguments; its flag does not survive
	 * a framework re-creation.
	 */
	@SuppressLint("ValidFragment")
	public THIFeaturedRouteDetailsFragment(boolean isForFeaturedRoutes) {
		super();
		Log.i(TAG, "THIRouteDetailsFragment constructor" + TAG);
		this.forFeaturedRoutes = isForFeaturedRoutes;
	}

	
	/**
	 * Binds views and click handlers, hides the menu for packets not installed, picks a packet
	 * when onAttach left none, then fills the views; any Throwable makes it return null, leaving
	 * the fragment without a view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			Log.i(TAG, "onCreateView " + TAG);
			
			
			rootView = (RelativeLayout) inflater.inflate(R.layout.featured_route_detail, null);
			
			scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
			// Starts the description at its top each time a view is built.
			scrollView.smoothScrollTo(0, 0);
			
			scrollViewContent = (RelativeLayout) rootView.findViewById(R.id.scrollViewContent);
			routeImage = (THIAsyncLoadableImageView) rootView.findViewById(R.id.routeImage);
			
			poiTextView = (TextView) rootView.findViewById(R.id.pois_textview);
			poiTextView.setText(getActivity().getString(R.string.points_of_interest_textview));
			poiGridView = (GridView) rootView.findViewById(R.id.pois_gridview);
			
			// Both stay hidden until refreshViews decides whether the packet has points of
			// interest to list.
			poiTextView.setVisibility(View.GONE);
			poiGridView.setVisibility(View.GONE);
			
			poiGridView.setFocusable(false);
			poiTextView.setFocusable(false);
			
			
			
			bMenuAditivos2 = (ImageView) rootView.findViewById(R.id.bMenuAditivos2);
			
			// Opens the host's delete and update controls only when
			// THIPacketDownloadsManager.packetId is the empty string and the host's
			// onDeleteOrUpdateMode is false.
			bMenuAditivos2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Log.i(TAG, "bMenuAditivos");
					
					// Show buttons
					System.out.println("PACKETID: " + THIPacketDownloadsManager.packetId);
					System.out.println("ACTUALPACKET: " + ((THITabBarRoutesActivity) getActivity()).getActualFeaturedPacketId());
					
					if(THIPacketDownloadsManager.packetId.equals("") && !((THITabBarRoutesActivity) getActivity()).onDeleteOrUpdateMode)
					{
						((THITabBarRoutesActivity) getActivity()).showDeleteAndUpdate();
					}
				}
			});
			
			bVoc = (ImageView) rootView.findViewById(R.id.bVoc);
			// Toggles vocalization: packets read by TalkBack start or stop speech and record the
			// state on the host; other packets hand the click to the host's bVocClicked. Nothing
			// happens while the fragment is detached or the packet is null.
			bVoc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.i(TAG, "bVoc clicked");
					if (isAdded()) {
						
						if(packet != null){
							if(packet.getVocalizeWithTalkBack()){
								if(((THITabBarRoutesActivity) getActivity()).isPlayingVocalizationWithTalkBack())
								{
									THIUtils.stopReadingTextWithTalkBack();
									((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(false);
								}
								else
								{
									// Joins name, title and description with a pause separator,
									// skipping null or empty parts.
									String textToReader = packet.getName();
									
									if(packet.getTitle() != null && !packet.getTitle().equals(""))
										textToReader += ".\n, \n," + packet.getTitle();
									
									if(packet.getDescription() != null && !packet.getDescription().equals(""))
										textToReader = textToReader + ".\n, \n," + packet.getDescription();
									
									// Tags become ", " and &nbsp; becomes a space, so
									// "<p>Old&nbsp;town</p>" is read as ", Old town, ".
									textToReader = textToReader.replaceAll("<[^>]*>", ", ");
									textToReader = textToReader.replaceAll("&nbsp;", " ");
									
									System.out.println("TEXT TO SPEECH: " + textToReader);
									THIUtils.readText(textToReader, getActivity(), true);
									((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
								}
							}
							else
								((THITabBarRoutesActivity) getActivity()).bVocClicked();
						}
						
					}
				}
			});
			bLingGest = (ImageView) rootView.findViewById(R.id.bLingGest);
			// Sign-language playback is left to the host; the check on isAdded keeps getActivity()
			// non-null for the cast.
			bLingGest.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.i(TAG, "bLingGest clicked");
					if (isAdded()) {
						((THITabBarRoutesActivity) getActivity()).bLangGestClicked();
					}
				}
			});
			
			
			// packetID here comes from onAttach, which runs before onCreateView.
			if(THIDataProvider.packetIsInstalled(packetID))
				bMenuAditivos2.setVisibility(View.VISIBLE);
			else
				bMenuAditivos2.setVisibility(View.GONE);
			
			
			viewTitleAndSubtitle = (LinearLayout) rootView.findViewById(R.id.viewTitleAndSubtitle);
			routeName = (TextView) rootView.findViewById(R.id.routeName);
			routeTitle = (TextView) rootView.findViewById(R.id.routeTitle);
			routeDate = (TextView) rootView.findViewById(R.id.routeDate);
			webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);
			
			
			// Filled only on the first view built in the process, because the fields are static
			// and stay non-null afterwards.
			if(paramsBtn1 == null)
			{
				paramsBtn1 = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
				paramsBtn2 = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
			}
			
			// Captured before refreshViews runs, because resizeActivityLayout, called from there,
			// resizes these objects.
			initialParamsBtnBMenuAditivos2 = (RelativeLayout.LayoutParams) bMenuAditivos2.getLayoutParams();
			initialParamsBtnBVoc = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
			initialParamsBtnBLingGest = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
			
			// A packet chosen in onAttach is shown directly; otherwise the packet is selected
			// again from the host's current tab before refreshing.
			if (rootView != null && packet != null) {
				refreshViews();
			}
			else if(rootView != null && packet == null)
			{
				Log.i(TAG, "packet is null");
				
				// Tab 1 looks up the featured packet and tab 2 the installed one with
				// getPacketForId; for any other tab packetID and packet keep their earlier values.
				if(((THITabBarRoutesActivity) getActivity()).getActualTab() == 1)
				{
					packetID = ((THITabBarRoutesActivity) getActivity()).getActualFeaturedPacketId();
					packet = THIDataProvider.getFeaturedPacketForId(packetID);
				}
				else if(((THITabBarRoutesActivity) getActivity()).getActualTab() == 2)
				{
					packetID = ((THITabBarRoutesActivity) getActivity()).getActualInstalledPacketId();
					packet = THIDataProvider.getPacketForId(packetID);
				}
				
				// A packet that is not installed is replaced by the host's featured packet, even
				// on tab 2, and the menu button is hidden.
				if(THIDataProvider.packetIsInstalled(packetID))
					bMenuAditivos2.setVisibility(View.VISIBLE);
				else
				{
					packetID = ((THITabBarRoutesActivity) getActivity()).getActualFeaturedPacketId();
					packet = THIDataProvider.getFeaturedPacketForId(packetID);
					bMenuAditivos2.setVisibility(View.GONE);
				}
				
				refreshViews();
			}
			// refreshViews, which already ran above, looks this view up itself while the field is
			// null, so the field ends up set either way.
			textALTWebView = (TextView) rootView.findViewById(R.id.textALTWebView);
			
			// Image buttons have no text of their own, so these localized descriptions are what
			// screen readers announce.
			bVoc.setContentDescription(getActivity().getString(R.string.ALT_BTN_VOCALIZATION));
			bLingGest.setContentDescription(getActivity().getString(R.string.ALT_BTN_SIGN_LANGUAGE));
			
			
			
			routeName.setTypeface(THIUtils.FONT_SEMIBOLD);
			routeTitle.setTypeface(THIUtils.FONT_LIGHT);
			
			return rootView;
			
		}
		catch(Throwable e){
			// Every failure during view creation ends here, with no view for the fragment.
			return null;
		}
	}
	
	/**
	 * Runs before onCreateView, so on first attach rootView is null and only the packet is chosen;
	 * on a later attach with an existing view the views are refreshed.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
		
		Log.i(TAG, "onAttach " + TAG);
		
		// Tab 1 takes the featured packet ID and tab 2 the installed packet ID from the host.
		if(((THITabBarRoutesActivity) activity).getActualTab() == 1)
		{
			packetID = ((THITabBarRoutesActivity) activity).getActualFeaturedPacketId();
			System.out.println("ONATTACH PACKETID: " + packetID);
			System.out.println("ONATTACH ACTUALFEATUREDPACKETID: " + ((THITabBarRoutesActivity) activity).getActualFeaturedPacketId());
		}
		else if(((THITabBarRoutesActivity) activity).getActualTab() == 2)
		{
			packetID = ((THITabBarRoutesActivity) activity).getActualInstalledPacketId();
			System.out.println("ONATTACH PACKETID: " + packetID);
			System.out.println("ONATTACH ACTUALINSTALLEDPACKETID: " + ((THITabBarRoutesActivity) activity).getActualInstalledPacketId());
		}
		
		// get the packet information from THIDataProvider
		packet = THIDataProvider.getFeaturedPacketForId(packetID);
		
		// The packet was looked up with getFeaturedPacketForId for both tabs; when packetID is not
		// installed, the host's featured ID and its packet replace them.
		if(THIDataProvider.packetIsInstalled(packetID))
		{
			if(bMenuAditivos2 != null)
				bMenuAditivos2.setVisibility(View.VISIBLE);
		}
		else
		{
			packetID = ((THITabBarRoutesActivity) activity).getActualFeaturedPacketId();
			packet = THIDataProvider.getFeaturedPacketForId(packetID);
			
			if(bMenuAditivos2 != null)
				bMenuAditivos2.setVisibility(View.GONE);
		}

		
		// A fragment attached again with its view already built gets its contents refreshed
		// straight away.
		if (rootView != null) {
			refreshViews();
		}
		
	}
	
	/**
	 * Switches the shown packet; views refresh only when the view exists and the featured lookup
	 * finds a packet, otherwise the old contents stay while packetID already holds the new ID.
	 */
	public void changeContentToPacket(int newID) {
		// Rejects zero, negative values and the default -1.
		if(newID <= 0)
		{
			return;
		}

		Log.i(TAG, "changeContentToPacket " + newID);
		
		packetID = newID;
		packet = THIDataProvider.getFeaturedPacketForId(newID);
		
		if(packet == null){
			System.out.println("CHANGECONTENTTOPACKET PACKET NULL");
		}else{
			System.out.println("CHANGECONTENTTOPACKET PACKET NAO NULL");
			System.out.println("PACKET RESUME: " + packet.getDescription());
		}

		if (rootView != null && packet != null) {
			refreshViews();
		}
	}
	
	
	/**
	 * Fills every view from packet in a fixed order: image, name, title, HTML description,
	 * point-of-interest grid, button visibility, icon order, sizes, then optional automatic
	 * vocalization. The whole body sits in a catch that drops any Throwable, so a failure leaves
	 * the remaining steps undone.
	 */
	private void refreshViews() {
		
			
		Log.i(TAG, "refreshViews");
		// Scrolls only when the view exists and is attached; later steps touch packet without this
		// guard.
		if (packet != null && rootView != null && isAdded())
			scrollView.scrollTo(0, 0);
		
				
		try{
			if (packet.getImgPath() != null && !packet.getImgPath().equals("")) {
				if (packet.getImgPath().startsWith("http://")) {
					routeImage.setScaleType(ImageView.ScaleType.FIT_XY);
					routeImage.loadImageAsync(getActivity(), packet.getImgPath());
				} else {
					routeImage.setScaleType(ImageView.ScaleType.FIT_XY);
					try {
						// A failed local decode is dropped here, leaving the previous image in
						// place.
						routeImage.setImageDrawable(THIFileUtils.getDrawableFromLocalFolder(packetID, getActivity(), getResources(), packet.getImgPath(), 500, 500));
					}catch (Throwable e) {
					}
				}
			}
			routeName.setText(packet.getName().toUpperCase());
			
			// Start and end dates are rendered as yyyy-MM-dd and joined by the localized date_to
			// string.
			if (packet.getDateStart() != null && packet.getDateEnd() != null){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				routeDate.setText(dateFormat.format(packet.getDateStart().getTime()) + " " + getActivity().getResources().getString(R.string.date_to) + " " + dateFormat.format(packet.getDateEnd().getTime()));
				routeDate.setVisibility(View.GONE);
			}
			else{
				routeDate.setText("");
				routeDate.setVisibility(View.GONE);
			}
			
			// A non-null title is used even when it is the empty string.
			String routeTitleText = null;
			if (packet.getTitle() != null && packet.getTitle() != null)
				routeTitleText = packet.getTitle();
			// the name is used as title only when there is no description either
			if (routeTitleText == null && packet.getDescription() == null && packet.getName() != null) {
				routeTitleText = packet.getName();
			}
			
			if (routeTitleText != null)
				routeTitle.setText(routeTitleText);
			else
				routeTitle.setText("");
			
			// The description goes inside one div after the asset stylesheet, scripts and
			// setTextSize; a null description gives an empty div, and the trailing breaks add
			// blank space below the text.
			final String htmlString = "<!DOCTYPE html>\n" +
					"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>\n" +
					"<style type=\"text/css\" media=\"all\">@import \"file:///android_asset/styles.css\";</style>\n" +
		     		"  "+JS_IMPORT_JQUERY+"\n" +
		    		"<script type='text/javascript'>"+JS_FUNCTION_SET_SIZE+"</script>" +
		    		"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
		    		"</head>\n" +
		    		"<body>\n" +
		    		"<div id='route-description-text'>"+(packet.getDescription() == null ? "" : packet.getDescription())+"<br /><br /><br /><br /></div>" +
		    		"</html>";
		
			
			
			// The WebView is kept out of focus and accessibility, so textALTWebView becomes the
			// element screen readers read.
			webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			
			if(textALTWebView == null)
				textALTWebView = (TextView) rootView.findViewById(R.id.textALTWebView);
			
			textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			
			
			// The load is posted back to the UI thread after 100 ms; the WebViewClient and the
			// MyApp bridge below are installed during this same UI pass, so both are in place
			// before the page loads.
			timerLoad = new Timer();
			
			timerLoad.schedule(new TimerTask() {
				
				@Override
				public void run() {
					
					THIFeaturedRouteDetailsFragment.this.activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						
							webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);
						}
					});
				}
			}, 100);
			
			
			// JavaScript must be on for setTextSize and the MyApp.resize call to run.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
					
			    @Override
			    public void onPageFinished(WebView view, String url) {
			    	// Falls back to the application's current activity when the fragment is
			    	// detached and getActivity() returns null.
			    	if(getActivity() == null)
			    	{
			    		activity = THIApplication.getCurrentActivity();
				    	// With a stored size of 14 this loads javascript:setTextSize("+14"), which
				    	// sets the body to 14pt.
				    	webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(activity) + "\")");
			    	}
			    	else
			    		webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
			    	
			        // The page reports its own height in CSS pixels to the resize method
			        // registered under MyApp.
			        webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
			        
			        
			        String target = "";
					
					try {
						// Starts at "<body" and turns each tag, the div and the four breaks
						// included, into ", ", so the spoken description is the page text
						// separated by commas.
						target = htmlString.substring(htmlString.indexOf("<body"), htmlString.length());
						target = target.replaceAll("<[^>]*>", ", ");
					
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
					Log.i(TAG, "htmlString = " + htmlString);
					Log.i(TAG, "target = " + target);
					// Both views get the same text; only textALTWebView is exposed to
					// accessibility.
					webView.setContentDescription(target);
					textALTWebView.setContentDescription(target);
					
			        // Returns to the top after the page load changes the content height.
			        scrollView.fullScroll(ScrollView.FOCUS_UP);
			        
			        if(THIDataProvider.packetIsInstalled(packetID))
						bMenuAditivos2.setVisibility(View.VISIBLE);
					else
						bMenuAditivos2.setVisibility(View.GONE);
			        
			        super.onPageFinished(view, url);
			    }

			});

			// Exposes this fragment to the page as MyApp; only methods marked
			// @JavascriptInterface, here resize, can be called from the page.
			webView.addJavascriptInterface(this, "MyApp");
			
			// load the packet InfoObjects in the poiGridView
			
			if(packet.getInfoObjects() == null)
			{
				// if there is no infoObjects, the poiTextView is disabled
				// and the poiGridView is disabled
				poiTextView.setVisibility(View.GONE);
				poiGridView.setVisibility(View.GONE);

			}
			
			else if(packet.getInfoObjects().length == 0)
			{
				// if there is no infoObjects, the poiTextView is disabled
				// and the poiGridView is disabled
				poiTextView.setVisibility(View.GONE);
				poiGridView.setVisibility(View.GONE);
			}
			else
			{
				// Installed packets never show the grid, even when they have points of interest.
				if(THIDataProvider.packetIsInstalled(packetID))
				{
					poiTextView.setVisibility(View.GONE);
					poiGridView.setVisibility(View.GONE);
				}
				else
				{
					poiTextView.setVisibility(View.VISIBLE);
					poiGridView.setVisibility(View.VISIBLE);
					
					// create a Cursor from the POIs names
					String[] poisColumnNames = {"_id",			// always 0
												"infoObjectName",	// infoObject name
												"infoObjectImgUrl",	// imgUrl if the item is not a room map
												"pkID"};			// packet ID
			            
										
					// One row per info object; _id is always the string "0".
					MatrixCursor poisMatrixCursor = new MatrixCursor(poisColumnNames);
					
					for(int i = 0; i < packet.getInfoObjects().length; i++)
					{
						String roomMapUrl = null;
						
						// An image URL is taken only for objects without a room map, from the
						// first multimedia item's URI; otherwise the column stays null.
						if((packet.getInfoObjects()[i].getRoomMap() == null))
						{
							if((packet.getInfoObjects()[i].getMultimediaItems() != null) && (packet.getInfoObjects()[i].getMultimediaItems().length != 0))
								roomMapUrl = packet.getInfoObjects()[i].getMultimediaItems()[0].getUri();
						}
							
						
						// pkID takes packet.getId(), not packetID. Each pass sets a new adapter,
						// and the one set last holds every row.
						poisMatrixCursor.addRow(new Object[]{"0",
															packet.getInfoObjects()[i].getTitle(),
														   	roomMapUrl,
															new Integer(packet.getId())});
						
						// add the cursor to the poiGridView Adapter
					    poiGridView.setAdapter(new THIPOIGridViewCellCustomAdapter2(getActivity(), poisMatrixCursor));
					}
					
					
					
					
				}
			}
			
			
			
			// The sign-language button appears only when a video location is set and the file
			// exists for this packet.
			if(packet.getVideoLocation() == null)
			{
				bLingGest.setVisibility(View.GONE);
			}
			else
			{
				if(THIFileUtils.videoExistsForPacket(packetID, packet.getVideoLocation()))
					bLingGest.setVisibility(View.VISIBLE);
				else
					bLingGest.setVisibility(View.GONE);
			}
			
			// Without an audio location the button follows the TalkBack flag; with one, it appears
			// only if the audio file exists.
			if(packet.getAudioLocation() == null)
			{
				if(packet.getVocalizeWithTalkBack())
					bVoc.setVisibility(View.VISIBLE);
				else
					bVoc.setVisibility(View.GONE);
			}
			else
			{
				if(THIFileUtils.audioExistsForPacket(packetID, packet.getAudioLocation()))
					bVoc.setVisibility(View.VISIBLE);
				else
					bVoc.setVisibility(View.GONE);
			}
			
			// Icon slots are chosen first, then resizeActivityLayout sets sizes and margins and,
			// for packets not installed, rebuilds the grid adapter.
			changeIconsOrder();
			
			
			resizeActivityLayout();
			
			// The setting is read through the application's current activity when the fragment is
			// detached.
			boolean vocOpenAutomatically = false;
			
			if(getActivity() == null)
			{
				activity = THIApplication.getCurrentActivity();
				vocOpenAutomatically = THIUserDefaults.getAutoVocalization(activity);
			}
			else
				vocOpenAutomatically = THIUserDefaults.getAutoVocalization(getActivity());
			
			System.out.println("AUTOVOC: " + vocOpenAutomatically);
			
			// Starts speech automatically only when the setting is on, the vocalization button is
			// visible and the host's isVocalizationOpened is false.
			if(vocOpenAutomatically && bVoc.getVisibility() == View.VISIBLE && !((THITabBarRoutesActivity) getActivity()).isVocalizationOpened)
			{
				if(packet != null){
					if(packet.getVocalizeWithTalkBack()){
						if(((THITabBarRoutesActivity) getActivity()).isPlayingVocalizationWithTalkBack())
						{
							THIUtils.stopReadingTextWithTalkBack();
							((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(false);
						}
						else
						{
							// Unlike the button handler, parts are joined with ". " and HTML tags
							// are read as they stand.
							String textToReader = packet.getName();
							
							if(packet.getTitle() != null && !packet.getTitle().equals(""))
								textToReader += ". " + packet.getTitle();
							
							if(packet.getDescription() != null && !packet.getDescription().equals(""))
								textToReader += ". " + packet.getDescription();
							
							THIUtils.readText(textToReader, getActivity(), true);
							((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
						}
					}
					else
						((THITabBarRoutesActivity) getActivity()).bVocClicked();

				}
				
			}
			
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Chooses button slots from which media exist: only video puts bLingGest in the first slot,
	 * audio or TalkBack without video leaves both as they are, and both present put bVoc first and
	 * bLingGest second. A case such as audio set but missing with video present changes nothing.
	 */
	private void changeIconsOrder()
	{
		if(packet.getAudioLocation() != null || packet.getVocalizeWithTalkBack() || packet.getVideoLocation() != null)
		{
			
			// Example: no audio, TalkBack off and an existing video file moves bLingGest into
			// bVoc's original slot.
			if(packet.getAudioLocation() == null && packet.getVocalizeWithTalkBack() == false && packet.getVideoLocation() != null && THIFileUtils.videoExistsForPacket(packetID, packet.getVideoLocation()))
				bLingGest.setLayoutParams(paramsBtn1);
			
			else if(((packet.getAudioLocation() != null && THIFileUtils.audioExistsForPacket(packetID, packet.getAudioLocation())) || packet.getVocalizeWithTalkBack()) && packet.getVideoLocation() == null)
				return;
			
			else if(((packet.getAudioLocation() != null && THIFileUtils.audioExistsForPacket(packetID, packet.getAudioLocation())) || packet.getVocalizeWithTalkBack()) && packet.getVideoLocation() != null && THIFileUtils.videoExistsForPacket(packetID, packet.getVideoLocation()))
			{
				// Slot params are the static objects taken from the first inflated layout.
				bVoc.setLayoutParams(paramsBtn1);
				bLingGest.setLayoutParams(paramsBtn2);
			}
		}
	}
	
	
	/**
	 * The page calls this on a WebView thread, not the UI thread, so the layout change is posted
	 * to the UI thread; calls arriving while detached are ignored.
	 */
	@JavascriptInterface
	public void resize(final float height) {
		if(isAdded())
		{
			System.out.println("IS ADDED");
			System.out.println("IS NOT DETACHED");
			getActivity().runOnUiThread(new Runnable(){
	            public void run(){
	                // Height converts CSS pixels to device pixels: 400 at density 2.0 gives 800
	                // px, with the width set to the full screen width.
	                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
	                		(int) (height * getResources().getDisplayMetrics().density));
	    			params.addRule(RelativeLayout.BELOW, R.id.viewTitleAndSubtitle);
	    			webView.setLayoutParams(params);
	    			textALTWebView.setLayoutParams(params);	
	            }
	        });
			
		}
	}
    
	/**
	 * Reapplies the font size and height report to the page already loaded, without reloading its
	 * HTML; webView must already exist.
	 */
	public void reloadWebview()
	{
		webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
        webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
	}
	
	
	
	/**
	 * Scales text, the point-of-interest grid height and icon sizes from the stored description
	 * font size; sizes of 12 or more scale by size / 12, smaller sizes use the fixed defaults.
	 * Does nothing while detached.
	 */
	@Override
	public void resizeActivityLayout() {
		
		
		System.out.println("RESIZEACTIVITYLAYOUT THIFEATUREDROUTEDETAILSFRAGMENT");
		
		if(getActivity() == null)
			return;
		
		// Rebuilds the grid rows for packets not installed, in the same way refreshViews does.
		if(!THIDataProvider.packetIsInstalled(packetID) && packet != null && packet.getInfoObjects() != null)
		{
			// create a Cursor from the POIs names
			String[] poisColumnNames = {"_id",			// always 0
					"infoObjectName",	// infoObject name
					"infoObjectImgUrl",	// imgUrl if the item is not a room map
					"pkID"};			// packet ID


			MatrixCursor poisMatrixCursor = new MatrixCursor(poisColumnNames);

			for(int i = 0; i < packet.getInfoObjects().length; i++)
			{
				String roomMapUrl = null;

				if((packet.getInfoObjects()[i].getRoomMap() == null))
				{
					if((packet.getInfoObjects()[i].getMultimediaItems() != null) && (packet.getInfoObjects()[i].getMultimediaItems().length != 0))
						roomMapUrl = packet.getInfoObjects()[i].getMultimediaItems()[0].getUri();
				}


				poisMatrixCursor.addRow(new Object[]{"0",
						packet.getInfoObjects()[i].getTitle(),
						roomMapUrl,
						new Integer(packet.getId())});

				// add the cursor to the poiGridView Adapter
				poiGridView.setAdapter(new THIPOIGridViewCellCustomAdapter2(getActivity(), poisMatrixCursor));
			}
		}
		
		// Screen width and density select the device-specific grid heights below.
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		
		int screenWidth = metrics.widthPixels;
		int densityDpi = metrics.densityDpi;
		
		int descriptionFontSize = THIUserDefaults.getDescriptionFontSize(getActivity());
		System.out.println("POIGRIDVIEW FONTSIZEDESCRIPTION: " + descriptionFontSize);
		
		// Sizes from 12 up scale with integer division: 18 gives a title of 20*18/12 = 30, a
		// subtitle of 15*18/12 = 22 and icons of 71*18/12 = 106.
		if(descriptionFontSize >= DEFAULT_FONT_SIZE){
			
			int titleFontSize = (DEFAULT_FONTSIZE_TITLE * descriptionFontSize) / DEFAULT_FONT_SIZE;
			
			routeName.setTextSize(titleFontSize);
			poiTextView.setTextSize(titleFontSize);
			
			int subtitleFontSize = (DEFAULT_FONTSIZE_SUBTITLE * descriptionFontSize) / DEFAULT_FONT_SIZE;
			
			routeTitle.setTextSize(subtitleFontSize);
			routeDate.setTextSize(subtitleFontSize);
			
			if(poiGridView.getVisibility() == View.VISIBLE)
			{
				// number of rows, two POIs per row
				int scaleHeightValue = 0;
				
				// Rows round up: 5 points of interest give 5/2 = 2, plus 1 for the odd count, so 3
				// rows.
				scaleHeightValue = packet.getInfoObjects().length / 2;
				
				if((packet.getInfoObjects().length % 2) != 0)
					scaleHeightValue += 1;
				
				ViewGroup.LayoutParams rectGridView = poiGridView.getLayoutParams();
				// For 3 rows at size 18 the grid is 230*3 + 65*18/12 = 690 + 97 = 787 px.
				rectGridView.height = (230 * scaleHeightValue) + ((65 * descriptionFontSize) / DEFAULT_FONT_SIZE);
				
				poiGridView.setLayoutParams(rectGridView);
				poiGridView.requestLayout();
				
				// Normal-size screens at exactly 720 px and 320 dpi replace the height just set: 3
				// rows at size 18 give 293*3 + 150 = 1029.
				if(((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))
				{
					// 320 dpi 720 px
					if(screenWidth == 720 && densityDpi == 320)
					{
						scaleHeightValue = 0;
						
						scaleHeightValue = packet.getInfoObjects().length / 2;
						
						if((packet.getInfoObjects().length % 2) != 0)
							scaleHeightValue += 1;
						
						ViewGroup.LayoutParams rectGridViewSmall = poiGridView.getLayoutParams();
						rectGridViewSmall.height = (293 * scaleHeightValue) + ((100 * descriptionFontSize) / DEFAULT_FONT_SIZE);
						
						poiGridView.setLayoutParams(rectGridViewSmall);
						poiGridView.requestLayout();
					}
				}
				
				if(((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))
				{
					// more than 320 dpi, 1080 px
					if(screenWidth == 1080 && densityDpi > 320)
					{
						scaleHeightValue = 0;
						
						scaleHeightValue = packet.getInfoObjects().length / 2;
						
						if((packet.getInfoObjects().length % 2) != 0)
							scaleHeightValue += 1;
						
						ViewGroup.LayoutParams rectGridViewLarge = poiGridView.getLayoutParams();
						// At 1080 px above 320 dpi: 3 rows at size 18 give 440*3 + 270 = 1590.
						rectGridViewLarge.height = (440 * scaleHeightValue) + ((180 * descriptionFontSize) / DEFAULT_FONT_SIZE);
						
						poiGridView.setLayoutParams(rectGridViewLarge);
						poiGridView.requestLayout();
					}
					
				}
			}
			
			// icon size
			int iconSize = (DEFAULT_SIZE_ICONS * descriptionFontSize) / DEFAULT_FONT_SIZE;
			
			// The static fields are filled only on the first call in the process; later calls
			// leave them to be repointed below.
			if(paramsBtnBMenuAditivos2 == null)
			{
				paramsBtnBMenuAditivos2 = (RelativeLayout.LayoutParams) bMenuAditivos2.getLayoutParams();
				paramsBtnBVoc = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
				paramsBtnBLingGest = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
				
				if(initialParamsBtnBMenuAditivos2 == null)
				{
					initialParamsBtnBMenuAditivos2 = paramsBtnBMenuAditivos2;
					initialParamsBtnBVoc = paramsBtnBVoc;
					initialParamsBtnBLingGest = paramsBtnBLingGest;
				}
			}
			
			// Working params are reset to this instance's initial params and then sized: the menu
			// at a margin of getSizeToResolution(densityDpi, 10), bVoc one icon and one gap to its
			// right, and bLingGest after bVoc, or after the menu when bVoc is gone.
			if(initialParamsBtnBMenuAditivos2 != null)
			{
				paramsBtnBMenuAditivos2 = initialParamsBtnBMenuAditivos2;
				
				paramsBtnBMenuAditivos2.width = iconSize;
				paramsBtnBMenuAditivos2.height = iconSize;
				paramsBtnBMenuAditivos2.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				
				paramsBtnBVoc = initialParamsBtnBVoc;
				
				paramsBtnBVoc.width = iconSize;
				paramsBtnBVoc.height = iconSize;
				paramsBtnBVoc.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				
				paramsBtnBLingGest = initialParamsBtnBLingGest;
				
				// With iconSize 106 and gap g, the menu sits at g, bVoc at 2g + 106 and bLingGest
				// at 3g + 212, or at 2g + 106 when bVoc is hidden.
				if(bVoc.getVisibility() == View.GONE)
				{
					paramsBtnBLingGest.width = iconSize;
					paramsBtnBLingGest.height = iconSize;
					paramsBtnBLingGest.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				}
				else
				{
					paramsBtnBLingGest.width = iconSize;
					paramsBtnBLingGest.height = iconSize;
					paramsBtnBLingGest.leftMargin = paramsBtnBVoc.leftMargin + paramsBtnBVoc.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				}
			}
			
		}
		else
		{
			// used default size
			routeName.setTextSize(DEFAULT_FONTSIZE_TITLE);
			poiTextView.setTextSize(DEFAULT_FONTSIZE_TITLE);
			
			routeTitle.setTextSize(DEFAULT_FONTSIZE_SUBTITLE);
			routeDate.setTextSize(DEFAULT_FONTSIZE_SUBTITLE);
			
			if(poiGridView.getVisibility() == View.VISIBLE)
			{
				// number of rows, two POIs per row
				int scaleHeightValue = 0;
				
				scaleHeightValue = packet.getInfoObjects().length / 2;
				
				if((packet.getInfoObjects().length % 2) != 0)
					scaleHeightValue += 1;
				
				ViewGroup.LayoutParams rectGridView = poiGridView.getLayoutParams();
				// Below size 12 the heights are fixed per row: 3 rows give 230*3 + 65 = 755 px.
				rectGridView.height = (230 * scaleHeightValue) + 65;
				
				poiGridView.setLayoutParams(rectGridView);
				poiGridView.requestLayout();
				
				if(((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))
				{
					// 320 dpi 720 px
					if(screenWidth == 720 && densityDpi == 320)
					{
						scaleHeightValue = 0;
						
						scaleHeightValue = packet.getInfoObjects().length / 2;
						
						if((packet.getInfoObjects().length % 2) != 0)
							scaleHeightValue += 1;
						
						ViewGroup.LayoutParams rectGridViewSmall = poiGridView.getLayoutParams();
						// At 720 px and 320 dpi, 3 rows give 293*3 + 65 = 944.
						rectGridViewSmall.height = (293 * scaleHeightValue) + 65;
						
						poiGridView.setLayoutParams(rectGridViewSmall);
						poiGridView.requestLayout();
					}
				}
				
				if(((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))
				{
					// more than 320 dpi, 1080 px
					if(screenWidth == 1080 && densityDpi > 320)
					{
						scaleHeightValue = 0;
						
						scaleHeightValue = packet.getInfoObjects().length / 2;
						
						if((packet.getInfoObjects().length % 2) != 0)
							scaleHeightValue += 1;
						
						ViewGroup.LayoutParams rectGridViewLarge = poiGridView.getLayoutParams();
						// At 1080 px above 320 dpi no padding is added: 3 rows give 1320.
						rectGridViewLarge.height = (440 * scaleHeightValue);
						
						poiGridView.setLayoutParams(rectGridViewLarge);
						poiGridView.requestLayout();
					}
					
				}
			}
			
			if(paramsBtnBMenuAditivos2 == null)
			{
				paramsBtnBMenuAditivos2 = (RelativeLayout.LayoutParams) bMenuAditivos2.getLayoutParams();
				paramsBtnBVoc = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
				paramsBtnBLingGest = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
				
				if(initialParamsBtnBMenuAditivos2 == null)
				{
					initialParamsBtnBMenuAditivos2 = paramsBtnBMenuAditivos2;
					initialParamsBtnBVoc = paramsBtnBVoc;
					initialParamsBtnBLingGest = paramsBtnBLingGest;
				}
			}
			
			if(initialParamsBtnBMenuAditivos2 != null)
			{
				paramsBtnBMenuAditivos2 = initialParamsBtnBMenuAditivos2;
				
				// Fixed 71 px icons, the same value as DEFAULT_SIZE_ICONS, with the same margin
				// layout as the scaled branch.
				paramsBtnBMenuAditivos2.width = 71;
				paramsBtnBMenuAditivos2.height = 71;
				paramsBtnBMenuAditivos2.leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				
				paramsBtnBVoc = initialParamsBtnBVoc;
				
				paramsBtnBVoc.width = 71;
				paramsBtnBVoc.height = 71;
				paramsBtnBVoc.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				
				paramsBtnBLingGest = initialParamsBtnBLingGest;
				
				if(bVoc.getVisibility() == View.GONE)
				{
					paramsBtnBLingGest.width = 71;
					paramsBtnBLingGest.height = 71;
					paramsBtnBLingGest.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				}
				else
				{
					paramsBtnBLingGest.width = 71;
					paramsBtnBLingGest.height = 71;
					paramsBtnBLingGest.leftMargin = paramsBtnBVoc.leftMargin + paramsBtnBVoc.width + THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				}
			}
		}
	}	
	

	/**
	 * Removes every held view from accessibility; the null checks allow calls before the view
	 * exists. The WebView is left as refreshViews set it.
	 */
	public void hideAllForAcessibility()
	{
		if(rootView != null)
			rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(scrollView != null)
			scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(scrollViewContent != null)
			scrollViewContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(routeName != null)
			routeName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(routeTitle != null)
			routeTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(routeDate != null)
			routeDate.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(bVoc != null)
			bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(bLingGest != null)
			bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(textALTWebView != null)
			textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(bMenuAditivos2 != null)
			bMenuAditivos2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(poiTextView != null)
			poiTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		
		if(poiGridView != null)
			poiGridView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}
	
	/**
	 * Containers go back to automatic and content views become important; the WebView stays
	 * excluded, so the description is read through textALTWebView.
	 */
	public void showAllForAcessibility()
	{
		if(rootView != null)
			rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
		
		if(scrollView != null)
			scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
		
		if(scrollViewContent != null)
			scrollViewContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
		
		if(routeName != null)
			routeName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		
		if(routeTitle != null)
			routeTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		
		if(routeDate != null)
			routeDate.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		
		if(bVoc != null)
			bVoc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		
		if(bLingGest != null)
			bLingGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		
		if(textALTWebView != null)
			textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		
		if(bMenuAditivos2 != null)
			bMenuAditivos2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

		if(poiTextView != null)
			poiTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

		if(poiGridView != null)
			poiGridView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
	}


	
		
}
