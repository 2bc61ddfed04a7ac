/*
 * Shows the installed route packets in a list whose host must be a THITabBarRoutesActivity. On
 * activity creation, and again on each updatePackets call, a new empty installedRoutes list is
 * made, routes are loaded through THIDataProvider and a makeRoutes task is started. The task
 * installs any new Packet zip files in the background, then reloads routes for the user language
 * when listaAlterada is set. Its post-execute step copies THIDataProvider.getPackets() into
 * installedRoutes, builds a MatrixCursor for THIRouteCellCustomAdapter, and reports an empty list,
 * an error or completion to the host. resizeActivityLayout rebuilds the adapter from the same
 * list.
 */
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
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketManagementUtils;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.tablecells.THIRouteCellCustomAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class THIInstalledPacketsListFragment extends ListFragment  implements THIResizableActivity {	
	private static final String TAG = "THIInstalledPacketsListFragment";
	/**
	 * Set when zips were installed or the packet language differs, meaning routes must be loaded
	 * again; a cancelled pass sets it again so the change carries over to the next task.
	 */
	private boolean listaAlterada = false;
	/**
	 * Static, so it is shared by every instance: only the first onActivityCreated with it still
	 * true loads routes before the task starts.
	 */
	public static boolean firstRun = true;
	/**
	 * Number of packets copied into installedRoutes by the last post-execute pass; reset to zero
	 * at its start.
	 */
	private int contRoutes = 0;
	private String language = null;
	private String profile = null;
	Activity activity;

	/**
	 * Task started last; updatePackets cancels it before starting another.
	 */
	private makeRoutes mr = null;

	/**
	 * Filled by the post-execute pass; replaced by a new empty list before each task so packets
	 * are not added twice.
	 */
	private ArrayList<THIPacket> installedRoutes = null;

	private boolean hadGoToAvailablePackets = false;
	
	public THIInstalledPacketsListFragment()
	{
		super();
		System.out.println("THIINSTALLEDPACKETLISTFRAGMENT CONSTRUTOR VAZIO");
	}
	
	/**
	 * When the framework recreates this fragment it uses the empty constructor, so language and
	 * profile are null then.
	 */
	@SuppressLint("ValidFragment")
	public THIInstalledPacketsListFragment(String language, String profile)
	{
		super();
		this.language = language;
		this.profile = profile;
		
		System.out.println("THIINSTALLEDPACKETLISTFRAGMENT CONSTRUTOR COM PARAMETROS");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		System.out.println("THIINSTALLEDPACKETSLISTFRAGMENT ONACTIVITYCREATED");
		
		setListShown(true);
		getListView().setSelector(R.drawable.list_selector);

		// Null until here, so resizeActivityLayout does nothing before this point.
		installedRoutes = new ArrayList<THIPacket>();

		if (firstRun) {
			System.out.println("ENTROU NO FIRSTRUN");
			
			THIDataProvider.getRoutes();

			getRoutes(THIUserDefaults.getUserLanguage(getActivity()));

		}
		firstRun = false;

		mr = new makeRoutes();
		mr.execute();

	}

	/**
	 * Forwards the click to the host with code 2, the position and the row view's tag; the casts
	 * throw ClassCastException if the host or the tag has another type.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((THITabBarRoutesActivity) getActivity()).onReceiveClickOnList(2, position, (String) v.getTag());
	}

	
	private void getRoutes(THILanguage lang){
		THIDataProvider.getRoutesForLanguage(lang);
	}
	
	/**
	 * Runs on the task's background thread. Each name starting with "Packet" is installed from
	 * THIDataFiles/ under the number made of all its digits, e.g. "Packet12.zip" gives 12; a name
	 * with no digits makes parseInt throw NumberFormatException.
	 */
	private void reconstructPacketsXML(){
		String[] files = THIFileUtils.folderContainsNewZip();
		
		for (String file : files) {
			if (file.startsWith("Packet")) {

				int numPacket = Integer.parseInt(file.replaceAll("[^0-9]", ""));
				System.out.println("NUMPACKET: " + numPacket);
				
				THIPacketManagementUtils.installZipPacket(numPacket,("THIDataFiles/" + file));
				// Any install marks the list as changed so the task reloads routes.
				listaAlterada = true;
			}
		}
	}
	
	public int getContRoutes() {
		return contRoutes;
	}

	public void setContRoutes(int contRoutes) {
		this.contRoutes = contRoutes;
	}

	/**
	 * Rebuilds the adapter with the same columns as the post-execute pass, but every row uses the
	 * list image, and dates stay null unless both are set.
	 */
	@Override
	public void resizeActivityLayout() {
		if(installedRoutes != null){
			String[] from = { "_id", "routeName", "routeDesc", "img", "pkID", "isFeatured", "dateStart", "dateEnd" };

			MatrixCursor mc = new MatrixCursor(from);

			for (int i = 0; i < installedRoutes.size(); i++) {		
				String desc= installedRoutes.get(i).getTitle();

				String dStart = null, dEnd = null;
				
				if(installedRoutes.get(i).getDateStart() != null && installedRoutes.get(i).getDateEnd() != null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					dStart = sdf.format(installedRoutes.get(i).getDateStart().getTime());
					dEnd = sdf.format(installedRoutes.get(i).getDateEnd().getTime());
				}
				

				mc.addRow(new Object[] { "0", installedRoutes.get(i).getName(), desc,
						installedRoutes.get(i).getImgList(), installedRoutes.get(i).getId(), installedRoutes.get(i).isFeatured(), dStart, dEnd });
			}

			THIRouteCellCustomAdapter ca = new THIRouteCellCustomAdapter(getActivity(), mc);
			setListAdapter(ca);
			ca.notifyDataSetChanged();
			Log.i(TAG, "redraw list!");
		}
	}
	
	/**
	 * cancel(false) lets the old doInBackground run to its end, but AsyncTask then skips its
	 * onPostExecute, so only the new task fills the new list.
	 */
	public void updatePackets(){
		System.out.println("*********************");
		System.out.println("INSTALLEDPACKETSLISTFRAGMENT");
		if (mr != null) {
			mr.cancel(false);
		}
		installedRoutes = new ArrayList<THIPacket>();
		THIDataProvider.getRoutes();
		getRoutes(THIUserDefaults.getUserLanguage(getActivity()));
		mr = new makeRoutes();
		mr.execute();
		System.out.println("*********************");
	}
	
	
	/**
	 * cancelado is the task's own cancel flag, checked between steps; emptyPacketList selects the
	 * empty-list branch.
	 */
	class makeRoutes extends AsyncTask<String, Integer, Void> {

		boolean cancelado = false;
		boolean emptyPacketList = false;
		
		/**
		 * After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so this task
		 * does not rebuild the list.
		 */
		public void cancelarListagem() {
			cancelado = true;
			cancel(true);
		}

		@Override
		protected void onPreExecute() {
		}

		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(String... params) {
			
			reconstructPacketsXML();
			
			// Only the first packet's language is compared with the user language.
			if(THIDataProvider.getPackets() != null && THIDataProvider.getPackets().length >0){

				System.out.println("INSTALLED PACKET ID: " + THIDataProvider.getPackets()[0].getId());
				try {
					Log.i(TAG, "Idioma do percurso = " + THIDataProvider.getPackets()[0].getLanguage());
					Log.i(TAG, "Idioma atual = " + THIUserDefaults.getUserLanguage(getActivity()));

					// the list must be rebuilt when the installed packets are in another language or on first run
					if(THIDataProvider.getPackets()[0].getLanguage() != THIUserDefaults.getUserLanguage(getActivity()) || firstRun){
						listaAlterada = true;
					}
				} catch(Exception e){
					// On any failure the host shows an error popup if still attached, and the task
					// is cancelled before loading routes.
					e.printStackTrace();
					if(getActivity() != null)
						((THITabBarRoutesActivity)getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), getActivity().getString(R.string.ERROR_GET_INSTALLED_PACKETS));
					cancelarListagem();
					return null;
				}
			}

			System.out.println("VALOR DO FIRST RUN: " + firstRun);
			System.out.println("VALOR DA LISTA ALTERADA: " + listaAlterada);

			if(listaAlterada){

			// Returning early keeps listaAlterada set so the next task still reloads.
			if(cancelado) {
				listaAlterada = true;
				return null;
			}


			// Routes are loaded on this background thread before the flag is cleared.
			getRoutes(THIUserDefaults.getUserLanguage(getActivity()));
			listaAlterada = false;
		}

		Log.i(TAG, "doInBackground finish");


		System.out.println("FINAL PACKETS SIZE: " + getContRoutes());


		return null;
	}

		/**
		 * Called only through publishProgress; when cancelled it keeps the list flagged as
		 * changed.
		 */
		protected void onProgressUpdate(Integer... values) {
			if (cancelado) {
				listaAlterada = true;
				return;
			} else {
				super.onProgressUpdate(values);
			}
		}

		protected void onPostExecute(Void v) {
			// A detached fragment draws nothing.
			if(getActivity() == null)
				System.out.println("ON POST EXECUTE ACTIVITY NULL");
			else{
				System.out.println("ON POST EXECUTE ACTIVITY NAO E NULL");
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try{

						// Counting from zero makes contRoutes end equal to the packets copied,
						// e.g. 3 packets give 3.
						setContRoutes(0);

						THIPacket[] packets = THIDataProvider.getPackets();
						// A null packet array is treated as empty.
						if (packets == null) {
							packets = new THIPacket[0];
						}
						System.out.println("ON POST EXECUTE AQUI 1");
						System.out.println("ON POST EXECUTE PACKETS SIZE: " + packets.length);
						System.out.println("ON POST EXECUTE CANCELADO: " + cancelado);

						for (THIPacket pkt : packets) {
							if (cancelado) {
								listaAlterada = true;
								return;
							}
							else{
								installedRoutes.add(pkt);
								System.out.println("INCREMENTAR A LISTA DE PERCURSOS: " + getContRoutes() + " ID: " + pkt.getId());
				                setContRoutes(getContRoutes()+1);
							}	
						}

				        System.gc();

						if (cancelado) {
							listaAlterada = true;
							return;
						}

						// emptyPacketList becomes true when getPackets() is null or has no
						// entries; nothing in this task sets it back to false.
						if(THIDataProvider.getPackets() != null){
							if (THIDataProvider.getPackets().length <= 0) {
								emptyPacketList = true;
							}	
						}
						else{
							emptyPacketList = true;
						}
						
						if (emptyPacketList) {
							// Removing the adapter clears the list; both branches below show the
							// same NO_INSTALLED_PACKETS popup and differ only in their log line.
							setListAdapter(null);
							if(!THIUtils.isNetworkConnected(getActivity()) && THIDataProvider.packets.size() == 0){
								System.out.println("AVISO 1");
								((THITabBarRoutesActivity)getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), getActivity().getString(R.string.NO_INSTALLED_PACKETS));
							}
							else{
								System.out.println("AVISO 4");
								((THITabBarRoutesActivity)getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), getActivity().getString(R.string.NO_INSTALLED_PACKETS));
							}
						}
						else 
						{

						for(THIPacket pkt : installedRoutes.toArray(new THIPacket[0])){
							Log.i(TAG, "Percurso " + pkt.getId() + " - " + pkt.getName() + " est\u0087 instalado!");
						}

						String[] from = { "_id", "routeName", "routeDesc", "img", "pkID", "isFeatured", "dateStart", "dateEnd" };

						// CursorAdapter needs an _id column; every row here uses "0".
						MatrixCursor mc = new MatrixCursor(from);

						for (int i = 0; i < installedRoutes.size(); i++) {

							String desc= installedRoutes.get(i).getTitle();

							// featured routes show their dates and full image, the others only the list image
							if(installedRoutes.get(i).isFeatured()){
								String dStart = null, dEnd = null;
								
								if(installedRoutes.get(i).getDateStart() != null && installedRoutes.get(i).getDateEnd() != null){
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									dStart = sdf.format(installedRoutes.get(i).getDateStart().getTime());
									dEnd = sdf.format(installedRoutes.get(i).getDateEnd().getTime());
								}
								mc.addRow(new Object[] { "0", installedRoutes.get(i).getName(), desc,
										installedRoutes.get(i).getImgPath(), installedRoutes.get(i).getId(), installedRoutes.get(i).isFeatured(), dStart, dEnd });
							}
							else{
								// Rows that are not featured get empty strings, not null, for both
								// dates.
								mc.addRow(new Object[] { "0", installedRoutes.get(i).getName(), desc,
										installedRoutes.get(i).getImgList(), installedRoutes.get(i).getId(), installedRoutes.get(i).isFeatured(), "", "" });
							}
						}

						THIRouteCellCustomAdapter ca;		
						ca = new THIRouteCellCustomAdapter(getActivity(), mc);

						// onAsyncTaskEnded(1) is reported only on this non-empty path.
						setListAdapter(ca);


						((THITabBarRoutesActivity)getActivity()).onAsyncTaskEnded(1);
						}}catch(Throwable e){
							// Any Throwable while building the list ends in the
							// ERROR_GET_AVAILABLE_PACKETS popup instead of onAsyncTaskEnded.
							e.printStackTrace();
							((THITabBarRoutesActivity)getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE), getActivity().getString(R.string.ERROR_GET_AVAILABLE_PACKETS));
						}
						}			
				});

			}
		}

	}
	
	/**
	 * Keeps the host activity in the activity field.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		System.out.println("THIINSTALLEDPACKETLISTFRAGMENT ON ATTACH");
	}

}
