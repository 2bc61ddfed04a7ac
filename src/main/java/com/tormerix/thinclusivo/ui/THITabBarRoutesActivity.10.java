package com.tormerix.thinclusivo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;

import java.util.ArrayList;

/**
 * Tab bar screen for routes. Holds the install, remove, update and cancel menu that slides and
 * fades over the packet view.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback
{

    private TextView bInstallAditives = null;
    private TextView bRemoveRoute = null;
    private TextView bUpdateRoute = null;
    private TextView bCancelMenu = null;
    private RelativeLayout viewHidePacket = null;
    private THICountDownTimer mcdt;
    /**
     * True while the delete/update menu is open. hideDeleteAndUpdate animates only when this is
     * set, and clears it only for an unrecognised nextAction.
     */
    public boolean onDeleteOrUpdateMode;

    private int modeView;
    private RelativeLayout.LayoutParams paramsInstallAditives = null;
    private RelativeLayout.LayoutParams paramsUpdate = null;


    /**
     * Closes the delete/update menu with an animation, then starts the action picked by
     * nextAction.
     */
    public void hideDeleteAndUpdate(final int nextAction)
    {
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate");


        bRemoveRoute.setClickable(false);
        bRemoveRoute.setEnabled(false);

        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate NEXTACTION: " +nextAction);
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate NEXTACTION: " +nextAction);
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate getActualTab(): " +getActualTab());
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate modeView: " +modeView);
        Log.i("THITabBarRoutesActivity", "hideDeleteAndUpdate onDeleteOrUpdateMode: " +onDeleteOrUpdateMode);


        // Acts only in tabs 1 or 2 with modeView 2 while the delete/update menu is open. The
        // remove button is disabled before this check, so it stays disabled even when the check
        // fails and nothing animates.
        if(((getActualTab() == 1 && modeView == 2)||(getActualTab() == 2 && modeView == 2))&&onDeleteOrUpdateMode == true)
        {

            // The install button ends with a bottom margin equal to its own height. The update
            // button ends at minus its own height.
            final int finalMarginInstall = bInstallAditives.getLayoutParams().height;
            final int finalMarginUpdate = - bUpdateRoute.getLayoutParams().height;

            // Animates the buttons towards their final margins and fades out the menu
            mcdt = new THICountDownTimer(484, 22) {

                @Override
                public void onTick(long millisUntilFinished) {

                    int auxMarginInstall = 0;
                    int auxMarginUpdate = 0;
                    float auxMarginAlpha = 0.0f;

                    // Layout params are fetched from the views on every tick, so the margins build
                    // on whatever the previous tick applied.
                    paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
                    paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();

                    // Each tick moves the margin by a quarter of the remaining gap while that
                    // quarter exceeds 5 px, then by fixed 5 px steps, then stops once within 5 px.
                    // For a gap of 100 the steps are 25, 18, 14, and so on. For a gap of 7 the
                    // quarter truncates to 1, so one 5 px step leaves 2 and motion stops. Integer
                    // division truncates toward zero, so -23 * 25 / 100 gives -5.
                    if (Math.abs(((finalMarginUpdate - paramsUpdate.bottomMargin) * 25 / 100)) > 5) {
                        auxMarginUpdate = ((finalMarginUpdate - paramsUpdate.bottomMargin) * 25 / 100);
                    } else if (Math.abs((finalMarginUpdate - paramsUpdate.bottomMargin)) > 5) {
                        if (finalMarginUpdate - paramsUpdate.bottomMargin > 0)
                            auxMarginUpdate = 5;
                        else
                            auxMarginUpdate = -5;
                    } else {
                        auxMarginUpdate = 0;
                    }

                    if (Math.abs(((finalMarginInstall - paramsInstallAditives.bottomMargin) * 25 / 100)) > 5) {
                        auxMarginInstall = ((finalMarginInstall - paramsInstallAditives.bottomMargin) * 25 / 100);
                    } else if (Math.abs((finalMarginInstall - paramsInstallAditives.bottomMargin)) > 5) {
                        if (finalMarginInstall - paramsInstallAditives.bottomMargin > 0)
                            auxMarginInstall = 5;
                        else
                            auxMarginInstall = -5;
                    } else {
                        auxMarginInstall = 0;
                    }

                    // Alpha falls by a quarter of its current value each tick (1.0, 0.75, 0.5625,
                    // and so on), so it only approaches zero. The condition is false only when
                    // alpha is already exactly 0.
                    if (Math.abs((0.0f - viewHidePacket.getAlpha()) * 25.0f / 100.0f) > 0.0f) {
                        auxMarginAlpha = (0.0f - viewHidePacket.getAlpha()) * 25.0f / 100.0f;
                    } else {
                        auxMarginAlpha = 0.0f;
                    }

                    paramsInstallAditives.bottomMargin = paramsInstallAditives.bottomMargin + auxMarginInstall;
                    paramsUpdate.bottomMargin = paramsUpdate.bottomMargin + auxMarginUpdate;

                    // setLayoutParams is called again so the new margins are laid out; changing
                    // the fields alone does not request a layout.
                    bInstallAditives.setLayoutParams(paramsInstallAditives);
                    bUpdateRoute.setLayoutParams(paramsUpdate);

                    // All three views get the delta computed from viewHidePacket's alpha. The two
                    // buttons fade in step with it only if they start at the same alpha.
                    bRemoveRoute.setAlpha(bRemoveRoute.getAlpha() + auxMarginAlpha);
                    bCancelMenu.setAlpha(bCancelMenu.getAlpha() + auxMarginAlpha);
                    viewHidePacket.setAlpha(viewHidePacket.getAlpha() + auxMarginAlpha);
                }

                @Override
                public void onFinish() {

                    // Margins are snapped to their exact targets here because the ticks stop up to
                    // 5 px short. Alpha never reaches zero by itself either.
                    paramsInstallAditives = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
                    paramsInstallAditives.bottomMargin = finalMarginInstall;
                    bInstallAditives.setLayoutParams(paramsInstallAditives);

                    paramsUpdate = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
                    paramsUpdate.bottomMargin = finalMarginUpdate;
                    bUpdateRoute.setLayoutParams(paramsUpdate);

                    bRemoveRoute.setAlpha(0.0F);
                    bRemoveRoute.setVisibility(View.GONE);

                    bCancelMenu.setAlpha(0.0F);
                    bCancelMenu.setVisibility(View.GONE);

                    viewHidePacket.setAlpha(0.0F);
                    viewHidePacket.setVisibility(View.GONE);

                    // The install button is hidden only after its margin has reached the target.
                    bInstallAditives.setVisibility(View.GONE);

                    // The additive list is restored before the next action's dialog or list is
                    // shown.
                    showAllExistentAdditives();

                    System.out.println("AQUI AQUI");

                    System.out.println("getActualOnlinePacketId: " + getActualOnlinePacketId() );

                    // nextAction picks what follows the close: 0 install, 1 remove, 2 update. Any
                    // other value restores accessibility and leaves the delete/update mode. Only
                    // that default branch clears onDeleteOrUpdateMode; for 0 to 2 it stays true.
                    switch(nextAction)
                    {
                        case 0:


                            System.out.println("FEATURED ID: " + getActualFeaturedPacketId());
                            System.out.println("INSTALLED ID: " + getActualInstalledPacketId());
                            System.out.println("ONLINE ID: " + getActualOnlinePacketId());

                            ArrayList<String> arrayAdds = null;

                            // The tab is read again here, after the animation, not taken from the
                            // check at the start. Each tab uses its own packet id, turned into a
                            // String by concatenation. If no tab matches, the list stays null and
                            // the "nothing to install" dialog is shown.
                            if (getActualTab() == 1)
                            {
                                System.out.println("TAB 1");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualFeaturedPacketId() + "");
                            } else if (getActualTab() == 2)
                            {
                                System.out.println("TAB 2");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualInstalledPacketId() + "");
                            } else if (getActualTab() == 3) {
                                System.out.println("TAB 3");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getInstallableAditivesForPacket(getActualOnlinePacketId() + "");
                            }

                            // A null list and an empty list give the same dialog.
                            if(arrayAdds == null)
                            {
                                System.out.println("COLOCAR MENSAGEM A DIZER QUE NAO EXISTEM OP\u00c3\u0087OES PARA INSTALAR PORQUE JA EST\u00c3\u0083O TODAS INSTALADAS");

                                AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                dialogo2.setMessage(getString(R.string.NO_ADDITIVES_INSTALL));
                                // The OK button does nothing beyond the default dismissal of the
                                // dialog.
                                dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                dialogo2.create().show();
                            }
                            else
                            {
                                if(arrayAdds.size() == 0)
                                {
                                    System.out.println("COLOCAR MENSAGEM A DIZER QUE NAO EXISTEM OP\u00c3\u0087OES PARA INSTALAR PORQUE JA EST\u00c3\u0083O TODAS INSTALADAS");
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                    dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                    dialogo2.setMessage(getString(R.string.NO_ADDITIVES_INSTALL));
                                    dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    dialogo2.create().show();
                                }
                                else
                                {
                                    System.out.println("AQUI AQUI ARRAY ADDS NAO NULO");

                                    System.out.println("ARRAYADDS SIZE: " + arrayAdds.size());
                                    System.out.println("----------");
                                    for (String string : arrayAdds)
                                        System.out.println("AQUI AQUI: " + string);
                                    System.out.println("----------");

                                    // Lists from the manager hold type strings. They are converted
                                    // to number strings before being shown.
                                    arrayAdds = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(arrayAdds);

                                    if(arrayAdds != null)
                                    {
                                        if (arrayAdds != null)
                                            showAditivesToInstall(arrayAdds);
                                    }
                                    else
                                    {
                                        AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                        dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                        dialogo2.setMessage(getString(R.string.NO_ADDITIVES_INSTALL));
                                        dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which)
                                            {

                                            }
                                        });
                                        dialogo2.create().show();

                                    }
                                }

                            }
                            break;
                        // Removal follows the same pattern as installation, with removable
                        // additives and the remove message.
                        case 1:

                            arrayAdds = null;

                            System.out.println("getActualInstalledPacketId: " + getActualInstalledPacketId() );

                            if (getActualTab() == 1)
                            {
                                System.out.println("TAB 1");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getRemovableAditivesForPacket(getActualFeaturedPacketId() + "");
                            } else if (getActualTab() == 2)
                            {
                                System.out.println("TAB 2");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getRemovableAditivesForPacket(getActualInstalledPacketId() + "");

                            } else if (getActualTab() == 3)
                            {
                                System.out.println("TAB 3");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getRemovableAditivesForPacket(getActualOnlinePacketId() + "");
                            }
                            if(arrayAdds == null)
                            {
                                System.out.println("ARRAYADDS NULL");

                                AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                dialogo2.setMessage(getString(R.string.NO_ADDITIVES_REMOVE));
                                dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                dialogo2.create().show();
                            }
                            else
                            {
                                if(arrayAdds.size() == 0)
                                {
                                    System.out.println("ARRAYADDS VAZIO");

                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                    dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                    dialogo2.setMessage(getString(R.string.NO_ADDITIVES_REMOVE));
                                    dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    dialogo2.create().show();
                                }
                                else
                                {
                                    System.out.println("ARRAYADDS SIZE: " + arrayAdds.size());

                                    arrayAdds = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(arrayAdds);

                                    showAditivesToRemove(arrayAdds);
                                }
                            }
                            break;
                        // Update follows the same pattern, with updatable additives and the update
                        // message.
                        case 2:

                            arrayAdds = null;

                            if (getActualTab() == 1)
                            {
                                System.out.println("TAB 1");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket(getActualFeaturedPacketId() + "");
                            } else if (getActualTab() == 2)
                            {
                                System.out.println("TAB 2");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket(getActualInstalledPacketId() + "");
                            }
                            else if (getActualTab() == 3)
                            {
                                System.out.println("TAB 3");
                                arrayAdds = THIPacketDownloadsManager.aditivesManager.getUpdatableAditivesForPacket(getActualOnlinePacketId() + "");
                            }

                            if(arrayAdds == null)
                                System.out.println("ARRAYADDS NULL");
                            else
                                System.out.println("ARRAYADDS SIZE: " + arrayAdds.size());

                            if (arrayAdds == null)
                            {
                                AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                dialogo2.setMessage(getString(R.string.NO_ADDITIVES_UPDATE));
                                dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                dialogo2.create().show();
                            } else
                            {
                                if (arrayAdds.size() == 0)
                                {
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(THITabBarRoutesActivity.this);
                                    dialogo2.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                                    dialogo2.setMessage(getString(R.string.NO_ADDITIVES_UPDATE));
                                    dialogo2.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    dialogo2.create().show();
                                } else
                                {
                                    arrayAdds = THIDownloadPacketItemType.listOfStringTypesToListOfStringNumbers(arrayAdds);

                                    showAditivesToUpdate(arrayAdds);
                                }
                            }
                            break;
                        default:
                            showAllForAcessibility(true);
                            onDeleteOrUpdateMode = false;
                            break;
                    }

                }

            }.start();

        }
    }

}
