package com.tormerix.thinclusivo.ui;

import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;

/**
 * Screen with three route tabs: tab 1 uses the featured list, tab 2 the installed list and tab 3
 * the online list.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback{

	private TextView bDestaques, bMeus, bNovos, tCountRoutes;
	public TextView bStartOrDownload;
	public ImageView bPrevious, bNext;
	/**
	 * -1 means no featured packet is selected yet; refreshStrings passes it to packetIsInstalled
	 * unchanged.
	 */
	private int actualFeaturedPacketId = -1;
	/**
	 * -1 means no selection; on the featured tab, updateLabelResults rewrites it to 0 after the
	 * label has been built.
	 */
	private int actualFeaturedPacketIndex = -1;
	private int actualInstalledPacketIndex = -1;
	/**
	 * 1 selects the count-only label; any other value selects the "position of total" label with
	 * previous/next arrows.
	 */
	private int modeView;
	/**
	 * Null until assigned. The label methods dereference the fragment of the current tab, so it
	 * must be set before they run on that tab.
	 */
	private THIFeaturedPacketsListFragment featuredRoutesFragment = null;
	private THIInstalledPacketsListFragment installedRoutesFragment = null;
	private THIOnlinePacketsListFragment availableRoutesFragment = null;
	
	/**
	 * Rebuilds the count label, the details visibility, the download button and the arrow states
	 * for the current tab.
	 */
	private void updateLabelResults(){
		if(modeView == 1){
			int count = 0;
			if(getActualTab() == 1){
				count = featuredRoutesFragment.getContRoutes();
				String cont = null;
				// Singular text only for exactly 1; 0 and larger counts take the plural text.
				if(count == 1){
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT3);
				}else{
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				}
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 2){
				
				// A zero from the fragment falls back to the provider's installed list size.
				count = installedRoutesFragment.getContRoutes();
				if(count == 0){
					count = THIDataProvider.getPacketsToList().size();
				}
				
				String cont = null;
				if(count == 1){
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT3);
				}else{
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				}
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				count = THIDataProvider.getOnlinePacketToList().size();
				String cont = null;
				if(count == 1){
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT3);
				}else{
					cont = count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);	
				}
				this.tCountRoutes.setText(cont);
			}
		}
		else{
			if(getActualTab() == 1){
				int count = featuredRoutesFragment.getContRoutes();
				System.out.println("NAO EXISTEM PERCURSOS CONTAGEM 1: " + count);
	
				
				if(count == 0){
					count = THIDataProvider.getFeaturedPacketsToList().size();
				}
				
				// Shows a 1-based position, and a -1 index shows as 1, not 0. For example, -1
				// gives 1, 0 gives 1 and 4 gives 5.
				String cont = "" + (getActualFeaturedPacketIndex()+1 == 0 ? getActualFeaturedPacketIndex() + 1 + 1 : getActualFeaturedPacketIndex() + 1) + " " + 
				getString(R.string.ROUTES_AVAILABLE_COUNT2) + " " + count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);

				
				// Still zero after the provider fallback means both sources are empty, so the
				// label is blanked, details are hidden and the download button is removed.
				if(count == 0){ //QUANDO A LISTA DE DESTAQUES ESTA VAZIA
					cont = "";
					
					hideDetailsTab();
					count = THIDataProvider.getFeaturedPacketsToList().size();
					
					System.out.println("NAO EXISTEM PERCURSOS 1");
					
					System.out.println("AVISO 5");
					
					//NAO DEVE APARECER BOTAO PARA DOWNLOAD
					this.bStartOrDownload.setVisibility(View.GONE);
				}
				else{
					showDetailsTab();
					this.bStartOrDownload.setVisibility(View.VISIBLE);
				}
	
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 2){
				// The installed tab counts only from the provider here, not from the fragment.
				int count = THIDataProvider.getPacketsToList().size();
				String cont = "" + (getActualInstalledPacketIndex()+1 == 0 ? getActualInstalledPacketIndex() + 1 + 1 : getActualInstalledPacketIndex() + 1) + " " + 
				getString(R.string.ROUTES_AVAILABLE_COUNT2) + " " + count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				
				
				if(count == 0){ //QUANDO A LISTA DE INSTALADOS ESTA VAZIA
					cont = "";
					
					hideDetailsTab();
					count = THIDataProvider.getPacketsToList().size();
					
					System.out.println("NAO EXISTEM PERCURSOS 1");
					
					// The popup is raised every time this runs while the installed list is empty.
					onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.NO_INSTALLED_PACKETS));
					
					//NAO DEVE APARECER BOTAO PARA DOWNLOAD
					this.bStartOrDownload.setVisibility(View.GONE);
					
				}
				else{
					showDetailsTab();
					this.bStartOrDownload.setVisibility(View.VISIBLE);
				}
				
				this.tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				int count = THIDataProvider.getOnlinePacketToList().size();
				String cont = "" + (getActualOnlinePacketIndex()+1 == 0 ? getActualOnlinePacketIndex() + 1 + 1 : getActualOnlinePacketIndex() + 1) + " " + 
				getString(R.string.ROUTES_AVAILABLE_COUNT2) + " " + count + " " + getString(R.string.ROUTES_AVAILABLE_COUNT);
				
				if(count == 0){ //QUANDO A LISTA DE DISPONIVEIS ESTA VAZIA
					cont = "";
					
					hideDetailsTab();
					
					System.out.println("NAO EXISTEM PERCURSOS 2");
					
					onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE), getString(R.string.LIST_ONLINE_ROUTES_NO_AVAILABLE_MESSAGE));
					
					//NAO DEVE APARECER BOTAO PARA DOWNLOAD
					this.bStartOrDownload.setVisibility(View.GONE);
					
				}
				else{
					showDetailsTab();
					this.bStartOrDownload.setVisibility(View.VISIBLE);
				}
					
				this.tCountRoutes.setText(cont);	
			}	
			
			// Arrows are set after the label, so the -1 to 0 rewrite below cannot change the label
			// just shown.
			if(getActualTab() == 1){
				
				int count = featuredRoutesFragment.getContRoutes();
				
				// Using <= 0 treats the -1 "no selection" value as the first position.
				if(getActualFeaturedPacketIndex() <= 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				// Normalises the index so that later reads start at the first item.
				if(this.actualFeaturedPacketIndex == -1){
					this.actualFeaturedPacketIndex = 0;
				}
				
				// Next is enabled only while another item follows. For example, index 2 with count
				// 3 gives 3 < 3, so Next is disabled.
				if(getActualFeaturedPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
			else if(getActualTab() == 2){
				
				int count = installedRoutesFragment.getContRoutes();
				if(count == 0){
					count = THIDataProvider.getPacketsToList().size();
				}
				
				
				if(getActualInstalledPacketIndex() <= 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(this.actualInstalledPacketIndex == -1){
					this.actualInstalledPacketIndex = 0;
				}
				
				if(getActualInstalledPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
			else if(getActualTab() == 3){
				
				int count = availableRoutesFragment.getContRoutes();
				if(count == 0){
					count = THIDataProvider.getOnlinePacketToList().size();
				}
				
				if(getActualOnlinePacketIndex() <= 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualOnlinePacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
		}
	}
	
	/**
	 * Resets the label to zero counts for the current tab and recomputes the arrows from fragment
	 * counts only, with no provider fallback.
	 */
	private void clearLabelResults(){
		
		if(modeView == 1){
			
			if(getActualTab() == 1){
				String cont = "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 2){
				String cont = "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				
				String cont = "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
			}
		}
		else{
			if(getActualTab() == 1){
				
				String cont = "0" 
				+ getString(R.string.ROUTES_AVAILABLE_COUNT2) 
				+ "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
			}else if(getActualTab() == 2){
				
				String cont = "0" 
				+ getString(R.string.ROUTES_AVAILABLE_COUNT2) 
				+ "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
				
			}else if(getActualTab() == 3){
				
				String cont = "0" 
				+ getString(R.string.ROUTES_AVAILABLE_COUNT2) 
				+ "0" + getString(R.string.ROUTES_AVAILABLE_COUNT);
				tCountRoutes.setText(cont);
			}
				
			if(getActualTab() == 1){
									
				int count = featuredRoutesFragment.getContRoutes();
				
				// Previous is disabled only when the index is exactly 0.
				if(getActualFeaturedPacketIndex() == 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualFeaturedPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
					
				}
			}
			else if(getActualTab() == 2){
				
				int count = installedRoutesFragment.getContRoutes();
				
				
				if(getActualInstalledPacketIndex() == 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualInstalledPacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
			else if(getActualTab() == 3){
				
				int count = availableRoutesFragment.getContRoutes();
				
				if(getActualOnlinePacketIndex() == 0){
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS_DISABLED));
				}
				else{
					this.bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					this.bPrevious.setContentDescription(getString(R.string.ALT_BPREVIOUS));
				}
				
				if(getActualOnlinePacketIndex() + 1 < count){
					this.bNext.setBackgroundResource(R.mipmap.seta_next_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT));
				}
				else{
					this.bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
					this.bNext.setContentDescription(getString(R.string.ALT_BNEXT_DISABLED));
				}
			}
		}
	}
	
	/**
	 * Reapplies the tab labels and the action button text from resources, then rebuilds the count
	 * label.
	 */
	public void refreshStrings(){
		this.bDestaques.setText(getString(R.string.TRAILS_TAB_LABEL_3));
		this.bMeus.setText(getString(R.string.TRAILS_TAB_LABEL_1));
		this.bNovos.setText(getString(R.string.TRAILS_TAB_LABEL_2));
		
		if(getActualTab() == 1){
			
			// A featured packet may or may not be installed, so the button offers start or
			// download. The installed tab always offers start and the online tab always offers
			// download.
			if(THIDataProvider.packetIsInstalled(actualFeaturedPacketId)){
				this.bStartOrDownload.setText(getString(R.string.ROUTES_START));
			}else{
				this.bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
			}
		}
		else if(getActualTab() == 2){
			this.bStartOrDownload.setText(getString(R.string.ROUTES_START));
		}
		else if(getActualTab() == 3){
			this.bStartOrDownload.setText(getString(R.string.ROUTES_DOWNLOAD));
		}	
		
		
		// Runs last, so the count label and the arrows also pick up the freshly loaded strings.
		updateLabelResults();
	}
}
