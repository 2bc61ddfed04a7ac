package com.tormerix.thinclusivo.ui;
import android.content.res.Configuration;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIUtils;

// Atividade de percursos, com barra de topo, barra de alteração e barra de vocalização
public class THITabBarRoutesActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, THIResizableActivity{

    /**
     * Every DEFAULT_ size below, and the starting value of heightUpdateOrRemoveButtons, is
     * computed from whatever densityDpi holds when the class or the instance is initialised.
     * Assigning densityDpi later changes none of them, so code that needs the current screen
     * density reads it from the display metrics instead.
     */
    private static int densityDpi;

    // tamanhos default dos topos atividades Thinclusivo
    private static final int DEFAULT_TOPBAR_HEIGHT =  THIUtils.getSizeToResolution(densityDpi, 43);
    private static final int DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE =  THIUtils.getSizeToResolution(densityDpi, 43);
    private static final int DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE =  THIUtils.getSizeToResolution(densityDpi, 24);
    private static final int DEFAULT_WIDTH_BMODE_SIZE =  THIUtils.getSizeToResolution(densityDpi, 28);
    private static final int DEFAULT_HEIGHT_VOCALIZATION_BAR =  THIUtils.getSizeToResolution(densityDpi, 48);
    private static final int DEFAULT_SIZE_BTNS_VOCALIZATION_BAR =  THIUtils.getSizeToResolution(densityDpi, 30);
    private static final int DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR =  THIUtils.getSizeToResolution(densityDpi, 10);
    private static final int DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS =  THIUtils.getSizeToResolution(densityDpi, 43);
    private static final int DEFAULT_HEIGHT_CELL_ADDS =  THIUtils.getSizeToResolution(densityDpi, 43);
    private static final int DEFAULT_PADDING_CELL_ADDS =  THIUtils.getSizeToResolution(densityDpi, 32);
    private static final int DEFAULT_IMAGE_CELL_TAM_ADDS =  THIUtils.getSizeToResolution(densityDpi, 24);

    private DisplayMetrics displayMetrics;

    private LinearLayout topMenu = null;

    private ImageView iBack = null;// icones topo
    private ImageView iHome = null;
    private ImageView iSettings = null;
    private ImageView iQR = null;

    private LinearLayout viewBarraAlteracao = null;// barra alteracao

    private TextView bDestaques = null;
    private TextView bMeus = null;
    private TextView bNovos = null;

    private RelativeLayout countRoutes = null;// barra resultados
    private TextView tCountRoutes = null;
    private ImageView bMode = null;

    private RelativeLayout bottomBar = null;

    public TextView bStartOrDownload = null;
    public ImageView bPrevious = null;
    public ImageView bNext = null;

    private RelativeLayout viewVocalization = null; // barra vocalizacao

    private ImageView b_backward = null;
    private ImageView b_forward = null;
    private ImageView b_close_player = null;
    private ProgressBar pgb_play_pauseer = null;
    private TextView t_total_time = null;
    private ImageView b_play_pause = null;
    private TextView t_current_time = null;

    private TextView bInstallAditives = null;
    private TextView bRemoveRoute = null;
    private TextView bUpdateRoute = null;
    private TextView bCancelMenu = null;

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

    /**
     * This scratch reference is reused for each view's layout params and reassigned before every
     * use, so nothing carries over between calls.
     */
    private static ViewGroup.LayoutParams tmpRect;

    /**
     * These are fields because both branches overwrite them on every resize. The default branch
     * resets them to the unscaled values.
     */
    private int heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(densityDpi, 43);
    private int textSizeUpdateOrRemoveButtons = 15;

    /**
     * Resizes the top bar, option bar, results bar, bottom bar, vocalization bar, route menu and
     * additives cells to the description font size. Every call sets each size again from scratch,
     * so the method can run repeatedly. All view fields must be bound first, because any one still
     * null throws NullPointerException.
     */
    @Override
    public void resizeActivityLayout() {
        System.out.println("RESIZEACTIVITYLAYOUT");

        // The font size is read fresh on every call, so a changed setting takes effect the next
        // time this runs.
        int scaleFactor = THIUserDefaults.getDescriptionFontSize(this);

        // scaleFactor is the description font size, and 12 stands for 100%: 18 gives 150% and 24
        // gives 200%. Every value below 12, zero and negatives included, takes the default branch,
        // so the layout never shrinks below its base sizes.
        if (scaleFactor >= 12){ // escala a partir de 100%

            // topMenu
            int topBarHeight = DEFAULT_TOPBAR_HEIGHT*scaleFactor/12;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            int density = displayMetrics.densityDpi;

            System.out.println("RESIZEACTIVITYLAYOUT: width:"+ width);
            System.out.println("RESIZEACTIVITYLAYOUT: density:"+ density);

            // adjust top bar height on normal screens 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // These overrides use the live density rather than the constants fixed at class
                // load. They apply only when the width is exactly 1080 px, so screens 1079 or 1440
                // px wide keep the constant-based sizes.
                if (width == 1080 && density > 320) {
                    topBarHeight = THIUtils.getSizeToResolution(density, 43) * scaleFactor / 12;
                }
            }

            // This raw pixel cap is checked after both the scaled value and the 1080 px override,
            // so no scale or density can make the top bar taller than 150 px.
            if (topBarHeight > 150){
                topBarHeight = 150;
            }

            tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
            tmpRect.height = topBarHeight;
            // getLayoutParams returns the view's own params object. setLayoutParams is the call
            // that makes the view lay out again with the new height.
            topMenu.setLayoutParams(tmpRect);

            // icons
            iBack.setScaleX((float) (1.0*scaleFactor/12));
            // The 1.0 factor makes this a floating point division. scaleFactor/12 on its own is
            // integer division and gives 1 for every value from 12 to 23, e.g. 18 gives 1.5 here
            // but 1 without it. Scaling only changes how the icon is drawn, not the size it takes
            // in the layout.
            iBack.setScaleY((float) (1.0*scaleFactor/12));
            iHome.setScaleX((float) (1.0*scaleFactor/12));
            iHome.setScaleY((float) (1.0*scaleFactor/12));
            iSettings.setScaleX((float) (1.0*scaleFactor/12));
            iSettings.setScaleY((float) (1.0*scaleFactor/12));
            iQR.setScaleX((float) (1.0*scaleFactor/12));
            iQR.setScaleY((float) (1.0*scaleFactor/12));

            // modifiable variables
            int heightBarraAlteracao = DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE*scaleFactor/12;
            // Each size multiplies before dividing so integer truncation happens only once: at
            // scaleFactor 18, 15*18/12 = 270/12 = 22 (22.5 truncated), while dividing first would
            // give 15*(18/12) = 15*1 = 15.
            int textSizeBarraAlteracao = 15*scaleFactor/12;
            int heightBarraAlteracaoResultados = DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE*scaleFactor/12;
            int widthBMode = DEFAULT_WIDTH_BMODE_SIZE*scaleFactor/12;
            int textSizeBarraAlteracaoResultados = 11*scaleFactor/12;
            int heightBottomBar = 65*scaleFactor/12;
            int widthBStartOrDownload = 91*scaleFactor/12;
            int heightBarVocalization = DEFAULT_HEIGHT_VOCALIZATION_BAR*scaleFactor/12;
            int tamBtnVocalArea = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR*scaleFactor/12;
            int heightProgressBar = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR*scaleFactor/12;
            int textSizeTimes = 13*scaleFactor/12;
            // The menu buttons stop growing at 19/12 (about 158%). At scaleFactor 24 they stay at
            // DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS*19/12, the same size they have at 19.
            if(scaleFactor <= 19){
                heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS*scaleFactor/12;
            }
            else {
                heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS*19/12;
            }
            // The menu buttons share the option bar's scaled text size. Unlike the option labels,
            // they are not capped at 17.
            textSizeUpdateOrRemoveButtons = textSizeBarraAlteracao;

            // adjust barraAlteracao stuff, bottom bar and menu buttons on normal screens 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                if (width == 1080 && density > 320) {
                    heightBarraAlteracao = THIUtils.getSizeToResolution(density, 43) * scaleFactor / 12;
                    heightBarraAlteracaoResultados = THIUtils.getSizeToResolution(density, 24) * scaleFactor / 12;
                    widthBMode = THIUtils.getSizeToResolution(density, 28) * scaleFactor / 12;
                    // On these screens the raw pixel bases double (65 to 130, 91 to 182) before
                    // scaling. At scaleFactor 18 the bottom bar is 130*18/12 = 195 px.
                    heightBottomBar = 130 * scaleFactor / 12;
                    widthBStartOrDownload = 182 * scaleFactor / 12;
                    if(scaleFactor <= 19){
                        heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43)*scaleFactor/12;
                    }
                    else {
                        heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43)*19/12;
                    }
                }
            }

            // viewBarraAlteracao
            tmpRect = (RelativeLayout.LayoutParams) viewBarraAlteracao.getLayoutParams();
            // The height is capped at the density-based value of 120, so larger scales stop
            // growing the bar there.
            tmpRect.height = (heightBarraAlteracao > THIUtils.getSizeToResolution(density, 120)? THIUtils.getSizeToResolution(density, 120):heightBarraAlteracao);// barra alteracao
            viewBarraAlteracao.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            // The option labels follow the scale only up to 17. At scaleFactor 13 the size is
            // 15*13/12 = 16, and from 14 on (15*14/12 = 17) it stays at 17.
            bDestaques.setTextSize((textSizeBarraAlteracao > 17?17:textSizeBarraAlteracao));// barra opcoes alteracao
            bMeus.setTextSize((textSizeBarraAlteracao > 17?17:textSizeBarraAlteracao));
            bNovos.setTextSize((textSizeBarraAlteracao > 17?17:textSizeBarraAlteracao));

            // barraAlteracaoResultados
            tmpRect = (RelativeLayout.LayoutParams) countRoutes.getLayoutParams();
            // The result bar height and the bMode button share the same cap of the density-based
            // value of 80.
            tmpRect.height=(heightBarraAlteracaoResultados <= THIUtils.getSizeToResolution(density, 80) ? heightBarraAlteracaoResultados : THIUtils.getSizeToResolution(density, 80));
            countRoutes.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bMode.getLayoutParams();
            tmpRect.width=(widthBMode <= THIUtils.getSizeToResolution(density, 80) ? widthBMode : THIUtils.getSizeToResolution(density, 80));
            tmpRect.height=(heightBarraAlteracaoResultados <= THIUtils.getSizeToResolution(density, 80) ? heightBarraAlteracaoResultados : THIUtils.getSizeToResolution(density, 80));

            bMode.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect.width=(widthBMode > THIUtils.getSizeToResolution(density, 80) ? THIUtils.getSizeToResolution(density, 80) : widthBMode);
            tmpRect.height=(heightBarraAlteracaoResultados > THIUtils.getSizeToResolution(density, 80) ? THIUtils.getSizeToResolution(density, 80) : heightBarraAlteracaoResultados);

            this.displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = this.displayMetrics.widthPixels;
            // On screens narrower than 540 px the result count text is capped at 20. Wider screens
            // let it grow with the scale.
            if(screenWidth >= 540){
                tCountRoutes.setTextSize(textSizeBarraAlteracaoResultados);
            }
            else{
                tCountRoutes.setTextSize(textSizeBarraAlteracaoResultados > 20? 20:textSizeBarraAlteracaoResultados);
            }
            // This puts bMode last in its parent's drawing order, so it is drawn over any sibling
            // it overlaps.
            bMode.bringToFront();

            // Above scaleFactor 20 the count text is left aligned with 16 px of left padding. The
            // else branch and the default branch restore centring and zero padding, so an earlier
            // large scale does not carry over.
            if(scaleFactor > 20){
                tCountRoutes.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                tCountRoutes.setPadding(16,0,0,0);
            }
            else {
                tCountRoutes.setGravity(Gravity.CENTER);
                tCountRoutes.setPadding(0,0,0,0);
            }

            // bottomBar
            tmpRect = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            tmpRect.height = heightBottomBar;
            bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            this.displayMetrics = getResources().getDisplayMetrics();

            screenWidth = this.displayMetrics.widthPixels;
            // The start or download label is capped at 21 below 540 px wide and at 26 otherwise.
            if(screenWidth < 540){
                bStartOrDownload.setTextSize(textSizeBarraAlteracao > 21? 21:textSizeBarraAlteracao);
            }
            else{
                bStartOrDownload.setTextSize(textSizeBarraAlteracao > 26? 26:textSizeBarraAlteracao);
            }

            tmpRect = (RelativeLayout.LayoutParams) bNext.getLayoutParams();
            // Next and previous get the same width, capped at the density-based value of 130, and
            // both take the full bottom bar height.
            tmpRect.width = (widthBStartOrDownload <= THIUtils.getSizeToResolution(density, 130) ? widthBStartOrDownload : THIUtils.getSizeToResolution(density, 130));
            tmpRect.height = heightBottomBar;
            bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bPrevious.getLayoutParams();
            tmpRect.width = (widthBStartOrDownload > THIUtils.getSizeToResolution(density, 130) ? THIUtils.getSizeToResolution(density, 130) : widthBStartOrDownload);
            tmpRect.height = heightBottomBar;
            bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            // viewVocalization
            tmpRect = (RelativeLayout.LayoutParams) viewVocalization.getLayoutParams();
            // The bar height is capped at the density-based value of 140.
            tmpRect.height = (heightBarVocalization >= THIUtils.getSizeToResolution(density, 140) ? THIUtils.getSizeToResolution(density, 140) : heightBarVocalization);
            viewVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            // The vocalization buttons are square and never exceed the density-based value of 95.
            // The same clamped size serves all four buttons.
            if(tamBtnVocalArea > THIUtils.getSizeToResolution(density, 95)){
                tamBtnVocalArea = THIUtils.getSizeToResolution(density, 95);
            }
            tmpRect = (RelativeLayout.LayoutParams) b_backward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_backward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_forward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_forward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_play_pause.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_play_pause.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_close_player.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_close_player.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) pgb_play_pauseer.getLayoutParams();

            tmpRect.height = (heightProgressBar < THIUtils.getSizeToResolution(density, 20) ? heightProgressBar : THIUtils.getSizeToResolution(density, 20));
            // Once the progress bar reaches its cap at the density-based value of 20, both side
            // margins drop to 0. Below it they stay at the density-based value of 6, the same
            // value the default branch uses.
            if(heightProgressBar >= THIUtils.getSizeToResolution(density, 20)){
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = 0;
                ((RelativeLayout.LayoutParams) tmpRect).rightMargin = 0;
            }
            else {
                ((RelativeLayout.LayoutParams) tmpRect).leftMargin = THIUtils.getSizeToResolution(density, 6);
                ((RelativeLayout.LayoutParams) tmpRect).rightMargin = THIUtils.getSizeToResolution(density, 6);
            }
            pgb_play_pauseer.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            t_current_time.setTextSize((textSizeTimes > 20?20:textSizeTimes));
            t_total_time.setTextSize((textSizeTimes > 20?20:textSizeTimes));

            tmpRect = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            // The install button's bottom margin always equals its own height, while the remove
            // and update buttons use the negative height, so all three must stay in step with
            // heightUpdateOrRemoveButtons. Above scaleFactor 19 the install button is also set to
            // GONE.
            if(scaleFactor <= 19) {
                ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = heightUpdateOrRemoveButtons;
            }
            else {
                ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = heightUpdateOrRemoveButtons;
                bInstallAditives.setVisibility(View.GONE);
            }
            bInstallAditives.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bInstallAditives.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bRemoveRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).topMargin = -heightUpdateOrRemoveButtons;
            bRemoveRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bRemoveRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = -heightUpdateOrRemoveButtons;
            bUpdateRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bUpdateRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bCancelMenu.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            bCancelMenu.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bCancelMenu.setTextSize(textSizeUpdateOrRemoveButtons);

            // additives view cells
            int textSizeCellAdditives = 16;
            int paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS;
            int heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS;
            int imageCellWidthHeightAdditives = DEFAULT_IMAGE_CELL_TAM_ADDS;

            // Additives cells stop growing at scaleFactor 22 (about 183%). Text reaches 16*22/12 =
            // 352/12 = 29 and stays there for any larger scale.
            if(scaleFactor < 22) {
                textSizeCellAdditives = 16 * scaleFactor / 12;
                paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS * scaleFactor / 12;
                heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS * scaleFactor / 12;
            }
            else { // 22 as limit
                textSizeCellAdditives = 16 * 22 / 12;
                paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS * 22 / 12;
                heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS * 22 / 12;
            }

            // adjust cells additives stuff on normal screens 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

                if(width == 1080 && density > 320){
                    if(scaleFactor<22) {
                        heightCellAdditives = THIUtils.getSizeToResolution(density, 43) * scaleFactor / 12;
                        paddingCellAdditives = THIUtils.getSizeToResolution(density, 32) * scaleFactor / 12;
                    }
                    else{
                        heightCellAdditives = THIUtils.getSizeToResolution(density, 43) * 22/ 12;
                        paddingCellAdditives = THIUtils.getSizeToResolution(density, 32) * 22 / 12;
                    }
                }
            }

            // The icon uses the same limit of 22, taken as the smaller of scaleFactor and 22.
            imageCellWidthHeightAdditives = DEFAULT_IMAGE_CELL_TAM_ADDS * (scaleFactor >= 22? 22 : scaleFactor) / 12;

            // Each cast must match the runtime type of that view's layout params: LinearLayout for
            // the cells and the two buttons, RelativeLayout for the icons. A mismatch throws
            // ClassCastException.
            tmpRect = (LinearLayout.LayoutParams) bActionPercurso.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionPercurso.setLayoutParams(tmpRect);

            tActionPercurso.setTextSize(textSizeCellAdditives);
            tActionPercurso.setPadding(paddingCellAdditives, tActionPercurso.getPaddingTop(), paddingCellAdditives, tActionPercurso.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionPercurso.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionPercurso.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionLangGest.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionLangGest.setLayoutParams(tmpRect);

            tActionLangGest.setTextSize(textSizeCellAdditives);
            tActionLangGest.setPadding(paddingCellAdditives, tActionLangGest.getPaddingTop(), paddingCellAdditives, tActionLangGest.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionLangGest.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionLangGest.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionAudioDesc.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAudioDesc.setLayoutParams(tmpRect);

            tActionAudioDesc.setTextSize(textSizeCellAdditives);
            tActionAudioDesc.setPadding(paddingCellAdditives, tActionAudioDesc.getPaddingTop(), paddingCellAdditives, tActionAudioDesc.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionAudioDesc.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionAudioDesc.setLayoutParams(tmpRect);

            // cancel and install additives buttons
            tmpRect = (LinearLayout.LayoutParams) bActionAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAdditives.setLayoutParams(tmpRect);
            bActionAdditives.setTextSize(textSizeCellAdditives);

            tmpRect = (LinearLayout.LayoutParams) bCancelAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bCancelAdditives.setLayoutParams(tmpRect);
            bCancelAdditives.setTextSize(textSizeCellAdditives);

        }
        else{// menor que 12, default

            // default variables
            int topBarHeight = DEFAULT_TOPBAR_HEIGHT;
            // The default branch sets every size back explicitly, so a layout enlarged by an
            // earlier call returns to its base sizes.
            int heightBarraAlteracao = DEFAULT_HEIGHT_BARRA_ALTERACAO_SIZE;
            int textSizeBarraAlteracao = 15;
            int heightBarraAlteracaoResultados = DEFAULT_HEIGHT_BARRA_ARESULTADOS_SIZE;
            int widthBMode= DEFAULT_WIDTH_BMODE_SIZE;
            int textSizeBarraAlteracaoResultados = 11;
            int heightBottomBar = 65;
            int widthBStartOrDownload = 91;
            int heightBarVocalization = DEFAULT_HEIGHT_VOCALIZATION_BAR;
            int tamBtnVocalArea = DEFAULT_SIZE_BTNS_VOCALIZATION_BAR;
            int heightProgressBar = DEFAULT_HEIGHT_PROGRESS_VOCALIZATION_BAR;
            int textSizeTimes = 13;
            heightUpdateOrRemoveButtons = DEFAULT_HEIGHT_UPDATEORREMOVE_BUTTONS;
            textSizeUpdateOrRemoveButtons = 15;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            int density = displayMetrics.densityDpi;

            // normal screen 720px wide with density=320, adjust topBarHeight
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // Only a screen exactly 720 px wide at exactly 320 dpi gets this override. The
                // 1080 px check below can never match the same screen, because the widths differ.
                if(width == 720 && density == 320){
                    topBarHeight = THIUtils.getSizeToResolution(density, 43);
                }
            }

            // normal screen 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (width == 1080 && density > 320) {
                    topBarHeight = THIUtils.getSizeToResolution(density, 43);
                }
            }

            // adjust topbar height
            tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
            tmpRect.height = topBarHeight;
            topMenu.setLayoutParams(tmpRect);


            // adjust icons
            iBack.setScaleX(1);
            // Scale is reset to 1 to undo any enlargement applied by an earlier call with a
            // scaleFactor of 12 or more.
            iBack.setScaleY(1);
            iHome.setScaleX(1);
            iHome.setScaleY(1);
            iSettings.setScaleX(1);
            iSettings.setScaleY(1);
            iQR.setScaleX(1);
            iQR.setScaleY(1);

            // adjust on normal screen 720px wide, density=320
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(width == 720 && density == 320){
                    heightBarraAlteracao = THIUtils.getSizeToResolution(density, 43);
                    heightBarraAlteracaoResultados = THIUtils.getSizeToResolution(density, 24);
                    widthBMode = THIUtils.getSizeToResolution(density, 28);
                    // These two are raw pixels and are not passed through getSizeToResolution.
                    widthBStartOrDownload = 121;
                    heightBottomBar = 86;
                    heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43);
                    textSizeUpdateOrRemoveButtons = 15;
                }
            }

            // normal screen 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(width == 1080 && density > 320){
                    heightBarraAlteracao = THIUtils.getSizeToResolution(density, 43);
                    heightBarraAlteracaoResultados = THIUtils.getSizeToResolution(density, 24);
                    widthBMode = THIUtils.getSizeToResolution(density, 28);
                    // These are exactly double the defaults: 91 becomes 182 and 65 becomes 130.
                    widthBStartOrDownload = 182;
                    heightBottomBar = 130;
                    heightUpdateOrRemoveButtons = THIUtils.getSizeToResolution(density, 43);
                    textSizeUpdateOrRemoveButtons = 15;
                }
            }

            tmpRect = (RelativeLayout.LayoutParams) viewBarraAlteracao.getLayoutParams();
            tmpRect.height = heightBarraAlteracao;
            viewBarraAlteracao.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            bMeus.setTextSize(textSizeBarraAlteracao);
            bNovos.setTextSize(textSizeBarraAlteracao);

            tmpRect = (RelativeLayout.LayoutParams) countRoutes.getLayoutParams();
            tmpRect.height=heightBarraAlteracaoResultados;
            countRoutes.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bMode.getLayoutParams();
            tmpRect.width=widthBMode;
            tmpRect.height=heightBarraAlteracaoResultados;
            bMode.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect.width=widthBMode;
            tmpRect.height=heightBarraAlteracaoResultados;

            tCountRoutes.setTextSize(textSizeBarraAlteracaoResultados);
            // Centring and zero padding are set again because an earlier call above scaleFactor 20
            // leaves the count text left aligned with padding.
            tCountRoutes.setGravity(Gravity.CENTER);
            tCountRoutes.setPadding(0,0,0,0);

            tmpRect = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            tmpRect.height = heightBottomBar;
            bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            bStartOrDownload.setTextSize(textSizeBarraAlteracao);

            tmpRect = (RelativeLayout.LayoutParams) bNext.getLayoutParams();
            tmpRect.width = widthBStartOrDownload;
            tmpRect.height = heightBottomBar;
            bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) bPrevious.getLayoutParams();
            tmpRect.width = widthBStartOrDownload;
            tmpRect.height = heightBottomBar;
            bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) viewVocalization.getLayoutParams();
            tmpRect.height = heightBarVocalization;
            viewVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_backward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_backward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_forward.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_forward.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_play_pause.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_play_pause.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) b_close_player.getLayoutParams();
            tmpRect.width = tamBtnVocalArea;
            tmpRect.height = tamBtnVocalArea;
            b_close_player.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tmpRect = (RelativeLayout.LayoutParams) pgb_play_pauseer.getLayoutParams();

            // The side margins go back to the density-based value of 6, undoing the zero margins a
            // capped progress bar may have left.
            tmpRect.height = heightProgressBar;
            ((RelativeLayout.LayoutParams) tmpRect).leftMargin = THIUtils.getSizeToResolution(density, 6);
            ((RelativeLayout.LayoutParams) tmpRect).rightMargin = THIUtils.getSizeToResolution(density, 6);

            pgb_play_pauseer.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            t_current_time.setTextSize(textSizeTimes);
            t_total_time.setTextSize(textSizeTimes);

            tmpRect = (RelativeLayout.LayoutParams) bInstallAditives.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = heightUpdateOrRemoveButtons;
            bInstallAditives.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bInstallAditives.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bRemoveRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).topMargin = -heightUpdateOrRemoveButtons;
            bRemoveRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bRemoveRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bUpdateRoute.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            ((RelativeLayout.LayoutParams) tmpRect).bottomMargin = -heightUpdateOrRemoveButtons;
            bUpdateRoute.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bUpdateRoute.setTextSize(textSizeUpdateOrRemoveButtons);

            tmpRect = (RelativeLayout.LayoutParams) bCancelMenu.getLayoutParams();
            tmpRect.height = heightUpdateOrRemoveButtons;
            bCancelMenu.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            bCancelMenu.setTextSize(textSizeUpdateOrRemoveButtons);

            // additives view cells
            int textSizeCellAdditives = 16;
            int paddingCellAdditives = DEFAULT_PADDING_CELL_ADDS;
            int heightCellAdditives = DEFAULT_HEIGHT_CELL_ADDS;
            int imageCellWidthHeightAdditives = DEFAULT_IMAGE_CELL_TAM_ADDS;

            // normal screen 720px wide, density=320
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(width == 720 && density == 320){
                    paddingCellAdditives = THIUtils.getSizeToResolution(density, 32);
                    heightCellAdditives = THIUtils.getSizeToResolution(density, 43);
                }
            }

            // normal screen 1080px wide above 320 dpi
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if(width == 1080 && density > 320){
                    paddingCellAdditives = THIUtils.getSizeToResolution(density, 32);
                    heightCellAdditives = THIUtils.getSizeToResolution(density, 43);
                }
            }

            tmpRect = (LinearLayout.LayoutParams) bActionPercurso.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionPercurso.setLayoutParams(tmpRect);

            tActionPercurso.setTextSize(textSizeCellAdditives);
            tActionPercurso.setPadding(paddingCellAdditives, tActionPercurso.getPaddingTop(), paddingCellAdditives, tActionPercurso.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionPercurso.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionPercurso.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionLangGest.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionLangGest.setLayoutParams(tmpRect);

            tActionLangGest.setTextSize(textSizeCellAdditives);
            tActionLangGest.setPadding(paddingCellAdditives, tActionLangGest.getPaddingTop(), paddingCellAdditives, tActionLangGest.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionLangGest.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionLangGest.setLayoutParams(tmpRect);

            tmpRect = (LinearLayout.LayoutParams) bActionAudioDesc.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAudioDesc.setLayoutParams(tmpRect);

            tActionAudioDesc.setTextSize(textSizeCellAdditives);
            tActionAudioDesc.setPadding(paddingCellAdditives, tActionAudioDesc.getPaddingTop(), paddingCellAdditives, tActionAudioDesc.getPaddingBottom());

            tmpRect = (RelativeLayout.LayoutParams) iActionAudioDesc.getLayoutParams();
            tmpRect.width = imageCellWidthHeightAdditives;
            tmpRect.height = imageCellWidthHeightAdditives;
            iActionAudioDesc.setLayoutParams(tmpRect);

            // cancel and install additives buttons
            tmpRect = (LinearLayout.LayoutParams) bActionAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bActionAdditives.setLayoutParams(tmpRect);
            bActionAdditives.setTextSize(textSizeCellAdditives);

            tmpRect = (LinearLayout.LayoutParams) bCancelAdditives.getLayoutParams();
            tmpRect.height = heightCellAdditives;
            bCancelAdditives.setLayoutParams(tmpRect);
            bCancelAdditives.setTextSize(textSizeCellAdditives);

        }
    }
}
