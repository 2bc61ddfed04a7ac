package com.tormerix.thinclusivo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.Map;

public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

	private THICountDownTimer mcdt;
	/**
	 * Tab index: 1 is featured, 2 is installed, 3 is available, matching the content descriptions
	 * below.
	 */
	private int actualTab = 1;
	/**
	 * -1 means no packet has been selected yet.
	 */
	private int actualFeaturedPacketId = -1;
	private int actualInstalledPacketId = -1;
	/**
	 * 1 is list mode and 2 is details mode. It starts at 0 until a mode is chosen.
	 */
	private int modeView;

	private RelativeLayout rootView = null;
	private RelativeLayout countRoutes = null;
	private TextView tCountRoutes = null;
	private ImageView bMode = null;
	private RelativeLayout bottomBar = null;
	public TextView bStartOrDownload = null;
	public ImageView bPrevious = null;
	public ImageView bNext = null;
	private TextView bInstallAditives = null;
	private TextView bRemoveRoute = null;
	private TextView bUpdateRoute = null;

	private TextView bCancelMenu = null;
	private RelativeLayout viewHidePacket = null;

	private RelativeLayout.LayoutParams paramsInstallAditives = null;
	private RelativeLayout.LayoutParams paramsUpdate = null;

	/**
	 * When this is 1, changeToModeDetails shows fragment 2 instead of a details fragment.
	 */
	private int isRemoving = 0;

	private TextView tActionPercurso = null;
	private TextView tActionLangGest = null;
	private TextView tActionAudioDesc = null;
	private TextView bCancelAdditives = null;
	public boolean onDeleteOrUpdateMode;
	public boolean isVocalizationOpened = false;
	public boolean isVocalizationInitialized = false;
	
	private void bUpdateRouteClicked() {
		Log.i("THITabBarRoutesActivity", "bUpdateRouteClicked");
		Log.i("THITabBarRoutesActivity", "Update do percurso " + getActualInstalledPacketId());

		AlertDialog.Builder int_builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
		int_builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
		int_builder.setMessage(getString(R.string.ROUTE_UPDATE_DOWNLOAD_QUESTION));
		int_builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Iniciar o download do percurso
				if(!THIPacketDownloadsManager.requestDownloadPacket(getActualInstalledPacketId() + "", THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, THIDownloadPacketItemType.THIPacketNormalType)) {
					onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.ROUTE_UPDATE_DOWNLOAD_QUESTION));
				}else{
					if(THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))THIUtils.readText(getString(R.string.SPEECH_INITED_DOWNLOAD)+THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(),THITabBarRoutesActivity.this ,true);
				}
				// The menu is hidden whether or not the download request was accepted, and also
				// when the user answers no.
				hideDeleteAndUpdate(-1);

			}

		});
		int_builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				hideDeleteAndUpdate(-1);
			}
		});

		AlertDialog diag = int_builder.create();
		diag.show();

	}

	private void changeToModeList() {
		Log.i("THITabBarRoutesActivity", "changeToModeList");
		bMode.setBackgroundResource(R.mipmap.btn_detalhe);
		bottomBar.setVisibility(View.GONE);

		// Tabs 1 to 3 map to list fragments 0 to 2. Details mode uses fragments 3 to 6.
		if(this.getActualTab()== 1) {
			changeToFrag(0,false);
		}else if(this.getActualTab()== 2) {
			changeToFrag(1,false);
		}else if(this.getActualTab()== 3) {
			changeToFrag(2,false);
		}
		modeView = 1;

		// updateLabelResults runs before the content descriptions below, because they append the
		// current text of tCountRoutes.
		updateLabelResults();

		bMode.setContentDescription(getString(R.string.ALT_BMODE2));

		if(actualTab == 1){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED)+" "+tCountRoutes.getText().toString());

		}else if(actualTab == 2){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED)+" "+tCountRoutes.getText().toString());

		}else if(actualTab == 3){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE)+" "+tCountRoutes.getText().toString());

		}
	}

	public void changeToModeDetails(){
		Log.i("THITabBarRoutesActivity", "changeToModeDetails");
		bMode.setBackgroundResource(R.mipmap.btn_lista);
		bottomBar.setVisibility(View.VISIBLE);
		rootView.bringChildToFront(bottomBar);

		System.out.println("GETACTUALTAB: "+getActualTab());
		System.out.println("GETACTUFEATUREDPACKETID: "+actualFeaturedPacketId);
		if(getActualTab() == 1) {
			if(THIDataProvider.packetIsInstalled(actualFeaturedPacketId)) {

				bStartOrDownload.setText(getString(R.string.ROUTES_START));
			}else {

				bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
			}

		}else if(getActualTab() == 2) {
			bStartOrDownload.setText(getString(R.string.ROUTES_START));
		}else if(getActualTab() == 3) {

			bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
		}

		// Brought forward after bottomBar so the route counter stays above it.
		rootView.bringChildToFront(countRoutes);
		System.out.println("MODEVIEW 1: "+modeView);
		System.out.println("ISREMOVING 1: "+isRemoving);
		// While removing, fragment 2 is shown and modeView is left unchanged.
		if(isRemoving ==1){
			changeToFrag(2,false);
		}else{
			modeView = 2;

			if(this.getActualTab()== 1) {

				changeToFrag(3,false);
			}else if(this.getActualTab()== 2) {

				THIPacket thip = THIDataProvider.getPacketForId(actualInstalledPacketId);
				// The first stored packet is used only when no installed packet was selected (id
				// still negative) and the lookup found nothing. With no packets, thip stays null
				// and no fragment is shown, although modeView is already 2.
				if(thip == null && actualInstalledPacketId<0) {
					THIPacket[] allPackets = THIDataProvider.getPackets();
					if(allPackets!=null && allPackets.length>0) {
						thip = allPackets[0];
						actualInstalledPacketId = allPackets[0].getId();
					}
				}

				if(thip != null) {
					if(thip.isFeatured())
						changeToFrag(6,false);
					else
						changeToFrag(4,false);
				}
			}else if(this.getActualTab()== 3) {
				changeToFrag(5,false);
			}
		}
		System.out.println("MODEVIEW 2: "+modeView);

		updateLabelResults();
		bMode.setContentDescription(getString(R.string.ALT_BMODE1));
		if(this.actualTab == 1){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_FEATURED_LIST)+" "+tCountRoutes.getText().toString());

		}else if(this.actualTab == 2){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_INSTALLED_LIST)+" "+tCountRoutes.getText().toString());

		}else if(this.actualTab == 3){
			tCountRoutes.setContentDescription(getString(R.string.ALT_COUTING_AVAILABLE_LIST)+" "+tCountRoutes.getText().toString());

		}
	}

	public void swipeUpSwiped() {
		Log.i("THITabBarRoutesActivity", "swipeUpSwiped");
		if(onDeleteOrUpdateMode) {
		}
	}

	public void swipeDownSwiped() {
		Log.i("THITabBarRoutesActivity", "swipeDownSwiped");
		if(onDeleteOrUpdateMode) {
		}
	}

	public void myRightAction(){
		// && binds tighter than ||, so actual mode 1 acts even while the delete/update menu is
		// open; onDeleteOrUpdateMode only gates mode -1.
		if(THISignLanguageManager.getActualMode() == 1 || THISignLanguageManager.getActualMode() == -1 && !this.onDeleteOrUpdateMode) {
			isVocalizationOpened = false;
			isVocalizationInitialized = false;
			THIVocalizationManager.resetViewsAndFile();
			// A right action triggers bPrevious; myLeftAction triggers bNext. Vocalization state
			// is reset first so the next route starts without the previous audio.
			bPrevious.performClick();
		}
	}

	public void myLeftAction(){
		if(THISignLanguageManager.getActualMode() == 1 || THISignLanguageManager.getActualMode() == -1 && !this.onDeleteOrUpdateMode) {
			isVocalizationOpened = false;
			isVocalizationInitialized = false;
			THIVocalizationManager.resetViewsAndFile();
			bNext.performClick();
		}
	}

	public void showDeleteAndUpdate(){
		Log.i("THITabBarRoutesActivity", "showDeleteAndUpdate");
		// Without a network, only a notice is shown and the menu is not opened.
		if(!THIUtils.isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
			builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
			builder.setMessage(getString(R.string.NO_INTERNET_WEBVIEW));
			builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}

			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}else{
			SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(THITabBarRoutesActivity.this);

			System.out.println("SHOWDELETEUPDATE ADITIVE MANAGER: "+prefs1.getString("additives_manager",""));
			Map<String,?> keys = prefs1.getAll();

			for(Map.Entry<String,?> entry : keys.entrySet()){
				Log.d("SHOWDELETEUPDATE values",entry.getKey() + ": " +entry.getValue().toString());
			}

			for(Integer name: THIDataProvider.allPackets){
				System.out.println("PACKETS KEYS: "+name);
			}

			// The menu exists only in details mode (modeView 2) on the featured and installed
			// tabs.
			if(getActualTab() == 1 && modeView == 2 || getActualTab() == 2 && modeView == 2) {
				// This stops the menu from being rebuilt once it is already open.
				if(!onDeleteOrUpdateMode) {

					// Each bringChildToFront puts the view on top, so bCancelMenu, brought last,
					// ends up topmost.
					rootView.bringChildToFront(viewHidePacket);
					rootView.bringChildToFront(bInstallAditives);
					rootView.bringChildToFront(bRemoveRoute);
					rootView.bringChildToFront(bUpdateRoute);
					rootView.bringChildToFront(bCancelMenu);

					// The views start fully transparent before being made visible, so they fade in
					// without a flash. The install and update buttons are not faded; they slide
					// into place.
					viewHidePacket.setAlpha(0);
					bRemoveRoute.setAlpha(0);
					bCancelMenu.setAlpha(0);
					viewHidePacket.setVisibility(View.VISIBLE);

					//verify if exists pendente additions
					ArrayList<String> installableAdditions = new ArrayList<String>();
					if (getActualTab() == 1) {
						installableAdditions = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualFeaturedPacketId()+"");
					} else if (getActualTab() == 2) {
						//tab instalados
						installableAdditions = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualInstalledPacketId()+"");
					}

					// A null list and an empty list both hide the install-additives button.
					if(installableAdditions == null){
						bInstallAditives.setVisibility(View.GONE);
					}else if(installableAdditions.size() == 0){
						bInstallAditives.setVisibility(View.GONE);
					}else{
						bInstallAditives.setVisibility(View.VISIBLE);
						bInstallAditives.setText(getString(R.string.INSTALL_ADITIVES_BUTTON_TEXT));
					}

					bRemoveRoute.setVisibility(View.VISIBLE);
					bRemoveRoute.setClickable(true);
					bRemoveRoute.setEnabled(true);
					bRemoveRoute.setText(getString(R.string.REMOVE_BUTTON_TEXT));
					bUpdateRoute.setVisibility(View.VISIBLE);
					bUpdateRoute.setText(getString(R.string.UPDATE_BUTTON_TEXT));
					bCancelMenu.setVisibility(View.VISIBLE);
					bCancelMenu.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());
					bCancelAdditives.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());
					tActionPercurso.setText(getString(R.string.text_add_packet));
					tActionLangGest.setText(getString(R.string.text_add_lang_gest));
					tActionAudioDesc.setText(getString(R.string.text_add_audio_desc));

					Display display = getWindowManager().getDefaultDisplay();
					// Both target margins are offsets from the screen's vertical centre, symmetric
					// about it. Example: display height 1000, remove and install buttons 100 high:
					// install = -500 + 50 + 140 = -310, update = 500 - 50 - 140 = 310.
					final int finalMarginInstall = -(display.getHeight() / 2) + (bRemoveRoute.getLayoutParams().height / 2) + ((int) ((bInstallAditives.getLayoutParams().height) * 1.4));
					final int finalMarginUpdate = (display.getHeight() / 2) - (bRemoveRoute.getLayoutParams().height / 2) - ((int) ((bRemoveRoute.getLayoutParams().height) * 1.4));

					// About 22 ticks of 22 ms. onFinish snaps every value to its target, so the
					// per-tick easing never has to land exactly.
					mcdt = (THICountDownTimer) new THICountDownTimer(484, 22) {
						public void onTick(long millisUntilFinished) {
							paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
							paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();

							// 25% of the remaining distance
							final int updateMarging = (int) (((finalMarginUpdate - paramsUpdate.bottomMargin) * 25) / 100);
							int updateMarginIteration = 0;
							if (Math.abs(updateMarging) > 1) {
								updateMarginIteration = (int) (((finalMarginUpdate - paramsUpdate.bottomMargin) * 25) / 100);
							} else if (Math.abs((finalMarginUpdate - paramsUpdate.bottomMargin)) > 1) {
								updateMarginIteration = (finalMarginUpdate - paramsUpdate.bottomMargin) > 0 ? 1 : -1;
							}

							final int marging = (int) (((finalMarginUpdate - paramsInstallAditives.bottomMargin) * 25) / 100);
							int marginIteration = 0;
							if (Math.abs(marging) > 1) {
								marginIteration = (int) (((finalMarginInstall - paramsInstallAditives.bottomMargin) * 25) / 100);
							} else if (Math.abs((finalMarginInstall - paramsInstallAditives.bottomMargin)) > 1) {
								marginIteration = (finalMarginInstall - paramsInstallAditives.bottomMargin) > 0 ? 1 : -1;
							}

							// Alpha also eases by a quarter of what remains (0, 0.25, 0.4375,
							// ...). It never reaches 1 by ticking, so onFinish sets it.
							final float alpha = (float) ((1 - viewHidePacket.getAlpha()) * 25F) / 100F;
							float alphaIteration = 0;
							if (Math.abs(alpha) > 0) {
								alphaIteration = (float) ((1 - viewHidePacket.getAlpha()) * 25F) / 100F;
							} else if (Math.abs((1 - viewHidePacket.getAlpha())) > 0) {
								int alphaDirection = (1 - viewHidePacket.getAlpha()) > 0 ? 1 : -1;
							}

							paramsInstallAditives.bottomMargin = paramsInstallAditives.bottomMargin + marginIteration;
							paramsUpdate.bottomMargin = paramsUpdate.bottomMargin + updateMarginIteration;

							bInstallAditives.setLayoutParams(paramsInstallAditives);
							bUpdateRoute.setLayoutParams(paramsUpdate);
							bRemoveRoute.setAlpha(bRemoveRoute.getAlpha() + alphaIteration);
							bCancelMenu.setAlpha(bCancelMenu.getAlpha() + alphaIteration);
							viewHidePacket.setAlpha(viewHidePacket.getAlpha() + alphaIteration);

						}

						public void onFinish() {

							paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
							paramsInstallAditives.bottomMargin = finalMarginInstall;
							bInstallAditives.setLayoutParams(paramsInstallAditives);

							paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
							paramsUpdate.bottomMargin = finalMarginUpdate;
							bUpdateRoute.setLayoutParams(paramsUpdate);

							bRemoveRoute.setAlpha(1);
							bRemoveRoute.setText(getString(R.string.REMOVE_BUTTON_TEXT));
							bCancelMenu.setAlpha(1);
							bCancelMenu.setText(getString(R.string.GENERAL_BUTTON_CANCEL).toUpperCase());
							viewHidePacket.setAlpha(1);
							viewHidePacket.setVisibility(View.VISIBLE);
							// The flag is set only when the animation ends. A second call while it
							// is still running passes the guard and starts another timer,
							// replacing mcdt.
							onDeleteOrUpdateMode = true;

							// Accessibility focus goes to the first option shown: install
							// additives if visible, otherwise remove.
							if(bInstallAditives.getVisibility() == View.VISIBLE){
								bInstallAditives.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
							}else{
								bRemoveRoute.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
							}
							hideAllForAcessibility(true);
						}

					}.start();
					// onTick reads the layout params again on every tick, so clearing these fields
					// here does not affect the running animation.
					paramsInstallAditives = null;
					paramsUpdate = null;
				}
			}
		}

	}

}
