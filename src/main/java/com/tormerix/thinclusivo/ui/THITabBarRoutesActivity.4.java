package com.tormerix.thinclusivo.ui;

import android.app.FragmentTransaction;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;

/**
 * Activity with the route tabs. Switches the visible fragment in the tab bar and
 * shows or hides the screen elements for accessibility.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity,
		ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * 1 means a list tab is shown and list switches animate. changeToFrag sets 2 after any detail
	 * view.
	 */
	private int modeView;
	/**
	 * A 1-based tab index: 1 featured, 2 installed, 3 online. It differs from the 0-based numFrag
	 * used by changeToFrag.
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
	private RelativeLayout bBack = null;
	private RelativeLayout bHome = null;
	private RelativeLayout bSettings = null;
	private RelativeLayout bQR = null;
	private LinearLayout viewBarraAlteracao = null;
	private TextView bDestaques = null;
	private TextView bMeus = null;
	private TextView bNovos = null;
	private TextView tCountRoutes = null;
	private ImageView bMode = null;
	public TextView bStartOrDownload = null;
	public ImageView bPrevious = null;
	public ImageView bNext = null;
	private RelativeLayout viewHidePacket = null;
	/**
	 * When set to 1, the next changeToFrag call shows the online list and resets this to 0.
	 */
	private int isRemoving = 0;
	/**
	 * Stays -1 until the first changeToFrag call.
	 */
	private int lastNumFrag = -1;
	private RelativeLayout bActionPercurso = null;
	private TextView tActionPercurso = null;
	private RelativeLayout bActionLangGest = null;
	private TextView tActionLangGest = null;
	private RelativeLayout bActionAudioDesc = null;
	private TextView tActionAudioDesc = null;
	private RelativeLayout viewHideActionPercurso = null;
	private RelativeLayout viewHideActionLangGest = null;
	private RelativeLayout viewHideActionAudioDesc = null;

	// 0-2 are the list tabs (featured, installed, online), 3-6 the detail views
	private void changeToFrag(int numFrag, boolean animated){
		// Each fragment is created once and kept in its field. The first show uses add and later
		// shows use replace, so the same instance and its state come back on every return to that
		// tab.
		System.out.println("NUMFRAG: " + numFrag);
		System.out.println("LASTNUMFRAG: " + this.lastNumFrag);
		// A pending removal overrides the request: whatever numFrag was asked for, the online list
		// (2) is shown instead. The flag is cleared first, so only one call is redirected.
		if(isRemoving == 1){
			isRemoving = 0;
			this.lastNumFrag = 0;
			numFrag = 2;
		}

		// Records the fragment actually shown, after any redirection, not the one the caller asked
		// for.
		this.lastNumFrag = numFrag;

		FragmentTransaction fragTransaction = null;
		switch(numFrag){
			case 0:
				if(featuredRoutesFragment == null){
					// Language and profile are read only when the fragment is built. A cached
					// instance keeps the values it was created with.
					featuredRoutesFragment = new THIFeaturedPacketsListFragment(THIUserDefaults.getUserLanguage(this).getAbbr().toUpperCase(),THIUserDefaults.getUserProfile().getName().toUpperCase());

					// List switches animate only while modeView is 1. The detail cases set it to
					// 2, so a list switch after a detail view runs without animation while
					// modeView stays 2. The pop animations are 0, meaning none.
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.add(R.id.fragmentsContainner, featuredRoutesFragment).commit();
				} else {
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.replace(R.id.fragmentsContainner, featuredRoutesFragment).commit();
				}
				// The label is refreshed both before and after the tab index changes.
				updateLabelResults();
				// The case number and the tab number differ by one: case 0 sets tab 1, case 1 sets
				// tab 2 and case 2 sets tab 3. The detail cases never change actualTab, so it
				// keeps naming the list the detail came from.
				setActualTab(1);
				updateLabelResults();
				break;

			case 1:
				if(installedRoutesFragment == null){
					installedRoutesFragment = new THIInstalledPacketsListFragment(THIUserDefaults.getUserLanguage(this).getAbbr().toUpperCase(),THIUserDefaults.getUserProfile().getName().toUpperCase());
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.add(R.id.fragmentsContainner, installedRoutesFragment);
					System.out.println("TAMANHO 1 DO INSTALLED: " + installedRoutesFragment.getContRoutes());
					System.out.println("TAMANHO 1 DO INSTALLED GETPACKETS: " + THIDataProvider.getPackets().length);
					fragTransaction.commit();
				} else {
					// Slide direction follows the tab order featured, installed, online from left
					// to right. Coming from tab 1 the installed list enters from the right, and
					// coming from tab 3 it enters from the left.
					if(modeView == 1) {
						if (actualTab == 1)
							fragTransaction = getFragmentManager().beginTransaction().
									setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if (actualTab == 3)
							fragTransaction = getFragmentManager().beginTransaction().
									setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else fragTransaction = getFragmentManager().beginTransaction();

					// When actualTab is 2 neither branch above builds a transaction, so this
					// fallback gives a plain one without animation.
					if(fragTransaction == null) fragTransaction = getFragmentManager().beginTransaction();

					fragTransaction.replace(R.id.fragmentsContainner, installedRoutesFragment);
					System.out.println("TAMANHO 2 DO INSTALLED: " + installedRoutesFragment.getContRoutes());
					System.out.println("TAMANHO 2 DO INSTALLED GETPACKETS: " + THIDataProvider.getPackets().length);
					fragTransaction.commit();
				}
				setActualTab(2);
				updateLabelResults();
				break;

			case 2:
				if(availableRoutesFragment == null){
					availableRoutesFragment = new THIOnlinePacketsListFragment(THIUserDefaults.getUserLanguage(this).getAbbr().toUpperCase(),THIUserDefaults.getUserProfile().getName().toUpperCase());
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.add(R.id.fragmentsContainner, availableRoutesFragment);
					fragTransaction.commit();
				} else {
					fragTransaction =
							(modeView == 1)?
									getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0) :
									getFragmentManager().beginTransaction();
					fragTransaction.replace(R.id.fragmentsContainner, availableRoutesFragment);
					fragTransaction.commit();
				}
				setActualTab(3);
				updateLabelResults();
				break;

			case 3:
				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(3)");
				if(detailsFeaturedFragment == null){

					detailsFeaturedFragment = new THIFeaturedRouteDetailsFragment(true);
					if(animated) fragTransaction  = getFragmentManager().beginTransaction().
							setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					else fragTransaction = getFragmentManager().beginTransaction();
					if(!detailsFeaturedFragment.isAdded()) {
						System.out.println("changeToFrag 1");
						fragTransaction.add(R.id.fragmentsContainner, detailsFeaturedFragment);
					} else {
						System.out.println("changeToFrag 2");
						// The same featured detail fragment serves two lists. Tab 1 loads the
						// featured packet id and tab 2 loads the installed packet id.
						if(getActualTab() == 1) detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
						else if(getActualTab() == 2) detailsFeaturedFragment.changeContentToPacket(getActualInstalledPacketId());
					}
				} else {
					System.out.println("CHANGEFRAG ACTUAL TAB: " + actualTab);
					System.out.println("CHANGEFRAG ANIMATED: " + animated);
					if(animated){
						System.out.println("CHANGEFRAG ANIMATED 1");
						// The direction depends on the list left behind: from tab 1 the detail
						// enters from the right, and from tabs 2 and 3 it enters from the left.
						if(actualTab == 1) {
							System.out.println("CHANGEFRAG ANIMATED 2");
							fragTransaction = getFragmentManager().beginTransaction().
											setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
							System.out.println("CHANGEFRAG ANIMATED 3");

						}
						else if(actualTab == 2) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
						else if(actualTab == 3)fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						System.out.println("changeToFrag 5");
						fragTransaction = getFragmentManager().beginTransaction();
					}
					System.out.println("changeToFrag 6");
					if(detailsFeaturedFragment.isAdded()){
						System.out.println("changeToFrag 7");
						fragTransaction.replace(R.id.fragmentsContainner, detailsFeaturedFragment);
					} else {
						System.out.println("changeToFrag 8");
						fragTransaction.replace(R.id.fragmentsContainner, detailsFeaturedFragment);
					}
					fragTransaction.commit();
				}

				// Marks detail mode, which turns off list animations as described in case 0.
				modeView = 2;

				break;

			case 4:

				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(4)");
				if(detailsInstalledFragment == null){
					detailsInstalledFragment = new THIRouteDetailsFragment(true);
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						fragTransaction = getFragmentManager().beginTransaction();
					}
					if(!detailsInstalledFragment.isAdded()){
						System.out.println("changeToFrag 1");
						fragTransaction.add(R.id.fragmentsContainner, detailsInstalledFragment);
					} else {
						System.out.println("changeToFrag 2");
						detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
					}
				} else {
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						System.out.println("changeToFrag 5");
						fragTransaction = getFragmentManager().beginTransaction();
					}
					System.out.println("changeToFrag 6");
					fragTransaction.replace(R.id.fragmentsContainner,detailsInstalledFragment);
					fragTransaction.commit();
				}
				modeView = 2;
				break;

			case 5:
				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(5)");
				if(detailsAvailableFragment == null){
					// The flag here is false, while the installed detail fragment in case 4 passes
					// true. Apart from that flag, both cases build the same fragment class.
					detailsAvailableFragment = new THIRouteDetailsFragment(false);
					if(animated) fragTransaction = getFragmentManager().beginTransaction().
							setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
					else fragTransaction = getFragmentManager().beginTransaction();
					if(!detailsAvailableFragment.isAdded()){
						fragTransaction.add(R.id.fragmentsContainner, detailsAvailableFragment);
					} else {
						fragTransaction.replace(R.id.fragmentsContainner, detailsAvailableFragment);
					}
					fragTransaction.commit();
				} else {
					if(animated) fragTransaction = getFragmentManager().beginTransaction().
							setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
					else fragTransaction = getFragmentManager().beginTransaction();
					fragTransaction.replace(R.id.fragmentsContainner, detailsAvailableFragment);
					fragTransaction.commit();
				}

				modeView = 2;

				break;

			case 6:
				Log.i("THITabBarRoutesActivity","CHANGE_TO_FRAG(6)");
				// This is a separate instance from detailsFeaturedFragment, so the installed tab
				// and the featured tab each keep their own featured-style detail view.
				if(detailsFeaturedInstalledFragment == null){
					detailsFeaturedInstalledFragment = new THIFeaturedRouteDetailsFragment(true);
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						fragTransaction = getFragmentManager().beginTransaction();
					}
					if(!detailsFeaturedInstalledFragment.isAdded()){
						System.out.println("changeToFrag 1");
						fragTransaction.add(R.id.fragmentsContainner, detailsFeaturedInstalledFragment);
					} else {
						System.out.println("changeToFrag 2");
						// This case always loads the installed packet id, whatever actualTab is.
						detailsFeaturedInstalledFragment.changeContentToPacket( getActualInstalledPacketId() );

					}
				} else {
					if(animated) {
						if(actualTab == 1) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 0, 0);
						else if(actualTab == 3) fragTransaction = getFragmentManager().beginTransaction().
								setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right, 0, 0);
					} else {
						System.out.println("changeToFrag 5");
						fragTransaction = getFragmentManager().beginTransaction();
					}
					System.out.println("changeToFrag 6");
					fragTransaction.replace(R.id.fragmentsContainner,detailsFeaturedInstalledFragment).commit();
				}
				modeView = 2;
				break;

		}
	}

	/**
	 * GONE removes the container from layout, and with it whichever list or detail fragment is in
	 * it. fragmentsContainner must be assigned before this is called.
	 */
	public void hideDetailsTab(){
		fragmentsContainner.setVisibility(View.GONE);
	}

	public void showDetailsTab(){
		fragmentsContainner.setVisibility(View.VISIBLE);
	}

	/**
	 * Views and fragments can still be null, so each one is checked. Every detail fragment call
	 * has its own try, so a throw from one does not stop the others from being hidden. The outer
	 * catch only prints, so a failure leaves accessibility partly changed.
	 */
	public void hideAllForAcessibility(boolean home){
		try {
			if (bDestaques != null) bDestaques.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bMeus != null) bMeus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bNovos != null) bNovos.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewBarraAlteracao != null) viewBarraAlteracao.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bMode != null) bMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			try {
				if (detailsFeaturedFragment != null) detailsFeaturedFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsFeaturedInstalledFragment != null) detailsFeaturedInstalledFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsInstalledFragment != null) detailsInstalledFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsAvailableFragment != null) detailsAvailableFragment.hideAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			if (bStartOrDownload != null)bStartOrDownload.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bPrevious != null) bPrevious.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (bNext != null) bNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (tCountRoutes != null) tCountRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewHidePacket != null) viewHidePacket.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			if (viewHideActionPercurso != null)
				viewHideActionPercurso.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewHideActionLangGest != null)
				viewHideActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			if (viewHideActionAudioDesc != null)
				viewHideActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			// The top bar buttons (back, home, settings, QR) change only when home is true.
			// Otherwise they stay readable.
			if (home) {
				if (bBack != null) bBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				if (bHome != null) bHome.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				if (bSettings != null) bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				if (bQR != null) bQR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		} catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * This mirrors hideAllForAcessibility with the same null checks, per-fragment try blocks and
	 * home rule. It sets an explicit YES rather than returning the views to automatic.
	 */
	public void showAllForAcessibility(boolean home){

		try {
			if (bDestaques != null) bDestaques.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bMeus != null) bMeus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bNovos != null) bNovos.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewBarraAlteracao != null) viewBarraAlteracao.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bMode != null) bMode.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			try {
				if (detailsFeaturedFragment != null) detailsFeaturedFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsFeaturedInstalledFragment != null) detailsFeaturedInstalledFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsInstalledFragment != null) detailsInstalledFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			try {
				if (detailsAvailableFragment != null) detailsAvailableFragment.showAllForAcessibility();
			} catch(Throwable t){
				t.printStackTrace();
			}

			if (bStartOrDownload != null)bStartOrDownload.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bPrevious != null) bPrevious.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (bNext != null) bNext.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (tCountRoutes != null) tCountRoutes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewHidePacket != null) viewHidePacket.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			if (viewHideActionPercurso != null)
				viewHideActionPercurso.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewHideActionLangGest != null)
				viewHideActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (viewHideActionAudioDesc != null)
				viewHideActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

			if (home) {
				if (bBack != null) bBack.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				if (bHome != null) bHome.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				if (bSettings != null) bSettings.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				if (bQR != null) bQR.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		} catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * There are no null checks here. All six action views must be assigned before this is called,
	 * or it throws NullPointerException.
	 */
	private void showAllExistentAdditives(){
		bActionPercurso.setVisibility(View.VISIBLE);
		tActionPercurso.setVisibility(View.VISIBLE);
		bActionLangGest.setVisibility(View.VISIBLE);
		tActionLangGest.setVisibility(View.VISIBLE);
		bActionAudioDesc.setVisibility(View.VISIBLE);
		tActionAudioDesc.setVisibility(View.VISIBLE);
	}
}
