package com.tormerix.thinclusivo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;
import com.tormerix.thinclusivo.ui.tablecells.THIOnlineRouteCellCustomAdapter;

import java.util.ArrayList;

/**
 *
 * Fragmento usado para exibir uma lista de percursos disponíveis online.
 *
 * @see ListFragment
 * @see THIResizableActivity
 */

public class THIOnlinePacketsListFragment extends ListFragment implements THIResizableActivity{

	/**
	 * Etiqueta a ser exibida nas mensagens de log.
	 */
	private static final String TAG = "THIOnlinePacketsListFragment";


	/**
	 * Flag para controlar se os percursos disponíveis online já foram carregados.
	 */
	private boolean hadLoadedOnlineRoutes = false;

	/**
     * Contador de percursos.
     */
	private int contRoutes = 0;
	
    /**
     * String que indica o idioma a ser utilizado para o download dos arquivos XML.
     */
	private String language = null;
	
    /**
     * String que indica o perfil de acesso a ser utilizado para o download dos arquivos XML.
     */
	private String profile = null;

    /**
     * Referência para a classe para download de XML. 
     */
	private downloadXML dx = null;
	
    /**
     * ArrayList que possui a lista de percursos online e seus dados.
     */
	private ArrayList<THIPacket> onlineRoutes = null;
	
	/**
	 * Construtor padrão. É necessário para evitar
	 * crash ao recriar Fragment após modificação na configuração
     * ou mudança do tamanho da tela.
     */

	public THIOnlinePacketsListFragment(){
		
	}

    /**
     *
     * Construtor
     *
     * Constrói o fragmento com base no idioma e perfil de acesso.
     *
     * @param language String contendo o idioma a ser utilizado para o download da lista de percursos a ser exibida.
     * @param profile String contendo o perfil de acesso a ser utilizado para o download da lista de percursos a ser exibida.
     */

	@SuppressLint("ValidFragment")
    public THIOnlinePacketsListFragment(String language, String profile){
		this.language = language;
		this.profile = profile;
    }
	
	
    /**
     *
     * Cancela o download da lista de percursos disponíveis online.
     *
     */

	public void cancelGetPackets(){
		dx.cancelarXML();
	}
	
	/**
	 * Executado quando é feita a requisição para o sistema para criar a atividade.
     * Inicializa a lista de percursos disponíveis online.
     *
     */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListShown(true);
		getListView().setSelector(R.drawable.list_selector);
		System.out.println("");
		onlineRoutes = new ArrayList<THIPacket>();

		dx = new downloadXML();
    	dx.execute(profile, language);	
    	
	}


    /**
     * Chamado quando ocorre o clique sobre uma célula da lista.
     *
     * Chama a atividade correspondente a célula em que ocorreu o clique.
     * Neste caso, passa a informação para a classe THITabBarRoutesActivity,
     * quer é quem chama de fato a próxima atividade.
     *
     */

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((THITabBarRoutesActivity) getActivity()).onReceiveClickOnList(3, position, (String)v.getTag());
	}


	
	private void getOnlineRoutes(){
        THIDataProvider.getOnlinePackets();
	}
	
	public int getContRoutes() {
		return contRoutes;
	}

	public void setContRoutes(int contRoutes) {
		this.contRoutes = contRoutes;
	}


	/**
	 * Redimensiona o layout da lista de percursos, quando ocorre alguma mudança
     * em sua configuração.
     *
     */

	@Override
	public void resizeActivityLayout() {
		
		String[] columns = new String[] {"_id", "routeName", "routeDesc", "img",""};
		MatrixCursor mc = new MatrixCursor(columns);

		if(this.onlineRoutes != null)
		{
			for(int i = 0; i < this.onlineRoutes.size(); i++)
			{
				String routeDesc = this.onlineRoutes.get(i).getTitle();
				
				mc.addRow(new Object[] {
						"0", 
				        this.onlineRoutes.get(i).getName(), 
						routeDesc,
                        this.onlineRoutes.get(i).getImgList() != null ? this.onlineRoutes.get(i).getImgList(): this.onlineRoutes.get(i).getImgPath(),
				        this.onlineRoutes.get(i).getId() });	
			}
			
			setListAdapter(new THIOnlineRouteCellCustomAdapter(getActivity(),mc));	
		}
		
	}

    /**
     *
     * Atualiza a lista de percursos disponíveis online.
     * Instancia um novo downloader de XML <T>downloadXML</T> para a permitir a realização
     * do download do XML em background.
     *
     * @see downloadXML
     */

    public void updatePackets(){
    	onlineRoutes = new ArrayList<THIPacket>();

		dx = new downloadXML();
    	dx.execute(profile, language);
    }


    /**
     *
     * Executado quando o fragmento é associado a uma atividade.
     *
     */

    @Override
    public void onAttach(Activity activity) {
    	THITabBarRoutesActivity currentActivity = (THITabBarRoutesActivity) getActivity();

    	System.out.println("THIONLINEPACKETLISTFRAGMENT ON ATTACH");
		super.onAttach(currentActivity);
    }
	
	
	/**
	 * Classe usada para realizar o download a lista de percursos em background.
     *
     * O download é realizado de forma <i>assíncrona</i> para que não travar a thread original da aplicação
     * ao baixar o arquivo XML utilizado para construir a estrutura de dados da lista de percursos.
     *
     * Extende <T>AsyncTask<T></T>.
     *
     * @see android.os.AsyncTask
     *
     */

	class downloadXML extends AsyncTask<String, Integer, Void>{

		/**
		 * Indica se a tarefa de <i>download</i> foi cancelada.
		 */
		public boolean canceled = false;
		/**
		 * Indica se houve algum erro durante a realização do <i>download</i>.
		 */
		public boolean error = false;
		
		@Override
		protected void onPreExecute() {
			
		}
		/**
		 * Cancela o <i>download</i>.
		 */
		public void cancelarXML(){
			canceled = true;
			cancel(true);
		}
		
		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(String... params) {
			String user = "";
			String lang = "";
			try
			{
				user = params[0];
			}
			catch(Exception e){
				e.printStackTrace();
                if(!canceled)
                {
					((THITabBarRoutesActivity)getActivity()).onReceivePopupMessage(
							getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), 
							getActivity().getString(R.string.ERROR_GET_AVAILABLE_PACKETS));
				}
			}
			try
			{
				lang = params[1];
			}
			catch(Exception e){
				e.printStackTrace();
				
				if(!canceled)
				{
					((THITabBarRoutesActivity)getActivity()).onReceivePopupMessage(
							getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), 
							getActivity().getString(R.string.ERROR_GET_AVAILABLE_PACKETS));
				}
			}
			
			if(canceled) return null;

			System.out.println("");
			
			String xml = THIPacketManagementUtils.downloadXML(lang, user);

			Log.i(TAG, "xml = " + xml);
			
			if(canceled) return null;
			
			try
			{
                THIDataProvider.getRoutesByXML(xml);
			}
			catch(Exception e){
				e.printStackTrace();
				error = true;
				
				return null;
			}
			if(canceled) return null;

			System.gc();
			
			if(canceled) return null;
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(canceled) return;
		}

		@Override
	    protected void onPostExecute(Void result) {
			
			if(canceled) return;
			
			if(getActivity() == null) {
				System.out.println("ONLINE PACKETS ON POST EXECUTE ACTIVITY NULL");
				return;
			}
			else
			{
				System.out.println("ONLINE PACKETS ON POST EXECUTE ACTIVITY NAO E NULL");
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						if(error)
						{
							if(((THITabBarRoutesActivity)getActivity()).getActualTab() == 3 &&
									THIDataProvider.getFeaturedPackets().length == 0)
							{
								((THITabBarRoutesActivity)getActivity())
										.onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), 
												getActivity().getString(R.string.ERROR_GET_AVAILABLE_PACKETS));
							}
							else if(THIDataProvider.getFeaturedPackets().length > 0 &&
									THIDataProvider.getOnlinePackets().length == 0 && 
									!hadLoadedOnlineRoutes)
							{
								((THITabBarRoutesActivity)getActivity()).onAsyncTaskEnded(2);
								hadLoadedOnlineRoutes = true;
							}
						}
						else
						{
							
							setContRoutes(0);
							
							THIPacket[] onlineRoutesArr = THIDataProvider.getOnlinePackets();

							System.out.println("ONLINE ROUTES UPDATE SIZE: " + onlineRoutesArr.length);
							
							for(THIPacket tpac : onlineRoutesArr){
								if(canceled) return;

								if(!tpac.isFeatured())
									onlineRoutes.add(tpac);

								contRoutes++;
							}

							System.gc();
							
							if(canceled) return;
							
							if(THIDataProvider.getOnlinePackets().length == 0 &&
											THIDataProvider.getFeaturedPackets().length == 0)
							{
								if(((THITabBarRoutesActivity)getActivity()).getActualTab() == 3)
								{
									((THITabBarRoutesActivity)getActivity())
											.onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), 
													getActivity().getString(R.string.LIST_ONLINE_ROUTES_NO_AVAILABLE_MESSAGE));
								}
								
								return;
							}
							else if(THIDataProvider.getFeaturedPackets().length > 0 &&
									THIDataProvider.getFeaturedPackets().length == 0)
							{
								((THITabBarRoutesActivity)getActivity()).onAsyncTaskEnded(2);
								hadLoadedOnlineRoutes = true;
								return;
							}
							
							if(canceled) return;

							for(THIPacket packet : onlineRoutes.toArray(new THIPacket[0]))
								Log.i(TAG, "Percurso " + packet.getId() + " - " + packet.getName() + "");


							
							String[] columns = new String[] {"_id", "routeName", "routeDesc", "img",""};
							MatrixCursor mc = new MatrixCursor(columns);
							
							ArrayList<THIPacket> tempList = new ArrayList<THIPacket>();
							
							for(THIPacket pac : onlineRoutes)
								tempList.add(pac);
							
							setContRoutes(0);
							
							for(int i = 0; i < tempList.size(); i++)
							{
								
								String desc = "";
								
								desc = tempList.get(i).getTitle();

								if(THIDataProvider.getFeaturedPacketForId(tempList.get(i).getId()) == null)
								{
									mc.addRow(new Object[] {
											"0", 
											tempList.get(i).getName(), 
											desc, 
                                            tempList.get(i).getImgList() != null ? tempList.get(i).getImgList() : tempList.get(i).getImgPath(), 
											tempList.get(i).getId() });	
								}
								else {
									onlineRoutes.remove(tempList.get(i));
								}
							}
							
							contRoutes = onlineRoutes.size();
							
							setListAdapter(new THIOnlineRouteCellCustomAdapter(getActivity(),mc));
							
							if(getActivity() != null && !hadLoadedOnlineRoutes)
							{
								((THITabBarRoutesActivity)getActivity()).onAsyncTaskEnded(2);
								hadLoadedOnlineRoutes = true;
							}
							else {
								getActivity();
							}
						}
					}
				});
			}

	    }
	}
}
