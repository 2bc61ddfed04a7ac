/*
 * Queues and sequences downloads of a packet's base zip and its additive zips, keeps the
 * per-packet additive record in sync, and removes packets. The request methods turn a list of
 * additive type strings into download items, key each item by its full download URL in one static
 * map, chain each item to the next item's URL, and start only the first. downloadInstallation and
 * downloadInstallationWithError are the completion callbacks: each looks up the next URL in the
 * map and starts that item. Successful completions add the additive to the shared aditivesManager
 * and persist it, while removals rewrite the stored additive string and delete the route on a
 * background task. A restore sequence, driven by the lists that removePacketAdditives fills and by
 * the IN_RECOVER_MODE flag, tracks re-downloads after some additives are removed; every field is
 * static, so all callers share one queue and one manager.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class THIPacketDownloadsManager{

    public static final String TAG = "THIPacketDownloadsManager";
    /**
     * All queued download items, keyed by their full download URL. The request methods create it
     * lazily; getNumberOfCurrentDownloads and cancellInstallationAllPackets treat null as empty.
     * Items stay here until a completion callback, a cancel or an error removes them. Because keys
     * are URLs, queueing the same packet and additive twice replaces the earlier entry.
     */
    private static HashMap<String, THIPacketDownloadItem> downloadPacketsItemsQueue = null;
    /**
     * Default shared preferences key holding the ';'-separated additive record that removePacket
     * rewrites.
     */
    private static final String ADDITIVES_MANAGER_KEY = "additives_manager";
    /**
     * Shared record of which additives each packet has. Completion callbacks add to it, removals
     * rebuild or trim it, and the sign-language URL choice in requestDownloadAditives reads it.
     */
    public static THIAditivesManager aditivesManager = new THIAditivesManager();

    // Download endpoint prefix; query parameters are appended to it
    private static final String baseServerUrl = "https://packets.example/Download.ashx?";

    /**
     * Query suffixes appended after the pid parameter to select which additive the server returns.
     * The combined sign-language-plus-creative suffix is chosen when the packet already has
     * creative description installed.
     */
    public static final String strAditiveVideo = "&aditive=signlanguage";
    public static final String strAditiveExtraAudio = "&aditive=creativedescription";
    public static final String strAditiveVideoAndExtraAudio = "&aditive=signlanguagecreative";
    /**
     * Zip name prefixes; the packet id and ".zip" follow, e.g. packet 12 with sign language gives
     * AditiveSignLanguage12.zip.
     */
    public static final String nameZipAditiveExtraAudio = "AditiveCreativeDescription";
    public static final String strAditiveAudio = "&aditive=vocalization";
    public static final String nameZipAditiveVideo = "AditiveSignLanguage";
    public static final String nameZipAditiveAudio = "AditiveAudio";
    /**
     * While true, progress updates no longer reach the bars, and completed URLs are checked
     * against the restore URL list. This class only ever sets it back to false, once the restore
     * list is empty.
     */
    public static boolean IN_RECOVER_MODE = false;

    /**
     * Dismissed on the UI thread when the completion that ends a restore sequence arrives.
     */
    private static ProgressDialog progDailogInRecover;

    /**
     * Additive type strings still to be re-downloaded, starting with the base packet entry. One
     * entry is dropped from the front for each restore URL that completes, so only the count
     * matters, not which entry is removed.
     */
    private static ArrayList<String> additivesInRestore = null;
    /**
     * URLs recorded by the request methods when called outside recovery after
     * removePacketAdditives created this list; matched against completed URLs in
     * downloadInstallation.
     */
    private static ArrayList<String> urlsAdditivesInRestore = null;

    private static THIPacket tmpPacket;
    private static Context tmpContext;
    /**
     * Id of the packet whose download chain was most recently queued; set to empty text once the
     * queue drains.
     */
    public static String packetId = "";

	/**
	 * Same flow as requestDownloadAditives, without the console logging. It builds one item per
	 * additive string, links the items into a chain, queues each item and adds a bar for it, then
	 * starts the first. additivesStr must hold at least one entry because the first built item is
	 * started unconditionally. Passing inRecover as true keeps the URLs out of the restore list.
	 */
	public static boolean requestDownloadAditivesonUpdate2(final String packetID, final String packetFileName, int fileSize, THIPacket packet, final Context context, ArrayList<String> additivesStr, boolean inRecover){

        if(downloadPacketsItemsQueue == null)
            downloadPacketsItemsQueue = new HashMap<String, THIPacketDownloadItem>();

        ArrayList<THIPacketDownloadItem> listTmpDownloadPacket = new ArrayList<THIPacketDownloadItem>();
        ArrayList<String> urlsTmp = new ArrayList<String>();

        THIDownloadPacketItemType additiveType = null;
        String strFileName = null;
        String urlStr = null;
        boolean normalPacket = false;
        String strToAddBybar = null;


        // The locals are declared outside the loop, so a type that the switch does not match
        // reuses the file name, URL, label and flag of the previous entry.
        for(String additiveStr : additivesStr)
        {
            additiveType = THIDownloadPacketItemType.fromStringToAditiveType(additiveStr);

            switch(additiveType)
            {
                case THIPacketNormalType:
                    // Base packet example: packet id 12 gives Packet12.zip from the prefix plus
                    // pckD=androidSmartphone&v=2&pid=12, and the bar label is packetFileName
                    // unchanged.
                    strFileName = "Packet" + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID;
                    normalPacket = true;
                    strToAddBybar = packetFileName;
                    break;

                case THIPacketAditiveSignLanguageType:
                    strToAddBybar = context.getString(R.string.text_add_lang_gest) + " - " + packetFileName;
                    strFileName = nameZipAditiveVideo + packetID + ".zip";
                    // If the manager lists creative description as installed for this packet, the
                    // combined signlanguagecreative suffix is requested. Otherwise, including when
                    // the manager has no record for the packet, the plain signlanguage suffix is
                    // requested.
                    if(aditivesManager.getInstalledAditivesForPacket(packetID) == null){
                        urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideo;
                    }else if(!aditivesManager.getInstalledAditivesForPacket(packetID).contains("THIPacketAditiveCreativeDescriptionType")){
                        urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideo;
                    }else{
                        urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideoAndExtraAudio;
                    }
                    normalPacket = false;
                    break;

                case THIPacketAditiveCreativeDescriptionType:
                    strToAddBybar= context.getString(R.string.text_add_audio_desc) + " - " + packetFileName;
                    strFileName = nameZipAditiveExtraAudio + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveExtraAudio;
                    normalPacket = false;
                    break;
                default:
                    break;
            }

            // The URL is set on the item's field after construction. The last constructor argument
            // is null for every item built here.
            THIPacketDownloadItem tmpItem = new THIPacketDownloadItem(packetID, strFileName, fileSize, strToAddBybar, context, additiveType, normalPacket, null);
            tmpItem.urlStr = urlStr;
            listTmpDownloadPacket.add(tmpItem);
            urlsTmp.add(urlStr);
            // Outside recovery, and only once removePacketAdditives has created the list, each URL
            // is recorded so downloadInstallation can later match it and count down the restore
            // list.
            if(!inRecover && urlsAdditivesInRestore != null)
                urlsAdditivesInRestore.add(urlStr);
        }

        // Links each item to its successor by URL. For example, items A, B and C built from [base
        // packet, sign language, creative description] give A the URL of B and B the URL of C. The
        // next URL of C is left unset, so its completion ends the chain.
        for(int i = 0;i<listTmpDownloadPacket.size();i++)
        {
            if(i+1 < listTmpDownloadPacket.size())
            {
                THIPacketDownloadItem tmpItem = listTmpDownloadPacket.get(i);
                tmpItem.setNextURL(urlsTmp.get(i+1));
                listTmpDownloadPacket.set(i, tmpItem);
            }
        }
        // Every item gets a bar and a queue entry before any download starts, so the successor is
        // already in the map when the first item completes.
        for(THIPacketDownloadItem item : listTmpDownloadPacket)
        {
            //adiciona a barra
            THIApplication.addBar(packetID, item.packetName);
            downloadPacketsItemsQueue.put(item.urlStr, item);
        }

        // After the packet id is recorded and the bar is shown, only the first item is started.
        // The rest are started one by one from downloadInstallation or
        // downloadInstallationWithError as each predecessor finishes, with separate start methods
        // for the base packet and for an additive.
        THIPacketDownloadsManager.packetId = packetID;

        //se o item ainda não tiver sido iniciado inicia
        THIApplication.showDownloadBar();

        // Se o primeiro for o normal then
        if(listTmpDownloadPacket.get(0).getAdditiveType() == THIDownloadPacketItemType.THIPacketNormalType)
           listTmpDownloadPacket.get(0).startDownload();
        else // Se o primeiro for um aditivo startDownloadAditive
           listTmpDownloadPacket.get(0).startDownloadAdditive();


        // Clearing the local lists only drops these references; the items stay reachable through
        // the queue map that the callbacks use.
        if(urlsTmp != null)
            urlsTmp.clear();
        if(listTmpDownloadPacket != null)
            listTmpDownloadPacket.clear();

        return true;
    }

    /**
     * Queues a chain of base packet and additive downloads for one packet; the flow matches
     * requestDownloadAditivesonUpdate2, plus console logging of the packet id and of each built
     * URL.
     */
    public static boolean requestDownloadAditives(final String packetID, final String packetFileName, int fileSize, THIPacket packet, final Context context, ArrayList<String> additivesStr, boolean inRecover){
        System.out.println("REQUESTDOWNLOADADITIVES PKID: " + packetID);
        if(downloadPacketsItemsQueue == null)
            downloadPacketsItemsQueue = new HashMap<String, THIPacketDownloadItem>();

        ArrayList<THIPacketDownloadItem> listTmpDownloadPacket = new ArrayList<THIPacketDownloadItem>();
        ArrayList<String> urlsTmp = new ArrayList<String>();

        THIDownloadPacketItemType additiveType = null;
        String strFileName = null;
        String urlStr = null;
        boolean normalPacket = false;
        String strToAddBybar = null;


        for(String additiveStr : additivesStr)
        {
            additiveType = THIDownloadPacketItemType.fromStringToAditiveType(additiveStr);

            switch(additiveType)
            {
                case THIPacketNormalType:
                    strFileName = "Packet" + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID;
                    normalPacket = true;
                    strToAddBybar = packetFileName;
                    break;

                case THIPacketAditiveSignLanguageType:
                    strToAddBybar = context.getString(R.string.text_add_lang_gest) + " - " + packetFileName;
                    strFileName = nameZipAditiveVideo + packetID + ".zip";
                    if(aditivesManager.getInstalledAditivesForPacket(packetID) == null){
                        urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideo;
                    }else if(!aditivesManager.getInstalledAditivesForPacket(packetID).contains("THIPacketAditiveCreativeDescriptionType")){
                        urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideo;
                    }else{
                        urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideoAndExtraAudio;
                    }
                    normalPacket = false;
                    break;

                case THIPacketAditiveCreativeDescriptionType:
                    strToAddBybar = context.getString(R.string.text_add_audio_desc) + " - " + packetFileName;
                    strFileName = nameZipAditiveExtraAudio + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveExtraAudio;
                    normalPacket = false;
                    break;
                default:
                    break;
            }
            THIPacketDownloadItem tmpItem = new THIPacketDownloadItem(packetID, strFileName, fileSize, strToAddBybar, context, additiveType, normalPacket, null);
            tmpItem.urlStr = urlStr;
            listTmpDownloadPacket.add(tmpItem);
            urlsTmp.add(urlStr);
            System.out.println("TEMP URL: " + urlStr);
            // Recorded for the restore countdown only when this is not a recovery request and a
            // restore sequence has been set up.
            if(!inRecover && urlsAdditivesInRestore != null)
                urlsAdditivesInRestore.add(urlStr);
        }

        for(int i = 0;i<listTmpDownloadPacket.size();i++)
        {
            if(i+1 < listTmpDownloadPacket.size())
            {
                THIPacketDownloadItem tmpItem = listTmpDownloadPacket.get(i);
                tmpItem.setNextURL(urlsTmp.get(i+1));
                listTmpDownloadPacket.set(i, tmpItem);
            }
        }
        for(THIPacketDownloadItem item : listTmpDownloadPacket)
        {
            //adiciona a barra
            THIApplication.addBar(packetID, item.packetName);
            downloadPacketsItemsQueue.put(item.urlStr, item);
        }

        THIPacketDownloadsManager.packetId = packetID;

        //se o item ainda não tiver sido iniciado inicia
        THIApplication.showDownloadBar();

        // Se o primeiro for o normal then
        if(listTmpDownloadPacket.get(0).getAdditiveType() == THIDownloadPacketItemType.THIPacketNormalType)
            listTmpDownloadPacket.get(0).startDownload();
        else // Se o primeiro for um aditivo startDownloadAditive
            listTmpDownloadPacket.get(0).startDownloadAdditive();


        if(urlsTmp != null)
            urlsTmp.clear();
        if(listTmpDownloadPacket != null)
            listTmpDownloadPacket.clear();

        return true;
    }

    /**
     * Variant for updating an installed packet. Sign language always uses the plain signlanguage
     * suffix, no URL is recorded for restore, and the download bar is not shown. A leading base
     * packet starts through startDownloadOnUpdate, which receives both the requested and the
     * installed additive lists. Chaining and queueing follow requestDownloadAditives.
     */
    public static boolean requestDownloadAditivesOnUpdate(String packetID, String packetFileName, int fileSize, THIPacket packet, Context context, ArrayList<String> additivesStr, ArrayList<String> installedAditives)
    {
        if(downloadPacketsItemsQueue == null)
            downloadPacketsItemsQueue = new HashMap<String, THIPacketDownloadItem>();

        ArrayList<THIPacketDownloadItem> listTmpDownloadPacket = new ArrayList<THIPacketDownloadItem>();
        ArrayList<String> urlsTmp = new ArrayList<String>();

        THIDownloadPacketItemType additiveType = null;
        String strFileName = null;
        String urlStr = null;
        boolean normalPacket = false;
        String strToAddBybar = null;


        for(String additiveStr : additivesStr)
        {
            additiveType = THIDownloadPacketItemType.fromStringToAditiveType(additiveStr);

            switch(additiveType)
            {
                case THIPacketNormalType:
                    strFileName = "Packet" + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID;
                    normalPacket = true;
                    strToAddBybar = packetFileName;
                    break;

                case THIPacketAditiveSignLanguageType:
                    strToAddBybar = context.getString(R.string.text_add_lang_gest) + " - " + packetFileName;
                    strFileName = nameZipAditiveVideo + packetID + ".zip";
                    // Unlike requestDownloadAditives, an installed creative description does not
                    // switch this URL to the combined suffix.
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideo;
                    normalPacket = false;
                    break;

                case THIPacketAditiveCreativeDescriptionType:
                    strToAddBybar = context.getString(R.string.text_add_audio_desc) + " - " + packetFileName;
                    strFileName = nameZipAditiveExtraAudio + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveExtraAudio;
                    normalPacket = false;
                    break;
                default:
                    break;
            }

            THIPacketDownloadItem tmpItem = new THIPacketDownloadItem(packetID, strFileName, fileSize, strToAddBybar, context, additiveType, normalPacket, null);
            tmpItem.urlStr = urlStr;
            listTmpDownloadPacket.add(tmpItem);
            urlsTmp.add(urlStr);
        }

        for(int i = 0;i<listTmpDownloadPacket.size();i++)
        {
            if(i+1 < listTmpDownloadPacket.size())
            {
                THIPacketDownloadItem tmpItem = listTmpDownloadPacket.get(i);
                tmpItem.setNextURL(urlsTmp.get(i+1));
                listTmpDownloadPacket.set(i, tmpItem);
            }
        }
        for(THIPacketDownloadItem item : listTmpDownloadPacket)
        {
            //adiciona a barra
            THIApplication.addBar(packetID, item.packetName);
            downloadPacketsItemsQueue.put(item.urlStr, item);
        }

        THIPacketDownloadsManager.packetId = packetID;

        //se o item ainda não tiver sido iniciado inicia
        // Se o primeiro for o normal then
        if(listTmpDownloadPacket.get(0).getAdditiveType() == THIDownloadPacketItemType.THIPacketNormalType)
            listTmpDownloadPacket.get(0).startDownloadOnUpdate(additivesStr, installedAditives);
        else // Se o primeiro for um aditivo startDownloadAditive
            listTmpDownloadPacket.get(0).startDownloadAdditive();

        if(urlsTmp != null)
            urlsTmp.clear();
        if(listTmpDownloadPacket != null)
            listTmpDownloadPacket.clear();

        return true;
    }

    /**
     * Variant used while removing additives. It resets both restore counters on THIApplication to
     * 0, swaps the download bar for the removal progress dialog, and starts a leading base packet
     * through startDownloadOnRemove. No URLs are recorded in the restore list.
     */
    public static boolean requestDownloadAditivesOnRemove(String packetID, String packetFileName, int fileSize, THIPacket packet, Context context, ArrayList<String> additivesStr, ArrayList<String> installedAditives){

        System.out.println("TMPURL PACKETID: " + packetID);
        int numRestore = 0;
        THIApplication.numToRestore = numRestore;
        THIApplication.numToRestoreTotal = numRestore;

        if(downloadPacketsItemsQueue == null)
            downloadPacketsItemsQueue = new HashMap<String, THIPacketDownloadItem>();

        ArrayList<THIPacketDownloadItem> listTmpDownloadPacket = new ArrayList<THIPacketDownloadItem>();
        ArrayList<String> urlsTmp = new ArrayList<String>();


        THIDownloadPacketItemType additiveType = null;
        String strFileName = null;
        String urlStr = null;
        boolean normalPacket = false;
        String strToAddBybar = null;

        for(String additiveStr : additivesStr)
        {
            System.out.println("ADDITIVESTR: " + additiveStr);
            additiveType = THIDownloadPacketItemType.fromStringToAditiveType(additiveStr);

            switch(additiveType)
            {
                case THIPacketNormalType:
                    strFileName = "Packet" + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID;
                    normalPacket = true;
                    strToAddBybar = packetFileName;
                    break;

                case THIPacketAditiveSignLanguageType:
                    strToAddBybar = context.getString(R.string.text_add_lang_gest) + " - " + packetFileName;
                    strFileName = nameZipAditiveVideo + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveVideo;
                    normalPacket = false;
                    break;

                case THIPacketAditiveCreativeDescriptionType:
                    strToAddBybar = context.getString(R.string.text_add_audio_desc) + " - " + packetFileName;
                    strFileName = nameZipAditiveExtraAudio + packetID + ".zip";
                    urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID + strAditiveExtraAudio;
                    normalPacket = false;
                    break;
                default:
                    break;
            }

            THIPacketDownloadItem tmpItem = new THIPacketDownloadItem(packetID, strFileName, fileSize, strToAddBybar, context, additiveType, normalPacket, null);
            tmpItem.urlStr = urlStr;
            listTmpDownloadPacket.add(tmpItem);
            urlsTmp.add(urlStr);
            System.out.println("TMPURL: " + urlStr);
        }

        for(int i = 0;i<listTmpDownloadPacket.size();i++)
        {
            if(i+1 < listTmpDownloadPacket.size())
            {
                THIPacketDownloadItem tmpItem = listTmpDownloadPacket.get(i);
                tmpItem.setNextURL(urlsTmp.get(i+1));
                listTmpDownloadPacket.set(i, tmpItem);
            }
        }

        // The download bar is hidden and the removal dialog is shown before the items are queued
        // and their bars are added.
        THIApplication.hideDownloadBar();
        THIApplication.showProgressDialogToRemove();

        for(THIPacketDownloadItem item : listTmpDownloadPacket)
        {
            //adiciona a barra
            THIApplication.addBar(packetID, item.packetName);
            downloadPacketsItemsQueue.put(item.urlStr, item);
        }

        THIPacketDownloadsManager.packetId = packetID;

        // The total counts every queued entry, including any left from earlier requests, not only
        // the items built here; e.g. three new items on an empty queue give 3.
        THIApplication.numToRestoreTotal = downloadPacketsItemsQueue.size();

        //se o item ainda não tiver sido iniciado inicia
        // Se o primeiro for o normal then
        if(listTmpDownloadPacket.get(0).getAdditiveType() == THIDownloadPacketItemType.THIPacketNormalType)
            listTmpDownloadPacket.get(0).startDownloadOnRemove(additivesStr, installedAditives);
        else // Se o primeiro for um aditivo startDownloadAditive
            listTmpDownloadPacket.get(0).startDownloadAdditive();

        if(urlsTmp != null)
            urlsTmp.clear();
        if(listTmpDownloadPacket != null)
            listTmpDownloadPacket.clear();

        return true;
    }
	
	/** Request Housekeeping */

    public static boolean requestDownloadPacket(String packetID, String packetFileName, int fileSize, THIPacket packet, Context context, THIDownloadPacketItemType additiveType){
        if(downloadPacketsItemsQueue == null)
            downloadPacketsItemsQueue = new HashMap<String, THIPacketDownloadItem>();
        String strFileName = "Packet" + packetID + ".zip";
        String urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID;
		
        if(downloadPacketsItemsQueue.containsKey(urlStr))
            return false;
        THIPacketDownloadItem item = new THIPacketDownloadItem(packetID, strFileName, fileSize, packetFileName, context, additiveType, true, null);
        item.urlStr = urlStr;
        downloadPacketsItemsQueue.put(urlStr, item);
        item.startDownload();
        THIApplication.addBar(packetID, packetFileName);

        return true;
    }

    /**
     * Counts queued items, including chained items not yet started; returns 0 when no request has
     * created the queue.
     */
    public static int getNumberOfCurrentDownloads(){
        if(downloadPacketsItemsQueue == null)
            return 0;
        else
            return downloadPacketsItemsQueue.size();
    }

    /**
     * Cancels only the base packet entry for packetId; additive entries for the same packet stay
     * queued. The queue must exist and hold that URL, because the lookup result is used directly.
     */
    public static void cancellInstallationOfPacket(final String packetId){
        String destinationUrl = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetId;
        downloadPacketsItemsQueue.get(destinationUrl).cancelTask();
        downloadPacketsItemsQueue.remove(destinationUrl);
    }

    /**
     * Cancels each queued item and empties the map. Returns at once when the queue was never
     * created or is already empty.
     */
    public static void cancellInstallationAllPackets()
    {
        if(downloadPacketsItemsQueue == null)
            return;
        if(downloadPacketsItemsQueue.size() == 0)
            return;

        // keys are already full URLs; iterate over a copy so entries can be removed
        for(String url : new ArrayList<String>(downloadPacketsItemsQueue.keySet()))
        {
            downloadPacketsItemsQueue.get(url).cancelTask();
            downloadPacketsItemsQueue.remove(url);
        }
    }

    /**
     * The stored value is a ';'-separated list of entries that begin with a packet id. Entries
     * whose id is packetId are dropped, and each kept entry is written back with a trailing ';'.
     */
    public static void removePacket(String packetId, Context c)
    {
        // The record is rewritten first. The packet is then removed from the data provider,
        // aditivesManager is rebuilt from the same string, and the route is deleted on a
        // background task. packetId must parse as an integer, or parseInt throws
        // NumberFormatException before the manager is rebuilt.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        System.out.println("ADITIVE MANAGER: " + preferences.getString(ADDITIVES_MANAGER_KEY, ""));
        String[] installedPackets = preferences.getString(ADDITIVES_MANAGER_KEY, "").split(";");

        System.out.println("------------");
        for(String stra : installedPackets)
            System.out.println("ACTUAL: " + stra);
        System.out.println("------------");

        String strInstalledPacketsToUpdate = "";
        for (int i = 0; i < installedPackets.length; i++)
        {
            // Each entry is compared by its text before the first comma; e.g. a stored value of
            // "5,a;7,b" with packetId "5" keeps only "7,b;".
            if(!installedPackets[i].split(",")[0].equals(packetId))
                strInstalledPacketsToUpdate += installedPackets[i] + ";";
        }

        System.out.println("NEWSADDITIVES: " + strInstalledPacketsToUpdate);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ADDITIVES_MANAGER_KEY, strInstalledPacketsToUpdate);
        // commit writes synchronously and reports success, but the outcome is only logged; the
        // rest of the removal runs either way.
        if(editor.commit())
            System.out.println("FICOU GUARDADO");
        else
            System.out.println("NAO FICOU GUARDADO");

        System.out.println("newAditiveManagerString: " + strInstalledPacketsToUpdate);

        THIDataProvider.removeAllPackets(Integer.parseInt(packetId));

        // Replacing the manager with one parsed from the new string keeps the in-memory record
        // matching what was just stored.
        aditivesManager = aditivesManager.initAditivesManagerFromString(strInstalledPacketsToUpdate);
        new packetRemover().execute(packetId);
    }

    /**
     * Removes the selected additives of a packet. A null or empty list does nothing. A list
     * containing the base packet type string sends the whole packet through removePacket.
     * Otherwise the remaining additives of the packet are staged for re-download and its route is
     * deleted.
     */
    public static void removePacketAdditives(String packetId, ArrayList<String> additivesToremoveStr, Context c){

        if(additivesToremoveStr == null)
            return;
        if(additivesToremoveStr.size() == 0)
            return;

        boolean isRemoveAll = additivesToremoveStr.contains(THIDownloadPacketItemType.toStringForAditiveType(THIDownloadPacketItemType.THIPacketNormalType));
        if(isRemoveAll)
        {
            System.out.println("REMOVER PERCURSO TODO 2");
            removePacket(packetId, c);
        }
        else
        {
            // tenho de ir remover as pastas do percurso dos files
            // e remover do Packets info.
            ArrayList<String> packetInstalledAditives = aditivesManager.getInstallableAditivesForPacket(packetId);
            // Starts a fresh restore sequence: the base packet entry comes first, followed by each
            // installable additive not being removed, and the URL list starts empty so the next
            // non-recovery request fills it. E.g. installable [sign language, creative
            // description] minus [creative description] gives [base packet, sign language].
            additivesInRestore = new ArrayList<String>();
            urlsAdditivesInRestore = new ArrayList<String>();
            additivesInRestore.add(THIDownloadPacketItemType.toStringForAditiveType(THIDownloadPacketItemType.THIPacketNormalType));
            for(String packetAditivesIdItem : packetInstalledAditives)
            {
                if(!additivesToremoveStr.contains(packetAditivesIdItem))
                    additivesInRestore.add(packetAditivesIdItem);
            }
            // This method does not save the trimmed manager itself; downloadInstallation saves it
            // after each completion.
            aditivesManager.removeAditiveToPacket(additivesToremoveStr, packetId);
            // The background task removes the whole route of the packet through
            // THIDataProvider.removeRoute, not only the removed additives.
            new packetRemover().execute(packetId);
        }
    }
	
	/** Callbacks */
    public static void downloadInstallation(String packetIdItem, String url, Context context){
        // Success callback for one item, matched by its URL. For a URL not in the queue it only
        // logs and returns. Otherwise it records the additive, adds the packet in the data
        // provider, starts the next chained item, removes the finished entry, runs the restore
        // bookkeeping, updates the bar and saves the manager.
        Log.i(TAG, url + " --> INSTALA\u0082\u00ccO CONCLUIDA");

        THIPacketDownloadItem tmpItem = downloadPacketsItemsQueue.get(url);

        if(tmpItem == null)
        {
            System.out.println("TMPITEM NULL");
        }
        else
        {
            System.out.println("TMPITEM NAO E NULL");

            if(tmpItem.getAdditiveType() == null)
                System.out.println("TMPITEM.GETADDITIVETYPE E NULL");
            else
                System.out.println("TMPITEM.GETADDITIVETYPE NAO E NULL");

        }

        if(packetIdItem == null)
            System.out.println("PKID E NULL");
        else
            System.out.println("PKID NAO E NULL");

        // Without a queued item there is no additive type to record and no next URL to follow, so
        // the callback stops here.
        if(tmpItem == null)
            return;

        //PORQUE TENHO DE AMAZENAR ANTES DO PROXIMO???
        aditivesManager.addAditiveToPacket(tmpItem.getAdditiveType(), packetIdItem);

        // The additive is recorded before the successor starts and before the entry leaves the
        // queue. packetIdItem must parse as an integer for this call.
        THIDataProvider.addAllPackets(Integer.parseInt(packetIdItem));

        //ja terminio a instalação. update no put

        if (tmpItem.getNextURL() != null && !tmpItem.getNextURL().equals("")) {
            // The successor is found in the queue map by the stored next URL. An item whose next
            // URL is null or empty ends its chain.
            THIPacketDownloadItem tmpItemN = downloadPacketsItemsQueue.get(tmpItem.getNextURL());
            if (tmpItemN.getAdditiveType() == THIDownloadPacketItemType.THIPacketNormalType) {
                tmpItemN.startDownload();
            }
            else
            {
                tmpItemN.startDownloadAdditive();
            }
        }
        // The finished entry is removed only after its successor has started, so the queue does
        // not look empty between two chained items, and packetId is cleared only when nothing
        // remains.
        downloadPacketsItemsQueue.remove(url);

        if(downloadPacketsItemsQueue == null)
        {
            packetId = "";
        }
        else if(downloadPacketsItemsQueue.size() == 0)
        {
            packetId = "";
        }

        // During recovery, a completed URL that was recorded for restore leaves the URL list and
        // drops one entry from the front of the additive list; fromAtualization marks that this
        // callback did so. E.g. with [base packet, sign language] and two recorded URLs, the
        // second matching completion empties the list.
        boolean fromAtualization = false;
        if(IN_RECOVER_MODE)
        {
            if(urlsAdditivesInRestore.contains(url))
            {
                urlsAdditivesInRestore.remove(url);
                additivesInRestore.remove(0);
                fromAtualization = true;
            }
        }

        // Recovery ends when no restore list exists or it is empty. The dialog is dismissed and
        // the packet list refreshed only when this very completion emptied the list. The dismiss
        // is posted to the current activity's UI thread, since dialog views belong to that thread.
        if(additivesInRestore == null)
        {
            IN_RECOVER_MODE = false;
        }
        else if(additivesInRestore.isEmpty())
        {
            IN_RECOVER_MODE = false;
            if(fromAtualization)
            {
                Log.i(TAG, "Terminou o recovery mode");
                if(progDailogInRecover != null)
                    if(progDailogInRecover.isShowing())
                        THIApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progDailogInRecover.dismiss();
                        }
                    });

                THIFileUtils.updatePacketList();
            }
        }
        // While recovery is still running, the bar of the packet is kept. It is removed after the
        // completion that ends recovery or after any completion outside recovery.
        if(!IN_RECOVER_MODE)
        {
            // remove a bar
            THIApplication.removeBar(packetIdItem);
        }


        // Saved after every completion that found its item, including completions during recovery,
        // so the stored record follows each finished additive.
        THIUserDefaults.saveAditivesManager(aditivesManager, THIApplication.getContext());
    }

    /**
     * A failed base packet (file name under THIDataFiles/Packet) drops the whole queue and closes
     * the removal dialog. A failed additive also drops the whole queue when there is no network.
     * With network, only the failed entry is removed and the next item of its chain is started.
     * Dropped items are not cancelled.
     */
    public static void downloadInstallationWithError(String packetId, String url, String errorName){
        Log.i(TAG, url + " --> INSTALLATION ERROR: " + errorName);
        THIPacketDownloadItem item = downloadPacketsItemsQueue.get(url);

        if(item != null)
        {
            // A file name starting with THIDataFiles/Packet marks the base packet; any other name
            // is handled as an additive.
            if(item.fileName.startsWith("THIDataFiles/Packet"))
            {
                // Replacing the map instead of removing entries drops every queued item for all
                // packets at once. removeBar2 and the dismissal of the removal dialog then clean
                // up the UI.
                downloadPacketsItemsQueue = new HashMap<String, THIPacketDownloadItem>();
                THIApplication.removeBar2(packetId);
                THIApplication.dismissProgessDialogToRemove2();
            }
            else
            {
                // Without a network the rest of the queue is abandoned the same way, but the
                // removal dialog is left as it is.
                if(!THIUtils.isNetworkConnected(THIApplication.getCurrentActivity()))
                {
                    downloadPacketsItemsQueue = new HashMap<String, THIPacketDownloadItem>();
                    THIApplication.removeBar2(packetId);
                }
                else
                {
                    System.out.println("INSTALATIONERROR: " + item.fileName);
                    downloadPacketsItemsQueue.remove(url);
                    String nextUrl = item.getNextURL();
                    // A null next URL, or a successor missing from the map, ends the chain here.
                    // Otherwise the successor starts as it would in downloadInstallation, and the
                    // failed item's additive is not recorded in the manager.
                    THIPacketDownloadItem nextItem = nextUrl != null ? downloadPacketsItemsQueue.get(nextUrl) : null;
                    if(nextItem != null)
                    {
                        if(nextItem.getAdditiveType() == THIDownloadPacketItemType.THIPacketNormalType)
                            nextItem.startDownload();
                        else
                            nextItem.startDownloadAdditive();
                    }
                    THIApplication.removeBar(packetId);
                }
            }



        }
    }

    /**
     * Forwards progress to the packet's bar, but only outside recovery. Values above 100 are
     * capped and the rest are truncated, e.g. 104.7 becomes 100 and 57.9 becomes 57. Negative
     * values are not clamped.
     */
    public static void installationChangedProgress(String packetID, String packetFileName, float percentProgress){
        if(!IN_RECOVER_MODE)
        {
            int tmpPercent = percentProgress <= 100 ? (int)percentProgress : 100;
            THIApplication.updatePercentBar(packetID, tmpPercent);
        }
    }

    /**
     * Requests the base packet of packetID and returns the response Content-Length.
     * HttpURLConnection reports that length as -1 when the header is missing or does not fit an
     * int, and any exception also yields -1. The request blocks: on the Android main thread it
     * throws NetworkOnMainThreadException, which is caught as -1, so it must run on a worker
     * thread. The finally block disconnects the connection on every path.
     */
    public static int getFileDownloadSize(int packetID)
    {

        HttpURLConnection urlConnection = null;
        try
        {
            String urlStr = baseServerUrl + "pckD=androidSmartphone&v=2&pid=" + packetID;
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            return urlConnection.getContentLength();
        }
        catch(Exception e)
        {
            return -1;
        }
        finally
        {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Background task that deletes the route of a packet and then notifies the current screen. The
     * packet id is kept in a field because onPostExecute, which runs on the UI thread, passes it
     * to the initial activity.
     */
    static class packetRemover extends AsyncTask<String, Integer, Void> {

        String packetID = null;

        @Override
        @SuppressLint("SdCardPath")
        protected Void doInBackground(String... params) {

            packetID = params[0];

			// Runs on the AsyncTask worker thread; the first parameter must parse as an integer.
			THIDataProvider.removeRoute(Integer.parseInt(params[0]));
			
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(Void result) {
            // Only the tab bar routes activity and the initial activity are notified. If any other
            // activity is current, only the log line is written.
            if(THIApplication.getCurrentActivity() instanceof THITabBarRoutesActivity)
            {
                THITabBarRoutesActivity tmpActivity = (THITabBarRoutesActivity)THIApplication.getCurrentActivity();
                tmpActivity.onReceivePacketRemoved();
            }
            else if(THIApplication.getCurrentActivity() instanceof THIInitialActivity)
            {
                THIInitialActivity tmpActivity = (THIInitialActivity)THIApplication.getCurrentActivity();
                tmpActivity.onReceivePacketRemoved(packetID);
            }
            Log.i(TAG, "PACKET " + packetID + " UNINSTALLED");
        }

        protected void onPreExecute() {
        }
    }
}
