/*
 * Installs downloaded packet zips one after another using a static map from packet name to
 * installation item. requestInstallationPackets builds one item per file, links each item to the
 * next file's name, and starts only the first. Each item's task later calls installationFinished
 * or installationWithErrors. Both remove the item from the map and start the linked next item. The
 * success path also records an aditive for the packet, calls THIDataProvider.addAllPackets with
 * its id and saves the aditives manager.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import android.content.Context;
import android.util.Log;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class THIPacketInstallationManager
{
	public static final String TAG = "THIPacketInstallationManager";
	public static THIAditivesManager aditivesManager = new THIAditivesManager();
	/**
	 * Keyed by packet name (file name without ".zip"). An entry stays in the map until its
	 * installation reports success or error.
	 */
	private static HashMap<String, THIPacketInstallationItem> installationPacketsItemsQueue;

	/**
	 * class constructor
	 */
	public THIPacketInstallationManager(){

	}

	//Gere as instalacoes dos packets
	//Enviar a lista de packets a instalar
	public static boolean requestInstallationPackets(ArrayList<String> downloadedPacketsTitle, Context c)
	{
		if(installationPacketsItemsQueue == null)
			installationPacketsItemsQueue = new HashMap<String, THIPacketInstallationItem>();

		String packetName = "";
		String nextPacket = "";
		int pkID = -1;
		ArrayList<THIPacketInstallationItem> packetsItems = new ArrayList<THIPacketInstallationItem>();

		for(int i = 0; i < downloadedPacketsTitle.size(); i++){

			String TMP = downloadedPacketsTitle.get(i);

			System.out.println("FILE: "+TMP);

			// "Packet12.zip" gives s[0] = "Packet12", used as the map key and folder name.
			String[] s = downloadedPacketsTitle.get(i).split(".zip");

			System.out.println("ACTUALFILE SIZE: "+s.length);

			for (String string : s) {
				System.out.println("S: "+string);
			}

			packetName = s[0];

			//Obter o id do pacote
			String[] pkNumber = s[0].split("Packet");
			// "Packet12".split("Packet") gives ["", "12"], so pkID is 12; a name without digits
			// after "Packet" makes parseInt throw.
			pkID = Integer.parseInt(pkNumber[1]);

			//Each packet chains to the next one in the list
			if(i+1 < downloadedPacketsTitle.size()){
				// "Packet13.zip" gives "Packet13", the same key that the next iteration stores for
				// that file.
				s = downloadedPacketsTitle.get(i+1).split("\\.");

				nextPacket = s[0];
			}
			else 
				nextPacket = "";

			THIPacketInstallationItem newInstallation = new THIPacketInstallationItem(pkID, downloadedPacketsTitle.get(i), packetName, c, false, nextPacket);

			packetsItems.add(newInstallation);

			installationPacketsItemsQueue.put(packetName, newInstallation);
		}

		// Only the first item is started here, and the rest follow through the completion
		// callbacks; an empty list makes get(0) throw IndexOutOfBoundsException.
		packetsItems.get(0).setCanStartNow(true);
		packetsItems.get(0).startInstallation();

		return true;	
	}

	public static void installationFinished(String packetName)
	{
		Log.i(TAG, packetName+" --> INSTALA\u0082\u00ccO CONCLUIDA");
		THIPacketInstallationItem tmpItem = installationPacketsItemsQueue.get(packetName);

		if(tmpItem == null)
			System.out.println("TMPITEM NULL");
		else
			System.out.println("TMPITEM NAO E NULL");

		// The packet id goes into the aditive as a string, so pkID 12 is recorded as "12".
		if(tmpItem != null){

			//Atribuicao do aditivo
			THIPacketDownloadsManager.aditivesManager.addAditiveToPacket(THIDownloadPacketItemType.THIPacketNormalType, ""+ tmpItem.getPkID());
			THIDataProvider.addAllPackets(tmpItem.getPkID());

			THIPacketInstallationItem nextItem = null;
			// The next item is looked up before the current one is removed, and it is started only
			// afterwards. The map thus holds only items that are pending or running.
			if(tmpItem.getNextPacket() != null && !tmpItem.getNextPacket().equals(""))
				nextItem = installationPacketsItemsQueue.get(tmpItem.getNextPacket());

			//Remove the element from the installation queue
			installationPacketsItemsQueue.remove(packetName);

			if(tmpItem.getNextPacket() != null && !tmpItem.getNextPacket().equals(""))
				nextItem.startInstallation();

			//Save the aditives manager
			THIUserDefaults.saveAditivesManager(THIPacketDownloadsManager.aditivesManager, THIApplication.getContext());
		}
	}

	public static void installationWithErrors(String packetName)
	{
		Log.i(TAG, packetName+" --> INSTALLATION ERROR");
		THIPacketInstallationItem tmpItem = installationPacketsItemsQueue.get(packetName);

		// The error path advances the chain the same way, but it records no aditive and does not
		// save.
		if(tmpItem != null){
			THIPacketInstallationItem nextItem = null;
			if(tmpItem.getNextPacket() != null && !tmpItem.getNextPacket().equals(""))	
				nextItem = installationPacketsItemsQueue.get(tmpItem.getNextPacket());

			//Remove the element from the installation queue
			installationPacketsItemsQueue.remove(packetName);

			if(tmpItem.getNextPacket() != null && !tmpItem.getNextPacket().equals(""))
				nextItem.startInstallation();
		}
	}

}// end class THIPacketInstallationManager
