package com.tormerix.thinclusivo.ui;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Route browser with three tabs: 1 featured, 2 installed, 3 online. Each tab keeps its own packet
 * index and id.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    private THIFeaturedRouteDetailsFragment detailsFeaturedFragment = null;
    private THIRouteDetailsFragment detailsInstalledFragment = null;
	private THIRouteDetailsFragment detailsAvailableFragment = null;
    /**
     * -1 until a packet has been chosen on that tab.
     */
    private int actualFeaturedPacketId = -1;
	private int actualInstalledPacketId = -1;
    
	private RelativeLayout viewVocalization = null;
    
    private RelativeLayout videoView = null;
    
    private ArrayList<String> selectedAdditives = new ArrayList<String>();

    /**
     * Reset to 0 after an additive update is requested.
     */
    private int lastNumFrag = -1;

    private RelativeLayout viewHideActionLangGest = null;
    private RelativeLayout viewHideActionAudioDesc = null;

    private boolean isUpdating = false;

    /**
     * Moves the details view of the current tab one packet back. It never wraps past the first
     * packet.
     */
    private void bPreviousClicked() {
    	
        if (getActualTab() == 1) {
            
            // A negative index (nothing selected yet) is treated as the first packet.
            if (getActualFeaturedPacketIndex() < 0) {
                setActualFeaturedPacketIndex(0);
            }
            
            // At index 0 the packet is left unchanged. updateLabelResults still runs.
            if (getActualFeaturedPacketIndex() - 1 >= 0) {
    			// Clears the sign-language and vocalization views of the current packet before the
    			// content switches.
    			THISignLanguageManager.resetViewsAndFile(true);
    			videoView.setVisibility(View.GONE);
    			
    			THIVocalizationManager.resetViewsAndFile();
    			viewVocalization.setAlpha(0f);
    			
                setActualFeaturedPacketIndex(getActualFeaturedPacketIndex() - 1);
                // The featured index is used as a position in THIDataProvider.getPackets().
                setActualFeaturedPacketId( THIDataProvider.getPackets()[getActualFeaturedPacketIndex()].getId());
                detailsFeaturedFragment.changeContentToPacket(getActualFeaturedPacketId());
            }
            
        } else if (getActualTab() == 2) {

            if (getActualInstalledPacketIndex() < 0) {
            	setActualInstalledPacketIndex(0);
            }
            
            if (getActualInstalledPacketIndex() - 1 >= 0) {
				THISignLanguageManager.resetViewsAndFile(true);
				videoView.setVisibility(View.GONE);
				THIVocalizationManager.resetViewsAndFile();
				viewVocalization.setAlpha(0f);

            	setActualInstalledPacketIndex(getActualInstalledPacketIndex() - 1);
            	// The installed index is also applied to THIDataProvider.getPackets().
            	setActualInstalledPacketId(THIDataProvider.getPackets()[getActualInstalledPacketIndex()].getId());
            	
				// Featured packets are shown in the featured details fragment (frag 6), all others
				// in the installed one (frag 4).
				if (THIDataProvider.getPacketForId(getActualInstalledPacketId()).isFeatured()) {
					detailsFeaturedFragment.changeContentToPacket(getActualInstalledPacketId());
					changeToFrag(6, false);
				} else {
					detailsInstalledFragment.changeContentToPacket(getActualInstalledPacketId());
					changeToFrag(4, false);
				}
				
            }

        } else if (getActualTab() == 3) {

			if (getActualOnlinePacketIndex() < 0) {
				setActualOnlinePacketIndex(0);
            }
            
            if (getActualOnlinePacketIndex() - 1 >= 0) {
				// Any error is printed and swallowed. If it is thrown after the index was
				// decremented, the index stays decremented.
				try {
					videoView.setVisibility(View.GONE);

					setActualOnlinePacketIndex(getActualOnlinePacketIndex() - 1);
					setActualOnlinePacketId(THIDataProvider.getOnlinePackets()[getActualOnlinePacketIndex()].getId());
					detailsAvailableFragment.changeContentToPacket(getActualOnlinePacketId());
				} catch (Throwable e) {
					e.printStackTrace();
				}
            }

        }
        
        // Runs on every call, whether or not the packet changed.
        updateLabelResults();
        
    }

	/**
	 * Asks before updating the chosen additives of the current featured or installed packet.
	 * tmpAdditivesUpdate holds type numbers.
	 */
	private  void askUpdateAdditives(final ArrayList<String> tmpAdditivesUpdate) {
		
		Log.i("THITabBarRoutesActivity", "aditivos para atualizar = " +
				Arrays.toString(tmpAdditivesUpdate.toArray(new String[0])));

		// The previous selection is dropped on every call, even when nothing is updatable.
		selectedAdditives = new ArrayList<>();
		
		// With an empty selection, only an information dialog is shown and no download is
		// requested.
		if(tmpAdditivesUpdate.size() == 0){
			final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
			builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
			builder.setMessage(getString(R.string.NO_ADDITIVES_UPDATE2));
			builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// create alert dialog
			final AlertDialog alertDialog = builder.create();

			// show it
			alertDialog.show();
			return;
		}else{
			// Only tabs 1 and 2 fill arrayAdds. On any other tab it stays empty, so the size test
			// fails and the "install all" dialog is used.
			ArrayList<String> arrayAdds = new ArrayList<>();
			if(getActualTab() == 1) {
				arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualFeaturedPacketId());
			}
			else if(getActualTab() == 2) {
				arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualInstalledPacketId());
			}

			// copy of the selection used by the dialogs and the download requests
			final ArrayList<String> tmp = (ArrayList<String>) tmpAdditivesUpdate.clone();

			// Partial update: fewer additives are selected than are updatable. For example, 1 of 3
			// selected gives 1 < 3, and the other 2 are left in arrayAdds for the custom dialog.
			if(tmpAdditivesUpdate.size()<arrayAdds.size()){

				// Converts the selected numbers to type names so they can be compared with
				// arrayAdds. If "THIPacketNormalType" is among them, the custom dialog is shown;
				// otherwise a plain yes/no dialog is.
				ArrayList<String> tmpList = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);
				// Removing from arrayAdds inside its own for-each is only safe because the loop
				// breaks straight after the removal. Without the break the next iteration throws
				// ConcurrentModificationException.
				for(String obj : tmpList){
					for(String obj2 : arrayAdds){
						if(obj.equals(obj2)){
							arrayAdds.remove(obj);
							break;
						}
					}
				}

				//arrayAdds = aditivos para atualizar no alert dialog
				if(tmpList.size()==1 && tmpList.get(0).equals("THIPacketNormalType")){

					// A lone base route selection goes to the custom dialog.
					System.out.println("MOSTRAR DIALOG PERSONALIZADO COM A MENSAGEM DE ATUALIZAR APENAS P PERCURSO BASE");
					showCustomDialog( tmp, arrayAdds);

				}else if(tmpList.size() == 1 && !tmpList.get(0).equals("THIPacketNormalType")) {

					//mostrar alert dialog normal, da para instalar logo ja so esta opcao
					System.out.println("MOSTRAR ALERT DIALOG NORMAL, PORQUE DA PARA INSTALAR APENAS ESTAS OP\u00c3\u0087\u00c3\u0095ES 1");

					final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
					builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
					builder.setMessage(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION));
					builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Same conversion as tmpList, redone from the copy when the
									// button is clicked.
									ArrayList<String> tmpList2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);

									// The tab is read when Yes is clicked, not when the dialog was
									// built.
									if (getActualTab() == 1) {
										System.out.println("REQUESTDOWNLOAD 4 PKID: " + getActualFeaturedPacketId());

											if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
												THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										// Set before the download request. Nothing in this class
										// clears it.
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

									} else if (getActualTab() == 2) {
										System.out.println("REQUESTDOWNLOAD 5 PKID: " + getActualInstalledPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

									}
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									System.out.println("ADITIVE MANAGER DEPOIS DE INSTALAR: " + prefs.getString("additives_manager", ""));

									// Runs for every tab once Yes is pressed, whether or not a
									// request was made. It resets lastNumFrag to 0 and hides the
									// additive and action panels.
									lastNumFrag = 0;
									hideAdditives();
									viewHideActionAudioDesc.setVisibility(View.GONE);
									viewHideActionLangGest.setVisibility(View.GONE);
								}
							});
					builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

					// create alert dialog
					final AlertDialog alertDialog = builder.create();

					// show it
					alertDialog.show();

				}else if(tmpList.size() > 1 && !tmpList.contains("THIPacketNormalType")){

					//mostrar alert dialog normal, da pra instalar apenas estas selecionadas
					System.out.println("MOSTRAR ALERT DIALOG NORMAL, PORQUE DA PARA INSTALAR APENAS ESTAS OP\u00c3\u0087\u00c3\u0095ES 2");

					final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
					builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
					builder.setMessage(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION));
					builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									ArrayList<String> tmpList2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);

									if (getActualTab() == 1) {
										System.out.println("REQUESTDOWNLOAD 6 PKID: " + getActualFeaturedPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

									} else if (getActualTab() == 2) {
										System.out.println("REQUESTDOWNLOAD 7 PKID: " + getActualInstalledPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THIApplication.getCurrentActivity(), true);

									
										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);
									}
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									System.out.println("ADITIVE MANAGER DEPOIS DE INSTALAR: " + prefs.getString("additives_manager", ""));

									lastNumFrag = 0;
									hideAdditives();
									viewHideActionAudioDesc.setVisibility(View.GONE);
									viewHideActionLangGest.setVisibility(View.GONE);
								}
							});
					builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});

					// create alert dialog
					final AlertDialog alertDialog = builder.create();

					// show it
					alertDialog.show();

				}else if(tmpList.size() > 1 && tmpList.contains("THIPacketNormalType"))
				{
						System.out.println("MOSTRAR DIALOG PERSONALIZADO COM A MENSAGEM DE ATUALIZAR APENAS AS OP\u00c3\u0087\u00c3\u0095ES SELECCIONADAS");
						showCustomDialog( tmp, arrayAdds);

				}

			}else{
				//mostrar normal de instalar todas as opcoes ao mesmo tempo

				final AlertDialog.Builder builder = new AlertDialog.Builder(THITabBarRoutesActivity.this);
				// On a tab other than 1 or 2, Yes here requests nothing and only hides the
				// additive panels.
				builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
				builder.setMessage(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION));
				builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								ArrayList<String> tmpList2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmp);

								if (getActualTab() == 1) {
									System.out.println("REQUESTDOWNLOAD 8 PKID: " + getActualFeaturedPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName(), THITabBarRoutesActivity.this, true);
								

										isUpdating = true;

										THIPacketDownloadsManager.requestDownloadAditives("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

								} else if (getActualTab() == 2) {

									System.out.println("REQUESTDOWNLOAD 9 PKID: " + getActualInstalledPacketId());

										if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
											THIUtils.readText(THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_UPDATE) + "" + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THITabBarRoutesActivity.this, true);
									
										isUpdating = true;

										// Only this path checks the result. The second spoken
										// message is read only if the request was accepted.
										boolean requested = THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, tmpList2, true);

										if (requested)
											if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this))
												THIUtils.readText(THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_DOWNLOAD) + "" + THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), THITabBarRoutesActivity.this, true);


								}

								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								System.out.println("ADITIVE MANAGER DEPOIS DE INSTALAR: " + prefs.getString("additives_manager", ""));

								lastNumFrag = 0;
								hideAdditives();
								viewHideActionAudioDesc.setVisibility(View.GONE);
								viewHideActionLangGest.setVisibility(View.GONE);
							}
						});
				builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				// create alert dialog
				final AlertDialog alertDialog = builder.create();

				// show it
				alertDialog.show();

			}
		}

	}
}
