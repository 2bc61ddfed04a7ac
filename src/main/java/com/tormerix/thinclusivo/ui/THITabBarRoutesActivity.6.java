package com.tormerix.thinclusivo.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Tab bar screen for routes. Tabs 1, 2 and 3 read their packet from the featured, installed and
 * online packet ids, and their additive prompts differ by tab.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Only 1, 2 and 3 are handled. Any other value shows a dialog with no message and requests no
     * download.
     */
    private int actualTab = 1;

    /**
     * -1 until a packet is chosen. The value is sent as the id string "-1" if used before that.
     */
    private int actualFeaturedPacketId = -1;
    private int actualInstalledPacketId = -1;
    private int actualOnlinePacketId = -1;

    private ProgressDialog progDailog = null;

    /**
     * Set from the install list size before the user answers, so it keeps its value even if the
     * user declines.
     */
    private int arrayAddsSize = 0;

    /**
     * Set to 1 only after a partial removal is confirmed, and never reset in this file.
     */
    private int isRemoving = 0;

    private ArrayList<String> selectedAdditives = new ArrayList<>();

    private int lastNumFrag = -1;

    //Onde ira aparecer os aditivos
    private RelativeLayout bActionPercurso = null;
    private TextView tActionPercurso = null;
    private ImageView iActionPercurso = null;

    private RelativeLayout bActionLangGest = null;
    private TextView tActionLangGest = null;
    private ImageView iActionLangGest = null;

    private RelativeLayout bActionAudioDesc = null;
    private TextView tActionAudioDesc = null;
    private ImageView iActionAudioDesc = null;

    private RelativeLayout viewHideActionLangGest = null;
    private RelativeLayout viewHideActionAudioDesc = null;

    private RelativeLayout viewLine1 = null;
    private RelativeLayout viewLine2 = null;

    /**
     * Holds ids "0", "1" and "2", which go with the Percurso, LangGest and AudioDesc rows.
     */
    private ArrayList<String> actualSelectedAdditives = null;

    // Mapa de ID's/string para cores
    private HashMap<String, String> colorToAdditive = null;

    private ArrayList<String> actualPacketAditives = null;


    //Selecionar todos os aditivos
    private void selectAllToRemove() {
        // The Percurso row is always marked, while the other two rows are marked only when the
        // packet has them.
        iActionPercurso.setBackgroundResource(R.mipmap.icone_delete);
        iActionPercurso.setVisibility(View.VISIBLE);
        bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
        tActionPercurso.setTextColor(Color.BLACK);
        viewLine1.setVisibility(View.VISIBLE);

        if (actualPacketAditives.contains("1")) {
            iActionLangGest.setBackgroundResource(R.mipmap.icone_delete);
            iActionLangGest.setVisibility(View.VISIBLE);
            actualSelectedAdditives.add("1");
            bActionLangGest.setBackgroundColor(Color.parseColor("#E6E7E9"));
            tActionLangGest.setTextColor(Color.BLACK);
            viewLine2.setVisibility(View.VISIBLE);

            viewHideActionLangGest.setVisibility(View.VISIBLE);
        }

        if (actualPacketAditives.contains("2")) {
            iActionAudioDesc.setBackgroundResource(R.mipmap.icone_delete);
            iActionAudioDesc.setVisibility(View.VISIBLE);
            actualSelectedAdditives.add("2");
            bActionAudioDesc.setBackgroundColor(Color.parseColor("#E6E7E9"));
            tActionAudioDesc.setTextColor(Color.BLACK);

            viewHideActionAudioDesc.setVisibility(View.VISIBLE);

        }
    }

    //Reverter a seleção de todos os aditivos
    private void revertSelectAllToRemove() {
        // A failure in any step, such as a bad color string, is printed, and the remaining resets
        // are skipped.
        try {
            iActionPercurso.setVisibility(View.GONE);
            // This is remove(Object) on a String, so it deletes the first equal entry, not an
            // index. It does nothing if the entry is absent.
            actualSelectedAdditives.remove("0");
            bActionPercurso.setBackgroundColor(Color.parseColor(colorToAdditive.get("0")));
            tActionPercurso.setTextColor(Color.WHITE);
            viewLine1.setVisibility(View.GONE);

            if (actualPacketAditives.contains("1")) {
                iActionLangGest.setVisibility(View.GONE);
                actualSelectedAdditives.remove("1");
                bActionLangGest.setBackgroundColor(Color.parseColor(colorToAdditive.get("1")));
                tActionLangGest.setTextColor(Color.WHITE);
                viewLine2.setVisibility(View.GONE);

            }

            if (actualPacketAditives.contains("2")) {
                iActionAudioDesc.setVisibility(View.GONE);
                actualSelectedAdditives.remove("2");
                bActionAudioDesc.setBackgroundColor(Color.parseColor(colorToAdditive.get("2")));
                tActionAudioDesc.setTextColor(Color.WHITE);
            }

            // Both hide overlays are cleared whatever additives the packet has.
            viewHideActionAudioDesc.setVisibility(View.GONE);
            viewHideActionLangGest.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    //Pedir para instalar aditivos dos percursos, aditivos e packs na tabbar de percursoes principal
    private void askInstallAdditives(ArrayList<String> additivesToInstall) {
        Log.i(THITabBarRoutesActivity.class.getSimpleName(), "aditivos para instalar = " + Arrays.toString(additivesToInstall.toArray(new String[0])));

        // Cleared first so a selection from an earlier prompt does not remain when this prompt is
        // declined or rejected.
        selectedAdditives = new ArrayList<>();

        // An empty list only shows a notice, and nothing is requested.
        if (additivesToInstall.size() == 0) {
            //Não há aditivos para instalar
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
            builder.setMessage(getString(R.string.NO_ADDITIVES_INSTALL2));
            builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {
            arrayAddsSize = additivesToInstall.size();

            if (additivesToInstall.size() == 2 && additivesToInstall.get(0).equals("")) {
                additivesToInstall.get(1).equals("");
            }


            // A shallow copy, so the Yes handler works on the list as it was when the dialog
            // opened.
            final ArrayList<String> tmpAdditivesInstall = (ArrayList<String>) additivesToInstall.clone();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));

            System.out.println("GETACTUALTAB: " + getActualTab());

            // Tabs 1 and 3 choose the singular or plural question by list size, and tab 2 has a
            // single question.
            if (getActualTab() == 1) {
                if (additivesToInstall.size() == 1) {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION));
                } else {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION2));
                }
            } else if (getActualTab() == 2) {
                builder.setMessage(getString(R.string.ADDITIVE_INSTALL_DOWNLOAD_QUESTION));
            } else if (getActualTab() == 3) {
                if (additivesToInstall.size() == 1) {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION));
                } else {
                    builder.setMessage(getString(R.string.ROUTE_INSTALL_DOWNLOAD_QUESTION2));
                }
            }

            // On tab 3 the route itself ("0") must be in the list. Without it a popup is shown and
            // the prepared dialog is dropped.
            if (getActualTab() == 3) {
                if (!tmpAdditivesInstall.contains("0")) {
                    onReceivePopupMessage(getString(R.string.GENERAL_ATTENTION_TITLE),
                            getString(R.string.MUST_SELECT_PACKET) + getString(R.string.text_add_packet));
                    return;
                }
            }

            builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Numeric ids are converted to type strings only when the user confirms.
                    ArrayList<String> arrayAdds = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesInstall);
                    selectedAdditives = arrayAdds;

                    //Criar objetos para o download manager
                    if (actualTab == 1) {
                        int packetId = getActualFeaturedPacketId();
                        System.out.println("REQUESTDOWNLOAD 1 PKID: " + packetId);
                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                            String textToRead = THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_DOWNLOAD)
                                    + THIDataProvider.getFeaturedPacketForId(actualFeaturedPacketId).getName();
                            THIUtils.readText(textToRead, THIApplication.getCurrentActivity(), true);
                        }
                        // The int id is passed as a string. The packet is looked up again here, so
                        // the lookup must succeed for the current tab's id.
                        THIPacketDownloadsManager.requestDownloadAditives("" + packetId, THIDataProvider.getFeaturedPacketForId(packetId).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds, true);

                    } else if (actualTab == 2) {
                        int packetId = getActualInstalledPacketId();
                        System.out.println("REQUESTDOWNLOAD 2 PKID: " + packetId);
                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                            String textToRead = THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_DOWNLOAD)
                                    + THIDataProvider.getPacketForId(actualInstalledPacketId).getName();
                            THIUtils.readText(textToRead, THIApplication.getCurrentActivity(), true);
                        }
                        THIPacketDownloadsManager.requestDownloadAditives("" + packetId, THIDataProvider.getPacketForId(packetId).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds, true);

                    } else if (actualTab == 3) {
                        int packetId = getActualOnlinePacketId();
                        System.out.println("REQUESTDOWNLOAD 3 PKID: " + packetId);
                        if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                            String textToRead = THIApplication.getCurrentActivity().getString(R.string.SPEECH_INITED_DOWNLOAD)
                                    + THIDataProvider.getOnlinePacketForId(actualOnlinePacketId).getName();
                            THIUtils.readText(textToRead, THIApplication.getCurrentActivity(), true);
                        }
                        THIPacketDownloadsManager.requestDownloadAditives("" + packetId, THIDataProvider.getOnlinePacketForId(packetId).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds, true);

                    }

                    // Reset once a download is requested.
                    lastNumFrag = 0;
                    hideAdditives();

                    viewHideActionAudioDesc.setVisibility(View.GONE);
                    viewHideActionLangGest.setVisibility(View.GONE);

                }
            });
            builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }

    }

    //Remover aditivos dos percursos, aditivos e packs na tabbar de percursoes principal
    private void askRemoveAdditives(ArrayList<String> additivesToRemove) {
        Log.i(THITabBarRoutesActivity.class.getSimpleName(), "aditivos para remover = " + Arrays.toString(additivesToRemove.toArray(new String[0])));

        selectedAdditives = new ArrayList<>();

        if (additivesToRemove.size() == 0) {
            //Não há aditivos para remover
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
            builder.setMessage(getString(R.string.NO_ADDITIVES_REMOVE2));
            builder.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {

            // Tab 3 keeps this list empty. For tab 3 only the partial-removal path runs, and it
            // requests nothing.
            ArrayList<String> allAdditivesToInstall = new ArrayList<>();

            if (getActualTab() == 1) {
                allAdditivesToInstall = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualFeaturedPacketId());
            } else if (getActualTab() == 2) {
                allAdditivesToInstall = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket("" + getActualInstalledPacketId());
            }

            final ArrayList<String> tmpAdditivesRemove = (ArrayList<String>) additivesToRemove.clone();
            // Copied so the Yes handler can remove entries without changing the list that was
            // fetched.
            final ArrayList<String> arrayAdds2 = (ArrayList<String>) allAdditivesToInstall.clone();

            // Counts are compared, not contents. Removing as many additives as the packet can
            // update is treated as removing the whole packet.
            if (additivesToRemove.size() == allAdditivesToInstall.size()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                builder.setMessage(getString(R.string.ROUTE_DELETE_DOWNLOAD_QUESTION));
                builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        System.out.println("REMOVER O PERCURSO TODO");

                        ArrayList<String> arrayAdds1 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesRemove);

                        for (String s : arrayAdds1) {
                            System.out.println("S: " + s);
                        }

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(THITabBarRoutesActivity.this);
                        System.out.println("ADITIVE MANAGER: " + prefs.getString("additives_manager", ""));

                        if (getActualTab() == 1) {

                            hideAdditives();

                            // The dialog can be dismissed with Back but not by touching outside.
                            // Dismissing it runs onBackPressed.
                            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE),
                                    getString(R.string.RESTORE_FEATURED_PACKET));
                            progDailog.setCancelable(true);
                            progDailog.setCanceledOnTouchOutside(false);
                            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    onBackPressed();
                                }
                            });

                            // The removal is given the application context rather than the
                            // activity.
                            THIPacketDownloadsManager.removePacket("" + getActualFeaturedPacketId(), getApplicationContext());
                        } else if (getActualTab() == 2) {

                            hideAdditives();

                            progDailog = ProgressDialog.show(THITabBarRoutesActivity.this, getString(R.string.GENERAL_ATTENTION_TITLE),
                                    getString(R.string.RESTORE_FEATURED_PACKET));
                            progDailog.setCancelable(true);
                            progDailog.setCanceledOnTouchOutside(false);
                            progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    onBackPressed();
                                }
                            });

                            THIPacketDownloadsManager.removePacket("" + getActualInstalledPacketId(), getApplicationContext());
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();

            } else {
                System.out.println("REMOVER ADITIVOS");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                builder.setMessage(getString(R.string.ADDITIVE_DELETE_DOWNLOAD_QUESTION));
                builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The removed additives are subtracted from the updatable ones, so
                        // arrayAdds2 ends up holding what stays. For example, updatable [X, Y, Z]
                        // with Y removed leaves [X, Z].
                        ArrayList<String> arrayAdds1 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesRemove);

                        for (String s : arrayAdds1) {
                            System.out.println("S ADDITIVE: " + s);
                            for (String s2 : arrayAdds2) {
                                System.out.println("S2 ADDITIVE: " + s2);
                                if (s.equals(s2)) {
                                    // The break is required. Removing from arrayAdds2 while its
                                    // for-each keeps going would throw
                                    // ConcurrentModificationException on the next step. Each
                                    // removed type drops at most one match.
                                    arrayAdds2.remove(s);
                                    break;
                                }
                            }
                        }

                        System.out.println("-------");
                        for (String s : arrayAdds1) {
                            System.out.println("S: " + s);
                        }
                        System.out.println("-------");


                        System.out.println("-------");

                        if (getActualTab() == 1) {
                            // The download is announced to TalkBack only when the request returns
                            // true.
                            if (THIPacketDownloadsManager.requestDownloadAditivesOnRemove("" + getActualFeaturedPacketId(), THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds2, arrayAdds1))
                                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                                    String textToRead = THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_DOWNLOAD)
                                            + THIDataProvider.getPacketForId(getActualFeaturedPacketId()).getName();
                                    THIUtils.readText(textToRead, THITabBarRoutesActivity.this, true);
                                }
                        } else if (getActualTab() == 2) {
                            if (THIPacketDownloadsManager.requestDownloadAditivesOnRemove("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null, THITabBarRoutesActivity.this, arrayAdds2, arrayAdds1))
                                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                                    String textToRead = THITabBarRoutesActivity.this.getString(R.string.SPEECH_INITED_DOWNLOAD)
                                            + THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName();
                                    THIUtils.readText(textToRead, THITabBarRoutesActivity.this, true);
                                }
                        }

                        hideAdditives();

                        viewHideActionAudioDesc.setVisibility(View.GONE);
                        viewHideActionLangGest.setVisibility(View.GONE);

                        // Set after the request whether or not the request succeeded.
                        isRemoving = 1;

                    }
                });
                builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        }
    }
}
