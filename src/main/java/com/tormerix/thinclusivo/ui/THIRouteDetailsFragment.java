/*
 * Shows one route packet: its image, its name with an optional date range, a subtitle, an HTML
 * description in a web view, and buttons for vocalization, sign-language video and an extra menu.
 * The packet is fetched by id from THIDataProvider, from installed or online data depending on the
 * constructor flag. The fetch happens in onAttach, onCreateView or changeContentToPacket, and each
 * of these ends in refreshViews once the views exist. refreshViews fills the views and loads the
 * description page after a 100 ms timer. The page then calls back into resize through the "MyApp"
 * bridge so the web view takes the page's height. resizeActivityLayout scales fonts and icons from
 * the user's description font size, using layout parameters partly held in static fields shared by
 * every instance.
 */
package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.views.THIAccessibleWebView;
import com.tormerix.thinclusivo.ui.views.THIAsyncLoadableImageView;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * resizeActivityLayout is the THIResizableActivity method, and refreshViews also calls it after
 * each refresh so icon positions follow the current button visibility.
 */
public class THIRouteDetailsFragment extends Fragment implements THIResizableActivity {

	private static final String TAG = "THIRouteDetailsFragment";

	/**
	 * Set in onAttach; the timer task in refreshViews posts to this activity's UI thread, and code
	 * paths that find getActivity() null replace it with THIApplication.getCurrentActivity().
	 */
	Activity activity;
	private RelativeLayout rootView = null;
	private ScrollView scrollView = null;
	private RelativeLayout scrollViewContent = null;
	private THIAsyncLoadableImageView routeImage = null;
	public ImageView bVoc = null, bLingGest = null;
	private LinearLayout viewTitleAndSubtitle = null;
	private TextView routeName = null, routeTitle = null;
	private THIAccessibleWebView webView = null;
	private TextView textALTWebView = null;
	private ImageView bMenuAditivos2 = null;
	private static ViewGroup.LayoutParams tmpRect;
	private float heightBottomBar;
	/**
	 * Captured once, from the first instance whose onCreateView sees them null; changeIconsOrder
	 * uses them as the first and second icon slots, so later instances reuse these same objects.
	 */
	private static RelativeLayout.LayoutParams paramsBtn1, paramsBtn2;
	/**
	 * Working parameters rewritten by resizeActivityLayout; on every run they are pointed back at
	 * this instance's initial parameters before width, height and left margin are set.
	 */
	private static RelativeLayout.LayoutParams paramsBtnBMenuAditivos2, paramsBtnBVoc,
			paramsBtnBLingGest;
	/**
	 * Holds the timer most recently created by refreshViews; each such timer cancels itself after
	 * its single run.
	 */
	private static Timer timerLoad;
	// tamanhos dos icones em MDPI
	private static final int DEFAULT_SIZE_ICONS = 71;
	// tamanhos das fonts em MDPI.
	private static final int DEFAULT_FONT_SIZE = 12, DEFAULT_FONTSIZE_TITLE = 20,
			DEFAULT_FONTSIZE_SUBTITLE = 15;

	/**
	 * Chooses getPacketForId or getOnlinePacketForId everywhere a packet is fetched, and whether
	 * bMenuAditivos2 is shown; defaults to true.
	 */
	private boolean forInstalledRoutes = true;

	/**
	 * The framework recreates fragments through this no-arg constructor, so a recreated instance
	 * shows installed routes.
	 */
	public THIRouteDetailsFragment() {
	}

	/**
	 * The lint suppression allows this non-default constructor; the flag it sets is not saved in
	 * arguments.
	 */
	@SuppressLint("ValidFragment")
	public THIRouteDetailsFragment(boolean forInstalledRoutes) {
		super();
		Log.i(TAG, "THIRouteDetailsFragment constructorTHIRouteDetailsFragment");
		this.forInstalledRoutes = forInstalledRoutes;

	}

	/**
	 * -1 until a packet is fetched; changeContentToPacket ignores ids of zero or less, so it never
	 * requests this value.
	 */
	private int packetID = -1;
	private THIPacket packet = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Any Throwable in view setup makes the method return null, leaving the fragment without a
		// view.
		try {

			Log.i(TAG, "onCreateView THIRouteDetailsFragment");

			// Inflated with no parent, so the root's own layout_ attributes are not resolved
			// against the container.
			rootView = (RelativeLayout) inflater.inflate(R.layout.route_detail, null);
			scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
			scrollViewContent = (RelativeLayout) rootView.findViewById(R.id.scrollViewContent);
			routeImage = (THIAsyncLoadableImageView) rootView.findViewById(R.id.routeImage);
			bMenuAditivos2 = (ImageView) rootView.findViewById(R.id.bMenuAditivos2);
			// Raises the menu button above its RelativeLayout siblings so it is drawn and touched
			// on top.
			bMenuAditivos2.bringToFront();
			bMenuAditivos2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "bMenuAditivos");
					System.out.println("PACKETID: " + THIPacketDownloadsManager.packetId);
					System.out.println(
							"ACTUALPACKET: " + ((THITabBarRoutesActivity) getActivity()).getActualInstalledPacketId());

					// The delete/update options open only when THIPacketDownloadsManager.packetId
					// equals the empty string and the activity is not already in delete/update
					// mode.
					if ((THIPacketDownloadsManager.packetId).equals("") && 
							!((THITabBarRoutesActivity) getActivity()).onDeleteOrUpdateMode) {
						((THITabBarRoutesActivity) getActivity()).showDeleteAndUpdate();
					}
				}
			});
			bVoc = (ImageView) rootView.findViewById(R.id.bVoc);
			bVoc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "bVoc clicked");
					// getActivity() is null once detached, so a click arriving then does nothing.
					if (!isAdded()) {
						return;
					} else {
						if (packet == null) {
							return;
						}
						// TalkBack packets toggle reading of their own text here; all others hand
						// control to the activity's bVocClicked.
						if (packet.getVocalizeWithTalkBack()) {
							if (((THITabBarRoutesActivity) getActivity()).isPlayingVocalizationWithTalkBack()) {
								THIUtils.stopReadingTextWithTalkBack();
								((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(false);
							} else {
								String text = packet.getName();
								if (packet.getTitle() != null && !packet.getTitle().equals("")) {
									// For name "Rota" and title "Centro" the text becomes
									// "Rota.\n, \n,Centro"; the description is appended the same
									// way.
									text += "." + "\n" + ", " + "\n," + packet.getTitle();
								}
								if (packet.getDescription() != null && !packet.getDescription().equals("")) {
									text += "." + "\n" + ", " + "\n," + packet.getDescription();
								}
								// Each HTML tag becomes ", ", so "<p>Olá</p>" is read as ", Olá,
								// ".
								THIUtils.readText(text.replaceAll("<[^>]*>", ", "),
										getActivity(), true);
								((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
							}
						} else {
							((THITabBarRoutesActivity) getActivity()).bVocClicked();
						}
					}

				}
			});
			bLingGest = (ImageView) rootView.findViewById(R.id.bLingGest);
			bLingGest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "bLingGest clicked");
					if (!isAdded()) {
						return;
					} else {
						((THITabBarRoutesActivity) getActivity()).bLangGestClicked();
					}
				}
			});

			if (forInstalledRoutes)
				bMenuAditivos2.setVisibility(View.VISIBLE);
			else
				bMenuAditivos2.setVisibility(View.GONE);

			viewTitleAndSubtitle = (LinearLayout) rootView.findViewById(R.id.viewTitleAndSubtitle);

			routeName = (TextView) rootView.findViewById(R.id.routeName);
			routeTitle = (TextView) rootView.findViewById(R.id.routeTitle);

			webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);

			// Filled only while null, so only the first inflated instance supplies the shared slot
			// positions.
			if (paramsBtn1 == null) {
				paramsBtn1 = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
				paramsBtn2 = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
			}
			// Kept per instance; resizeActivityLayout resizes these objects, which are the views'
			// own layout parameters.
			initialParamsBtnBMenuAditivos2 = (RelativeLayout.LayoutParams) bMenuAditivos2.getLayoutParams();
			initialParamsBtnBVoc = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
			initialParamsBtnBLingGest = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();

			// onAttach runs before onCreateView and normally sets the packet already; otherwise it
			// is fetched here from the activity's current id. In both cases refreshViews runs
			// before textALTWebView is found below, so refreshViews looks that view up itself.
			if (rootView != null && packet != null) {
				refreshViews();
			} else if (rootView != null && packet == null) {
				Log.i(TAG, "packet is null");
				if (forInstalledRoutes) {
					packetID = ((THITabBarRoutesActivity) getActivity()).getActualInstalledPacketId();
					packet = THIDataProvider.getPacketForId(packetID);
					bMenuAditivos2.setVisibility(View.VISIBLE);
				} else {
					packetID = ((THITabBarRoutesActivity) getActivity()).getActualOnlinePacketId();
					packet = THIDataProvider.getOnlinePacketForId(packetID);
					bMenuAditivos2.setVisibility(View.GONE);
				}

				refreshViews();

			}
			// Found after refreshViews; refreshViews fetches it on its own when this field is
			// still null.
			textALTWebView = (TextView) rootView.findViewById(R.id.textALTWebView);

			bVoc.setContentDescription(getActivity().getString(R.string.ALT_BTN_VOCALIZATION));
			bLingGest.setContentDescription(getActivity().getString(R.string.ALT_BTN_SIGN_LANGUAGE));

			routeName.setTypeface(THIUtils.FONT_SEMIBOLD);
			routeTitle.setTypeface(THIUtils.FONT_LIGHT);

			return rootView;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Re-fetches the packet from the activity's current installed or online id on every attach.
	 * The activity must be a THITabBarRoutesActivity, or the cast throws. On a first attach
	 * rootView is null and onCreateView does the refresh; on a later attach with views kept the
	 * refresh happens here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Log.i(TAG, "onAttach THIRouteDetailsFragment");
		if (forInstalledRoutes) {
			packetID = ((THITabBarRoutesActivity) activity).getActualInstalledPacketId();
			packet = THIDataProvider.getPacketForId(packetID);
			if (bMenuAditivos2 != null)
				bMenuAditivos2.setVisibility(View.VISIBLE);

		} else {
			packetID = ((THITabBarRoutesActivity) activity).getActualOnlinePacketId();
			packet = THIDataProvider.getOnlinePacketForId(packetID);
			if (bMenuAditivos2 != null)
				bMenuAditivos2.setVisibility(View.GONE);
		}
		if (rootView != null)
			refreshViews();
	}

	/**
	 * use this method to change the visible packet
	 * 
	 * @param packetID
	 *            the id of the packet to display
	 */
	public void changeContentToPacket(int packetID) {

		// Non-positive ids leave the current packet and views untouched.
		if (packetID <= 0)
			return;

		Log.i(TAG, "changeContentToPacket " + packetID);

		this.packetID = packetID;
		if (forInstalledRoutes) {
			System.out.println("VOU BUSCAR UM PACKET INSTALADO");
			packet = THIDataProvider.getPacketForId(packetID);
		} else {
			System.out.println("VOU BUSCAR UM PACKET ONLINE");
			packet = THIDataProvider.getOnlinePacketForId(packetID);
		}

		if (packet == null)
			System.out.println("CHANGECONTENTTOPACKET PACKET NULL");
		else {
			System.out.println("CHANGECONTENTTOPACKET PACKET NAO NULL");
			System.out.println("PACKET RESUME: " + packet.getDescription());

		}
		// Before the views exist the packet is only stored and onCreateView shows it, though a
		// later onAttach replaces it with the activity's current id.
		if (rootView != null && packet != null) {
			refreshViews();
		}
	}

	/**
	 * Method to refresh all views after the content changes
	 */
	private void refreshViews() {
		Log.i(TAG, "refreshViews");
		// Each new packet starts scrolled to the top, but only while attached.
		if (packet != null && rootView != null && isAdded()) {
			scrollView.scrollTo(0, 0);
		}
		// Any exception, including a null packet at the first getImgPath call, ends the refresh
		// here and leaves later views as they were.
		try {
			// TOPIC IMAGE
			if (!(packet.getImgPath() == null)) {
				packet.getImgPath().equals("");
			}
			if (packet.getImgPath() == null) {
				// no image to load
			} else if (packet.getImgPath().startsWith("http://")) {
				// load image from site
				routeImage.setScaleType(ImageView.ScaleType.FIT_XY);
				routeImage.loadImageAsync(getActivity(), packet.getImgPath());
			} else {
				// load image from local folder
				routeImage.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					// On failure the image view keeps its previous drawable.
					Drawable d = THIFileUtils.getDrawableFromLocalFolder(packetID, getActivity(), getResources(), packet.getImgPath(), 500, 500);
					routeImage.setImageDrawable(d);
				} catch (Throwable t) {
					// unable to get image
				}
			}

			// TOPIC TITLE
			routeName.setText(packet.getName().toUpperCase());

			// route date
			if (packet.getDateStart() != null && packet.getDateEnd() != null) {
				// When both dates exist the name is replaced by name, newline and "start - end" in
				// yyyy-MM-dd form, not uppercased.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				routeName.setText(packet.getName() + "\n"
						+ dateFormat.format(packet.getDateStart().getTime()) + " - "
						+ dateFormat.format(packet.getDateEnd().getTime()));
			}

			// TOPIC SUB TITLE
			String txtTitle;
			// The subtitle is the title; without one, the name is used only when the description
			// is also null, otherwise nothing.
			if (packet.getTitle() == null) {
				txtTitle = null;
			} else {
				// show sub title
				if (packet.getTitle() == null) {
					txtTitle = null;
				} else {
					txtTitle = packet.getTitle();
				}

			}
			if (txtTitle == null) {
				// the description is never shown in the sub title; the name is used only when there is no description
				if (packet.getDescription() == null) {
					txtTitle = packet.getName() == null ? null : packet.getName();
				}
			}
			// show sub title in uppercase
			if (txtTitle == null) {
				// Cleared so a previous packet's subtitle does not stay on screen.
				routeTitle.setText("");
			} else {
				routeTitle.setText(txtTitle.toUpperCase());
			}

			// TOPIC DESCRIPTION
			final String htmlString = "<!DOCTYPE html>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
					+ "<head>\n<style type=\"text/css\" media=\"all\">@import \"file:///android_asset/styles.css\";</style>\n  "
					+ JS_IMPORT_JQUERY + "\n<script type='text/javascript'>" + JS_FUNCTION_SET_SIZE + "</script>"
					+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n"
					+ "</head>\n<body>\n<div id='route-description-text'>"
					+ (packet.getDescription() == null ? "" : packet.getDescription())
					+ "<br /><br /><br /><br /></div>"
					+ "</html>";

			// Looked up again on each refresh in case onCreateView's lookup was not reached.
			webView = (THIAccessibleWebView) rootView.findViewById(R.id.webView1);
			// The web view is kept out of focus and the accessibility tree; textALTWebView
			// receives the description text as its content description in onPageFinished and is
			// read instead.
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			if (textALTWebView == null) {
				textALTWebView = (TextView) rootView.findViewById(R.id.textALTWebView);
			}
			textALTWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			final Timer timer = new Timer();
			timerLoad = timer;
			timerLoad.schedule(new TimerTask() {

				@Override
				public void run() {
					// Cancelling inside run ends the timer thread after this single run.
					timer.cancel();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							webView.loadDataWithBaseURL("file:///android_asset/",
									htmlString, "text/html", "UTF-8", null);
						}
					});
				}
			}, 100);

			// Needed for setTextSize and for the page to call MyApp.resize.
			webView.getSettings().setJavaScriptEnabled(true);

			// Once the page loads, the user's font size is applied through setTextSize, then the
			// page reports its body height to resize through the bridge.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// resize webview
					if (getActivity() == null) {

						// Detached: preferences are read through the application's current
						// activity.
						activity = THIApplication.getCurrentActivity();
						webView.loadUrl("javascript:setTextSize(\"+"
								+ THIUserDefaults.getDescriptionFontSize(activity) + "\")");

					} else {
						webView.loadUrl(
								"javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity())
										+ "\")");
					}
					webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
					String target = "";
					try {
						// Everything from "<body" on, with each tag turned into ", ", becomes the
						// spoken description; a failure leaves it empty.
						target = htmlString.substring(htmlString.indexOf("<body"), htmlString.length());
						target = target.replaceAll("<[^>]*>", ", ");
					} catch (Throwable t) {
						t.printStackTrace();
					}
					Log.i(TAG, "htmlString = " + htmlString);
					Log.i(TAG, "target = " + target);
					webView.setContentDescription(target);
					textALTWebView.setContentDescription(target);

					super.onPageFinished(view, url);
				}
			});
			// Exposes this fragment to page script as "MyApp"; only methods marked
			// @JavascriptInterface, here resize, are callable from it.
			webView.addJavascriptInterface(this, "MyApp");

			// The sign-language button shows only when a video location is set and THIFileUtils
			// finds that video for this packet.
			if (packet.getVideoLocation() == null) {
				bLingGest.setVisibility(View.GONE);
			} else {
				if (THIFileUtils.videoExistsForPacket(packetID, packet.getVideoLocation())) {
					bLingGest.setVisibility(View.VISIBLE);
				} else {
					bLingGest.setVisibility(View.GONE);
				}
			}

			// With no audio location the button depends on the TalkBack flag; with one, only on
			// the audio file existing, so a missing file hides it even for TalkBack packets.
			if (packet.getAudioLocation() == null) {
				if (packet.getVocalizeWithTalkBack()) {
					bVoc.setVisibility(View.VISIBLE);
				} else {
					bVoc.setVisibility(View.GONE);
				}
			} else {
				if (THIFileUtils.audioExistsForPacket(packetID, packet.getAudioLocation())) {
					bVoc.setVisibility(View.VISIBLE);
				} else {
					bVoc.setVisibility(View.GONE);
				}
			}
			// Runs after the visibility above is set, since resizeActivityLayout reads bVoc's
			// visibility to place bLingGest.
			changeIconsOrder();

			// AlterAR o tamanho de componentes na Activity
			resizeActivityLayout();

			boolean autoVocalization;
			// Detached: the preference is read through the application's current activity.
			if (getActivity() == null) {
				activity = THIApplication.getCurrentActivity();
				autoVocalization = THIUserDefaults.getAutoVocalization(activity);
			} else {
				autoVocalization = THIUserDefaults.getAutoVocalization(getActivity());
			}
			System.out.println("AUTOVOC: " + autoVocalization);
			// Auto-reading starts only when the button is visible and the activity has no
			// vocalization open. For name "Rota", title "Centro" and description
			// "<p>A&nbsp;B</p>", TalkBack reads "Rota. Centro. , A B, ".
			if (autoVocalization && bVoc.getVisibility() == View.VISIBLE
					&& !((THITabBarRoutesActivity) getActivity()).isVocalizationOpened && packet != null) {

				if (packet.getVocalizeWithTalkBack()) {
					if (((THITabBarRoutesActivity) getActivity()).isPlayingVocalizationWithTalkBack()) {
						THIUtils.stopReadingTextWithTalkBack();
						((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(false);
					} else {
						String text = packet.getName();
						if (packet.getTitle() != null && !packet.getTitle().equals("")) {
							text += ". " + packet.getTitle();
						}
						if (packet.getDescription() != null && !packet.getDescription().equals("")) {
							text += ". " + packet.getDescription();
						}
						THIUtils.readText(text.replaceAll("<[^>]*>", ", ").replaceAll("&nbsp;", " "),
								getActivity(), true);
						((THITabBarRoutesActivity) getActivity()).setIsPlayingVocalizationWithTalkBack(true);
					}
				} else {
					((THITabBarRoutesActivity) getActivity()).bVocClicked();
				}

			}

		} catch (Throwable t) {
			// error refreshing the views.
		}

	}

	/**
	 * Method que altera a ordem de apresentacao dos icones.
	 */
	private void changeIconsOrder() {

		// Slots: paramsBtn1 is first and paramsBtn2 second. With no audio, no TalkBack and no
		// video nothing moves. With no audio or TalkBack and an existing video, bLingGest takes
		// the first slot. With no usable audio, no TalkBack and a video location, nothing changes.
		// With usable audio or TalkBack and an existing video, bVoc goes first and bLingGest
		// second. Any other mix keeps the inflated layout.
		if (packet.getAudioLocation() == null && !packet.getVocalizeWithTalkBack() && packet.getVideoLocation() == null) {
			// nada fazer aqui pois faltam ambos
		} else {
			if ((packet.getAudioLocation() == null && !packet.getVocalizeWithTalkBack()) && packet.getVideoLocation() != null
					&& THIFileUtils.videoExistsForPacket(packetID, packet.getVideoLocation())) {
				// set layoutParams into bLingGest for buttons positions.
				bLingGest.setLayoutParams(paramsBtn1);
			} else if (((packet.getAudioLocation() == null
					|| !THIFileUtils.audioExistsForPacket(packetID, packet.getAudioLocation()))
					&& !packet.getVocalizeWithTalkBack()) && packet.getVideoLocation() != null) {
				// sem audio disponivel: nada a alterar
			} else if ((packet.getAudioLocation() != null && THIFileUtils.audioExistsForPacket(packetID, packet.getAudioLocation())
					|| packet.getVocalizeWithTalkBack()) && packet.getVideoLocation() != null
					&& THIFileUtils.videoExistsForPacket(packetID, packet.getVideoLocation())) {
				// existem ambos: set layoutParams into bLingGest and bVoc for buttons
				// positions.
				bVoc.setLayoutParams(paramsBtn1);
				bLingGest.setLayoutParams(paramsBtn2);
			}
		}
	}

	/**
	 * Called by page script on a WebView thread, so layout changes are posted to the UI thread and
	 * skipped once the fragment is removed or detached. The height arrives in CSS pixels and is
	 * multiplied by density, so 300 at density 2.0 gives 600 pixels. Width is the full screen
	 * width, placed below the title block. The same parameters go to textALTWebView so it covers
	 * exactly the web view's area.
	 */
	@JavascriptInterface
	public void resize(final float height) {
		if (isAdded()) {
			System.out.println("IS ADDED");
			System.out.println("IS NOT DETACHED");

			if (!isDetached()) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(
								getResources().getDisplayMetrics().widthPixels,
								(int) (height * getResources().getDisplayMetrics().density));
						tmpParams.addRule(RelativeLayout.BELOW, R.id.viewTitleAndSubtitle);
						webView.setLayoutParams(tmpParams);
						textALTWebView.setLayoutParams(tmpParams);
					}
				});
			}
		}
	}

	private static String JS_IMPORT_JQUERY = "<meta charset=\"utf-8\">\n"
			+ "<script src=\"file:///android_asset/jquery-1.11.1.min.js\"></script>\n"
			+ "<script src=\"file:///android_asset/jquery.mobile-1.4.5.min.js\"></script>\n";

	/**
	 * parseInt accepts a leading sign, so an argument of "+14" sets the body font to 14pt.
	 */
	private static String JS_FUNCTION_SET_SIZE = "function setTextSize(textSize) { \n"
			+ "      document.body.style.fontSize = parseInt(textSize) + \"pt\";" + "}\n";

	/**
	 * Reapplies the font size and re-measures the page without reloading its HTML; needs the views
	 * created and an attached activity.
	 */
	public void reloadWebview() {
		webView.loadUrl("javascript:setTextSize(\"+" + THIUserDefaults.getDescriptionFontSize(getActivity()) + "\")");
		webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
	}

	@Override
	public void resizeActivityLayout() {
		System.out.println("RESIZEACTIVITYLAYOUT THIROUTEDETAILSFRAGMENT");
		// Altera os tamanhos da parte de conteudos
		// A partir das definicoes do utilizador
		if (getActivity() == null)
			return;
		int fontSize = THIUserDefaults.getDescriptionFontSize(getActivity());
		if (fontSize >= DEFAULT_FONT_SIZE) {

			// Alterar Fonts
			// Font do title
			int fontT = ((int) DEFAULT_FONTSIZE_TITLE * fontSize) / DEFAULT_FONT_SIZE;
			routeName.setTextSize(fontT);
			// Font do subtitle
			int fontST = ((int) DEFAULT_FONTSIZE_SUBTITLE * fontSize) / DEFAULT_FONT_SIZE;
			routeTitle.setTextSize(fontST);

			// Alterar Icons
			int iconB = ((int) DEFAULT_SIZE_ICONS * fontSize) / DEFAULT_FONT_SIZE;
			// Captured here only if onCreateView never stored initial parameters for this
			// instance.
			if (paramsBtnBMenuAditivos2 == null) {
				paramsBtnBMenuAditivos2 = (RelativeLayout.LayoutParams) bMenuAditivos2.getLayoutParams();
				paramsBtnBVoc = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
				paramsBtnBLingGest = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
				// Inicializar os parametros iniciais.
				if (initialParamsBtnBMenuAditivos2 == null) {
					initialParamsBtnBMenuAditivos2 = paramsBtnBMenuAditivos2;
					initialParamsBtnBVoc = paramsBtnBVoc;
					initialParamsBtnBLingGest = paramsBtnBLingGest;
				}
			}
			if (initialParamsBtnBMenuAditivos2 != null) {
				paramsBtnBMenuAditivos2 = initialParamsBtnBMenuAditivos2;
				// The menu icon sits one gap from the left, the gap coming from
				// THIUtils.getSizeToResolution with the screen's densityDpi and 10.
				paramsBtnBMenuAditivos2.width = iconB;
				paramsBtnBMenuAditivos2.height = iconB;
				// Verificar no XML da Principal
				paramsBtnBMenuAditivos2.leftMargin = THIUtils
						.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				// bVoc starts one gap after the menu icon's right edge.
				paramsBtnBVoc = initialParamsBtnBVoc;
				paramsBtnBVoc.width = iconB;
				paramsBtnBVoc.height = iconB;
				// Verificar no XML da Principal
				paramsBtnBVoc.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width
						+ THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				paramsBtnBLingGest = initialParamsBtnBLingGest;
				// A hidden bVoc frees its slot, so bLingGest takes the position right after the
				// menu icon; otherwise it follows bVoc.
				if (bVoc.getVisibility() == View.GONE) {
					paramsBtnBLingGest.width = iconB;
					paramsBtnBLingGest.height = iconB;
					// Verificar no XML da Principal
					paramsBtnBLingGest.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width
							+ THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				} else {
					paramsBtnBLingGest.width = iconB;
					paramsBtnBLingGest.height = iconB;
					// Verificar no XML da Principal
					paramsBtnBLingGest.leftMargin = paramsBtnBVoc.leftMargin + paramsBtnBVoc.width
							+ THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				}
			}
		} else {
			// por padrao

			// Alterar Fonts
			// Font do title
			routeName.setTextSize(DEFAULT_FONTSIZE_TITLE);
			// Font do subtitle
			routeTitle.setTextSize(DEFAULT_FONTSIZE_SUBTITLE);

			// Alterar Icons
			if (paramsBtnBMenuAditivos2 == null) {
				paramsBtnBMenuAditivos2 = (RelativeLayout.LayoutParams) bMenuAditivos2.getLayoutParams();
				paramsBtnBVoc = (RelativeLayout.LayoutParams) bVoc.getLayoutParams();
				paramsBtnBLingGest = (RelativeLayout.LayoutParams) bLingGest.getLayoutParams();
				// Inicializar os parametros iniciais.
				if (initialParamsBtnBMenuAditivos2 == null) {
					initialParamsBtnBMenuAditivos2 = paramsBtnBMenuAditivos2;
					initialParamsBtnBVoc = paramsBtnBVoc;
					initialParamsBtnBLingGest = paramsBtnBLingGest;
				}
			}
			if (initialParamsBtnBMenuAditivos2 != null) {
				paramsBtnBMenuAditivos2 = initialParamsBtnBMenuAditivos2;
				// DEFAULT_SIZE_ICONS is applied as-is, giving 71-pixel icons.
				paramsBtnBMenuAditivos2.width = DEFAULT_SIZE_ICONS;
				paramsBtnBMenuAditivos2.height = DEFAULT_SIZE_ICONS;
				// Verificar no XML da Principal
				paramsBtnBMenuAditivos2.leftMargin = THIUtils
						.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				paramsBtnBVoc = initialParamsBtnBVoc;
				paramsBtnBVoc.width = DEFAULT_SIZE_ICONS;
				paramsBtnBVoc.height = DEFAULT_SIZE_ICONS;
				// Verificar no XML da Principal
				paramsBtnBVoc.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width
						+ THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				paramsBtnBLingGest = initialParamsBtnBLingGest;
				if (bVoc.getVisibility() == View.GONE) {
					paramsBtnBLingGest.width = DEFAULT_SIZE_ICONS;
					paramsBtnBLingGest.height = DEFAULT_SIZE_ICONS;
					// Verificar no XML da Principal
					paramsBtnBLingGest.leftMargin = paramsBtnBMenuAditivos2.leftMargin + paramsBtnBMenuAditivos2.width
							+ THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				} else {
					paramsBtnBLingGest.width = DEFAULT_SIZE_ICONS;
					paramsBtnBLingGest.height = DEFAULT_SIZE_ICONS;
					// Verificar no XML da Principal
					paramsBtnBLingGest.leftMargin = paramsBtnBVoc.leftMargin + paramsBtnBVoc.width
							+ THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 10);
				}
			}
		}
	}

	/**
	 * This instance's own inflated layout parameters, set in onCreateView; resizeActivityLayout
	 * mutates them and points the static working fields at them.
	 */
	private RelativeLayout.LayoutParams initialParamsBtnBMenuAditivos2 = null, initialParamsBtnBVoc = null,
			initialParamsBtnBLingGest = null;

	/**
	 * IMPORTANT_FOR_ACCESSIBILITY_NO affects only the view itself, not its children, so every
	 * child is marked one by one; null checks allow calls before onCreateView. The web view is
	 * already excluded by refreshViews.
	 */
	public void hideAllForAcessibility() {
		if (rootView != null) {
			rootView.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (scrollView != null) {
			scrollView.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (scrollViewContent != null) {
			scrollViewContent.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (routeName != null) {
			routeName.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (routeTitle != null) {
			routeTitle.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (bVoc != null) {
			bVoc.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (bLingGest != null) {
			bLingGest.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (textALTWebView != null) {
			textALTWebView.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		if (bMenuAditivos2 != null) {
			bMenuAditivos2.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * Containers go back to AUTO, and content views and buttons to YES; the web view stays
	 * excluded so the description is still read through textALTWebView.
	 */
	public void showAllForAcessibility() {
		if (rootView != null) {
			rootView.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
		}
		if (scrollView != null) {
			scrollView.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
		}
		if (scrollViewContent != null) {
			scrollViewContent.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
		}
		if (routeName != null) {
			routeName.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		if (routeTitle != null) {
			routeTitle.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		if (bVoc != null) {
			bVoc.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		if (bLingGest != null) {
			bLingGest.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		if (textALTWebView != null) {
			textALTWebView.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		if (bMenuAditivos2 != null) {
			bMenuAditivos2.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}

}
