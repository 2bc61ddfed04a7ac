/*
 * Downloads a packet or additive archive over HTTP, unpacks it onto external storage and reports
 * progress and outcome to THIPacketDownloadsManager, running one AsyncTask per operation. A caller
 * builds an item, assigns urlStr, then calls a start method, which creates the matching inner task
 * and runs it on the thread pool. Each packet task saves the archive, checks that no entry
 * resolves outside the target folder, counts the leading XML entries, extracts in two passes and
 * merges Packet.xml into Packets.xml. The remove and update tasks also rewrite the packet's
 * additive record in shared preferences, and the additive task copies its unpacked files into the
 * packet folder. The tasks share the item's url, connection, buffer, fileName and context fields,
 * so an item should run one task at a time.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Classe que contém atributos relativos ao pacote a instalar e efectua a descarga e instalação de pacotes e aditivos
 *
 * 			type - tipo
 * 			fileName - nome do ficheiro 
 * 			buffer - buffer com dados obtidos durante a descarga do pacote
 * 			url - url do pacote a instalar/remover
 * 			urlStr - string com o url do pacote a instalar
 * 			connection - conexão remota para efectuar a descarga do ficheiro associado ao pacote
 * 			dt - task para descarga de ficheiros referentes a um pacote
 */
public class THIPacketDownloadItem 
{
	private static final String TAG = "THIPacketDownloadItem";
	/**
	 * Shared-preferences key of the additive record string that the remove and update tasks
	 * rewrite record by record before asking THIUserDefaults to reload it.
	 */
	private static final String ADDITIVES_MANAGER_KEY = "additives_manager";
	private static  final String GET = "GET";
	/**
	 * Assigned by whichever task is running. connection is cleared once a download finishes, while
	 * url is cleared only after a successful installation.
	 */
	public URL url;
	public HttpURLConnection connection;
	/**
	 * Stored by the constructor; none of the tasks in this class reads it.
	 */
	public int type;
	public String packetID;
	/**
	 * Name of the archive on storage. The packet tasks overwrite it with a base-folder-prefixed
	 * path when they connect, while the additive task uses it unchanged under THIDataFiles.
	 */
	public String fileName;
	public String packetName;
	
	public int percent; 
	/**
	 * Read buffer shared by every task of this item. It holds a 1 MiB array during the HTTP
	 * download, is replaced by a 10000-byte array for each extracted entry, and is set to null
	 * between uses, so its length is not fixed across a run.
	 */
	public byte[] buffer = new byte[1024 * 1024];
	/**
	 * After a packet is extracted, its Packet.xml is appended into the Packets.xml of the base
	 * folder by joinFileToFile.
	 */
	private static final String PACKETS_XML = "Packets.xml";
	private static final String PACKET_XML = "Packet.xml";
	/**
	 * Subfolder suffixes for a packet folder. Each one starts with a slash because
	 * INITIAL_PATH_PACKET + packetID has no trailing separator.
	 */
	private static final String DATA = "/data";
	private static final String MEDIA = "/media";
	private static final String IMAGES = MEDIA + "/images";
	private static final String VIDEO = MEDIA + "/video";
	private static final String AUDIO = MEDIA + "/audio";
	private static final String MAPS = MEDIA + "/maps";
	/**
	 * Ends in Packet with no separator, so appending packetID names the folder. For example,
	 * packetID 7 gives .../THIDataFiles/Packet7, and adding .zip gives
	 * .../THIDataFiles/Packet7.zip. Evaluated once, when the class loads.
	 */
	private static final String INITIAL_PATH_PACKET = Environment.getExternalStorageDirectory().toString() + File.separator + "THIDataFiles" + File.separator + "Packet"; 
	/**
	 * Ends with a separator, so the additive task appends THIDataFiles again and unpacks under
	 * THIDataFiles/THIDataFiles.
	 */
	private static final String INITIAL_PATH_ADDITIVE = Environment.getExternalStorageDirectory().toString() + File.separator + "THIDataFiles" + File.separator; 
	/**
	 * Root of external storage with a trailing separator. The packet tasks prepend it to the
	 * prefixed fileName to reopen the archive they saved.
	 */
	private static final String SD_CARD = Environment.getExternalStorageDirectory().toString() + File.separator;

	public String error;
	/**
	 * References to started tasks. cancelTask can reach dt and dat; the remove and update fields
	 * are cleared right after their task starts.
	 */
	private downloadAsync dt = null;
	private downloadAdditiveAsync dat = null;
	private downloadAsyncOnRemove dtOnRemove = null;
	private downloadAsyncOnUpdate dtOnUpdate = null;
	
	/**
	 * The remove and update tasks read default shared preferences with it, and every task passes
	 * it to downloadInstallation. Each doInBackground sets it to null at its end, so a later task
	 * on the same item gets null.
	 */
	private Context context = null;
	
	/**
	 * Download address read by every task. The constructor does not set it, so it must be assigned
	 * before a start method is called.
	 */
	public String urlStr;
	public String lang;
	public long totalDataLength;
	/**
	 * Passed to aditivesManager.addAditiveToPacket once an additive has been copied into its
	 * packet.
	 */
	private THIDownloadPacketItemType additiveType;
	
	/**
	 * Held only for callers through the getters and setters below; none of the tasks reads
	 * canStartNow or nextURL.
	 */
	private boolean canStartNow = true;
	private String nextURL = null;
	
	/**
	 * Leaves context, additiveType and all names null, with canStartNow still true. The private
	 * context field has no setter, so tasks on such an item run with a null context.
	 */
	public THIPacketDownloadItem()
	{
		
	}
	
	/**
	 * The imageURL argument becomes fileName, the name the archive gets on storage, and the last
	 * argument becomes nextURL, not urlStr.
	 */
	public THIPacketDownloadItem(String packetID, String imageURL, int type, String packetName, Context c, THIDownloadPacketItemType aType, boolean willStart, String url)
	{
		this.type = type;
		this.fileName = imageURL;
		this.packetID = packetID;
		this.packetName = packetName;
		this.context = c;
		setAdditiveType(aType);
		setCanStartNow(willStart);
		setNextURL(url);
	}
	
	/** 
	 * Método que dá inicio a uma task de download de um pacote 
	 */
	public void startDownload()
	{
		// dt keeps the queued task so cancelTask can reach this run. The additive start methods
		// keep dat the same way; the remove and update start methods clear their fields.
		dt = new downloadAsync();
		executeTaskParalelly(dt);
	}
	
	/** 
	 * Método que dá inicio a uma task de download de um pacote, actualizando os aditivos associados
	 */
	public void startDownloadOnRemove(ArrayList<String> arr, ArrayList<String> arr2)
	{
		dtOnRemove = new downloadAsyncOnRemove();
		// The lists reach the task through executeTaskParalellyOnRemove before it runs. The task
		// keeps running after dtOnRemove is cleared, and cancelTask cannot reach it.
		executeTaskParalellyOnRemove(dtOnRemove, arr, arr2);
		
		dtOnRemove = null;
	}
	
	/**
	 * Same as startDownloadOnRemove but with downloadAsyncOnUpdate. arr becomes the additives
	 * written into the preferences record, and arr2 the additives removed through aditivesManager.
	 */
	public void startDownloadOnUpdate(ArrayList<String> arr, ArrayList<String> arr2)
	{
		dtOnUpdate = new downloadAsyncOnUpdate();
		executeTaskParalellyOnUpdate(dtOnUpdate, arr, arr2);
		
		dtOnUpdate = null;
	}
	
	/** 
	 * Método que dá inicio a uma task de download de um aditivo 
	 */
	public void startDownloadAdditive()
	{
		dat = new downloadAdditiveAsync();
		executeTaskParalellyForAdditives(dat);
	}
	
	/**
	 * Starts the same task as startDownloadAdditive. Both replace dat, so cancelTask then reaches
	 * only the most recent additive task.
	 */
	public void startDownloadAdditiveToRestore()
	{
		dat = new downloadAdditiveAsync();
		executeTaskParalellyForAdditives(dat);
	}
	/** 
	 * Método que cancela uma task 
	 */
	public void cancelTask()
	{
		// Nothing started, or everything already handed to cancelTask.
		if (dt == null && dat == null)
			return;
		
		// If both dt and dat are set, this call handles dt only, and a second call reaches dat.
		if (dt != null)
		{
			// Only a RUNNING task is flagged through cancelDownload. In every case the reference
			// is cleared.
			if(dt.getStatus() == AsyncTask.Status.RUNNING)
			{
				dt.cancelDownload();
			}
			dt = null;
		}
		else
			if (dat != null)
			{
				if(dat.getStatus() == AsyncTask.Status.RUNNING)
				{
					dat.cancelDownload();
				}
				dat = null;
			}
	}
	
	/** 
	 * Método que inicializa uma task para o download de um pacote de forma paralela 
	 */
	private static void executeTaskParalelly(downloadAsync task)
	{
		// From HONEYCOMB on, plain execute() runs tasks one after another on a serial executor.
		// executeOnExecutor with THREAD_POOL_EXECUTOR lets several items download at the same
		// time.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			task.execute(); 
		}
	}
	
	/**
	 * Both branches assign the lists before execution starts, because doInBackground reads them on
	 * the worker thread.
	 */
	private static void executeTaskParalellyOnRemove(downloadAsyncOnRemove task, ArrayList<String> aditivesToAdd, ArrayList<String> aditivesToRemove)
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			task.additives = aditivesToAdd;
			task.additivesToRemove = aditivesToRemove;
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			task.additives = aditivesToAdd;
			task.additivesToRemove = aditivesToRemove;
			task.execute(); 
		}
	}
	
	/**
	 * Same hand-off as executeTaskParalellyOnRemove, but for the update task.
	 */
	private static void executeTaskParalellyOnUpdate(downloadAsyncOnUpdate task, ArrayList<String> aditivesToAdd, ArrayList<String> aditivesToRemove)
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			task.additives = aditivesToAdd;
			task.additivesToRemove = aditivesToRemove;
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			task.additives = aditivesToAdd;
			task.additivesToRemove = aditivesToRemove;
			task.execute(); 
		}
	}
	
	/** 
	 * Método que inicializa uma task para o download de um aditivo de forma paralela 
	 */
	private static void executeTaskParalellyForAdditives(downloadAdditiveAsync task)
	{
		// Same executor choice as executeTaskParalelly, applied to additive tasks.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			task.execute(); 
		}
	}
	
	/**
	 * Installs a full packet: saves the archive, unpacks it under Packet<packetID>, merges its
	 * Packet.xml into Packets.xml and notifies THIPacketDownloadsManager. Progress runs from 0 to
	 * 50 while downloading, from 50 to 55 across the leading XML entries, and from about 55 upward
	 * for the remaining entries.
	 */
	class downloadAsync extends AsyncTask<String, Integer, Void>              
	{
		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(String... aurl) 
		{
			// Checked first, so a task cancelled before its worker started reports CANCELLED
			// without any I/O. Every early exit in this task clears
			// THIPacketDownloadsManager.packetId before reporting.
			if(canceled)
			{
				System.gc();
				THIPacketDownloadsManager.packetId = "";
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
				return null;
			}
			String selectedURL = urlStr;
			System.out.println("URL DO PERCURSO: " + selectedURL);
			try 
			{
				// The size comes from packet metadata, not from the HTTP response, and every
				// progress figure below divides by it, so it must be positive. packetID must be a
				// decimal integer for parseInt.
				long tSize = (long)THIPacketManagementUtils.getFileDownloadSize(Integer.parseInt(packetID));
				long totalSize = tSize;
				Log.i(TAG, selectedURL + " TAMANHO TOTAL = " + totalSize);
				long freeS = THIFileUtils.getFreeSpace();
				// The archive size in whole mebibytes, doubled because the archive and its
				// extracted copy coexist until the archive is deleted after unpacking. This is
				// compared with the free-space figure minus 4, so getFreeSpace must report in the
				// same unit. For example, 157286400 bytes gives 150, then 300, which is refused
				// unless the free figure is at least 304.
				long multipliedSize = (totalSize / 1024 / 1024) * 2;
				if ( multipliedSize > freeS-4)
				{
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "NO FREE SPACE");
					return null;
				}
				if(canceled)
				{
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				// A MalformedURLException from this point goes to the first outer catch. An
				// IOException from connecting, writing, reading or the entry check goes to the
				// second.
				url = new URL(selectedURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(GET);

				connection.setDoOutput(true);
				connection.connect();
				//this will be used to write the downloaded data into the file we created
				fileName = THIFileUtils.getBaseFolder() + File.separator + fileName;
				// fileName now carries the base-folder prefix, so a second packet task on this
				// item would prefix it again. The file is written under
				// THIPacketManagementUtils.sdcard but reopened below through SD_CARD, so both must
				// name the same storage root.
				File file = new File(THIPacketManagementUtils.sdcard, fileName);
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = connection.getInputStream();
				int bufferLength = 0;

				long progressCount = 0;
				System.gc();
				// Allocates a fresh 1 MiB buffer, because an earlier task or extraction may have
				// left the field null or 10000 bytes long.
				buffer = new byte[1024 * 1024];
				// If cancelled between connecting and the first read, both streams and the
				// connection are closed before Packet<packetID>.zip is deleted and CANCELLED is
				// reported.
				if(canceled)
				{
					inputStream.close();
					fileOutput.close();
					connection.disconnect();
					buffer = null;
					try
					{
						THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					}
					catch (Exception e)
					{
						System.out.println("DOWNLOADASYNC CATCH 1");
						e.printStackTrace();
					}
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				
				// read returns -1 at end of stream, and a return of 0 also ends the loop.
				while((bufferLength = inputStream.read(buffer)) > 0)
				{
					// Polled once per chunk, so a cancel takes effect within one 1 MiB read.
					if(canceled)
					{
						inputStream.close();
						fileOutput.close();
						connection.disconnect();
						buffer = null;
						try
						{
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							System.out.println("DOWNLOADASYNC CATCH 2");
							e.printStackTrace();
						}
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					progressCount += bufferLength;
					fileOutput.write(buffer, 0, bufferLength);
					// The download phase maps 0..totalSize onto 0..50. For example, with totalSize
					// 2000000 and 500000 bytes read, 50*500000/2000000 gives 12. If the response
					// is longer than totalSize, the figure goes past 50.
					long progress = (50 * (long)progressCount) / totalSize;
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				}
				fileOutput.close();
				inputStream.close();
				connection.disconnect();
				long progress = (50 * (long)progressCount) / totalSize;
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				// The connection reference is dropped here, but url is kept until installation
				// succeeds.
				connection = null;
				buffer = null;
				System.gc();
				// Creates the folder tree Packet<packetID> with data and media/images, video,
				// audio and maps before extraction. This lets entries open even when the archive
				// lists no directory entries for those folders.
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + DATA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MEDIA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + IMAGES);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + VIDEO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + AUDIO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MAPS);
				
				//Descompactar ficheiro no directório criado
				String _zipFile = SD_CARD + fileName;
				String _location = INITIAL_PATH_PACKET + packetID + File.separator;
				// Reads the whole archive once and rejects it if any entry would resolve outside
				// _location. Its IOException lands in the outer catch, which deletes
				// Packet<packetID>.zip and reports the message.
				checkArchiveEntries(_zipFile, _location);
				// numXML counts the leading .xml entries and divides the XML-phase progress. If it
				// stays 0, the first non-empty file entry throws ArithmeticException, which the
				// extraction catch reports as an error.
				int numXML = 0;
				try 
				{
					// A cancel before counting removes the packet folder and the zip before
					// reporting.
					if(canceled)
					{
						buffer = null;
						
						try
						{
							THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							System.out.println("DOWNLOADASYNC CATCH 3");
							e.printStackTrace();
						}
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					FileInputStream fis = new FileInputStream(_zipFile);
					ZipInputStream zis = new ZipInputStream(fis);
					ZipEntry ze = null;
					numXML = 0;
					// Conta os ficheiros XML no início do arquivo
					while((ze = zis.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis.close();
							zis.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								System.out.println("DOWNLOADASYNC CATCH 4");
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						// Counting stops at the first non-XML entry, so later XML files are not
						// counted. For example, a.xml, b.xml, img.png, c.xml gives 2.
						if(!ze.getName().endsWith(".xml"))
						{
							break;
						}
						numXML++;
					}
					zis.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					_location = null;
					return null;
				}
				System.out.println("PERCURSO NUMXML: " + numXML);				
				try 
				{
					// The second pass reopens the archive from the start, because ZipInputStream
					// reads only forward.
					FileInputStream fis2 = new FileInputStream(_zipFile);
					ZipInputStream zis2 = new ZipInputStream(fis2);
					ZipEntry ze2 = null;
					int contXML = 0;
					int flagToBreak = 0;
					// This first loop extracts the leading XML entries plus the first non-XML
					// entry and then breaks. The loop after it continues from the same stream
					// position with the remaining entries.
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								System.out.println("DOWNLOADASYNC CATCH 5");
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						// Marks the entry that ends the XML run. That entry is still extracted
						// before the break, and contXML is not incremented for it.
						if(!ze2.getName().endsWith(".xml"))
						{
							flagToBreak = 1;
						}
						if(ze2.isDirectory())
						{
							// Directory entries are created under _location, and file entries are
							// written straight to _location plus the entry name, which
							// checkArchiveEntries has already confirmed stays inside it.
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										System.out.println("DOWNLOADASYNC CATCH 6");
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								progressCount += bufferLength;
								// Multiplying by progressCount and then dividing by it returns the
								// first factor, so only the XML index moves this figure. For
								// example, numXML 4 and contXML 2 give 50 + 10/4 = 52 with integer
								// division.
								long currentPercentaje = (50 + (contXML * 5 / numXML)) * (long)progressCount / (long)progressCount;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);
								fout.write(buffer, 0, bufferLength);
							}
							
							fout.close();
							buffer = null;
							System.gc();
						}
						if(flagToBreak == 1)
						{
							break;
						}
						contXML++;
					}
					System.out.println("PERCURSO NUMXML: " + numXML);
					System.out.println("PERCURSO CONTXML: " + contXML);
					// Extracts the rest of the entries, with no further break.
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								System.out.println("DOWNLOADASYNC CATCH 7");
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							System.out.println("_LOCATION 2: " + _location);
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										System.out.println("DOWNLOADASYNC CATCH 8");
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								// Each extracted byte adds 0.825 to progressCount, which already
								// holds the downloaded bytes plus the XML bytes. For example, with
								// totalSize 1000000 and 1020000 counted after the XML entries, a
								// 10000-byte chunk gives 1028250, so 55*1028250/1000000 reports
								// 56. Unlike the additive task, this figure has no cap.
								progressCount = (long)(progressCount + bufferLength * 0.825);
								long currentPercentaje = 55 * (long)progressCount / totalSize;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);
								fout.write(buffer, 0, bufferLength);
							}
							fout.close();
							buffer = null;
							System.gc();
						}
					}
					zis2.close();
					System.gc();
				}
				catch (Exception e)
				{
					System.out.println("DOWNLOADASYNC CATCH 9");
					e.printStackTrace();
					Log.v("Decompress", "cencel 5 init");
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					Log.v("Decompress", "a remover " + INITIAL_PATH_PACKET + packetID);
					Log.v("Decompress", "cencel 5 end");
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 100);
					THIPacketDownloadsManager.packetId = "";
					if(e.getMessage() != null)
					{
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
					}
					else
					{
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "");
					}
					_zipFile = null;
					return null;
				}
				// The archive is deleted only after both passes finish. A failure to delete is
				// only logged, and installation continues.
				try
				{
					System.out.println("ZIPFILE: " + _zipFile);
					THIFileUtils.deleteFile2(_zipFile, 2);
				}
				catch (Exception e)
				{
					System.out.println("DOWNLOADASYNC CATCH 10");
					e.printStackTrace();
				}
				try
				{
					// Appends the new Packet.xml into the shared Packets.xml. The /sdcard/ prefix
					// must resolve to the same place as SD_CARD, where the packet was just
					// unpacked.
					THIFileUtils.joinFileToFile("/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + "Packet" + packetID + File.separator + PACKET_XML, "/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + PACKETS_XML);
				}
				catch (Exception e)
				{
					System.out.println("DOWNLOADASYNC CATCH 11");
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
					e.printStackTrace();
				}
				// Reached even after a failed merge, so the manager can receive both the error and
				// the installation notice for this packet.
				THIPacketDownloadsManager.downloadInstallation(packetID, urlStr, context);
				url = null;
				System.gc();
			} 
			catch (MalformedURLException e) 
			{
				System.out.println("DOWNLOADASYNC CATCH 12");
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				System.out.println("DOWNLOADASYNC CATCH 13");
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
			}
			// Reached only after success or one of the two catches. Every early return above skips
			// the counter increment and the dialog dismissal.
			THIApplication.numToRestore++;
			THIApplication.dismissProgressDialogToRemove();
			context = null;
			return null;
		}
		@Override
		protected void onPreExecute() 
		{
		}
	
		@Override
		protected void onPostExecute(Void result) 
		{
			
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}
		
		/**
		 * Polled at each step and chunk of doInBackground. The success flag is not read in this
		 * task.
		 */
		boolean canceled = false;
		boolean success = false;
		
		/**
		 * Sets the flag that the loops poll and calls cancel(true), which interrupts the worker
		 * thread. Once cancelled, AsyncTask calls onCancelled instead of onPostExecute.
		 */
		public void cancelDownload()
		{
			canceled = true;
			cancel(true);
		}
	}
	
	/**
	 * Reinstalls a packet with a changed additive set. It downloads as downloadAsync does, deletes
	 * the installed Packet<packetID> folder, removes additivesToRemove through aditivesManager,
	 * and rewrites the packet's preferences record to packetID followed by additives. It then
	 * unpacks and merges as downloadAsync does.
	 */
	class downloadAsyncOnRemove extends AsyncTask<String, Integer, Void>
	{
		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(String... aurl)
		{
			if(canceled)
			{
				System.gc();
				THIPacketDownloadsManager.packetId = "";
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
				return null;
			}
			String selectedURL = urlStr;
			
			try
			{
				// Same size lookup, free-space rule and early exits as in downloadAsync.
				long tSize = (long)THIPacketManagementUtils.getFileDownloadSize(Integer.parseInt(packetID));
				long totalSize = tSize;
				Log.i(TAG, selectedURL + " TAMANHO TOTAL = " + totalSize);
				long freeS = THIFileUtils.getFreeSpace();
				
				long multipliedSize = (totalSize / 1024 / 1024) * 2;
				if(multipliedSize > freeS-4)
				{
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "NO FREE SPACE");
					return null;
				}
				
				if(canceled)
				{
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				
				url = new URL(selectedURL);
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod(GET);

				connection.setDoOutput(true);
				connection.connect();
				
				//this will be used to write the downloaded data into the file we created
				fileName = THIFileUtils.getBaseFolder() + File.separator + fileName;
				// fileName gains the base-folder prefix here as well, and the archive is reopened
				// below through SD_CARD.
				File file = new File(THIPacketManagementUtils.sdcard, fileName);
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = connection.getInputStream();
				int bufferLength = 0;

				long progressCount = 0;
				System.gc();
				buffer = new byte[1024 * 1024];
				
				if(canceled)
				{
					inputStream.close();
					fileOutput.close();
					connection.disconnect();
					buffer = null;
					
					try
					{
						THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				
				// Same chunked download with the 0 to 50 progress mapping as in downloadAsync.
				while((bufferLength = inputStream.read(buffer)) > 0)
				{
					if(canceled)
					{
						inputStream.close();
						fileOutput.close();
						connection.disconnect();
						buffer = null;
						
						try
						{
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					progressCount += bufferLength;
					fileOutput.write(buffer, 0, bufferLength);
					long progress = (50 * (long)progressCount) / totalSize;
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				}
				
				fileOutput.close();
				
				long progress = (50 * (long)progressCount) / totalSize;
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				
				connection = null;
				buffer = null;
				
				System.gc();
				
				System.out.println("PACKET PATH TO REMOVE: " + INITIAL_PATH_PACKET + packetID);
				// The installed folder is deleted before the archive is checked. From here on, a
				// rejected or unreadable archive leaves the packet without its previous files.
				THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
				// Only additivesToRemove leave the manager here. The additives list reaches only
				// the preferences record below.
				THIPacketDownloadsManager.aditivesManager.removeAditiveToPacket(additivesToRemove, packetID);
				// The installable list is only logged.
				ArrayList<String> inst = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(packetID);
				
				System.out.println("------------");
				for(String s : inst)
				{
					System.out.println("INST: " + s);
				}
				System.out.println("------------");
				
				// Needs the item's context to still be non-null; it is cleared only when a task
				// ends.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				System.out.println("TABBARROUTES ONCREATE: " + prefs.getString(ADDITIVES_MANAGER_KEY, ""));

				// Same entry check as in downloadAsync. It runs before the preferences are
				// rewritten, so a rejected archive leaves the record unchanged.
				checkArchiveEntries(SD_CARD + fileName, INITIAL_PATH_PACKET + packetID + File.separator);
				// Valor guardado no formato PACKET1,AD7;PACKET2,...
				String actualValues = packetID;
				// An empty additives list yields just packetID as the record.
				for(String value : additives)
				{
					actualValues += "," + value;
				}
				// Example: the stored value "3,A;5,B;" with packetID 5 and additives C and D
				// becomes "3,A;5,C,D;". split drops the trailing empty piece. Every record whose
				// first field equals packetID is replaced, and a packet with no record gets none
				// added.
				String[] arr = prefs.getString(ADDITIVES_MANAGER_KEY, "").split(";");
				System.out.println("------------");
				for(String s : arr)
				{
					System.out.println("ACTUAL: " + s);
				}
				System.out.println("------------");
				for(int i = 0 ; i < arr.length ; i++)
				{
					if(arr[i].split(",")[0].equals(packetID))
					{
						arr[i] = actualValues;
					}
				}
				// Joins the records with a ';' after each one, the trailing piece that split drops
				// on the next read. An empty stored value splits into one empty record, so the
				// rewrite stores a single ';'.
				String newS = "";
				for(int i = 0 ; i < arr.length ; i++)
				{
					newS += arr[i] + ";"; 
				}
				
				System.out.println("NEWSADDITIVES: " + newS);
				// apply writes to disk asynchronously, but it updates the in-memory preferences at
				// once, so the reload on the next line sees newS.
				prefs.edit().putString(ADDITIVES_MANAGER_KEY, newS).apply();
				
				THIUserDefaults.reloadAditivesManager(context);
				
				// Recreates the folder tree removed by DeleteRecursive above, before extraction
				// writes into it.
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + DATA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MEDIA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + IMAGES);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + VIDEO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + AUDIO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MAPS);
				
				String _zipFile = SD_CARD + fileName;
				String _location = INITIAL_PATH_PACKET + packetID + File.separator;
				
				int numXML = 0;
				try
				{
					// From here the counting pass, the two extraction loops, their progress
					// figures and their cleanup match downloadAsync step for step.
					if(canceled)
					{
						buffer = null;
						
						try
						{
							THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					FileInputStream fis = new FileInputStream(_zipFile);
					ZipInputStream zis = new ZipInputStream(fis);
					ZipEntry ze = null;
					numXML = 0;
					
					while((ze = zis.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis.close();
							zis.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						// Counting stops at the first non-XML entry, as in downloadAsync.
						if(!ze.getName().endsWith(".xml"))
						{
							break;
						}
						numXML++;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					_location = null;
					return null;
				}
				
				System.out.println("PERCURSO NUMXML: " + numXML);
				try
				{
					FileInputStream fis2 = new FileInputStream(_zipFile);
					ZipInputStream zis2 = new ZipInputStream(fis2);
					ZipEntry ze2 = null;
					int contXML = 0;
					int flagToBreak = 0;
					
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						// Marks the entry that ends the XML run; it is extracted before the break.
						if(!ze2.getName().endsWith(".xml"))
						{
							flagToBreak = 1;
						}
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								progressCount += bufferLength;
								// Reports 50 plus contXML*5/numXML, as explained in downloadAsync.
								long currentPercentaje = (50 + (contXML * 5 / numXML)) * (long)progressCount / (long)progressCount;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);
								fout.write(buffer, 0, bufferLength);
							}
							
							fout.close();
							buffer = null;
							System.gc();
						}
						
						if(flagToBreak == 1)
						{
							break;
						}
						contXML++;
					}
					
					System.out.println("PERCURSO NUMXML: " + numXML);
					System.out.println("PERCURSO CONTXML: " + contXML);
					
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							System.out.println("_LOCATION 2: " + _location);
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								// Same 0.825 weighting and 55*progressCount/totalSize figure as in
								// downloadAsync, with no cap.
								progressCount = (long)(progressCount + bufferLength * 0.825);
								long currentPercentaje = 55 * (long)progressCount / totalSize;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);

								fout.write(buffer, 0, bufferLength);
							}

							fout.close();
							buffer = null;
							System.gc();
						}
					}
					zis2.close();
					System.gc();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.v("Decompress", "cencel 5 init");
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					Log.v("Decompress", "a remover " + INITIAL_PATH_PACKET + packetID);
					Log.v("Decompress", "cencel 5 end");
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 100);
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					return null;
				}
				try
				{
					System.out.println("ZIPFILE: " + _zipFile);
					THIFileUtils.deleteFile2(_zipFile, 2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// Merges the reinstalled Packet.xml into Packets.xml; on failure it reports
					// and still continues to downloadInstallation.
					THIFileUtils.joinFileToFile("/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + "Packet" + packetID + File.separator + PACKET_XML, "/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + PACKETS_XML);
				}
				catch (Exception e)
				{
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
					e.printStackTrace();
				}
				THIPacketDownloadsManager.downloadInstallation(packetID, urlStr, context);
				url = null;
				System.gc();
			}
			catch (MalformedURLException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
				e.printStackTrace();
			}
			catch (IOException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
			}

			// Reached only after success or one of the two outer catches, as in downloadAsync.
			THIApplication.numToRestore++;
			THIApplication.dismissProgressDialogToRemove();
			context = null;
			return null;
		}
	
		@Override
		protected void onPreExecute()
		{
			
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			
		}
	
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		boolean canceled = false;
		boolean success = false;
		/**
		 * Both lists start empty and are replaced by the lists passed to startDownloadOnRemove. A
		 * null additives list makes the record loop throw NullPointerException.
		 */
		private ArrayList<String> additives = new ArrayList<String>();
		private ArrayList<String> additivesToRemove = new ArrayList<String>();
		
		public void cancelDownload()
		{
			canceled = true;
			cancel(true);
		}
	}
	
	/**
	 * Same steps as downloadAsyncOnRemove, except that the archive entry check runs before the
	 * preferences are read.
	 */
	class downloadAsyncOnUpdate extends AsyncTask<String, Integer, Void>
	{
		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(String... aurl)
		{
			if(canceled)
			{
				System.gc();
				THIPacketDownloadsManager.packetId = "";
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
				return null;
			}
			String selectedURL = urlStr;
			
			try
			{
				// Same size lookup, free-space rule and cancellation points as in the other packet
				// tasks.
				long tSize = (long)THIPacketManagementUtils.getFileDownloadSize(Integer.parseInt(packetID));
				long totalSize = tSize;
				Log.i(TAG, selectedURL + " TAMANHO TOTAL = " + totalSize);
				long freeS = THIFileUtils.getFreeSpace();
				
				long multipliedSize = (totalSize / 1024 / 1024) * 2;
				if(multipliedSize > freeS-4)
				{
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "NO FREE SPACE");
					return null;
				}
				
				if(canceled)
				{
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				
				url = new URL(selectedURL);
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod(GET);

				connection.setDoOutput(true);
				connection.connect();
				
				//this will be used to write the downloaded data into the file we created
				fileName = THIFileUtils.getBaseFolder() + File.separator + fileName;
				File file = new File(THIPacketManagementUtils.sdcard, fileName);
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = connection.getInputStream();
				int bufferLength = 0;

				long progressCount = 0;
				System.gc();
				buffer = new byte[1024 * 1024];
				
				if(canceled)
				{
					inputStream.close();
					fileOutput.close();
					connection.disconnect();
					buffer = null;
					
					try
					{
						THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				
				// Same chunked download with the 0 to 50 progress mapping.
				while((bufferLength = inputStream.read(buffer)) > 0)
				{
					if(canceled)
					{
						inputStream.close();
						fileOutput.close();
						connection.disconnect();
						buffer = null;
						
						try
						{
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					progressCount += bufferLength;
					fileOutput.write(buffer, 0, bufferLength);
					long progress = (50 * (long)progressCount) / totalSize;
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				}
				
				fileOutput.close();
				
				long progress = (50 * (long)progressCount) / totalSize;
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				
				connection = null;
				buffer = null;
				
				System.gc();
				
				System.out.println("PACKET PATH TO REMOVE: " + INITIAL_PATH_PACKET + packetID);
				// The installed folder is deleted before the archive is checked, so a failure
				// after this leaves the packet without its previous files.
				THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
				THIPacketDownloadsManager.aditivesManager.removeAditiveToPacket(additivesToRemove, packetID);
				ArrayList<String> inst = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(packetID);
				
				System.out.println("------------");
				for(String s : inst)
				{
					System.out.println("INST: " + s);
				}
				System.out.println("------------");
				// A rejected archive stops the task here, before the preferences record is
				// touched.
				checkArchiveEntries(SD_CARD + fileName, INITIAL_PATH_PACKET + packetID + File.separator);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				System.out.println("TABBARROUTES ONCREATE: " + prefs.getString(ADDITIVES_MANAGER_KEY, ""));
				// Builds packetID followed by each additive, separated by commas. An empty list
				// leaves just packetID.
				String actualValues = packetID;
				for(String value : additives)
				{
					actualValues += "," + value;
				}
				
				// Same record format and replacement as in downloadAsyncOnRemove. Every record
				// whose first field equals packetID becomes packetID followed by the additives.
				String[] arr = prefs.getString(ADDITIVES_MANAGER_KEY, "").split(";");
				System.out.println("------------");
				for(String s : arr)
				{
					System.out.println("ACTUAL: " + s);
				}
				System.out.println("------------");
				for(int i = 0 ; i < arr.length ; i++)
				{
					if(arr[i].split(",")[0].equals(packetID))
					{
						arr[i] = actualValues;
					}
				}
				String newS = "";
				for(int i = 0 ; i < arr.length ; i++)
				{
					newS += arr[i] + ";"; 
				}
				
				System.out.println("NEWSADDITIVES: " + newS);
				// The in-memory preferences already hold newS when reloadAditivesManager reads
				// them.
				prefs.edit().putString(ADDITIVES_MANAGER_KEY, newS).apply();
				
				THIUserDefaults.reloadAditivesManager(context);
				// Recreates the folder tree deleted above, so extraction can write into it.
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + DATA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MEDIA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + IMAGES);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + VIDEO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + AUDIO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MAPS);
				
				String _zipFile = SD_CARD + fileName;
				String _location = INITIAL_PATH_PACKET + packetID + File.separator;
				
				int numXML = 0;
				try
				{
					if(canceled)
					{
						buffer = null;
						
						try
						{
							THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					FileInputStream fis = new FileInputStream(_zipFile);
					ZipInputStream zis = new ZipInputStream(fis);
					ZipEntry ze = null;
					numXML = 0;
					
					// Counts the leading XML entries, as in downloadAsync.
					while((ze = zis.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis.close();
							zis.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						if(!ze.getName().endsWith(".xml"))
						{
							break;
						}
						numXML++;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					_location = null;
					return null;
				}
				
				System.out.println("PERCURSO NUMXML: " + numXML);
				try
				{
					FileInputStream fis2 = new FileInputStream(_zipFile);
					ZipInputStream zis2 = new ZipInputStream(fis2);
					ZipEntry ze2 = null;
					int contXML = 0;
					int flagToBreak = 0;
					
					// Same two-loop extraction and progress figures as in downloadAsync.
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(!ze2.getName().endsWith(".xml"))
						{
							flagToBreak = 1;
						}
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								progressCount += bufferLength;
								long currentPercentaje = (50 + (contXML * 5 / numXML)) * (long)progressCount / (long)progressCount;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);
								fout.write(buffer, 0, bufferLength);
							}
							
							fout.close();
							buffer = null;
							System.gc();
						}
						
						if(flagToBreak == 1)
						{
							break;
						}
						contXML++;
					}
					
					System.out.println("PERCURSO NUMXML: " + numXML);
					System.out.println("PERCURSO CONTXML: " + contXML);
					
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							System.out.println("_LOCATION 2: " + _location);
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								// Same 0.825 weighting and 55*progressCount/totalSize figure, with
								// no cap.
								progressCount = (long)(progressCount + bufferLength * 0.825);
								long currentPercentaje = 55 * (long)progressCount / totalSize;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);

								fout.write(buffer, 0, bufferLength);
							}

							fout.close();
							buffer = null;
							System.gc();
						}
					}
					zis2.close();
					System.gc();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.v("Decompress", "cencel 5 init");
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					Log.v("Decompress", "a remover " + INITIAL_PATH_PACKET + packetID);
					Log.v("Decompress", "cencel 5 end");
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 100);
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					return null;
				}
				try
				{
					System.out.println("ZIPFILE: " + _zipFile);
					THIFileUtils.deleteFile2(_zipFile, 2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// Merges the updated Packet.xml into Packets.xml, reporting an error on
					// failure and still continuing.
					THIFileUtils.joinFileToFile("/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + "Packet" + packetID + File.separator + PACKET_XML, "/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + PACKETS_XML);
				}
				catch (Exception e)
				{
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
					e.printStackTrace();
				}
				THIPacketDownloadsManager.downloadInstallation(packetID, urlStr, context);
				url = null;
				System.gc();
			}
			catch (MalformedURLException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
				e.printStackTrace();
			}
			catch (IOException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
			}

			// Reached only after success or one of the two outer catches.
			THIApplication.numToRestore++;
			THIApplication.dismissProgressDialogToRemove();
			context = null;
			return null;
		}
	
		@Override
		protected void onPreExecute()
		{
			
		}
	
		@Override
		protected void onPostExecute(Void result)
		{
			
		}
	
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		boolean canceled = false;
		boolean success = false;
		private ArrayList<String> additives = new ArrayList<String>();
		private ArrayList<String> additivesToRemove = new ArrayList<String>();
		
		public void cancelDownload()
		{
			canceled = true;
			cancel(true);
		}
	}
	
	/**
	 * Installs over the existing packet folder without deleting it and without touching additives
	 * or preferences. Otherwise it runs the same download, entry check, folder tree, two-pass
	 * extraction, merge and notification as downloadAsync.
	 */
	class downloadAsyncOnUpdate2 extends AsyncTask<String, Integer, Void>
	{
		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(String... aurl)
		{
			if(canceled)
			{
				System.gc();
				THIPacketDownloadsManager.packetId = "";
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
				return null;
			}
			String selectedURL = urlStr;
			
			try
			{
				// Same size lookup and free-space rule as in the other packet tasks.
				long tSize = (long)THIPacketManagementUtils.getFileDownloadSize(Integer.parseInt(packetID));
				long totalSize = tSize;
				Log.i(TAG, selectedURL + " TAMANHO TOTAL = " + totalSize);
				long freeS = THIFileUtils.getFreeSpace();
				
				long multipliedSize = (totalSize / 1024 / 1024) * 2;
				if(multipliedSize > freeS-4)
				{
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "NO FREE SPACE");
					return null;
				}
				
				if(canceled)
				{
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				
				url = new URL(selectedURL);
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod(GET);

				connection.setDoOutput(true);
				connection.connect();
				
				//this will be used to write the downloaded data into the file we created
				fileName = THIFileUtils.getBaseFolder() + File.separator + fileName;
				File file = new File(THIPacketManagementUtils.sdcard, fileName);
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = connection.getInputStream();
				int bufferLength = 0;

				long progressCount = 0;
				System.gc();
				buffer = new byte[1024 * 1024];
				
				if(canceled)
				{
					inputStream.close();
					fileOutput.close();
					connection.disconnect();
					buffer = null;
					
					try
					{
						THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				
				while((bufferLength = inputStream.read(buffer)) > 0)
				{
					if(canceled)
					{
						inputStream.close();
						fileOutput.close();
						connection.disconnect();
						buffer = null;
						
						try
						{
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					progressCount += bufferLength;
					fileOutput.write(buffer, 0, bufferLength);
					long progress = (50 * (long)progressCount) / totalSize;
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				}
				
				fileOutput.close();
				
				long progress = (50 * (long)progressCount) / totalSize;
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				
				connection = null;
				buffer = null;
				
				System.gc();
				
				// Since nothing is deleted first, files already in Packet<packetID> remain unless
				// an entry with the same name overwrites them.
				checkArchiveEntries(SD_CARD + fileName, INITIAL_PATH_PACKET + packetID + File.separator);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + DATA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MEDIA);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + IMAGES);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + VIDEO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + AUDIO);
				THIFileUtils.createFolder(INITIAL_PATH_PACKET + packetID + MAPS);
				
				String _zipFile = SD_CARD + fileName;
				String _location = INITIAL_PATH_PACKET + packetID + File.separator;
				
				int numXML = 0;
				try
				{
					if(canceled)
					{
						buffer = null;
						
						try
						{
							THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
							THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					FileInputStream fis = new FileInputStream(_zipFile);
					ZipInputStream zis = new ZipInputStream(fis);
					ZipEntry ze = null;
					numXML = 0;
					
					// Counts the leading XML entries, as in downloadAsync.
					while((ze = zis.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis.close();
							zis.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						if(!ze.getName().endsWith(".xml"))
						{
							break;
						}
						numXML++;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					_location = null;
					return null;
				}
				
				System.out.println("PERCURSO NUMXML: " + numXML);
				try
				{
					FileInputStream fis2 = new FileInputStream(_zipFile);
					ZipInputStream zis2 = new ZipInputStream(fis2);
					ZipEntry ze2 = null;
					int contXML = 0;
					int flagToBreak = 0;
					
					// Same two-loop extraction and progress figures as in downloadAsync.
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(!ze2.getName().endsWith(".xml"))
						{
							flagToBreak = 1;
						}
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								progressCount += bufferLength;
								long currentPercentaje = (50 + (contXML * 5 / numXML)) * (long)progressCount / (long)progressCount;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);
								fout.write(buffer, 0, bufferLength);
							}
							
							fout.close();
							buffer = null;
							System.gc();
						}
						
						if(flagToBreak == 1)
						{
							break;
						}
						contXML++;
					}
					
					System.out.println("PERCURSO NUMXML: " + numXML);
					System.out.println("PERCURSO CONTXML: " + contXML);
					
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
								THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							System.out.println("_LOCATION 2: " + _location);
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
										THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								// Same 0.825 weighting as in the other packet tasks, with no cap.
								progressCount = (long)(progressCount + bufferLength * 0.825);
								long currentPercentaje = 55 * (long)progressCount / totalSize;
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);
								fout.write(buffer, 0, bufferLength);
							}
							fout.close();
							buffer = null;
							System.gc();
						}
					}
					zis2.close();
					System.gc();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.v("Decompress", "cencel 5 init");
					THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_PACKET + packetID));
					Log.v("Decompress", "a remover " + INITIAL_PATH_PACKET + packetID);
					Log.v("Decompress", "cencel 5 end");
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 100);
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					return null;
				}
				try
				{
					System.out.println("ZIPFILE: " + _zipFile);
					THIFileUtils.deleteFile2(_zipFile, 2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// Merges Packet.xml into Packets.xml after extraction, as the other packet
					// tasks do.
					THIFileUtils.joinFileToFile("/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + "Packet" + packetID + File.separator + PACKET_XML, "/sdcard/" + THIFileUtils.getBaseFolder() + File.separator + PACKETS_XML);
				}
				catch (Exception e)
				{
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
					e.printStackTrace();
				}
				THIPacketDownloadsManager.downloadInstallation(packetID, urlStr, context);
				url = null;
				System.gc();
			}
			catch (MalformedURLException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
				e.printStackTrace();
			}
			catch (IOException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile2(INITIAL_PATH_PACKET + packetID + ".zip", 2);
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
			}

			// Reached only after success or one of the two outer catches.
			THIApplication.numToRestore++;
			THIApplication.dismissProgressDialogToRemove();
			context = null;
			return null;
		}
	
		@Override
		protected void onPreExecute()
		{
			
		}
		
		boolean canceled = false;
		boolean success = false;
		
		public void cancelDownload()
		{
			canceled = true;
			cancel(true);
		}
	}
	
	/**
	 * Installs an additive into an existing packet. It saves the archive as
	 * THIDataFiles/<fileName>, unpacks it into THIDataFiles/THIDataFiles/<derived name>, then
	 * copies Packet.xml and the data and media subfolders into Packet<packetID>. Finally it
	 * removes the unpacked copy and records additiveType for the packet. Progress runs from 0 to
	 * about 50 while downloading, up to 94 while unpacking, then from 95 to 100 while copying.
	 */
	class downloadAdditiveAsync extends AsyncTask<String, Integer, Void>
	{
		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(String... aurl)
		{
			System.out.println("THIS.FILENAME: " + fileName);
			System.out.println("VOU FAZER UM DOWNLOAD");
			if(canceled)
			{
				System.gc();
				THIPacketDownloadsManager.packetId = "";
				THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
				return null;
			}
			String selectedURL = urlStr;
			
			try
			{
				long tSize = (long)THIPacketManagementUtils.getFileDownloadSize(Integer.parseInt(packetID));
				long totalSize = tSize;
				Log.i(TAG, selectedURL + " TAMANHO TOTAL = " + totalSize);
				long freeS = THIFileUtils.getFreeSpace();
				
				long multipliedSize = (totalSize / 1024 / 1024) * 2;
				// Unlike the other refusals, this one leaves THIPacketDownloadsManager.packetId
				// unchanged.
				if ( multipliedSize > freeS-4)
				{
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "NO FREE SPACE");
					return null;
				}
				if(canceled)
				{
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				url = new URL(selectedURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(GET);

				connection.setDoOutput(true);
				connection.connect();
				// The archive is saved directly in THIDataFiles, so that folder is created before
				// the output file is opened.
				String THIDataFiles = Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles";
				THIFileUtils.createFolder3(THIDataFiles, "THIDataFiles");
				// Built from the template in THIPacketManagementUtils.fileName with (PACKET_ID)
				// replaced by packetID, not from this item's fileName.
				String referenceFileNameADD = THIPacketManagementUtils.fileName.replace("(PACKET_ID)", new String() + packetID);
				// Unlike in the packet tasks, fileName is used unchanged here, under THIDataFiles.
				File file = new File(THIPacketManagementUtils.sdcard, "THIDataFiles" + File.separator + fileName);
				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream = connection.getInputStream();
				int bufferLength = 0;

				long progressCount = 0;
				System.gc();
				buffer = new byte[1024 * 1024];
				if(canceled)
				{
					inputStream.close();
					fileOutput.close();
					connection.disconnect();
					buffer = null;
					try
					{
						// A cancel before reading deletes the saved archive with deleteFile rather
						// than deleteFile2.
						THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
					return null;
				}
				while((bufferLength = inputStream.read(buffer)) > 0)
				{
					if(canceled)
					{
						inputStream.close();
						fileOutput.close();
						connection.disconnect();
						buffer = null;
						try
						{
							THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					progressCount += bufferLength;
					fileOutput.write(buffer, 0, bufferLength);
					long progress = (50 * (long)progressCount) / totalSize;
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, progress);
				}
				fileOutput.close();
				// Same 0 to 50 figure as in the loop. tmp2 is kept so halfPercentage can be
				// computed from it below.
				long tmp = ((long)progressCount);
				long tmp2 = 50 * tmp;
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, tmp2 / totalSize);
				connection = null;
				buffer = null;
				System.gc();
				
				// Drops the first 13 and the last 4 characters of the substituted template to name
				// the unpack folder. The template must be at least 17 characters long after
				// substitution, or substring throws.
				String aditiveFileName = referenceFileNameADD.substring(13, referenceFileNameADD.length() - 4);
				System.out.println("ADDITIVEFOLDERNAME: " + aditiveFileName);
				// INITIAL_PATH_ADDITIVE + THIDataFiles, which builds _location below, is the same
				// THIDataFiles/THIDataFiles path, so these folders are where the archive unpacks.
				THIFileUtils.createFolder3(THIDataFiles + File.separator + "THIDataFiles", aditiveFileName);
				THIFileUtils.createFolder3(THIDataFiles + File.separator + "THIDataFiles" + File.separator + aditiveFileName + File.separator, "data");
				THIFileUtils.createFolder3(THIDataFiles + File.separator + "THIDataFiles" + File.separator + aditiveFileName + File.separator, "media");
				THIFileUtils.createFolder3(THIDataFiles + File.separator + "THIDataFiles" + File.separator + aditiveFileName + File.separator + "media" + File.separator, "video");
				THIFileUtils.createFolder3(THIDataFiles + File.separator + "THIDataFiles" + File.separator + aditiveFileName + File.separator + "media" + File.separator, "maps");
				THIFileUtils.createFolder3(THIDataFiles + File.separator + "THIDataFiles" + File.separator + aditiveFileName + File.separator + "media" + File.separator, "images");
				THIFileUtils.createFolder3(THIDataFiles + File.separator + "THIDataFiles" + File.separator + aditiveFileName + File.separator + "media" + File.separator, "audio");
				
				// Percentagem atingida no fim da descarga e parte reservada a cada XML na descompressão
				int halfPercentage = (int)(tmp2 / totalSize);
				// For example, halfPercentage 50 gives 5 points for the XML entries, and 49 gives
				// 245/50 = 4.
				int numberDivider = halfPercentage * 5 / 50;
				System.out.println("HALFPERCENTAGE: " + halfPercentage);
				System.out.println("NUMBERDIVIDER: " + numberDivider);
				String _zipFile = SD_CARD + "THIDataFiles" + File.separator + fileName;
				String _location = INITIAL_PATH_ADDITIVE + "THIDataFiles" + File.separator + aditiveFileName + File.separator;
				System.out.println("ZIPFILE: " + _zipFile);
				System.out.println("UNZIPLOCATION: " + _location);
				// Same containment check as in the packet tasks. Its IOException goes to the outer
				// catch, which deletes the archive, calls DeleteRecursive3 and reports.
				checkArchiveEntries(_zipFile, _location);
				int numXML = 0;
				
				try
				{
					if(canceled)
					{
						buffer = null;
						try
						{
							// Cleanup on cancel removes INITIAL_PATH_ADDITIVE + fileName and the
							// saved archive, then calls DeleteRecursive3.
							THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
							THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
							THIFileUtils.DeleteRecursive3();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						System.gc();
						THIPacketDownloadsManager.packetId = "";
						THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
						return null;
					}
					System.out.println("TESTE AO _ZIPFILE: " + _zipFile);
					FileInputStream fis = new FileInputStream(_zipFile);
					ZipInputStream zis = new ZipInputStream(fis);
					ZipEntry ze = null;

					numXML = 0;
					
					// Counts the leading XML entries, as in the packet tasks.
					while((ze = zis.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis.close();
							zis.close();
							buffer = null;
							
							try
							{
								System.out.println("DELETE RECURSIVE: " + (INITIAL_PATH_ADDITIVE + fileName));
								System.out.println("FILENAME: " + fileName);
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
								THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
								THIFileUtils.DeleteRecursive3();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						if(!ze.getName().endsWith(".xml"))
						{
							break;
						}
						numXML++;
						System.out.println("NUMXML: " + numXML);
					}
				}
				catch (Exception e)
				{
					// Reached when the archive can't be opened or read during counting. It removes
					// the archive and reports the message, or an empty string when there is none.
					System.out.println("CATCH DO FILENOTFOUND");
					e.printStackTrace();
					THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
					THIFileUtils.DeleteRecursive3();
					
					buffer = null;
					System.gc();
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					_location = null;
					return null;
				}
				try 
				{
					System.out.println("DESCOMPRESSAO XML _ZIPFILE: " + _zipFile);
					System.out.println("_ZIPFILE: " + _zipFile.length());
					FileInputStream fis2 = new FileInputStream(_zipFile);
					ZipInputStream zis2 = new ZipInputStream(fis2);
					ZipEntry ze2 = null;
					int contXML = 0;
					int flagToBreak = 0;
					// First loop: extracts the leading XML entries and the first non-XML entry,
					// then breaks, as in the packet tasks.
					while((ze2 = zis2.getNextEntry()) != null)
					{
						System.out.println("CANCELED 5: " + canceled);
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
								THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
								THIFileUtils.DeleteRecursive3();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(!ze2.getName().endsWith(".xml"))
						{
							flagToBreak = 1;
						}
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
										THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
										THIFileUtils.DeleteRecursive3();
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								progressCount += bufferLength;
								// Same form as in the packet tasks, but based on halfPercentage
								// and numberDivider. For example, with 50, 5 and numXML 2, contXML
								// 0 gives 50 and contXML 1 gives 52.
								long currentPercentaje = (halfPercentage + (contXML * numberDivider / numXML)) * progressCount / progressCount;
								System.out.println("PERCENTAGEM ATUAL: " + (int)currentPercentaje);
								THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);
								fout.write(buffer, 0, bufferLength);
							}
							
							fout.close();
							buffer = null;
							System.gc();
						}
						
						if(flagToBreak == 1)
						{
							break;
						}
						contXML++;
					}
					// Extracts the remaining entries.
					while((ze2 = zis2.getNextEntry()) != null)
					{
						if(canceled)
						{
							fis2.close();
							zis2.close();
							buffer = null;
							
							try
							{
								THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
								THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
								THIFileUtils.DeleteRecursive3();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							System.gc();
							THIPacketDownloadsManager.packetId = "";
							THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
							return null;
						}
						Log.v("Decompress", "Unzipping " + ze2.getName());
						if(ze2.isDirectory())
						{
							THIFileUtils._dirChecker(_location, ze2.getName());
						}
						else
						{
							FileOutputStream fout = new FileOutputStream(_location + ze2.getName());
							
							buffer = new byte[10000];
							
							while((bufferLength = zis2.read(buffer)) > 0)
							{
								if(canceled)
								{
									fis2.close();
									zis2.close();
									buffer = null;
									
									try
									{
										THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
										THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
										THIFileUtils.DeleteRecursive3();
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									System.gc();
									THIPacketDownloadsManager.packetId = "";
									THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "CANCELLED");
									return null;
								}
								// Same 0.825 weighting as in the packet tasks.
								progressCount = (long)(progressCount + bufferLength * 0.825);
								long currentPercentaje = 55 * (long)progressCount / totalSize;
								// O progresso da descompressão fica limitado a 94; o restante é para a cópia
								if((int)currentPercentaje >= 94)
									THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 94);
								else
									THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, (int)currentPercentaje);

								fout.write(buffer, 0, bufferLength);
							}
							fout.close();
							buffer = null;
							System.gc();
						}
					}
					zis2.close();
					System.gc();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.v("Decompress", "cencel 5 init");
					THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
					THIFileUtils.DeleteRecursive(new File(INITIAL_PATH_ADDITIVE + fileName));
					THIFileUtils.DeleteRecursive3();
					Log.v("Decompress", "a remover " + INITIAL_PATH_ADDITIVE + fileName);
					Log.v("Decompress", "cencel 5 end");
					buffer = null;
					System.gc();
					// A failure here reports progress 100 before the error, as in the packet
					// tasks.
					THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 100);
					THIPacketDownloadsManager.packetId = "";
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage() != null ? e.getMessage() : "");
					_zipFile = null;
					return null;
				}
				try
				{
					// Deletes the archive with deleteFile, not deleteFile2 as in the packet tasks.
					THIFileUtils.deleteFile(_zipFile);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				String packetLocation = INITIAL_PATH_PACKET + packetID;
				// The copy reads from THIDataFiles/THIDataFiles/Packet<packetID>. That is the
				// unpack folder only when the derived folder name is Packet followed by packetID;
				// otherwise each folderExists check below is false.
				String additivePacketLocation = INITIAL_PATH_ADDITIVE + "THIDataFiles" + File.separator + "Packet" + packetID;
				System.out.println("PACKETFOLDER 3: " + packetLocation);
				System.out.println("ADDITIVEFOLDER 3: " + additivePacketLocation);
				
				String actualCopySourceFolder = additivePacketLocation;
				String actualCopyDestinationFolder = packetLocation;
				System.out.println("ACTUALCOPYSRCFOLDER: " + actualCopySourceFolder);
				System.out.println("ACTUALCOPYDESTFOLDER: " + actualCopyDestinationFolder);
				
				// The additive's Packet.xml replaces the packet's copy. Its success value is
				// overwritten by the loops below and is not checked.
				boolean success = THIFileUtils.copyFileToDestFile(actualCopySourceFolder + File.separator + "Packet.xml", actualCopyDestinationFolder + File.separator + "Packet.xml");
				Log.i(TAG, "Copiando o ficheiro " + actualCopySourceFolder + File.separator + "Packet.xml" + " para " + actualCopyDestinationFolder + File.separator + "Packet.xml");
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 95);
				
				
				String sourceFolderMediaData = actualCopySourceFolder + File.separator + "data";
				System.out.println("ACTUALCOPYSRCFOLDER 2: " + sourceFolderMediaData);
				// Each subfolder is copied only if the additive has it. A missing destination is
				// created, each name from listDir2 is copied one at a time, and failures are only
				// logged. Progress steps once per subfolder, from 95 through 99.
				if(THIFileUtils.folderExists(sourceFolderMediaData))
				{
					String destinationFolderMediaData = actualCopyDestinationFolder + File.separator + "data";
					System.out.println("ACTUALCOPYDESTFOLDER 2: " + destinationFolderMediaData);
					if(!THIFileUtils.folderExists(destinationFolderMediaData))
					{
						THIFileUtils.createFolder(destinationFolderMediaData);
					}
					ArrayList<String> directory = THIFileUtils.listDir2(sourceFolderMediaData);
					if(directory != null && directory.size() != 0)
					{
						Iterator<String> it = directory.iterator();
						while(it.hasNext())
						{
							String item = it.next();
							success = THIFileUtils.copyFileToDestFile(sourceFolderMediaData + File.separator + item, destinationFolderMediaData + File.separator + item);
							if(success)
							{
								Log.i(TAG, "Copiando o ficheiro " + sourceFolderMediaData + File.separator + item + " para " + destinationFolderMediaData + File.separator + item);
							}
							else
							{
								Log.i(TAG, "Erro - C\u0097pia do ficheiro " + sourceFolderMediaData + File.separator + item + " para " + destinationFolderMediaData + File.separator + item);
							}
						}
					}
				}
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 96);
				
				// Media subfolders use literal slashes while data uses File.separator; on Android
				// both produce the same path.
				String sourceFolderMediaAudio = actualCopySourceFolder + "/media/audio";
				if(THIFileUtils.folderExists(sourceFolderMediaAudio))
				{
					String destinationFolderMediaAudio = actualCopyDestinationFolder + "/media/audio";
					if(!THIFileUtils.folderExists(destinationFolderMediaAudio))
					{
						THIFileUtils.createFolder(destinationFolderMediaAudio);
					}
					ArrayList<String> directory = THIFileUtils.listDir2(sourceFolderMediaAudio);
					if(directory != null && directory.size() != 0)
					{
						Iterator<String> it = directory.iterator();
						while(it.hasNext())
						{
							String item = it.next();
							success = THIFileUtils.copyFileToDestFile(sourceFolderMediaAudio + File.separator + item, destinationFolderMediaAudio + File.separator + item);
							if(success)
							{
								Log.i(TAG, "Copiando o ficheiro " + sourceFolderMediaAudio + File.separator + item + " para " + destinationFolderMediaAudio + File.separator + item);
							}
							else
							{
								Log.i(TAG, "Erro - C\u0097pia do ficheiro " + sourceFolderMediaAudio + File.separator + item + " para " + destinationFolderMediaAudio + File.separator + item);
							}
						}
					}
				}
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 97);
				
				// Same copy pattern, for images.
				String sourceFolderMediaImages = actualCopySourceFolder + "/media/images";
				if(THIFileUtils.folderExists(sourceFolderMediaImages))
				{
					String destinationFolderMediaImages = actualCopyDestinationFolder + "/media/images";
					if(!THIFileUtils.folderExists(destinationFolderMediaImages))
					{
						THIFileUtils.createFolder(destinationFolderMediaImages);
					}
					ArrayList<String> directory = THIFileUtils.listDir2(sourceFolderMediaImages);
					if(directory != null && directory.size() != 0)
					{
						Iterator<String> it = directory.iterator();
						while(it.hasNext())
						{
							String item = it.next();
							success = THIFileUtils.copyFileToDestFile(sourceFolderMediaImages + File.separator + item, destinationFolderMediaImages + File.separator + item);
							if(success)
							{
								Log.i(TAG, "Copiando o ficheiro " + sourceFolderMediaImages + File.separator + item + " para " + destinationFolderMediaImages + File.separator + item);
							}
							else
							{
								Log.i(TAG, "Erro - C\u0097pia do ficheiro " + sourceFolderMediaImages + File.separator + item + " para " + destinationFolderMediaImages + File.separator + item);
							}
						}
					}
				}
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 98);
				
				// Same copy pattern, for maps.
				String sourceFolderMediaMaps = actualCopySourceFolder + "/media/maps";
				if(THIFileUtils.folderExists(sourceFolderMediaMaps))
				{
					String destinationFolderMediaMaps = actualCopyDestinationFolder + "/media/maps";
					if(!THIFileUtils.folderExists(destinationFolderMediaMaps))
					{
						THIFileUtils.createFolder(destinationFolderMediaMaps);
					}
					ArrayList<String> directory = THIFileUtils.listDir2(sourceFolderMediaMaps);
					if(directory != null && directory.size() != 0)
					{
						Iterator<String> it = directory.iterator();
						while(it.hasNext())
						{
							String item = it.next();
							success = THIFileUtils.copyFileToDestFile(sourceFolderMediaMaps + File.separator + item, destinationFolderMediaMaps + File.separator + item);
							if(success)
							{
								Log.i(TAG, "Copiando o ficheiro " + sourceFolderMediaMaps + File.separator + item + " para " + destinationFolderMediaMaps + File.separator + item);
							}
							else
							{
								Log.i(TAG, "Erro - C\u0097pia do ficheiro " + sourceFolderMediaMaps + File.separator + item + " para " + destinationFolderMediaMaps + File.separator + item);
							}
						}
					}
				}
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 99);
				
				// Same copy pattern, for video, after which progress is set to 100 below.
				String sourceFolderMediaVideo = actualCopySourceFolder + "/media/video";
				if(THIFileUtils.folderExists(sourceFolderMediaVideo))
				{
					String destinationFolderMediaVideo = actualCopyDestinationFolder + "/media/video";
					if(!THIFileUtils.folderExists(destinationFolderMediaVideo))
					{
						THIFileUtils.createFolder(destinationFolderMediaVideo);
					}
					ArrayList<String> directory = THIFileUtils.listDir2(sourceFolderMediaVideo);
					if(directory != null && directory.size() != 0)
					{
						Iterator<String> it = directory.iterator();
						while(it.hasNext())
						{
							String item = it.next();
							success = THIFileUtils.copyFileToDestFile(sourceFolderMediaVideo + File.separator + item, destinationFolderMediaVideo + File.separator + item);
							if(success)
							{
								Log.i(TAG, "Copiando o ficheiro " + sourceFolderMediaVideo + File.separator + item + " para " + destinationFolderMediaVideo + File.separator + item);
							}
							else
							{
								Log.i(TAG, "Erro - C\u0097pia do ficheiro " + sourceFolderMediaVideo + File.separator + item + " para " + destinationFolderMediaVideo + File.separator + item);
							}
						}
					}
				}
				
				System.out.println("REMOVER PASTA DO ADITIVO: " + additivePacketLocation);
				// The unpacked additive copy is removed only after every copy, and the packet
				// folder keeps the copied files.
				THIFileUtils.DeleteRecursive2(additivePacketLocation);
				THIFileUtils.DeleteRecursive3();
				
				// Recorded only after the copy, using the additiveType from the constructor. This
				// task does not touch the preferences string of the remove and update tasks.
				THIPacketDownloadsManager.aditivesManager.addAditiveToPacket(additiveType, packetID);
				THIPacketDownloadsManager.installationChangedProgress(packetID, urlStr, 100);
				THIPacketDownloadsManager.downloadInstallation(packetID, urlStr, context);
				url = null;
				System.gc();
			}
			catch (MalformedURLException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
				THIFileUtils.DeleteRecursive3();
				
				// When the exception has no message, this path reports no error at all, though
				// packetId is still cleared.
				if(e.getMessage() != null)
				{
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
				}
				e.printStackTrace();
			}
			catch (IOException e)
			{
				THIPacketDownloadsManager.packetId = "";
				THIFileUtils.deleteFile(Environment.getExternalStorageDirectory() + File.separator + "THIDataFiles" + File.separator + fileName);
				THIFileUtils.DeleteRecursive3();
				// These checks only log which of the values used in the report is null.
				if(packetID == null)
				{
					System.out.println("PACKETID E NULO");
				}
				if(e.getMessage() == null)
				{
					System.out.println("MENSAGEM E NULO");
				}
				if(urlStr == null)
				{
					System.out.println("URLSTR E NULO");
				}
				if(e.getMessage() == null)
				{
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, "");
				}
				else
				{
					THIPacketDownloadsManager.downloadInstallationWithError(packetID, urlStr, e.getMessage().toString());
				}
			}
			
			// Reached only after success or one of the two outer catches.
			THIApplication.numToRestore++;
			THIApplication.dismissProgressDialogToRemove();
			context = null;
			return null;
		}
	
		@Override
		protected void onPreExecute() 
		{
		}
	
		@Override
		protected void onPostExecute(Void result) 
		{
			
		}
	
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		boolean canceled = false;
		boolean success = false;
		
		/**
		 * Sets the flag polled by the loops and interrupts the worker through cancel(true).
		 */
		public void cancelDownload()
		{
			canceled = true;
			cancel(true);
		}
	}
	
	/**
	 * Stored for callers and settable at construction; the tasks in this class don't read it.
	 */
	public boolean getCanStartNow()
	{
		return canStartNow;
	}
	
	public void setCanStartNow(boolean value)
	{
		this.canStartNow = value;
	}
	
	public String getNextURL()
	{
		return nextURL;
	}
	
	public void setNextURL(String url)
	{
		this.nextURL = url;
	}
	
	/**
	 * Set by the constructor and read by the additive task when it registers the installed
	 * additive.
	 */
	public THIDownloadPacketItemType getAdditiveType()
	{
		return additiveType;
	}
	
	public void setAdditiveType(THIDownloadPacketItemType value)
	{
		this.additiveType = value;
	}
	
	/**
	 * Rejects an archive if any entry would resolve outside location, before anything is written.
	 * Each entry name is appended to location, made canonical, and compared with the canonical
	 * base plus a separator. The whole archive is read once for this check.
	 */
	private static void checkArchiveEntries(String zipFile, String location) throws IOException
	{
		// location must end with a separator, because entry names are appended to it directly;
		// every caller passes one that does.
		String basePath = new File(location).getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try
		{
			ZipEntry ze;
			while((ze = zis.getNextEntry()) != null)
			{
				String entryPath = new File(location + ze.getName()).getCanonicalPath();
				// Adding the separator to entryPath lets an entry that resolves to the base itself
				// pass, and makes the prefix test respect folder boundaries. For example, with
				// base /s/Packet7/, the entry ../Packet70/x resolves to /s/Packet70/x, and
				// /s/Packet70/x/ doesn't start with /s/Packet7/, so it throws, as does ../x.xml.
				if(!(entryPath + File.separator).startsWith(basePath))
				{
					throw new IOException("Invalid zip entry: " + ze.getName());
				}
			}
		}
		finally
		{
			// Closes the stream whether the scan finishes or throws.
			zis.close();
		}
	}
	
}
