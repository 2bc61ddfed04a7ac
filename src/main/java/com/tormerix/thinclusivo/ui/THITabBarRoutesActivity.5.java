package com.tormerix.thinclusivo.ui;

import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that shows the additives panel over a dimming view and fades it in for install, remove
 * or update, then out again. The fade guard is static, so it is shared by every instance of this
 * class.
 */
public class THITabBarRoutesActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {
    // Additive Vars
    private RelativeLayout rootView = null;
    private RelativeLayout viewHidePacket = null;
    private LinearLayout additivesList = null;
    private RelativeLayout bActionPercurso = null;
    private TextView tActionPercurso = null;
    private ImageView iActionPercurso = null;
    private RelativeLayout bActionLangGest = null;
    private TextView tActionLangGest = null;
    private ImageView iActionLangGest = null;
    private RelativeLayout bActionAudioDesc = null;
    private TextView tActionAudioDesc = null;
    private ImageView iActionAudioDesc = null;
    private TextView bActionAdditives = null;
    private TextView bCancelAdditives = null;
    private RelativeLayout viewLine1 = null;
    private RelativeLayout viewLine2 = null;
    /**
     * Cleared when the panel finishes hiding, so it must be non-null before hideAdditives runs.
     */
    private ArrayList<String> actualSelectedAdditives = null;
    /**
     * Maps each additive id to the background colour it was last given. Must be created before any
     * show method runs, and is emptied when the panel finishes hiding.
     */
    private HashMap<String, String> colorToAdditive = null;
    /**
     * Replaced with a fresh list on every show call, in the same order as the list that was passed
     * in.
     */
    private ArrayList<String> actualPacketAditives = null;
    // Additive Mode: -1 none, 0 install, 1 remove, 2 update
    private int additivesActualMode = -1;
    // Remove or Update Packets
    public boolean onDeleteOrUpdateMode;
    // True while the additives panel is fading in or out
    private static boolean onAnimationTableAdds = false;
    /**
     * Holds only the most recent fade timer. The animation guard keeps a second fade from starting
     * while one runs.
     */
    private THICountDownTimer mcdt;

    /**
     * Rows are only hidden here, never shown again. A row that is missing once stays GONE unless
     * other code restores it.
     */
    private void hideNonExistentAdditives(ArrayList<String> actualAdditives) {
        // Only the ids "0", "1" and "2" have rows. Any other id in the list leaves all three rows
        // hidden.
        if (actualAdditives.contains("0") == false) {
            bActionPercurso.setVisibility(View.GONE);
            tActionPercurso.setVisibility(View.GONE);
            iActionPercurso.setVisibility(View.GONE);
        }
        if (actualAdditives.contains("1") == false) {
            bActionLangGest.setVisibility(View.GONE);
            tActionLangGest.setVisibility(View.GONE);
            iActionLangGest.setVisibility(View.GONE);
        }
        if (actualAdditives.contains("2") == false) {
            bActionAudioDesc.setVisibility(View.GONE);
            tActionAudioDesc.setVisibility(View.GONE);
            iActionAudioDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the panel in install mode (0) and fades it in over about 1024 ms. Calls made during
     * any fade are ignored.
     */
    private void showAditivesToInstall(ArrayList<String> actualAdditives) {
        // Without this guard, a second timer would start on top of the first and both would push
        // the same alphas.
        if (onAnimationTableAdds == true) return;
        onAnimationTableAdds = true;
        // Start a new list so ids from an earlier panel do not carry over.
        actualPacketAditives = new ArrayList<String>();
        int i = 0;
        for (String additive : actualAdditives) {
            // Rows get alternating shades by position in the list, not by id. For ["0", "2"], "0"
            // gets #000000 and "2" gets #333333.
            switch (i % 2) {
                case 0: {
                    colorToAdditive.put(additive, "#000000");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#000000"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#000000"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#000000"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
                default: {
                    colorToAdditive.put(additive, "#333333");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#333333"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#333333"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#333333"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
            }
            // Ids other than "0", "1" and "2" are still recorded here and in colorToAdditive, even
            // though no row changes for them.
            actualPacketAditives.add(additive);
            i++;
        }
        // Runs after colouring, so a hidden row may still have received a colour.
        hideNonExistentAdditives(actualAdditives);
        bActionAdditives.setBackgroundColor(Color.parseColor("#39B549"));
        // The packet label is used for a single additive or on tab 2. The additives label is used
        // otherwise.
        if (actualAdditives.size() == 1) {
            bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
        } else {
            if (getActualTab() == 2) {
                bActionAdditives.setText(getString(R.string.INSTALL_PACKET_BUTTON_TEXT));
            } else {
                bActionAdditives.setText(getString(R.string.INSTALL_ADITIVES_BUTTON_TEXT));
            }
        }
        // Set before the fade starts, so the mode is already install while the panel is still
        // transparent.
        additivesActualMode = 0;
        // Every faded view starts at alpha 0. This matters because each tick moves all of them by
        // a step computed from viewHidePacket alone.
        viewHidePacket.setAlpha(0f);
        viewHidePacket.setVisibility(View.VISIBLE);
        // Keeps the list above the dimming view, which was just made visible.
        rootView.bringChildToFront(additivesList);
        additivesList.setAlpha(0f);
        additivesList.setVisibility(View.VISIBLE);
        bActionAdditives.setAlpha(0f);
        bActionAdditives.setVisibility(View.VISIBLE);
        bCancelAdditives.setAlpha(0f);
        bCancelAdditives.setVisibility(View.VISIBLE);
        // 1024 ms at 32 ms per tick gives about 32 ticks. The alpha runs 0, 0.25, 0.4375, 0.578…
        // and the gap left after n ticks is 0.75^n. That is about 0.0001 after 32 ticks, so
        // onFinish sets the exact final values.
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {

            public void onTick(long msTillFinished) {
                // each tick closes a quarter of the remaining gap to full opacity
                float speed = Math.abs((1f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (1f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(1f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 1f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                // The same step goes to all four views, so they only stay in step if they started
                // at the same alpha.
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bActionAdditives.getAlpha() + step);
            }

            // Snaps to full opacity and releases the guard. Until this runs, every show or hide
            // call returns early.
            public void onFinish() {
                viewHidePacket.setAlpha(1f);
                viewHidePacket.setVisibility(View.VISIBLE);
                rootView.bringChildToFront(additivesList);
                additivesList.setAlpha(1f);
                additivesList.setVisibility(View.VISIBLE);
                bActionAdditives.setAlpha(1f);
                bActionAdditives.setVisibility(View.VISIBLE);
                bCancelAdditives.setAlpha(1f);
                bCancelAdditives.setVisibility(View.VISIBLE);
                onAnimationTableAdds = false;
            }

        }.start();
    }

    /**
     * Same setup as install, but in remove mode (1) with the remove label and colour.
     */
    private void showAditivesToRemove(final ArrayList<String> actualAdditives) {
        if (onAnimationTableAdds == true) return;
        onAnimationTableAdds = true;
        actualPacketAditives = new ArrayList<String>();
        int i = 0;
        for (String additive : actualAdditives) {
            switch (i % 2) {
                case 0: {
                    colorToAdditive.put(additive, "#000000");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#000000"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#000000"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#000000"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
                default: {
                    colorToAdditive.put(additive, "#333333");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#333333"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#333333"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#333333"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
            }
            actualPacketAditives.add(additive);
            i++;
        }
        // This also fills actualPacketAditives and colorToAdditive before the rows are hidden, as
        // in install mode.
        hideNonExistentAdditives(actualAdditives);
        bActionAdditives.setBackgroundColor(Color.parseColor("#D00106"));
        bActionAdditives.setText(getString(R.string.action_remove_adds));
        additivesActualMode = 1;
        viewHidePacket.setAlpha(0f);
        viewHidePacket.setVisibility(View.VISIBLE);
        rootView.bringChildToFront(additivesList);
        additivesList.setAlpha(0f);
        additivesList.setVisibility(View.VISIBLE);
        bActionAdditives.setAlpha(0f);
        bActionAdditives.setVisibility(View.VISIBLE);
        bCancelAdditives.setAlpha(0f);
        bCancelAdditives.setVisibility(View.VISIBLE);
        // With one additive, the Percurso row is clicked by code and then disabled, so the user
        // cannot toggle it off. This is always the Percurso row, whatever the single id is.
        if (actualAdditives.size() == 1) {
            // with TalkBack active the single additive is not selected automatically
            if (!THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                // The row has to be enabled for performClick to reach its listener. It is disabled
                // again right after.
                bActionPercurso.setEnabled(true);
                bActionPercurso.performClick();
                bActionPercurso.setEnabled(false);
            }
        } else {
            // With several additives the user picks them, so the row must accept clicks.
            bActionPercurso.setEnabled(true);
        }
        // This fade-in works exactly like install: about 32 ticks, each closing 25% of the gap to
        // 1.
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {
            public void onTick(long msTillFinished) {
                float speed = Math.abs((1f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (1f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(1f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 1f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bActionAdditives.getAlpha() + step);
            }

            public void onFinish() {
                viewHidePacket.setAlpha(1f);
                viewHidePacket.setVisibility(View.VISIBLE);
                rootView.bringChildToFront(additivesList);
                additivesList.setAlpha(1f);
                additivesList.setVisibility(View.VISIBLE);
                bActionAdditives.setAlpha(1f);
                bActionAdditives.setVisibility(View.VISIBLE);
                bCancelAdditives.setAlpha(1f);
                bCancelAdditives.setVisibility(View.VISIBLE);
                onAnimationTableAdds = false;
            }

        }.start();
    }

    /**
     * Same setup as remove, but in update mode (2) with the update label and colour.
     */
    private void showAditivesToUpdate(final ArrayList<String> actualAdditives) {
        if (onAnimationTableAdds == true) return;
        onAnimationTableAdds = true;
        actualPacketAditives = new ArrayList<String>();
        int i = 0;
        for (String additive : actualAdditives) {
            switch (i % 2) {
                case 0: {
                    colorToAdditive.put(additive, "#000000");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#000000"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#000000"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#000000"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
                default: {
                    colorToAdditive.put(additive, "#333333");
                    if (additive.equals("0")) {
                        bActionPercurso.setBackgroundColor(Color.parseColor("#333333"));
                        tActionPercurso.setTextColor(Color.WHITE);
                    } else if (additive.equals("1")) {
                        bActionLangGest.setBackgroundColor(Color.parseColor("#333333"));
                        tActionLangGest.setTextColor(Color.WHITE);
                    } else if (additive.equals("2")) {
                        bActionAudioDesc.setBackgroundColor(Color.parseColor("#333333"));
                        tActionAudioDesc.setTextColor(Color.WHITE);
                    }
                }
                break;
            }
            actualPacketAditives.add(additive);
            i++;
        }
        hideNonExistentAdditives(actualAdditives);
        bActionAdditives.setBackgroundColor(Color.parseColor("#0096FF"));
        bActionAdditives.setText(getString(R.string.action_update_adds));
        additivesActualMode = 2;
        viewHidePacket.setAlpha(0f);
        viewHidePacket.setVisibility(View.VISIBLE);
        rootView.bringChildToFront(additivesList);
        additivesList.setAlpha(0f);
        additivesList.setVisibility(View.VISIBLE);
        bActionAdditives.setAlpha(0f);
        bActionAdditives.setVisibility(View.VISIBLE);
        bCancelAdditives.setAlpha(0f);
        bCancelAdditives.setVisibility(View.VISIBLE);
        // The single-additive auto-select works as in remove mode and is skipped when TalkBack is
        // active.
        if (actualAdditives.size() == 1) {

            if (!THIUtils.isTalkBackActive(THITabBarRoutesActivity.this)) {
                bActionPercurso.setEnabled(true);
                bActionPercurso.performClick();
                bActionPercurso.setEnabled(false);
            }
        } else {
            bActionPercurso.setEnabled(true);
        }
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {
            public void onTick(long msTillFinished) {
                float speed = Math.abs((1f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (1f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(1f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 1f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bActionAdditives.getAlpha() + step);
            }

            public void onFinish() {
                viewHidePacket.setAlpha(1f);
                viewHidePacket.setVisibility(View.VISIBLE);
                rootView.bringChildToFront(additivesList);
                additivesList.setAlpha(1f);
                additivesList.setVisibility(View.VISIBLE);
                bActionAdditives.setAlpha(1f);
                bActionAdditives.setVisibility(View.VISIBLE);
                bCancelAdditives.setAlpha(1f);
                bCancelAdditives.setVisibility(View.VISIBLE);
                onAnimationTableAdds = false;
            }

        }.start();
    }

    /**
     * Fades the panel out and resets all additive state when it finishes. It is ignored while any
     * fade is running.
     */
    private void hideAdditives() {
        System.out.println("ESCONDER ADITIVOS");
        System.out.println("ESCONDER ADITIVOS onAnimationTableAdds: " + onAnimationTableAdds);
        if (onAnimationTableAdds == true) return;
        // Cleared right away, before the fade-out, while the rest of the reset waits for onFinish.
        onDeleteOrUpdateMode = false;
        onAnimationTableAdds = true;
        // Mirror of the fade-in. From alpha 1 it goes 0.75, 0.5625, … so about 0.0001 is left
        // after 32 ticks, before onFinish forces 0.
        mcdt = (THICountDownTimer) new THICountDownTimer(1024, 32) {
            public void onTick(long msTillFinished) {
                // each tick closes a quarter of the remaining gap to full transparency
                float speed = Math.abs((0f - viewHidePacket.getAlpha()) * 25 / 100f);
                float step = 0f;
                if (speed > 0) {
                    step = (0f - viewHidePacket.getAlpha()) * 25 / 100f;
                } else if (Math.abs(0f - viewHidePacket.getAlpha()) > 0) {
                    float remaining = 0f - viewHidePacket.getAlpha();
                    int direction = remaining > 0 ? 1 : remaining == 0 ? 0 : -1;
                }
                viewHidePacket.setAlpha(viewHidePacket.getAlpha() + step);
                additivesList.setAlpha(additivesList.getAlpha() + step);
                bActionAdditives.setAlpha(bActionAdditives.getAlpha() + step);
                bCancelAdditives.setAlpha(bActionAdditives.getAlpha() + step);
            }

            // Views become GONE only here, so they keep taking space and touches during the
            // fade-out.
            public void onFinish() {
                viewHidePacket.setAlpha(0f);
                viewHidePacket.setVisibility(View.GONE);
                additivesList.setAlpha(0f);
                additivesList.setVisibility(View.GONE);
                bActionAdditives.setAlpha(0f);
                bActionAdditives.setVisibility(View.GONE);
                bCancelAdditives.setAlpha(0f);
                bCancelAdditives.setVisibility(View.GONE);
                // The mode, selections and colour map are reset only after the fade, so they stay
                // valid if read during it.
                additivesActualMode = -1;
                actualSelectedAdditives.clear();
                colorToAdditive.clear();
                iActionPercurso.setVisibility(View.GONE);
                iActionLangGest.setVisibility(View.GONE);
                iActionAudioDesc.setVisibility(View.GONE);
                viewLine1.setVisibility(View.GONE);
                viewLine2.setVisibility(View.GONE);
                onAnimationTableAdds = false;

                // Restore the default spoken labels, which may have changed while additives were
                // selected.
                bActionPercurso.setContentDescription(getString(R.string.text_add_packet));
                bActionLangGest.setContentDescription(getString(R.string.text_add_lang_gest));
                bActionAudioDesc.setContentDescription(getString(R.string.text_add_audio_desc));

                // for TalkBack
                bActionLangGest.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                bActionAudioDesc.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                showAllForAcessibility(true);

            }

        }.start();
    }
}
