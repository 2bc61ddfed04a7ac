/*
 * Lists the featured route packets and refreshes them with a background task. onActivityCreated
 * and updatePackets call THIDataProvider.getRoutes and getFeaturedRoutesForLanguage with the
 * user's language, then start a featuredRoutes AsyncTask. Its onPostExecute copies
 * THIDataProvider.getFeaturedPackets() into the featuredRoutes list and builds a MatrixCursor for
 * THIFeaturedRouteCellCustomAdapter; when there are no packets it passes control to the host
 * instead. The host must be a THITabBarRoutesActivity, because clicks, errors and completion are
 * all reported through casts to it. resizeActivityLayout later rebuilds the adapter from the same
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
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.tablecells.THIFeaturedRouteCellCustomAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class THIFeaturedPacketsListFragment extends ListFragment implements THIResizableActivity {
    private static final String TAG = "THIFeaturedPacketsListFragment";

    /**
     * Marks the shown list as stale; set when the language test fails or a cancelled task stops
     * early, and cleared after the featured routes are fetched again.
     */
    private boolean listaAlterada = false;
    /**
     * Number of packets copied into featuredRoutes by the last onPostExecute; it is reset to 0 at
     * the start of each copy.
     */
    private int contRoutes = 0;

    Activity activity;
    private String language = null;
    /**
     * language and profile are only set by the two-argument constructor; an instance the system
     * recreates through the empty constructor has both null.
     */
    private String profile = null;
    /**
     * mr holds the task started by updatePackets and fr the one started by onActivityCreated, so
     * updatePackets can cancel whichever is still running.
     */
    private featuredRoutes mr = null;
    private featuredRoutes fr = null;

    /**
     * Filled on the UI thread by onPostExecute and read by resizeActivityLayout; replaced with a
     * new empty list on each creation and each updatePackets call.
     */
    private ArrayList<THIPacket> featuredRoutes = null;

    /**
     * Static, so the value is shared by every instance of the fragment and outlives a single
     * fragment.
     */
    public static boolean firstRun = true; //para saber se e a primeira vez que é executada
    /**
     * Becomes true after the first result has been passed to the host, whether that was
     * onReceiveNoInstalledPackets or onAsyncTaskEnded; later results then take the other path in
     * onPostExecute.
     */
    private boolean hadGoToAvailablePackets = false;

    //construtor classe
    public THIFeaturedPacketsListFragment() {
        System.out.println("THIFEATUREDPACKETLISTFRAGMENTs CONSTRUTOR VAZIO");
    }

    @SuppressLint("ValidFragment")//para nao dar erro com a chamada do construtor, pois nao e o construtor vazio
    public THIFeaturedPacketsListFragment(String language, String profile) {
        this.language = language;
        this.profile = profile;
        System.out.println("THIFEATUREDPACKETLISTFRAGMENT CONSTRUTOR COM PARAMETROS");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("THIFEATUREDPACKETSLISTFRAGMENT ONACTIVITYCREATED");

        // Shows the list itself rather than the progress indicator while the background task is
        // still running.
        setListShown(true);
        getListView().setSelector(R.drawable.list_selector);

        // The list starts empty; the task's onPostExecute adds the packets, so nothing is shown
        // until it finishes.
        featuredRoutes = new ArrayList<THIPacket>();
        //veriifica se é a primeira vez que é executada, é necesario fazer para a troca de orientacao do testar e nao por o seu conteudo a vazio
        if (firstRun) {
            System.out.println("ENTROU NO FIRSTRUN FEATURED");
            THIDataProvider.getRoutes();
            getRoutes(THIUserDefaults.getUserLanguage(getActivity()));

        }
        // Cleared before the task starts, so the provider calls above run only while the flag is
        // still true.
        firstRun = false;
        //init na thread
        fr = new featuredRoutes();
        fr.execute();

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The packet name comes from the row view's tag; a tag that is not a String makes this
        // cast throw.
        String packetName = (String) v.getTag();
        ((THITabBarRoutesActivity) getActivity()).onReceiveClickOnList(1, position, packetName);
    }


    /**
     * Only forwards to THIDataProvider.getFeaturedRoutesForLanguage and uses no result.
     */
    private void getRoutes(THILanguage language) {
        THIDataProvider.getFeaturedRoutesForLanguage(language);
    }

    public int getContRoutes() {
        return contRoutes;
    }

    public void setContRoutes(int contRoutes) {
        this.contRoutes = contRoutes;
    }

    /**
     * Rebuilds the adapter from the current featuredRoutes list. Unlike onPostExecute, it adds
     * only packets whose isFeatured() is true; for example three packets with one not featured
     * give a two-row cursor.
     */
    @Override
    public void resizeActivityLayout() {
        String desc = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dataIni = null;
        String dataFin = null;
        final String _ID = "_id";
        final String routeName = "routeName";
        final String routeDesc = "routeDesc";
        final String img = "img";
        final String pkID = "pkID";
        final String isFeatured = "isFeatured";
        final String dateStart = "dateStart";
        final String dateEnd = "dateEnd";

        // Same eight columns, in the same order, as the cursor built in onPostExecute; both must
        // stay in step because the same adapter class reads them.
        String[] columnNames = new String[]{_ID, routeName, routeDesc, img, pkID, isFeatured, dateStart, dateEnd};

        MatrixCursor mc = new MatrixCursor(columnNames);

        for (int i = 0; i < featuredRoutes.size(); i++) {

            desc = featuredRoutes.get(i).getTitle();
            Calendar dStart = featuredRoutes.get(i).getDateStart();

            // Both dates are formatted as yyyy-MM-dd only when start and end are present; a packet
            // with just a start date gets null in both date columns.
            if (dStart != null && featuredRoutes.get(i).getDateEnd() != null) {
                dataIni = sdf.format(featuredRoutes.get(i).getDateStart().getTime());
                dataFin = sdf.format(featuredRoutes.get(i).getDateEnd().getTime());
            } else {
                dataIni = null;
                dataFin = null;
            }

            if (featuredRoutes.get(i).isFeatured()) {
                // Every row uses "0" as its _id.
                mc.addRow(new Object[]{"0", featuredRoutes.get(i).getName(), desc, featuredRoutes.get(i).getImgPath(), featuredRoutes.get(i).getId(), featuredRoutes.get(i).isFeatured(), dataIni, dataFin});
            }
        }

        setListAdapter(new THIFeaturedRouteCellCustomAdapter(getActivity(), mc));
        ((THIFeaturedRouteCellCustomAdapter) getListAdapter()).notifyDataSetChanged();

        Log.i(TAG, "redraw list!");
    }

    /**
     * Stops any running task, clears the list and starts a fresh provider query and task.
     * Cancelling first sets the old task's cancel flag, which its copy loop checks before adding
     * each packet, so it cannot add packets into the new list.
     */
    public void updatePackets() {
        System.out.println("*********************");
        System.out.println("FEATUREDPACKETSLISTFRAGMENT");
        if (fr != null) fr.cancelarListagem();
        if (mr != null) mr.cancelarListagem();
        featuredRoutes = new ArrayList<THIPacket>();
        THIDataProvider.getRoutes();
        getRoutes(THIUserDefaults.getUserLanguage(getActivity()));
        mr = new featuredRoutes();
        mr.execute();
        System.out.println("*********************");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        System.out.println("THIFEATUREDPACKETLISTFRAGMENT ON ATTACH");
    }

    //THREADS
    class featuredRoutes extends AsyncTask<String, Integer, Void> {
        //bool que indica se a listagem foi ou não cancelada
        boolean cancelado = false;
        //variables used to define if the xml packet is empty or do not contains correct data
        boolean emptyPacketList = false;

        //cancela a listagem dos percursos, colocando a variavel cancelado a true
        public void cancelarListagem() {
            // The flag is what this class's own checks read; cancel(true) also asks AsyncTask to
            // interrupt the worker thread if it is running.
            cancelado = true;
            cancel(true);

        }//cancelarListagem

        @Override
        protected void onPreExecute() {
        }

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(String... params) {

            reconstructPacketsXML();

            // Only runs when the provider has at least one featured packet, and only the first
            // packet's language is compared.
            if (THIDataProvider.getFeaturedPackets() != null && THIDataProvider.getFeaturedPackets().length > 0) {
                System.out.println("FEATURED PACKET ID: " + THIDataProvider.getFeaturedPackets()[0].getId());
                //test if the featured packets are in the current language

                try {
                    Log.i(TAG, "Idioma do percurso = " + THIDataProvider.getFeaturedPackets()[0].getLanguage());
                    Log.i(TAG, "Idioma atual = " + THIUserDefaults.getUserLanguage(getActivity()));


                    // The languages are compared with !=, that is by object reference, and the
                    // list is also marked stale while firstRun is still true.
                    if (THIDataProvider.getFeaturedPackets()[0].getLanguage() != THIUserDefaults.getUserLanguage(getActivity()) || firstRun) {
                        listaAlterada = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    //alert the driver that there was an error on the packet installed
                    if (getActivity() != null) {
                        ((THITabBarRoutesActivity) getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE),
                                getActivity().getString(R.string.ERROR_GET_INSTALLED_PACKETS));
                    }

                    cancelarListagem();

                    return null;
                }
            }

            if (emptyPacketList) {
                return null;
            }
            //verificar se a lista a ser exibida esta desatualizada

            if (listaAlterada) {
                if (firstRun) {
                    reconstructPacketsXML();
                    firstRun = false;
                }

                // A cancel that arrives here leaves listaAlterada true, so the next run still sees
                // the list as stale.
                if (cancelado) {
                    listaAlterada = true;
                    return null;
                }

                // Fetches again for the current language and then clears the stale mark.
                getRoutes(THIUserDefaults.getUserLanguage(getActivity()));
                listaAlterada = false;
            }

            Log.i(TAG, "doInBackground finish");

            // contRoutes is only changed in onPostExecute, so this prints the count from the
            // previous run.
            System.out.println("FINAL PACKETS SIZE: " + getContRoutes());
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // While cancelled, a progress update only marks the list stale and is not passed on.
            if (cancelado) {
                listaAlterada = true;
            } else {
                super.onProgressUpdate(values);
            }
        }

        @Override
        protected void onPostExecute(final Void params) {
            // When the fragment is detached there is no activity to draw into, so nothing is added
            // and featuredRoutes stays empty.
            if (getActivity() == null) {
                System.out.println("ON POST EXECUTE ACTIVITY NULL");
                return;
            }
            System.out.println("ON POST EXECUTE ACTIVITY NAO E NULL");
            // onPostExecute already runs on the main thread, so runOnUiThread runs this Runnable
            // at once rather than queueing it.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Counting restarts at 0; for three packets contRoutes goes 1, 2, 3
                        // through the loop.
                        setContRoutes(0);

                        THIPacket[] featuredPackets = THIDataProvider.getFeaturedPackets();
                        // A null result from the provider is treated as an empty array, so the
                        // loop is skipped.
                        if (featuredPackets == null) featuredPackets = new THIPacket[0];

                        System.out.println("ON POST EXECUTE FEATURED AQUI 1");

                        System.out.println("ON POST EXECUTE FEATURED PACKETS SIZE: " + featuredPackets.length);
                        System.out.println("ON POST FEATURED EXECUTE CANCELADO: " + cancelado);

                        for (THIPacket packet : featuredPackets) {

                            // The cancel flag is checked before each packet, so a cancel stops the
                            // copy part-way and marks the list stale.
                            if (cancelado) {
                                listaAlterada = true;
                                return;
                            }

                            featuredRoutes.add(packet);

                            System.out.println("INCREMENTAR A LISTA DE PERCURSOS FEATURED: " + getContRoutes() + "1");
                            setContRoutes(getContRoutes() + 1);
                        }

                        System.gc(); //Força o coletor de lixo a limpar os únicos objectos que em runtime foram dados como expirados

                        //test if is canceled
                        if (cancelado) {
                            listaAlterada = true;
                            return;
                        }

                        //verify if the alert pop up should appear
                        if (THIDataProvider.getFeaturedPackets() != null) {
                            if (THIDataProvider.getFeaturedPackets().length <= 0) {
                                emptyPacketList = true;
                            }
                        } else {
                            emptyPacketList = true;
                        }

                        //means that the featured packets array is empty
                        if (emptyPacketList) {
                            //verify the error and the empty state

                            if (!THIUtils.isNetworkConnected(getActivity()) && THIDataProvider.featuredPackets.size() == 0) {
                                //no network and no featured packets
                                System.out.println("AVISO 2");
                                ((THITabBarRoutesActivity) getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE),
                                        getActivity().getString(R.string.NO_INSTALLED_PACKETS));
                            } else {
                                // The first empty result calls the host's
                                // onReceiveNoInstalledPackets, and every later empty result shows
                                // the NO_INSTALLED_PACKETS popup instead.
                                if (!hadGoToAvailablePackets) {
                                    ((THITabBarRoutesActivity) getActivity()).onReceiveNoInstalledPackets();
                                    hadGoToAvailablePackets = true;
                                } else {
                                    System.out.println("AVISO 3");
                                    ((THITabBarRoutesActivity) getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE),
                                            getActivity().getString(R.string.NO_INSTALLED_PACKETS));

                                }
                            }

                        } else {

                            // Copied to an array only to log each featured packet's id and name.
                            THIPacket[] array = featuredRoutes.toArray(new THIPacket[0]);

                            for (THIPacket packet : array) {
                                Log.i(TAG, "Percurso " + packet.getId() + " - " + packet.getName() + " est\u0087 em destaque!");
                            }

                            final String _ID = "_id";
                            final String routeName = "routeName";
                            final String routeDesc = "routeDesc";
                            final String img = "img";
                            final String pkID = "pkID";
                            final String isFeatured = "isFeatured";
                            final String dateStart = "dateStart";
                            final String dateEnd = "dateEnd";

                            String[] columnNames = new String[]{_ID, routeName, routeDesc, img, pkID, isFeatured, dateStart, dateEnd};

                            MatrixCursor mc = new MatrixCursor(columnNames);
                            String desc = null;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String dataIni = null;
                            String dataFin = null;

                            for (int i = 0; i < featuredRoutes.size(); i++) {

                                desc = featuredRoutes.get(i).getTitle();
                                Calendar dStart = featuredRoutes.get(i).getDateStart();

                                if (dStart != null && featuredRoutes.get(i).getDateEnd() != null) {
                                    dataIni = sdf.format(featuredRoutes.get(i).getDateStart().getTime());
                                    dataFin = sdf.format(featuredRoutes.get(i).getDateEnd().getTime());
                                } else {
                                    dataIni = null;
                                    dataFin = null;
                                }

                                // Every copied packet becomes a row here, with no isFeatured
                                // filter, unlike resizeActivityLayout.
                                mc.addRow(new Object[]{"0", featuredRoutes.get(i).getName(), desc, featuredRoutes.get(i).getImgPath(), featuredRoutes.get(i).getId()
                                        , featuredRoutes.get(i).isFeatured(), dataIni, dataFin});

                            }
                            setListAdapter(new THIFeaturedRouteCellCustomAdapter(getActivity(), mc));

                            //first listing
                            if (!hadGoToAvailablePackets) {
                                ((THITabBarRoutesActivity) getActivity()).onAsyncTaskEnded(0);
                                hadGoToAvailablePackets = true;
                            }
                        }

                    } catch (Throwable e) {
                        // Any Throwable during the copy or the list build shows the
                        // ERROR_GET_AVAILABLE_PACKETS popup through the host.
                        e.printStackTrace();

                        ((THITabBarRoutesActivity) getActivity()).onReceivePopupMessage(getActivity().getString(R.string.GENERAL_ATTENTION_TITLE),
                                getActivity().getString(R.string.ERROR_GET_AVAILABLE_PACKETS));
                    }
                }
            });
        }//end onPostExecute

    }

    private void reconstructPacketsXML() {
    }
}
