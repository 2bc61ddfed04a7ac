/*
 * Downloads packet archives and packet-list XML over HTTP, and installs a downloaded archive into
 * a per-packet folder tree on external storage. download streams the zip for a packet id to a file
 * and stores that file's path in fileName. installZipPacket or installZipEmbeddedPacket then
 * extracts an archive named relative to the external storage directory, deletes it, joins the
 * packet's Packet.xml with the shared Packets.xml, and registers the packet with the downloads
 * manager and data provider. The methods share static connection, stream and buffer fields and the
 * public downloaded and decompressed flags, and no lock guards any of them.
 */
package com.tormerix.thinclusivo.core.thipacketsmanager;

import android.os.Environment;
import android.util.Log;

import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class THIPacketManagementUtils
{
    /* Final Vars */
    private static final String INITIAL_PATH_PACKET = "/sdcard/THIDataFiles/Packet";
    private static final String SD_CARD             = "/sdcard/";
    private static final String DATA                = "/data";
    private static final String MEDIA               = "/media";
    private static final String IMAGES              = MEDIA + "/images";
    private static final String VIDEO               = MEDIA + "/video";
    private static final String AUDIO               = MEDIA + "/audio";
    private static final String MAPS                = MEDIA + "/maps";
    /**
     * Fallback body returned by the XML downloads when the response cannot be opened or read, so
     * callers receive an empty packet list instead of an exception.
     */
    private static final String NO_PACKETS          = "<Packets />";

    public static final String  GET                 = "GET";
    /**
     * Placeholder in the file name template that download replaces with the packet id.
     */
    public static final String  FILE_NAME_START     = "(PACKET_ID)";

    /**
     * Resolved once at class initialisation; download writes into it and the install methods read
     * the archive from it.
     */
    public static final File sdcard = Environment.getExternalStorageDirectory();

    /**
     * Kept apart from fileName so each download replaces the placeholder in an untouched template:
     * id 42 yields the base folder plus "/Packet42.zip".
     */
    private static final String FILE_NAME_TEMPLATE = THIFileUtils.getBaseFolder() +  File.separator + "Packet" + THIPacketManagementUtils.FILE_NAME_START + ".zip";

    /**
     * Holds the placeholder until the first download, after which it names the most recently
     * downloaded archive.
     */
    public static String fileName = THIFileUtils.getBaseFolder() +  File.separator + "Packet" + THIPacketManagementUtils.FILE_NAME_START + ".zip";

    /**
     * getFileDownloadSize and download both concatenate the packet id onto the end of this query
     * string.
     */
    public final static String url_str    		= "https://packets.example/Download.ashx?pckD=androidSmartphone&v=2&pid=";
    private static final String PACKETS_XML     = "Packets.xml";
    private static final String PACKET_XML      = "Packet.xml";

    /**
     * Shared mutable fields used by several methods; they are set to null after a completed
     * transfer so the buffer and connection can be collected.
     */
    private static URL url;
    private static HttpURLConnection urlConnection;
    private static File file;
    private static FileOutputStream fileOutput;
    private static InputStream inputStream;
    private static byte[] buffer;
    private static String CONTENT_TYPE_VALUE = "text/plain; charset=utf-8";
    private static String CHARSET_UTF8 = "utf-8";
    private static String ACCEPT_CHARSET_HEADER = "Accept-Charset";
    private static String CONTENT_TYPE_HEADER = "content-type";

    /**
     * Set by the install methods: downloaded before extraction starts, decompressed only after the
     * packet is registered and saved, so a caller that sees decompressed true can rely on the
     * registration.
     */
    public static boolean downloaded = false;
    public static boolean decompressed = false;

    /**
     * Opens a GET for the packet and returns the Content-Length header, which is -1 when the
     * server sends none; any exception also yields -1, so a failure cannot be told apart from an
     * unknown size. The connection is local and is disconnected in finally on every path.
     */
    public static int getFileDownloadSize(int idPacket)
    {
        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(url_str + idPacket);
            urlConnection = (HttpURLConnection) url.openConnection();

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
            if( urlConnection != null )
            {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns true once the whole response body has been copied to the file; an IOException
     * returns false and may leave a partial file behind, while other exceptions propagate to the
     * caller.
     */
    public static boolean download(int idPacket)
    {
        FileOutputStream downloadOutput = null;
        InputStream downloadInput = null;

        try
        {
            url = new URL(url_str + idPacket);

            //open a connection to that URL.
            urlConnection = (HttpURLConnection) url.openConnection();

            // setup the url connection for a GET request
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);

            urlConnection.connect();
            // new String() + idPacket turns the id into text, and the result is published in the
            // shared fileName field.
            fileName = FILE_NAME_TEMPLATE.replace(FILE_NAME_START, new String() + idPacket);
            // File(parent, child) resolves fileName under the external storage directory.
            file = new File(sdcard,fileName);

            fileOutput = new FileOutputStream(file);
            downloadOutput = fileOutput;
            inputStream = urlConnection.getInputStream();
            downloadInput = inputStream;

            System.gc();
            // A 1 MiB buffer is allocated for each download; the gc call just before it tries to
            // free memory for this allocation.
            buffer = new byte[1024*1024];

            int bufferLength;

            // read returns -1 at end of stream, which ends the copy.
            while ((bufferLength = inputStream.read(buffer))>0 )
            {
                fileOutput.write(buffer, 0, bufferLength);
            }

            // Closed here so the file is complete before true is returned; closing it again in
            // finally has no further effect.
            fileOutput.close();
            url = null;
            urlConnection = null;
            file = null;
            fileOutput = null;
            buffer = null;
            System.gc();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            // Also runs on the failure path; closeQuietly skips streams that were never opened and
            // are still null.
            closeQuietly(downloadOutput);
            closeQuietly(downloadInput);
        }
    }

    /**
     * Fetches the packet list for a language and profile description. It returns the response
     * text, or NO_PACKETS when the stream cannot be opened after retries, reading fails, or
     * another IOException occurs. It returns an empty string when the URL is malformed, because
     * MalformedURLException is caught before its superclass IOException.
     */
    public static String downloadXML(String language, String description)
    {
        String xmlResult = "";
        HttpURLConnection connection = null;
        InputStream responseStream = null;

        try
        {
            // The description is encoded twice: "a b" becomes "a+b" after the UTF-8 pass and
            // "a%2Bb" after the second pass, and the query carries that form. An unsupported
            // charset name would throw UnsupportedEncodingException, which is caught below as an
            // IOException.
            url = new URL("https://packets.example/packethandler.ashx?a=(LANGUAGE)&d=androidSmartphone&p=(PROFILE)&v=2&info=false&f=false".replace("(LANGUAGE)", language).replace("(PROFILE)",
                    URLEncoder.encode(URLEncoder.encode(description, CHARSET_UTF8), "us-ascii")));

            System.out.println("URL DA LISTA DE PACKETS: " + url);
            //open a connection to that URL.

            urlConnection = (HttpURLConnection) url.openConnection();
            // Kept in a local so finally can still disconnect after the shared urlConnection field
            // has been set to null.
            connection = urlConnection;

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty(ACCEPT_CHARSET_HEADER, CHARSET_UTF8);
            urlConnection.setRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE_VALUE);
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            inputStream = null;
            boolean notValidResponse = true;
            int numberTries = 0;

            // Counts failed attempts: the sixth failure makes ++numberTries equal 6, which is
            // above 5, so at most six attempts are made before NO_PACKETS is returned; finally
            // still runs on that return.
            while( notValidResponse )
            {
                try
                {
                    inputStream = urlConnection.getInputStream();
                    responseStream = inputStream;
                    notValidResponse = false;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if( ++numberTries > 5 )
                    {
                        e.printStackTrace();
                        xmlResult = NO_PACKETS;
                        return xmlResult;
                    }
                    notValidResponse = true;
                }
            }

            buffer = new byte[1024*1024];

            int bufferLength;
            ByteArrayOutputStream xmlBytes = new ByteArrayOutputStream();

            try
            {
                while ((bufferLength = inputStream.read(buffer))>0 )
                {
                    xmlBytes.write(buffer, 0, bufferLength);
                }
                // toString decodes the collected bytes with the platform default charset, not with
                // the charset named in the request header.
                xmlResult += xmlBytes.toString();
            }
            catch( Throwable th )
            {
                // Catching Throwable also covers an OutOfMemoryError while the response grows; the
                // shared fields are cleared before the fallback is returned.
                buffer = null;
                url = null;
                urlConnection = null;
                inputStream = null;
                System.gc();

                th.printStackTrace();
                xmlResult = NO_PACKETS;
                return xmlResult;
            }

            // Cleared only after a read; when the URL is malformed or the stream never opens,
            // these shared fields keep their last values.
            buffer = null;
            url = null;
            urlConnection = null;
            inputStream = null;

            System.gc();

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            xmlResult = NO_PACKETS;
        }
        finally
        {
            closeQuietly(responseStream);
            if( connection != null )
            {
                connection.disconnect();
            }
        }

        return xmlResult;
    }

    /**
     * Same flow and fallbacks as downloadXML; only the query differs, setting info and f to true
     * and d to ios.
     */
    public static String downloadFeaturedXML(String language, String description)
    {
        String xmlResult = "";
        HttpURLConnection connection = null;
        InputStream responseStream = null;

        try
        {
            // Same double encoding of the description as in downloadXML.
            url = new URL("https://packets.example/packethandler.ashx?v=2&a=(LANGUAGE)&p=(PROFILE)&d=ios&info=true&f=true".replace("(LANGUAGE)", language).replace("(PROFILE)",
                    URLEncoder.encode(URLEncoder.encode(description, CHARSET_UTF8), "us-ascii")));

            System.out.println("URL DA LISTA DE PACKETS: " + url);
            //open a connection to that URL.

            urlConnection = (HttpURLConnection) url.openConnection();
            connection = urlConnection;

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty(ACCEPT_CHARSET_HEADER, CHARSET_UTF8);
            urlConnection.setRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE_VALUE);
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            inputStream = null;
            boolean notValidResponse = true;
            int numberTries = 0;

            while( notValidResponse )
            {
                try
                {
                    inputStream = urlConnection.getInputStream();
                    responseStream = inputStream;
                    notValidResponse = false;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Same six-attempt limit as downloadXML.
                    if( ++numberTries > 5 )
                    {
                        e.printStackTrace();
                        xmlResult = NO_PACKETS;
                        return xmlResult;
                    }
                    notValidResponse = true;
                }
            }

            buffer = new byte[1024*1024];

            int bufferLength;
            ByteArrayOutputStream xmlBytes = new ByteArrayOutputStream();

            try
            {
                while ((bufferLength = inputStream.read(buffer))>0 )
                {
                    xmlBytes.write(buffer, 0, bufferLength);
                }
                // Decoded with the platform default charset.
                xmlResult += xmlBytes.toString();
            }
            catch( Throwable th )
            {
                buffer = null;
                url = null;
                urlConnection = null;
                inputStream = null;
                System.gc();

                th.printStackTrace();
                xmlResult = NO_PACKETS;
                return xmlResult;
            }

            buffer = null;
            url = null;
            urlConnection = null;
            inputStream = null;

            System.gc();

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            xmlResult = NO_PACKETS;
        }
        finally
        {
            closeQuietly(responseStream);
            if( connection != null )
            {
                connection.disconnect();
            }
        }

        return xmlResult;
    }

    /**
     * Extracts the archive at external storage + "/" + name into the packet folder, then deletes
     * the archive, joins the XML and registers the packet. If extraction throws, it returns early,
     * and only downloaded has been set by then.
     */
    public static void installZipPacket(int idPacket, String name)
    {
        // Builds the fixed tree first: for id 7, the folder Packet7 with data and media inside it,
        // and images, video, audio and maps inside media.
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + DATA);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + MEDIA);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + IMAGES);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + VIDEO);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + AUDIO);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + MAPS);

        downloaded = true;
        String _zipFile = sdcard + File.separator + name;
        String _location = INITIAL_PATH_PACKET + idPacket + "/";

        try
        {
            // Opens the archive once to read past its leading .xml entries, then closes it; any
            // exception here is swallowed, and the extraction below reopens the archive from its
            // first entry.
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze;

            try
            {
                // Skip the leading .xml entries
                while ((ze = zin.getNextEntry()) != null && ze.getName().endsWith(".xml"))
                {
                }
            }
            finally
            {
                zin.close();
            }
        }
        catch(Exception e)
        {

        }

        ZipInputStream zin = null;

        try
        {
            FileInputStream fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);

            // Becomes true at the first entry whose name does not end in .xml.
            boolean encontrouArquivo = false;

            ZipEntry ze;

            // The first loop writes the leading .xml entries and the first other entry, then
            // breaks; the second loop continues from the same stream position, so together they
            // write every entry once. With entries Packet.xml, data/a.db and media/x.png, the
            // first loop writes the first two and the second loop writes the third.
            while ((ze = zin.getNextEntry()) != null)
            {
                Log.v("Decompress", "Unzipping " + ze.getName());
                if( ze.getName().endsWith(".xml") == false )
                {
                    encontrouArquivo = true;
                }

                if(ze.isDirectory())
                {
                    // Called only to check the entry: it throws an IOException if the name would
                    // leave the packet folder, and the returned File is discarded.
                    resolveEntry(_location, ze.getName());
                    THIFileUtils._dirChecker(_location, ze.getName());
                }
                else
                {
                    // resolveEntry runs before the output stream opens, so an entry outside the
                    // packet folder aborts extraction before anything is written for it.
                    FileOutputStream fout = new FileOutputStream(resolveEntry(_location, ze.getName()));
                    try
                    {
                        byte[] buffer = new byte[10000];
                        int bufferLength;

                        // ZipInputStream.read returns -1 at the end of the current entry, so each
                        // loop copies exactly one entry.
                        while ((bufferLength = zin.read(buffer))>0 )
                        {
                            fout.write(buffer, 0, bufferLength);
                        }
                    }
                    finally
                    {
                        fout.close();
                    }

                    System.gc();
                }

                if( encontrouArquivo )
                {
                    break;
                }
            }

            while ((ze = zin.getNextEntry()) != null)
            {
                Log.v("Decompress", "Unzipping " + ze.getName());
                if(ze.isDirectory())
                {
                    resolveEntry(_location, ze.getName());
                    THIFileUtils._dirChecker(_location, ze.getName());
                }
                else
                {
                    // The shared static fields now hold this entry's output stream and the zip
                    // stream.
                    fileOutput = new FileOutputStream(resolveEntry(_location, ze.getName()));
                    inputStream = zin;
                    try
                    {
                        byte[] buffer = new byte[10000];
                        int bufferLength;

                        while ((bufferLength = inputStream.read(buffer))>0 )
                        {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    }
                    finally
                    {
                        fileOutput.close();
                    }

                    System.gc();
                }
            }

            // Closed here on success; the second close in finally has no effect on an already
            // closed stream.
            zin.close();

            System.gc();
        }
        catch(Exception e)
        {
            // An incomplete extraction is neither registered nor its zip deleted
            e.printStackTrace();
            return;
        }
        finally
        {
            // Closes the archive when an entry fails, including an entry whose path was rejected.
            closeQuietly(zin);
        }

        // Runs only after every entry was written, so an archive whose extraction failed stays on
        // disk.
        THIFileUtils.deleteFile(_zipFile);

        try
        {
            // Built from the external storage directory, while extraction used the fixed /sdcard
            // path, so both name the same Packet.xml only when external storage resolves to
            // /sdcard. A failure here is ignored and registration still proceeds.
            THIFileUtils.joinFileToFile(sdcard + File.separator + "THIDataFiles" + File.separator + "Packet" + idPacket + File.separator + PACKET_XML,
            sdcard + File.separator + "THIDataFiles" + File.separator + "Packets.xml");
        }
        catch(Exception e)
        {

        }

        // Records the packet id as text under the normal packet type, then adds the packet to the
        // data provider and persists the downloads manager through the application context.
        THIPacketDownloadsManager.aditivesManager.addAditiveToPacket(THIDownloadPacketItemType.THIPacketNormalType, "" + idPacket);
        // Adicionar o pacote no packetList do data manager
        THIDataProvider.addAllPackets(idPacket);

        THIUserDefaults.saveAditivesManager(THIPacketDownloadsManager.aditivesManager, THIApplication.getContext());

        decompressed = true;
    }

    /**
     * Same extraction, cleanup and registration as installZipPacket, but each caught failure
     * prints its message to standard output.
     */
    public static void installZipEmbeddedPacket(int idPacket, String name, String language)
    {
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + DATA);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + MEDIA);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + IMAGES);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + VIDEO);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + AUDIO);
        THIFileUtils.createFolder(INITIAL_PATH_PACKET + idPacket + MAPS);

        downloaded = true;
        String _zipFile = sdcard + File.separator + name;
        String _location = INITIAL_PATH_PACKET + idPacket + "/";

        try
        {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze;

            try
            {
                // Skip the leading .xml entries
                while ((ze = zin.getNextEntry()) != null && ze.getName().endsWith(".xml"))
                {
                }
            }
            finally
            {
                zin.close();
            }
        }
        catch(Exception e)
        {
            // The failure is printed and ignored; the extraction below reopens the archive from
            // its first entry.
            System.out.println("ERROR DECOMPRESSING EMBED FILE 2: " + e.getMessage());
        }

        try
        {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);

            boolean encontrouArquivo = false;

            ZipEntry ze;

            // Same two-loop split as installZipPacket: the leading .xml entries plus the first
            // other entry, then the rest.
            while ((ze = zin.getNextEntry()) != null)
            {
                Log.v("Decompress", "Unzipping " + ze.getName());
                if( ze.getName().endsWith(".xml") == false )
                {
                    encontrouArquivo = true;
                }

                if(ze.isDirectory())
                {
                    resolveEntry(_location, ze.getName());
                    THIFileUtils._dirChecker(_location, ze.getName());
                }
                else
                {
                    // resolveEntry rejects a name that leaves the packet folder before the file is
                    // created.
                    FileOutputStream fout = new FileOutputStream(resolveEntry(_location, ze.getName()));
                    byte[] buffer = new byte[10000];
                    int bufferLength;

                    while ((bufferLength = zin.read(buffer))>0 )
                    {
                        fout.write(buffer, 0, bufferLength);
                    }

                    fout.close();

                    System.gc();
                }

                if( encontrouArquivo )
                {
                    break;
                }
            }

            while ((ze = zin.getNextEntry()) != null)
            {
                Log.v("Decompress", "Unzipping " + ze.getName());
                if(ze.isDirectory())
                {
                    resolveEntry(_location, ze.getName());
                    THIFileUtils._dirChecker(_location, ze.getName());
                }
                else
                {
                    fileOutput = new FileOutputStream(resolveEntry(_location, ze.getName()));
                    inputStream = zin;
                    byte[] buffer = new byte[10000];
                    int bufferLength;

                    while ((bufferLength = inputStream.read(buffer))>0 )
                    {
                        fileOutput.write(buffer, 0, bufferLength);
                    }

                    fileOutput.close();

                    System.gc();
                }
            }

            zin.close();

            System.gc();
        }
        catch(Exception e)
        {
            System.out.println("ERROR DECOMPRESSING EMBED FILE: " + e.getMessage());
            // Returns before the archive is deleted or the packet registered, so decompressed is
            // left unchanged.
            return;
        }

        // Reached only after every entry was extracted.
        THIFileUtils.deleteFile(_zipFile);

        try
        {
            THIFileUtils.joinFileToFile(sdcard + File.separator + "THIDataFiles" + File.separator + "Packet" + idPacket + File.separator + PACKET_XML,
                    sdcard + File.separator + "THIDataFiles" + File.separator + "Packets.xml");
        }
        catch(Exception e)
        {
            System.out.println("ERROR DECOMPRESSING EMBED FILE 3: " + e.getMessage());
        }

        THIPacketDownloadsManager.aditivesManager.addAditiveToPacket(THIDownloadPacketItemType.THIPacketNormalType, "" + idPacket);
        // Adicionar o pacote no packetList do data manager
        THIDataProvider.addAllPackets(idPacket);

        THIUserDefaults.saveAditivesManager(THIPacketDownloadsManager.aditivesManager, THIApplication.getContext());

        // Set last, after the registration has been saved.
        decompressed = true;
    }

    /**
     * Closes the stream if there is one and discards any IOException, so it can run in finally
     * blocks without replacing the method's result; it is package-private, so other classes in
     * this package can call it.
     */
    static void closeQuietly(Closeable closeable)
    {
        if( closeable != null )
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Makes both paths canonical, which resolves ".." and symbolic links, and accepts the target
     * only if it is the folder itself or lies inside it.
     */
    private static File resolveEntry(String location, String entryName) throws IOException
    {
        File base = new File(location).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();

        // Comparing against the base plus a separator rules out prefix matches: with base
        // /sdcard/THIDataFiles/Packet7, the entry "../Packet70/a.png" resolves to
        // .../Packet70/a.png, which starts with Packet7 but not with Packet7/, so it is rejected.
        if( !target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator) )
        {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }

        return target;
    }
}
