package com.tormerix.thinclusivo.ui;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIDownloadPacketItemType;
import com.tormerix.thinclusivo.core.thipacketsmanager.THIPacketDownloadsManager;
import com.tormerix.thinclusivo.core.thivideomanager.THISignLanguageManager;
import com.tormerix.thinclusivo.core.thivocalizationmanager.THIVocalizationManager;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Milliseconds a press must last before it counts as a long press, both in the move check and
     * in the release check.
     */
    private static long TIME_LONG_PRESS = 400;

    private int actualTab = 1;

    /**
     * -1 means no packet of this kind is selected. Several methods look up actualInstalledPacketId
     * through THIDataProvider, so it must hold a valid id before they run.
     */
    private int actualFeaturedPacketId = -1;
    private int actualFeaturedPacketIndex = -1;
    private int actualInstalledPacketId = -1;
    private int actualInstalledPacketIndex = -1;
    private int actualOnlinePacketId = -1;
    private int actualOnlinePacketIndex = -1;

    private RelativeLayout rootView = null;

    private RelativeLayout viewVocalization =  null;
    private ImageView b_backward =  null;
    private ImageView b_forward= null;
    private ImageView b_close_player =  null;
    private ProgressBar pgb_play_pauseer =  null;
    private TextView t_total_time =  null;
    private ImageView b_play_pause =  null;
    private TextView t_current_time =  null;


    private RelativeLayout videoView =  null;

    private int lastNumFrag =  -1;

    private RelativeLayout bActionPercurso = null;
    private TextView tActionPercurso = null;
    private ImageView iActionPercurso = null;
    private RelativeLayout viewHideActionLangGest = null;
    private RelativeLayout viewHideActionAudioDesc = null;
    private RelativeLayout viewLine1 = null;

    private ArrayList<String> actualSelectedAdditives = null;

    private HashMap<String,String> colorToAdditive = null;

    private boolean isUpdating = false;

    private static Animation a;
    private static TextView b_VocActualTime;
    private static TextView b_VocTotalTime;

    public boolean isVocalizationOpened = false;
    public boolean isVocalizationInitialized = false;

    public boolean isVideoOpened = false;
    public boolean isVideoInitialized = false;


    private static boolean longPressBlocked;

    private float lastX = -1;
    private float deltaX = -1;

    private float probablyDoingSwipeRight = 0f;
    private boolean swipeRightBlocked = false;

    private float firstYHorizontalSwipe = 0f;

    private float probablyDoingSwipeLeft = 0f;
    private boolean swipeLeftBlocked = false;

    private long initPressTime = -1;
    private long actualPressTime = -1;


    private boolean playingWithTalkBack = false;

    /**
     * Recursively detaches background drawables from their views and empties view groups.
     * AdapterView is skipped because removeAllViews throws on it. Any failure ends the activity
     * instead of propagating.
     */
    private void unbindDrawables(View viewNew) {
        try {
            if (viewNew.getBackground() != null) {
                viewNew.getBackground().setCallback(null);
            }
            if (viewNew instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) viewNew).getChildCount(); i++) {
                    this.unbindDrawables(((ViewGroup) viewNew).getChildAt(i));
                }
                if (!(viewNew instanceof AdapterView<?>)) {
                    ((ViewGroup) viewNew).removeAllViews();
                }
            }
        }catch (Throwable e){
            this.finish();
            super.onDestroy();
        }
    }


    public int getActualFeaturedPacketId() {
        return actualFeaturedPacketId;
    }

    public void setActualFeaturedPacketId(int actualFeaturedPacketId) {
        this.actualFeaturedPacketId = actualFeaturedPacketId;
    }

    public int getActualFeaturedPacketIndex() {
        return actualFeaturedPacketIndex;
    }

    public void setActualFeaturedPacketIndex(int actualFeaturedPacketIndex) {
        this.actualFeaturedPacketIndex = actualFeaturedPacketIndex;
    }

    public int getActualInstalledPacketId() {
        return actualInstalledPacketId;
    }

    public void setActualInstalledPacketId(int actualInstalledPacketId) {
        this.actualInstalledPacketId = actualInstalledPacketId;
    }

    public int getActualInstalledPacketIndex() {
        return actualInstalledPacketIndex;
    }

    public void setActualInstalledPacketIndex(int actualInstalledPacketIndex) {
        this.actualInstalledPacketIndex = actualInstalledPacketIndex;
    }

    public int getActualOnlinePacketId() {
        return actualOnlinePacketId;
    }

    public void setActualOnlinePacketId(int actualOnlinePacketId) {
        this.actualOnlinePacketId = actualOnlinePacketId;
    }

    public int getActualOnlinePacketIndex() {
        return actualOnlinePacketIndex;
    }

    public void setActualOnlinePacketIndex(int actualOnlinePacketIndex) {
        this.actualOnlinePacketIndex = actualOnlinePacketIndex;
    }

    public int getActualTab() {
        return actualTab;
    }

    public void setActualTab(int actualTab) {
        this.actualTab = actualTab;
    }

    public void hideVocalizacao()
    {
        viewVocalization.setVisibility(View.GONE);
        a = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(a);
        isVocalizationOpened = false;
    }

    public void showVocalizacao()
    {
        // Alpha is restored to full before the fade-in, so the panel is opaque even if its alpha
        // was changed earlier.
        viewVocalization.setAlpha(1.0f);
        viewVocalization.setVisibility(View.VISIBLE);
        a = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        viewVocalization.clearAnimation();
        viewVocalization.startAnimation(a);
        isVocalizationOpened = true;
    }

    public void bVocClicked()
    {
        Log.i("THITabBarRoutesActivity","bVocClicked");
        if (!isVocalizationOpened)
        {
            this.showVocalizacao();
        }
        else
        {
            this.hideVocalizacao();
        }


        // The player is set up only on the first click and starts playing right away. Later clicks
        // only show or hide the panel, and playback state is left to THIVocalizationManager.
        if (!isVocalizationInitialized) {
            THIVocalizationManager.setAudioVocName(THIDataProvider.getPacketForId(actualInstalledPacketId).getAudioLocation(), actualInstalledPacketId);
            THIVocalizationManager.setViews(this, pgb_play_pauseer, t_current_time, t_total_time, b_play_pause, b_backward, b_forward, b_close_player, b_VocActualTime, b_VocTotalTime);
            THIVocalizationManager.preparePlayer();
            THIVocalizationManager.playPause();
            isVocalizationInitialized = true;
        }
    }

    public void bLangGestClicked()
    {


        // Views are inflated into videoView, so this must run on the UI thread. Unlike
        // vocalization, every click resets the views and file and prepares the player again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isVideoInitialized) {
                    isVideoInitialized = true;
                }
                if (!isVideoOpened) {
                    isVideoOpened = true;
                }
                System.out.println("ISVIDEOOPENED: " + isVideoOpened);
                System.out.println("ISVIDEOINITIALIZED: " + isVideoInitialized);
                THISignLanguageManager.resetViewsAndFile(true);
                THISignLanguageManager.inflateViewsToViewContainner(THITabBarRoutesActivity.this, videoView);

                THISignLanguageManager.setVideoName(THIDataProvider.getPacketForId(actualInstalledPacketId).getVideoLocation(), actualInstalledPacketId);
                THISignLanguageManager.preparePlayer();
                THISignLanguageManager.playPause();

            }
        });

    }

    // Detects horizontal swipes and long presses before passing the event on
    @Override
    public  boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is forwarded to super.dispatchTouchEvent, except a right swipe that drifts
        // too far vertically and any left-swipe move that drifts too far. The method always
        // reports false, whatever the child views did with the event.
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                initPressTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                actualPressTime = System.currentTimeMillis();
                if ((actualPressTime - initPressTime) > TIME_LONG_PRESS && !longPressBlocked && Math.abs(firstYHorizontalSwipe - ev.getY()) < 5f && Math.abs(lastX - ev.getX()) < 5f)
                {
                    longPressBlocked = true;
                }
                // The long-press and swipe flags and the anchors are reset on every release, so
                // each gesture starts with no carried-over state. lastX returns to its -1
                // sentinel.
                longPressBlocked = false;
                probablyDoingSwipeRight = 0f;
                deltaX = 0;
                swipeRightBlocked = false;
                probablyDoingSwipeLeft = 0f;
                swipeLeftBlocked = false;

                firstYHorizontalSwipe = 0f;
                lastX = -1;
                break;

            // lastX is the x of the first move event in the gesture, not of the previous event, so
            // distances are measured from where the drag began. For example, with the first move
            // at x=200, y=300, a later move to x=305, y=330 is more than 100 px right with at most
            // 50 px of vertical drift, so myRightAction runs.
            case MotionEvent.ACTION_MOVE:
                if (lastX == -1)
                {
                    lastX = ev.getX();
                }

                if (lastX < ev.getX()) {
                    // 0f stands for "not yet captured", so only the first horizontal move sets the
                    // reference y.
                    if (firstYHorizontalSwipe == 0f) firstYHorizontalSwipe = ev.getY();
                    // swipeRightBlocked makes a right swipe fire at most once per gesture;
                    // ACTION_UP clears it.
                    if (Math.abs(ev.getX() - lastX) > 100 && !swipeRightBlocked) {

                            // A drift of more than 50 px in y from the first horizontal move marks
                            // the gesture as not a swipe. The event is consumed here without
                            // reaching the child views.
                            if (Math.abs(firstYHorizontalSwipe - ev.getY()) > 50) {
                                swipeRightBlocked = true;
                                return true;
                            }
                            Log.i("THITabBarRoutesActivity", "SWIPE RIGHT");
                            swipeRightBlocked = true;
                            myRightAction();

                    }
                    probablyDoingSwipeLeft = 0f;
                }
                else if (lastX > ev.getX()) {
                    if (firstYHorizontalSwipe == 0f) firstYHorizontalSwipe = ev.getY();

                    if (Math.abs(ev.getX() - lastX) > 100 && !swipeLeftBlocked) {
                        if (Math.abs(firstYHorizontalSwipe - ev.getY()) > 50) {
                            swipeRightBlocked = true;
                            return false;
                        }
                        Log.i("THITabBarRoutesActivity", "SWIPE LEFT");
                        swipeLeftBlocked = true;
                        myLeftAction();
                    }
                    probablyDoingSwipeRight = 0f;
                }
                else
                {
                    actualPressTime = System.currentTimeMillis();
                    if ((actualPressTime - initPressTime) > TIME_LONG_PRESS && !longPressBlocked)
                    {
                        longPressBlocked = true;
                        rootView.performLongClick();
                    }
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        return false;
    }


    public void showErrorSpace(){
        AlertDialog.Builder dialog = new AlertDialog.Builder (this);
        dialog.setCancelable (true);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(getResources().getString(R.string.insuficient_space_title));
        dialog.setMessage(getResources().getString(R.string.insuficient_space_text));
        dialog.setInverseBackgroundForced(true);

        dialog.setNeutralButton ("OK", new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog, int which) {
                System.gc();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    public boolean isPlayingVocalizationWithTalkBack() {
        return playingWithTalkBack;
    }

    public void setIsPlayingVocalizationWithTalkBack(boolean playingWithTalkBack) {
        this.playingWithTalkBack = playingWithTalkBack;
    }

    public void setBActionPercursoSelected()
    {
        iActionPercurso.setBackgroundResource(R.mipmap.icone_check_packets);
        iActionPercurso.setVisibility(View.VISIBLE);
        // The additive key "0" is added each time. A second call while already selected adds a
        // duplicate, and one call of setBActionPercursoNotSelected removes only one copy.
        actualSelectedAdditives.add("0");
        bActionPercurso.setBackgroundColor(Color.parseColor("#E6E7E9"));
        tActionPercurso.setTextColor(Color.BLACK);
        viewLine1.setVisibility(View.VISIBLE);
        bActionPercurso.setContentDescription(getString(R.string.text_add_packet_selected));
        bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        // On tab 2 the button cannot be tapped again once it is selected.
        if (actualTab == 2)
        {
            bActionPercurso.setEnabled(false);
        }
    }

    public void setBActionPercursoNotSelected()
    {
        // Only bActionPercurso is null-checked. iActionPercurso, viewLine1 and
        // actualSelectedAdditives are assumed set whenever it is.
        if (bActionPercurso != null) {
            System.out.println("O BOTAO NAO E NULO");

            iActionPercurso.setVisibility(View.GONE);
            actualSelectedAdditives.remove("0");
            // colorToAdditive must map "0" to a colour string that Color.parseColor accepts.
            // Otherwise this throws IllegalArgumentException.
            bActionPercurso.setBackgroundColor(Color.parseColor(colorToAdditive.get("0")));
            tActionPercurso.setTextColor(Color.WHITE);
            viewLine1.setVisibility(View.GONE);
            bActionPercurso.setContentDescription(getString(R.string.text_add_packet));
            bActionPercurso.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
        else
        {
            System.out.println("O BOTAO E NULO");

        }
    }

    public void showCustomDialog(final ArrayList<String> tmpAdditivesUpdate, final ArrayList<String> arrayAdds) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.update_dialog);
        dialog.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));

        // The window attributes are copied first so that only the width changes, letting the
        // dialog span the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        // tmpAdditivesUpdate holds numeric additive codes. These are converted to type names
        // before the download request.
        final ArrayList additivesToUpdate2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesUpdate);

        TextView textView = (TextView) dialog.findViewById(R.id.update_dialog_message_textview);
        textView.setText(getString(R.string.ADDITIVE_UPDATE_DOWNLOAD_QUESTION_3));
        Button update_all_packet_options_positive_button = (Button) dialog
                .findViewById(R.id.update_packet_only_button);
        update_all_packet_options_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("POSITIVE BUTTON");
                for (String s : (ArrayList<String>) additivesToUpdate2)
                {
                    System.out.println("S: " + s);
                }
                for (String s : arrayAdds)
                {
                    System.out.println("S2: " + s);
                }
                dialog.dismiss();
                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) THIUtils.readText(getString(R.string.SPEECH_INITED_DOWNLOAD) + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THITabBarRoutesActivity.this, true);

                // Both download buttons set isUpdating and lastNumFrag to 0, then hide the
                // additives and both action overlays while the download runs.
                isUpdating = true;
                // "Update only" passes both the converted list and arrayAdds to the
                // update-specific request.
                THIPacketDownloadsManager.requestDownloadAditivesOnUpdate("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null,
                        THITabBarRoutesActivity.this, additivesToUpdate2, arrayAdds);
                lastNumFrag = 0;
                hideAdditives();
                viewHideActionAudioDesc.setVisibility(View.GONE);
                viewHideActionLangGest.setVisibility(View.GONE);
            }
        });

        Button update_all_packet_options_neutral_button = (Button) dialog.findViewById(R.id.update_all_packet_options);
        update_all_packet_options_neutral_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("NEUTRAL BUTTON");
                for (String tmp : arrayAdds)
                {
                    System.out.println("TMP: " + tmp);
                }
                dialog.dismiss();
                // "1" is appended for the sign language additive and "2" for the creative
                // description. This changes the caller's tmpAdditivesUpdate list in place, so
                // repeated taps keep growing it.
                for (String tmp : arrayAdds)
                {
                    if (tmp.equals("THIPacketAditiveSignLanguageType"))
                    {
                        if (!tmpAdditivesUpdate.contains(tmp)) tmpAdditivesUpdate.add("1");
                    }
                    else if (tmp.equals("THIPacketAditiveCreativeDescriptionType"))
                    {
                        if (!tmpAdditivesUpdate.contains(tmp)) tmpAdditivesUpdate.add("2");
                    }
                }
                ArrayList additivesToUpdate2 = THIDownloadPacketItemType.listOfStringNumbersToListOfStringTypes(tmpAdditivesUpdate);
                for (String s : (ArrayList<String>) additivesToUpdate2)
                {
                    System.out.println("S: " + s);
                }
                for (String s : arrayAdds)
                {
                    System.out.println("S2: " + s);
                }

                System.out.println("REQUESTDOWNLOAD 10 PKID: " + getActualInstalledPacketId());

                if (THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) THIUtils.readText(getString(R.string.SPEECH_INITED_DOWNLOAD) + THIDataProvider.getPacketForId(actualInstalledPacketId).getName(), THITabBarRoutesActivity.this, true);

                isUpdating = true;
                // The full request also sends the additives the packet already has, after the
                // codes above were added.
                THIPacketDownloadsManager.requestDownloadAditives("" + getActualInstalledPacketId(), THIDataProvider.getPacketForId(getActualInstalledPacketId()).getName(), 1, null,
                        THITabBarRoutesActivity.this, additivesToUpdate2, true);
                lastNumFrag = 0;
                hideAdditives();
                viewHideActionAudioDesc.setVisibility(View.GONE);
                viewHideActionLangGest.setVisibility(View.GONE);
            }
        });

        Button dialogButtonNegative = (Button) dialog.findViewById(R.id.update_cancel);
        dialogButtonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void enableMediaPlayer() {
        b_backward.setVisibility(View.VISIBLE);
        b_forward.setVisibility(View.VISIBLE);
        b_play_pause.setVisibility(View.VISIBLE);
    }

    public void disableMediaPlayer() {
        // GONE removes the controls from layout rather than just hiding them.
        b_backward.setVisibility(View.GONE);
        b_forward.setVisibility(View.GONE);
        b_play_pause.setVisibility(View.GONE);
    }
}
