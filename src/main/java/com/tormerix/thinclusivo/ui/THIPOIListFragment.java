package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.ui.tablecells.THIPOICellCustomAdapter;

import java.util.ArrayList;

/**
 *
 * Fragmento usado para exibir a lista de POIS instalados.
 * 
 * @see ListFragment
 * @see THIResizableActivity
 */

public class THIPOIListFragment extends ListFragment implements THIResizableActivity {
	/**
	 * Lista contendo os pontos de interesse instalados atualmente.
	 */
	private ArrayList<THIInfoObject> listPOIS = null;

    /**
     * Etiqueta a ser exibida nas mensagens de log.
     */
	private static final String TAG = "THIInstalledPacketsListFragment";

	/**
	 * Identificador do percurso associado aos pontos de interesse.
	 */
	private int packetID = -1;

	/**
	 * Quantidade de pontos de interesse na lista.
	 */
	private int contPOIS = 0;

	/**
	 * Flag usado para determinar se o código está na primeira execução.
	 */
	public static boolean firstRun = true;
	
	/**
	 * POI temporário.
	 */
	private static THIInfoObject tmpPOI = null;
	
	/**
	 * Construtor padrão. É necessário para evitar
	 * crash ao recriar Fragment após modificação na configuração
     * ou mudança do tamanho da tela.
     */

	public THIPOIListFragment(){
		
	}

    /**
     *
     * Construtor.
     *
     * @param packetID identificador do percurso que contém os POIs.
     */

	@SuppressLint("ValidFragment")
	public THIPOIListFragment(int packetID){
		this.packetID = packetID;
	}

	/**
	 * Construtor.
	 *
	 * @param packetID identificador do percurso que contém os POIs.
     * @param infoObjectIDs lista com os identificadores dos POIS a ser instanciados.
     */
	
	@SuppressLint("ValidFragment")
	public THIPOIListFragment(int packetID, ArrayList<Integer> infoObjectIDs){
		this.packetID = packetID;
	}

	/**
	 * Executado quando é feita a requisição para o sistema para criar a atividade.
	 * Inicializa a lista de pontos de interesse.
	 */

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListShown(true);
		getListView().setSelector(R.drawable.list_selector);
		
		if(firstRun)
		{
			listPOIS = new ArrayList<THIInfoObject>();
		}

		if(packetID != -1) 
		{
			try{
				constructList();
			}
			catch(Exception ex){
				ex.printStackTrace();
				((THITabBarPOISActivity)getActivity()).onAsyncTaskEnded(0);
			}
		}
	}

	/**
	 *
	 * Chamado quando ocorre o clique sobre uma célula da lista.
     *
     * Chama a atividade correspondente a célula em que ocorreu o clique.
     * Neste caso, passa a informação para a classe THITabBarPOISActivity,
	 * quer é quem chama de fato a próxima atividade.
	 *
     */

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if(THIDataProvider.getInfoObjectForPacket(packetID, Integer.parseInt((String) v.getTag())).isFeatured())
		{
			((THITabBarPOISActivity)getActivity()).onReceiveClickOnList(3, position, (String)v.getTag());
		}
		else {
			((THITabBarPOISActivity)getActivity()).onReceiveClickOnList(1, position, (String)v.getTag());
		}
	}

    /**
     *
     * Constrói a listPOIS , lista que é exibida para o usuário.
     * Após a atualização, para a atividade atual estar apta a receber novas interações
     * do usuário.
     *
     */

	private void constructList(){
		listPOIS = new ArrayList<THIInfoObject>();
		
		if(((THITabBarPOISActivity)getActivity()).fromQR == 1){
			tmpPOI = THIDataProvider.getInfoObjectForPacket(packetID, (((THITabBarPOISActivity)getActivity()).qrPOIID));
			listPOIS.add(tmpPOI);
		}
		else if(((THITabBarPOISActivity)getActivity()).getActualRelatedPOIS() != null) {
			System.out.println("RELATED POIS SIZE: " + ((THITabBarPOISActivity)getActivity()).getActualRelatedPOIS().length);
			for(Integer id : ((THITabBarPOISActivity)getActivity()).getActualRelatedPOIS()){
				tmpPOI = THIDataProvider.getInfoObjectForPacket(packetID, id);
				
				if(tmpPOI == null)
				{
					try {
						THIDataProvider.addRelatedPOI(packetID, id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					tmpPOI = THIDataProvider.getInfoObjectForPacket(packetID, id);
				}
				listPOIS.add(tmpPOI);
			}
		}
		else{
			for(THIInfoObject point : THIDataProvider.getInfoObjectsForPacket(packetID)){
				listPOIS.add(point);
			}
		}
		contPOIS = listPOIS.size();
		
		String[] columns = new String[] {"_id", "", "", "","", "", ""};
		MatrixCursor mc = new MatrixCursor(columns);
		for(int i = 0; i < listPOIS.size(); i++){
			
			String secundaryName = listPOIS.get(i).getSecundaryName();
			
			if(secundaryName == null)
			{
				secundaryName = "";
			}
			String imgPath = null;
			
			if(listPOIS.get(i).getRoomMap() != null)
			{
				if(listPOIS.get(i).getRoomMap().getMapThumbnail() != null)
				{
					imgPath = listPOIS.get(i).getRoomMap().getMapThumbnail();
				}
			}
			else {
				if(listPOIS.get(i).getURIList() != null)
					imgPath = listPOIS.get(i).getURIList();
				else if(listPOIS.get(i).getMultimediaItems() != null)
				{
					if(listPOIS.get(i).getMultimediaItems().length > 0)
					{
						imgPath = listPOIS.get(i).getMultimediaItems()[0].getUri();
					}
				}
			}

			mc.addRow(new Object[] {
					"0", 
					listPOIS.get(i).getTitle(), 
					secundaryName, 
					imgPath, 
					packetID + "",
					listPOIS.get(i).getId(), 
					listPOIS.get(i).isFeatured() });
		}

		setListAdapter(new THIPOICellCustomAdapter(getActivity(),mc));
		((THITabBarPOISActivity)getActivity()).onAsyncTaskEnded(0);
	}

    /**
     *
     * Retorna a quantidade de POIs instalados.
     *
     * @return a quantidade de POIs instalados.
     */
	public int getContRoutes() {
		return contPOIS;
	}

    /**
     *
     * Define a quantidade de POIs instalados.
     *
     * @param contRoutes quantidade de POIs instalados.
     */
	public void setContRoutes(int contRoutes) {
		this.contPOIS = contRoutes;
	}



    /**
     * Redimensiona o layout da lista de pontos de interesse, quando ocorre alguma mudança
     * em sua configuração.
     *
     */
	@Override
	public void resizeActivityLayout() {
		contPOIS = listPOIS.size();
		
		String[] columns = new String[] {"_id", "", "", "", "","", ""};
		MatrixCursor mc = new MatrixCursor(columns);
		for(int i = 0; i < listPOIS.size(); i++){
			String secundaryName = listPOIS.get(i).getSecundaryName();
			
			String imgPath = null;
			
			if(listPOIS.get(i).getRoomMap() != null)
			{
				if(listPOIS.get(i).getRoomMap().getMapThumbnail() != null)
				{
					imgPath = listPOIS.get(i).getRoomMap().getMapThumbnail();
				}
			}
			else {
				if(listPOIS.get(i).getURIList() != null)
					imgPath = listPOIS.get(i).getURIList();
				else if(listPOIS.get(i).getMultimediaItems() != null)
				{
					if(listPOIS.get(i).getMultimediaItems().length > 0)
					{
						imgPath = listPOIS.get(i).getMultimediaItems()[0].getUri();
					}
				}
			}

			mc.addRow(new Object[] {
					"0", 
					listPOIS.get(i).getTitle(), 
					secundaryName, 
					imgPath,  
					packetID + "",
					listPOIS.get(i).getId(), 
					listPOIS.get(i).isFeatured() });
		}

		setListAdapter(new THIPOICellCustomAdapter(getActivity(),mc));
		((THIPOICellCustomAdapter)getListAdapter()).notifyDataSetChanged();
		Log.i(TAG, "redraw list!");

	}
}
