/*
 * Shows a point of interest as a navigable 360-degree cube panorama, places a marker for each
 * related POI that has face coordinates, and lays top, title and bottom bars over the GL view.
 * onCreate loads the POI and calls loadPanorama to build the cube textures and hotspots.
 * onGLContextCreated then aims the camera and inflates and wires the overlay. Previous and Next
 * step through arrayListPOIS, highlighting a marker and animating the camera toward it through
 * goToRoomPos. Opening a POI frees the textures, pushes the room and camera angles onto
 * THIApplication.stackSalas and launches THITabBarPOISActivity; on return, onResume pops that
 * entry and recreates the activity, handing the angles over through static fields.
 */
package com.tormerix.thinclusivo.core.vr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIRoomMap;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THIResizableActivity;
import com.tormerix.thinclusivo.ui.THISettingsActivity;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.panoramagl.PLCamera;
import com.panoramagl.PLCameraListener;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLIView;
import com.panoramagl.PLImage;
import com.panoramagl.PLTexture;
import com.panoramagl.PLView;
import com.panoramagl.PLViewEventListener;
import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.utils.PLUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * Esta classe e responsavel por renderizar as divisoes dos POIs com a cena 360.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class THISala360Activity extends PLView implements THIResizableActivity{

	final private static String TAG = "THISala360Activity";

	private static Display display;

	final private static String EMPTY = "";

	private static Animation animation;

	/* Context 3D. */
	public GL10 gl = null;

	/**
	 * Last pointer position seen by dispatchTouchEvent, -1 before any event; verificaIgual
	 * compares the next move against it to detect a finger that has stopped.
	 */
	private float lastX = -1;

	private float lastY = -1;

	private LayoutInflater mInflater = null;

	private View mainView = null;

	final private static int TAM = 1024;

	final private static int NUM_STEPS = 30;

	final private static String SPACE = " ";

	private ProgressDialog progDailog = null;

	private RelativeLayout layout_titulo = null;

	private TextView t_titulo_topo = null;

	private RelativeLayout actualItem = null;

	private THIInfoObject poi;

	private int packetId;

	private int poiId;

	private ImageView bInfo = null;

	private ImageView bRelatedPOIS = null;

	private LinearLayout topMenu = null;

	private RelativeLayout bBack = null;

	private ImageView iBack = null;

	private RelativeLayout bHome = null;

	private ImageView iHome = null;

	private RelativeLayout bSettings = null;

	private ImageView iSettings = null;

	private RelativeLayout bQR = null;

	private ImageView iQR = null;

	private int resolution;

	boolean reloaded = false;

	int numVezesIgual = 0;

	private boolean changeLanguage = false;

	boolean closeInfoClick = false;

	boolean blockDismiss = false;

	boolean blockTouchPOIs = false;

	boolean blockTouch360 = true;

	int passo = 0;

	/**
	 * Set when a hotspot is tapped; while true, a stationary drag no longer replays the synthetic
	 * up/down pair in dispatchTouchEvent.
	 */
	boolean touchPOI = false;

	int tmpClick = 0;

	boolean closing = false;

	private boolean isClosingPOIS = false;

	/**
	 * Bitmaps released in disallocPanorama; null entries are skipped there.
	 */
	private Bitmap[] images = new Bitmap[6];

	/**
	 * Replaced in loadPanorama by the images and textures THICubeFacesManager returns for the
	 * current language.
	 */
	private PLImage[] plImages = new PLImage[6];
	private PLTexture[] plImageTextures = new PLTexture[6];
	/**
	 * After loadPanorama, panorama and cubicPanorama refer to the same cubic panorama object.
	 */
	private THIPLCubicPanorama panorama = null;
	private THICubeFacesManager cubeFacesManager = null;
	private THIRoomMap map = null;

	/**
	 * Synthetic ACTION_UP and ACTION_DOWN events built in dispatchTouchEvent to restart a drag at
	 * the finger's resting point; cleared right after dispatch.
	 */
	private static MotionEvent ev2;
	private static MotionEvent ev3;
	final private static MotionEvent event2 = MotionEvent.obtain(300, 300, MotionEvent.ACTION_DOWN, 0, 0, 0);
	/**
	 * Base camera rotation sensitivity; dispatchTouchEvent adds a term that grows with the drag
	 * distance from firstClick.
	 */
	float sensibility = 10;

	THIPLCubicPanorama cubicPanorama = null;
	/**
	 * Most recently created hotspot; addPOI overwrites it for each marker added.
	 */
	private static THIPLHotspot hs;

	private int contPOIs = 0;
	private int cont = 0;
	private float initialRotationPan;
	private float initialRotationTilt;
	private static final String INITIAL_ROTATION_PAN = "initialRotationPan";
	private static final String INITIAL_ROTATION_TILT = "initialRotationTilt";
	private static final String POI_ID_STRING = "poiId";
	private static final String PACKET_ID_STRING = "packetId";
	private static final String RETURN_FROM_POI = "returnFromPOI";
	/**
	 * True when the launching intent carried initialRotationTilt; onGLContextCreated uses it only
	 * when no saved rotation from a return is pending.
	 */
	private boolean hasInitialRotationStatus = false;
	/**
	 * Set after launching the POI screen; onResume recreates the room only when this is true, and
	 * clears it on every resume.
	 */
	private boolean reloadRoom = false;

	/* Layout do rodape */
	private RelativeLayout bottomBar = null;
	private TextView bEnterPOI = null;
	private ImageView bPrevious = null;
	private ImageView bNext = null;

	/** Lista de POIs relacionados. */
	private ArrayList<Integer> arrayListPOIS = null;

	/** POI que o utilizador encontra-se actualmente. */
	private int actualPOIID = 0;

	/** Posicao do POI que o utilizador encontra-se actualmente, na lista de POIs relacionados. */
	private int actualPOIIndex = 0;

	/**
	 * Timer driving the camera animation in goToRoomPos; each call starts a new one.
	 */
	private THICountDownTimer mcdt = null;

	/**
	 * Stops a second settings screen from opening; onActivityResult clears it and uses it to tell
	 * the settings return apart from other results sharing request code 1.
	 */
	private boolean fromSettings = false;

	/**
	 * Time of the last ACTION_DOWN, 0 before the first; two downs less than 200 ms apart toggle
	 * the title bar.
	 */
	long lastTimeClick = 0;

	/**
	 * True while ACTION_MOVE events arrive; hotspot, Info and Related taps are ignored while it is
	 * set.
	 */
	boolean moving = false;

	boolean openingInfoPOI = false;
	private static THIInfoObject poi2;

	/**
	 * Origin of the current drag; the distance from it scales rotation sensitivity.
	 */
	private Point firstClick;

	private Point pointTmp = null;

	int touchNumber = 0;

	int count = NUM_STEPS;

	/**
	 * Animation state for goToRoomPos: start angles, target angles, per-run deltas and the running
	 * angles advanced on each tick.
	 */
	float panAtual;
	float tiltAtual;
	float panFinal;
	float tiltFinal;
	float deltaPan = panFinal - panAtual;
	float deltaTilt = tiltFinal - tiltAtual;
	float panTn;
	float tiltTn;

	/**
	 * Index of the marker highlighted before the last step, so goToRoomPos can turn its highlight
	 * off.
	 */
	private int lastSelectedIndex = 0;

	private static THIInfoObject tmpPOI = null;

	int tmpPOIIndex = 0;

	/**
	 * Hotspot size scaled by the user's font size, applied when markers are resized or
	 * re-highlighted.
	 */
	float resizedTargetSize = 0.045f;

	/**
	 * Starts equal to DEFAULT_FONT_SIZE; on return from settings the layout is recomputed only if
	 * the stored font size differs.
	 */
	private int lastFontSize = 12; 

	final private static int DEFAULT_WIDTH_SETAS = 91;

	final private static int DEFAULT_HEIGHT_SETAS = 65;

	final private static int DEFAULT_HEIGHT_TITLE_BAR = 84;

	final private static int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(THISala360Activity.density, 43);

	final private static int DEFAULT_HEIGHT_BOTTOM_BAR = 65;

	final private static int DEFAULT_IMAGE_WIDTH = THIUtils.getSizeToResolution(THISala360Activity.density, 25);

	final private static int DEFAULT_TITLES_SIZE = 15;

	final private static int DEFAULT_TEXTS_SIZE = 17;

	final private static int DEFAULT_SIZE_ICONS = 64;

	final private static int DEFAULT_TEXTSIZE_TITLE = 17;	

	final private static int DEFAULT_TEXTSIZE_BOK = 15;	

	final private static int DEFAULT_FONT_SIZE = 12;

	final private static float DEFAULT_TARGET_SIZE = 0.045f;

	final private static int DEFAULT_ANIMATION_OUT = android.R.anim.fade_out;

	final private static int DEFAULT_ANIMATION_IN = android.R.anim.fade_in;

	private static int density;

	private static String memoryText;

	/**
	 * Static so the values survive recreate(): onResume sets them on the old instance, and the new
	 * instance reads them in onGLContextCreated to restore the view.
	 */
	private static boolean reloadingRoom = false;

	private static boolean hasSavedInitialRotation = false;

	/**
	 * Camera pitch and yaw saved with the room on stackSalas, reapplied after a reload.
	 */
	private static float savedRotationPan = 0;

	private static float savedRotationTilt = 0;

	/**
	 * Last entry popped from THIApplication.stackSalas in onResume.
	 */
	private static StackNavigationElement element = null;

	/**
	 * Marker bitmap loaded in onCreate; static, so onDestroy clears it for every instance.
	 */
	public static Bitmap targetBitmap;

	private static ViewGroup.LayoutParams tmpRect;
	
	static boolean sair = false;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Releases GL textures and view drawables before finishing; if any step throws, falls back
		// to the default back handling.
		try
		{
			disallocPanorama();
			unbindDrawables(findViewById(R.id.RootView));

			System.gc();
			finish();
			// Calls onDestroy directly after finish, so its cleanup runs at once as well as when
			// the framework destroys the activity.
			onDestroy();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onUserInteraction() {
		// Counts each user interaction in an application-wide counter; any exception is ignored so
		// a touch is never interrupted.
		try
		{
			super.onUserInteraction();
			THIApplication.interaction++;
		}
		catch (Exception e)
		{

		}
	}

	public THIApplication getApp(){
		THIApplication application = null;
		// Returns null instead of throwing when the Application object is not a THIApplication.
		try
		{
			application = (THIApplication) getApplication();
		}
		catch ( Exception e){
			return null;
		}
		return application;
	}


	/**
	 * True when the point lies within 6 px of the last position on both axes, e.g. (100,100)
	 * against (104,97); any exception yields false.
	 */
	private boolean verificaIgual(float posicaoX,float posicaoY){
		boolean retorno =false;
		try{
			if(Math.abs(posicaoX-lastX)<6 && Math.abs(posicaoY-lastY)<6){
				retorno =true;
			}
			return retorno;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try
		{
			// Display height is read on every event so the bar zones follow the current screen
			// size.
			display = getWindowManager().getDefaultDisplay();
			int height = display.getHeight();

			// Touches in the bottom 90 px or top 55 px go straight to the standard dispatch
			// without tap timing or sensitivity changes, so the bars receive them; on a 1280 px
			// tall display, any y of 1190 or more passes through.
			if(ev.getY() >= height - 90){
				return super.dispatchTouchEvent(ev);
			}else if(ev.getY() <= 55){
				return super.dispatchTouchEvent(ev);
			}

			// Multi-touch gestures skip the custom handling.
			if(ev.getPointerCount()>1){
				return super.dispatchTouchEvent(ev);
			}

			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A second ACTION_DOWN less than 200 ms after the previous one toggles the title
				// bar, fading it out or in.
				if(lastTimeClick != 0 && System.currentTimeMillis() - lastTimeClick < 200)
				{
					/* Se o cabecalho depende do click do utilizador, referente ao intervalo de tempo mencionado acima, ele ira interagir. */
					if(layout_titulo.getVisibility() == View.VISIBLE)
					{
						layout_titulo.setVisibility(View.GONE);
						animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out); 
						layout_titulo.clearAnimation();
						layout_titulo.startAnimation(animation);
					}
					else
					{
						layout_titulo.setVisibility(View.VISIBLE);
						animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in); 
						layout_titulo.clearAnimation();
						layout_titulo.startAnimation(animation);
					}
				}

				lastTimeClick = System.currentTimeMillis();
				firstClick = new Point((int) ev.getX(), (int) ev.getY());
			}
			else if(ev.getAction() == MotionEvent.ACTION_MOVE)
			{
				moving = true;
				// When the finger has barely moved, rotation is effectively frozen by a very large
				// sensitivity value, and the drag is restarted at the current point unless a
				// hotspot was tapped.
				if(verificaIgual(ev.getX(), ev.getY())){
					getCamera().setRotateSensitivity((float)3000000.0);

					if(!touchPOI && !changeLanguage){
						// The synthetic UP then DOWN end the panorama's current drag and begin a
						// new one here; firstClick and lastX/lastY move too, so later sensitivity
						// is measured from this point.
						ev2 = MotionEvent.obtain(300, 300, MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0);
						super.dispatchTouchEvent(ev2);
						ev3 = MotionEvent.obtain(300, 300, MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
						super.dispatchTouchEvent(ev3);
						firstClick = new Point((int) ev.getX(), (int) ev.getY());
						lastX = ev.getX();
						lastY = ev.getY();
						ev2=null;
						ev3=null;
					}
				}else{
					// Sensitivity grows with distance from the drag origin: a finger 100 px from
					// firstClick gives 10 + 100 / 2.5 = 50.
					pointTmp = new Point((int) ev.getX(), (int) ev.getY());
					double dist = THIUtils.dist(firstClick, pointTmp);
					getCamera().setRotateSensitivity((float)(sensibility + dist / 2.5));
					pointTmp=null;
				}
			}
			else
			{
				// Any action other than DOWN or MOVE ends the moving state, which re-enables
				// hotspot and button taps.
				moving = false;
			}

			lastX = ev.getX();
			lastY = ev.getY();
			return super.dispatchTouchEvent(ev);
		}
		catch(Exception ex)
		{
			// Any exception or error is swallowed and the event reported as consumed.
			return true;
		}
		catch (Throwable t)
		{
			return true;
		}
	}

	private void disallocPanorama(){
		// Recycles this activity's textures and bitmaps, then those held by the cube face manager,
		// and finally removes all elements from the panorama; called before leaving the room so
		// the GL memory is freed first.
		for(PLTexture l : plImageTextures)
			l.recycle(gl);
		for(Bitmap i : images)
			if(i != null){
				i.recycle();
			}
		for(PLTexture l : cubeFacesManager.plImageTextures)
			l.recycle(gl);
		for(Bitmap i : cubeFacesManager.images)
			i.recycle();

		panorama.removeAllElements(gl);
		cubicPanorama.removeAllElements(gl);
	}

	@Override
	protected void onGLContextCreated(GL10 gl) {
		super.onGLContextCreated(gl);
		// The camera start follows a priority: an angle saved before opening a POI, then an angle
		// from the intent extras, and otherwise the centre stored in the room map.
		boolean needCenter = true;
		map = poi.getRoomMap();
		if(hasSavedInitialRotation){
			hasSavedInitialRotation = false;
			try{
				// The saved angles are negated back before lookAt.
				getCamera().lookAt(-savedRotationTilt, -savedRotationPan);
				needCenter = false;	
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			if(hasInitialRotationStatus){
				try{
					getCamera().lookAt(initialRotationPan, initialRotationTilt);
					// Applying the intent's rotation ends any pending reload state.
					reloadingRoom = false;
					needCenter = false;	
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}	

		// defineMapCenter does nothing when the map's fragment is -1, so the camera keeps its
		// default direction.
		if(needCenter){
			defineMapCenter(map.getXCenter(), map.getYCenter(), map.getFragCenter());
		}


		display = getWindowManager().getDefaultDisplay();
		// The overlay is inflated only now, on top of the GL view, so every findViewById below
		// depends on this layout having been added.
		mainView = getLayoutInflater().inflate(R.layout.thi_sala_360, null);
		addContentView(mainView, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

		topMenu = (LinearLayout) findViewById(R.id.topMenu);
		bBack = (RelativeLayout) findViewById(R.id.bBack);
		// A touch listener rather than a click listener, so back runs on the first touch event;
		// returning false leaves the event unconsumed.
		bBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View currView, MotionEvent ev) {
				onBackPressed();
				return false;
			}
		});
		iBack = (ImageView) findViewById(R.id.iBack);
		bHome = (RelativeLayout) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(THISala360Activity.this, THIInitialActivity.class);
				// CLEAR_TOP returns to an existing initial screen instead of stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();

			}
		});
		iHome = (ImageView) findViewById(R.id.iHome);
		bSettings = (RelativeLayout) findViewById(R.id.bSettings);
		bSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0){
				// Ignores repeat taps until onActivityResult clears the flag.
				if(fromSettings)
					return;
				fromSettings = true;
				Intent i = new Intent(THISala360Activity.this, THISettingsActivity.class);
				startActivityForResult(i, 1);
			}
		});
		iSettings = (ImageView) findViewById(R.id.iSettings);
		bQR = (RelativeLayout) findViewById(R.id.bQR);
		iQR = (ImageView) findViewById(R.id.iQR);
		bQR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "QR clicked");
				Intent i = new Intent(THISala360Activity.this, THISearchQRCodeActivity.class);
				Bundle b = new Bundle();
				// Passes -2 as the packet id to the QR search screen.
				b.putInt("packetID", -2);
				i.putExtras(b);
				startActivityForResult(i, 1);
			}
		});

		layout_titulo = (RelativeLayout) findViewById(R.id.layout_titulo);

		/* Passar o titulo do POI para a label do cabecalho. */
		t_titulo_topo = (TextView) findViewById(R.id.t_titulo_topo);
		t_titulo_topo.setText(poi.getTitle());

		bInfo = (ImageView) findViewById(R.id.i_b_ver_info);
		// Opens the room's own info: freezes rotation, releases textures, saves the room and
		// camera angles on stackSalas, then after 700 ms launches THITabBarPOISActivity on the UI
		// thread with isRoomInfo set.
		bInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ev) {
				Log.i(TAG, "bInfo clicked!");
				synchronized (this) {
					// Ignored while a drag is in progress, so lifting a finger after rotating does
					// not open the screen.
					if (moving)
						return;
					try{
						getCamera().setRotateSensitivity((float)3000000.0);
						THIApplication.exitApp = false;
						disallocPanorama();
						THIApplication.stackSalas.push(new StackNavigationElement(poiId, getCamera().getPitch(), getCamera().getYaw(), false, false));
						Timer t = new Timer();
						t.schedule(new TimerTask(){

							@Override
							public void run() {
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										Intent i = new Intent().setClass(THISala360Activity.this, THITabBarPOISActivity.class);
										Bundle info = new Bundle();
										info.putInt("packetID", packetId);
										info.putInt("poiID", poiId);
										info.putBoolean("isRoomInfo", true);
										info.putInt("fromQR", 1);	
										info.putInt("fromRoom", 1);
										i.putExtras(info);
										startActivityForResult(i, 1);
										onDestroy();
										// reloadRoom is set once the new screen is started, so the
										// next onResume pops the saved entry and rebuilds the
										// room.
										reloadRoom = true;
										overridePendingTransition(DEFAULT_ANIMATION_IN, DEFAULT_ANIMATION_OUT);
									}});
							}}, 700);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});

		bRelatedPOIS = (ImageView) findViewById(R.id.i_related_pois);
		// Same leave-and-save sequence as Info, but asks the next screen for the POIs related to
		// this room through goToRelated and poiToGetRelatedPOIS.
		bRelatedPOIS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bRelatedPOIS clicked!");
				synchronized (this) {
					if (moving)
						return;
					try{
						getCamera().setRotateSensitivity((float)3000000.0);
						THIApplication.exitApp = false;
						disallocPanorama();
						THIApplication.stackSalas.push(new StackNavigationElement(poiId, getCamera().getPitch(), getCamera().getYaw(), false, false));
						Timer t = new Timer();
						t.schedule(new TimerTask(){

							@Override
							public void run() {
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										Intent i = new Intent().setClass(THISala360Activity.this, THITabBarPOISActivity.class);
										Bundle info = new Bundle();
										info.putInt("packetID", packetId);
										info.putInt("poiID", poiId);
										info.putBoolean("goToRelated", true);
										info.putInt("poiToGetRelatedPOIS", poiId);
										i.putExtras(info);
										startActivityForResult(i, 1);
										onDestroy();
										reloadRoom = true;
										overridePendingTransition(DEFAULT_ANIMATION_IN, DEFAULT_ANIMATION_OUT);
									}});
							}}, 700);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});

		/* Bottom Bar do ecra. */
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		bEnterPOI = (TextView) findViewById(R.id.bEnterPOI);
		bEnterPOI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bEnterPOIClicked");
				bEnterPOIClicked();
			}
		});
		bPrevious = (ImageView) findViewById(R.id.bPrevious);
		bPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bPreviousClicked");
				// The index is compared before and after the step; if it did not change, TalkBack
				// users hear that there are no more POIs, otherwise they hear the new POI's title.
				int before = actualPOIIndex;
				bPreviousClicked();
				if(actualPOIIndex == before){
					if(THIUtils.isTalkBackActive(THISala360Activity.this)){
						String txt = getString(R.string.SPEECH_NO_MORE_POIS);
						THIUtils.readText(txt, THISala360Activity.this, true);}}
				else{
					THIInfoObject tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, actualPOIID);
					if(THIUtils.isTalkBackActive(THISala360Activity.this) && tmpPOI != null){
						String txt = getString(R.string.ALT_ROOM_ACTUAL_POI) + tmpPOI.getTitle();  
						THIUtils.readText(txt, THISala360Activity.this, true);}}
			}
		});

		bNext = (ImageView) findViewById(R.id.bNext);
		bNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bNextClicked");
				int before = actualPOIIndex;
				// Starting from index 0, before becomes -1 so any result counts as a change; with
				// a single POI the index stays 0 and the title is still announced instead of the
				// no-more message.
				if(before==0)before=-1;
				bNextClicked();
				if(actualPOIIndex == before){
					if(THIUtils.isTalkBackActive(THISala360Activity.this)){
						String txt = getString(R.string.SPEECH_NO_MORE_POIS);
						THIUtils.readText(txt, THISala360Activity.this, true);}}
				else{
					THIInfoObject tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, actualPOIID);
					if(THIUtils.isTalkBackActive(THISala360Activity.this) && tmpPOI != null){
						String txt = getString(R.string.ALT_ROOM_ACTUAL_POI) + tmpPOI.getTitle();  
						THIUtils.readText(txt, THISala360Activity.this, true);}}
			}
		});

		// Initial arrow state at index 0: Next shows disabled only when the list is empty, and
		// Previous shows disabled because index - 1 is not positive.
		int poisCount = 0;
		if (arrayListPOIS != null)
			poisCount = arrayListPOIS.size();
		if (getActualPOIIndex() >= poisCount) {
			bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
			bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
		}
		if (getActualPOIIndex() - 1 <= 0) {
			bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
			bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS_DISABLE));
		}
		// The Enter button stays hidden until Previous or Next selects a POI.
		bEnterPOI.setVisibility(View.GONE);
		bEnterPOI.setContentDescription(EMPTY);

		resizeActivityLayout();

		bBack.setContentDescription(getString(R.string.ALT_BACK));
		bHome.setContentDescription(getString(R.string.ALT_HOME));
		bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
		bQR.setContentDescription(getString(R.string.ALT_QR));
		bRelatedPOIS.setContentDescription(getString(R.string.ALT_ROOM_RELATED_POIS));
		bInfo.setContentDescription(getString(R.string.ALT_ROOM_INFO));
		// These descriptions override the ones set above; Previous is labelled disabled, and Next
		// is labelled by whether any POIs exist.
		bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS_DISABLE));

		if(poisCount == 0)
			bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
		else
			bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT));

		bEnterPOI.setContentDescription(getString(R.string.ALT_ROOM_OK));
	}

	private void defineMapCenter(int x, int y, int p){

		// A fragment of -1 means no position, so the camera is left alone.
		if(p==-1)return;

		// The fragment is the first character of p's decimal text, e.g. 3 gives '3'; a negative
		// value would give '-'.
		char frag = (new String() + p).toCharArray()[0];

		float pan = (float)getPan(frag,x,y);
		float tilt = (float)getTilt(frag,x,y);

		// lookAt takes the tilt first here, matching the order used elsewhere in this class.
		getCamera().lookAt(tilt, pan);
	}

	private void goToRoomPos(int x, int y, int p, int index){

		if(p==-1)return;

		int markCount = 0;

		if(arrayListPOIS!=null)
			markCount = arrayListPOIS.size();

		// With one POI only index 0 is highlighted; otherwise the previously selected marker is
		// turned off before the new one is turned on.
		if(markCount == 1){
			changeMarkerAtPosition(0,true);
		}
		else{
			changeMarkerAtPosition(lastSelectedIndex, false);
			changeMarkerAtPosition(index,true);
		}

		char frag = (new String() + p).toCharArray()[0];

		// Current angles are negated camera pitch and yaw, the reverse of the negation applied in
		// lookAt in onTick.
		panAtual = -panorama.getCamera().getPitch();
		tiltAtual = -panorama.getCamera().getYaw();
		// panFinal receives the vertical angle from getTilt and tiltFinal the horizontal one from
		// getPan, matching the (tilt, pan) order passed to lookAt.
		panFinal = (float)getTilt(frag,x,y);
		tiltFinal = (float)getPan(frag,x,y);

		deltaPan = panFinal - panAtual;
		deltaTilt = tiltFinal - tiltAtual;

		// Wraps the horizontal delta into -180..180 to turn the short way: from 170 to -170 the
		// raw delta is -340, which becomes 20.
		if(deltaTilt < -180)
			deltaTilt+=360;
		if(deltaTilt > 180)
			deltaTilt-=360;

		final int steps = NUM_STEPS;
		final int milissegundos = 900;

		panTn=panAtual;
		tiltTn=tiltAtual;

		// Spreads the turn over 30 steps in 900 ms; each tick adds one thirtieth of each delta,
		// e.g. a 60-degree delta moves 2 degrees per tick.
		mcdt = (THICountDownTimer) new THICountDownTimer(milissegundos, steps) {
			public void onTick(long millisUntilFinished) {
				panTn += deltaPan / (float)steps;
				tiltTn += deltaTilt / (float)steps;
				panorama.getCamera().lookAt(-panTn, tiltTn);
			}
			public void onFinish() {
				// The final lookAt lands exactly on the target whatever the number of ticks
				// delivered, then the shared state is zeroed for the next run.
				panorama.getCamera().lookAt(-panFinal, tiltFinal);
				panAtual = 0;
				tiltAtual = 0;
				panFinal = 0;
				tiltFinal = 0;
				deltaPan = 0;
				deltaTilt = 0;
			}
		}.start();
	}

	private void changeMarkerAtPosition(int index, boolean changeMarkers) {

		// Negative indexes and a missing panorama are ignored.
		if(index < 0)
			return;
		if (panorama != null) {
			panorama.changeHotspotImage(getCurrentGL(), this, changeMarkers, index, resizedTargetSize);
			return;
		}
	}

	private void loadPanorama(){
		/* Carregar as texturas das faces do cubo. */
		gl = getCurrentGL();
		setBlocked(true);
		// The face manager loads the cube images for this packet and POI; with no images the
		// activity finishes before anything else is built.
		cubeFacesManager = new THICubeFacesManager(packetId, poiId, this);
		if(cubeFacesManager.images==null){
			finish();
			return;
		}
		plImages = cubeFacesManager.getPLImagesForLanguage();
		// we create the cubic panorama
		cubicPanorama = new THIPLCubicPanorama();
		plImageTextures = cubeFacesManager.getPLImageTexturesForLanguage();
		// we assign the correct texture for all cube faces
		cubicPanorama.changeFaceTextures(gl, plImageTextures,
				PLCubeFaceOrientation.PLCubeFaceOrientationLeft, PLCubeFaceOrientation.PLCubeFaceOrientationFront,
				PLCubeFaceOrientation.PLCubeFaceOrientationRight, PLCubeFaceOrientation.PLCubeFaceOrientationBack,
				PLCubeFaceOrientation.PLCubeFaceOrientationUp, PLCubeFaceOrientation.PLCubeFaceOrientationDown);
		// we asign it at panoramaView
		panorama = cubicPanorama;

		/* Carregar POIs relacionados com o POI actual. */
		arrayListPOIS = new ArrayList<Integer>();
		// Builds markers for the related POIs, fetching each one and, if the provider does not
		// have it, adding it and fetching again; a failure while adding skips that POI.
		for (int idx = 0; idx < poi.getRelatedInfoObjects().length; idx++) {
			poi2 = THIDataProvider.getInfoObjectForPacket(packetId, poi.getRelatedInfoObjects()[idx]);

			if (poi2 == null) {
				try {
					THIDataProvider.addRelatedPOI(packetId, poi.getRelatedInfoObjects()[idx]);
				} 
				catch (Exception e) {
					continue;
				}
				poi2 = THIDataProvider.getInfoObjectForPacket(packetId, poi.getRelatedInfoObjects()[idx]);
			}

			THIDataProvider.VerifyPoiCoords(packetId, poi2.getId());

			int x = poi2.getxCoord();

			// Only POIs with a positive x coordinate get a marker and a place in arrayListPOIS, so
			// Previous and Next step only through POIs that appear in the panorama.
			if(x>0){

				int y = poi2.getyCoord();
				char frag = (new String() + poi2.getFragCoord()).toCharArray()[0];

				Log.i(TAG, "A adicionar o POI " + poi2.getTitle() + " com as coordenadas: (" + x + ", " + y + ", " + frag + ")");
				
				// A negative fragment coordinate, e.g. -1, turns into '-' and is skipped.
				if(frag=='-')
					continue;

				// we add the same image for each hotspot in marker list
				addPOI(panorama, frag, poi.getRelatedInfoObjects()[idx], x, y);

				/* Adicionar objecto do POI a lista de POIS relacionados. */
				if (arrayListPOIS == null)
					arrayListPOIS = new ArrayList<Integer>();

				arrayListPOIS.add(poi2.getId());
			}
		}

		/* Coloco o POI actual. */
		setActualPOIIndex(0);
		try {
			setActualPOIID(arrayListPOIS.get(getActualPOIIndex()));
		} catch (Exception e) {
			e.printStackTrace();
			super.onBackPressed();
			return;
		}

		// reset is overridden with an empty body, so this call does no work in this class.
		reset();
		setPanorama(panorama);
		setBlocked(false);

		// Two zoom-out calls set the starting field of view before the user interacts.
		getCamera().zoomOut(true);
		getCamera().zoomOut(true);

		// Accelerometer, scrolling and shake reset are turned off, so the view only rotates
		// through touch drags.
		setAccelerometerSensitivity(0);
		setInertiaInterval(10);
		getCamera().setRotateSensitivity(sensibility);
		setAccelerometerEnabled(false);
		setScrollingEnabled(false);
		setShakeResetEnabled(false);

		getCamera().setListener(new PLCameraListener()
		{
			// The listener keeps the last pitch and yaw it saw, updating them only when the camera
			// rotation actually changes.
			float lastYaw = -1;
			float lastPitch = -1;
			public void didReset(PLCamera plCamera) {}

			public void didRotate(PLCamera plCamera, float v, float v2, float v3) {

				if(getCamera().getRotation().pitch != lastPitch || getCamera().getRotation().yaw != lastYaw){
					lastPitch = getCamera().getRotation().pitch;
					lastYaw = getCamera().getRotation().yaw;
				}
			}

			public void didFovDistance(PLCamera plCamera, float v) {}

			@Override
			public void didLookAt(PLCamera arg0, float arg1, float arg2,
					float arg3, float arg4) {
			}
		});
	}

	/**
	 * Este metodo e responsavel por retornar a memoria utilizada pelo programa (total menos livre).
	 */
	private String getMemory(){
		// The string starts empty and receives total heap minus free heap in bytes, e.g. 48000000
		// total with 20000000 free gives "28000000".
		memoryText = EMPTY;
		memoryText += Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		return memoryText;
	}

	@Override
	@SuppressLint("UseSparseArrays")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resolution = getResources().getDisplayMetrics().densityDpi;
		targetBitmap = PLUtils.getBitmap(this, R.drawable.target);

		Bundle extras = getIntent().getExtras();
		try {
			// Reads the target POI and its packet from the launching intent; on failure both stay
			// 0.
			packetId = extras.getInt(PACKET_ID_STRING);
			poiId = extras.getInt(POI_ID_STRING);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Presence of the tilt key enables the initial rotation; the pan is read alongside it and
		// is 0 if the intent lacks it.
		if(extras.containsKey(INITIAL_ROTATION_TILT)){
			hasInitialRotationStatus = true;
			initialRotationTilt = extras.getFloat(INITIAL_ROTATION_TILT);
			initialRotationPan = extras.getFloat(INITIAL_ROTATION_PAN);
		}

		/* Guardar as IDs actuais na aplicacao. */
		THIApplication.currentPacketId = packetId;
		// Publishes the current packet and POI ids at application level, next to the packet id set
		// just before.
		THIApplication.currentPOIId = poiId;

		// Get poi by given ids.
		try{
			// Any error while looking up the POI ends the activity, since everything after needs
			// it.
			poi = THIDataProvider.getInfoObjectForPacket(packetId, poiId);
		}
		catch(Throwable t){
			finish();
			return;
		}
		// loadPanorama must run after poi is set, as it reads the POI's related objects.
		loadPanorama();
		setListener(new PLViewEventListener(){
			@Override
			public void onDidClickHotspot(PLIView arg0, final PLHotspot hotspot,
					CGPoint arg2, PLPosition arg3) {
				synchronized (this) {
					if (moving)
						return;
					try{
						getCamera().setRotateSensitivity((float)3000000.0);
						THIApplication.exitApp = false;
						touchPOI = true;
						// The hotspot identifier is the related POI id given to addPOI; an unknown
						// id is added to the provider before use.
						int id = (int)hotspot.getIdentifier();

						THIInfoObject tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, id);
						if(tmpPOI == null){
							THIDataProvider.addRelatedPOI(packetId, id);
							tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, id);
						}

						if (tmpPOI.getMultimediaItems() != null) {
							int len = tmpPOI.getMultimediaItems().length;
						}

						disallocPanorama();
						THIApplication.stackSalas.push(new StackNavigationElement(poiId, getCamera().getPitch(), getCamera().getYaw(), false, false));
						Timer t = new Timer();
						t.schedule(new TimerTask(){

							@Override
							public void run() {
								runOnUiThread(new Runnable(){

									@Override
									public void run() {

										// The POI is looked up again inside the delayed task to
										// build the launch extras.
										poi2 = THIDataProvider.getInfoObjectForPacket(packetId, (int)hotspot.getIdentifier());

										Log.i(TAG, "open POI " +  poi2.getId());

										Intent i = new Intent().setClass(THISala360Activity.this, THITabBarPOISActivity.class);
										Bundle info = new Bundle();
										info.putInt("packetID", packetId);
										info.putInt("poiID", poi2.getId());
										info.putInt("fromQR", 1);	
										info.putInt("fromRoom", 1);
										i.putExtras(info);
										startActivityForResult(i, 1);
										onDestroy();
										reloadRoom = true;
										overridePendingTransition(DEFAULT_ANIMATION_IN, DEFAULT_ANIMATION_OUT);
									}});
							}}, 700);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		THIApplication.setCurrentActivity(this);
		THIApplication.receiveBackToForeground();

		// On return from a POI screen, pops the saved room, takes the packet id from user defaults
		// and recreates the activity; the static fields set after recreate() let the new instance
		// restore the saved camera angles.
		if(!THIApplication.stackSalas.empty() && reloadRoom){
			element = THIApplication.stackSalas.pop();
			poiId = element.poiId;
			packetId = Integer.parseInt(THIUserDefaults.getPacketIDAtual());
			Log.i(TAG, "fazer reload do POI " + poiId + " do percurso " + packetId);
			recreate();
			reloadingRoom = true;
			hasSavedInitialRotation = true;
			savedRotationPan = element.pan;
			savedRotationTilt = element.tilt;
		}
		// Cleared on every resume, so a later resume without a new launch does not reload.
		reloadRoom = false;
	}

	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data ) {

		// Only the return from settings is handled here: the layout is recomputed when the stored
		// font size changed.
		if(fromSettings){
			fromSettings = false;
			if(lastFontSize != THIUserDefaults.getDescriptionFontSize(this)){
				resizeActivityLayout();
				lastFontSize = THIUserDefaults.getDescriptionFontSize(this);
			}
		}

		super.onActivityResult( requestCode , resultCode , data );
	}

	/**
	 * Este metodo e responsavel por retornar o padding do botao de fechar, conforme o ydpi dado.
	 */
	@SuppressWarnings("unused")
	private int getBClosePadding(int ydpi){
		int retorno = -1;
		try{
			// Integer arithmetic before rounding: ydpi 320 gives 4480 / 758 = 5.
			retorno= Math.round((14*ydpi)/758);
		}catch(Exception e){
			retorno=-1;
		}
		return retorno;
	}

	/**
	 * Este metodo e responsavel por adicionar ao panorama os marcadores / hotspots.
	 */
	private void addPOI(PLIPanorama panorama, char frag, int objectId, int xx, int yy){

		// Converts face pixel coordinates to angles; the marker is placed at (tilt, -pan) with the
		// default size and keeps its fragment and pixel position.
		double pan = getPan(frag,xx,yy);
		double tilt = getTilt(frag,xx,yy);	

		hs = new THIPLHotspot(objectId, PLImage.imageWithBitmap(PLUtils.getBitmap(this, R.drawable.target), false), (float)tilt, (float)-pan, DEFAULT_TARGET_SIZE, DEFAULT_TARGET_SIZE, frag);
		hs.setCoordenatePos(xx,yy);
		panorama.addHotspot(hs);
	}

	/**
	 * Each face is treated as a square centred at (512, 512) with half-width 512; for face '2', x
	 * 512 gives 0 degrees and x 1024 gives -45, face '1' centre gives 90, '3' centre gives 270 and
	 * '4' centre gives 180.
	 */
	private double getPan(char frag,int xx,int yy){
		try{
			if(frag=='1'){
				return 90 + Math.toDegrees(Math.atan((xx - 512.0) / (-512.0)));
			}else if(frag=='2'){
				double x2 = -512 + xx;
				return  -Math.toDegrees(Math.atan(x2 / (512)));
			}else if(frag=='3'){
				double x2 = 512 - xx;
				return  (270 + Math.toDegrees(Math.atan(x2 / (512))));
			}else if(frag=='4'){
				double x2 = 512 - xx;
				return  180-Math.toDegrees(Math.atan(x2 / (-512)));
			}else if(frag=='5'){
				double x2 = -512 + xx;
				double y = -512 + yy;
				// On the top and bottom faces the angle comes from the point's direction around
				// the face centre; below the centre (y not positive) 180 is added to pick the
				// other half-turn.
				if(y>0)return -Math.toDegrees(Math.atan(x2 / y));
				else
					return 180-Math.toDegrees(Math.atan(x2 / y));
			}else if(frag=='6'){
				double x2 = -512 + xx;
				double y = -yy + 512;
				if(y>0)return -Math.toDegrees(Math.atan(x2 / y));
				else
					return 180-Math.toDegrees(Math.atan(x2 / y));
			}
		}catch(Exception e){
			return -1;
		}

		// Unknown fragments give -1.
		return -1;
	}

	/**
	 * For side faces the tilt is the vertical offset over the horizontal distance to the face: on
	 * face '2', point (512, 0) gives atan(512 / 512) = 45 degrees.
	 */
	private double getTilt(char frag, int xx, int yy){
		if(frag=='1'){
			double y = 512 - yy;
			double x = xx - 512;
			double h = Math.sqrt(x * x + 512 * 512);
			try{
				return Math.toDegrees(Math.atan((y / h)));
			}catch(Exception e){
				return -1;
			}
		}else if(frag=='2'){
			double x = xx - 512;
			double y = 512 - yy;
			double h = Math.sqrt(512 * 512 + x * x);
			try {
				return Math.toDegrees(Math.atan(y / h));
			}catch(Exception e){
				return -1;
			}
		}else if(frag=='3'){
			double y = -yy + 512;
			double x = 512 - xx;
			double h = Math.sqrt(512 * 512 + x * x);
			try {
				return Math.toDegrees(Math.atan(y / h));
			}catch(Exception e){
				return -1;
			}
		}else if(frag=='4'){
			double x = 512 - xx;
			double y = 512 - yy;
			double h = Math.sqrt(512 * 512 + x * x);
			try {
				return Math.toDegrees(Math.atan(y / h));
			}catch(Exception e){
				return -1;
			}
		}else if(frag=='5'){
			double x = xx - 512;
			double y = yy - 512;
			double h = Math.sqrt(x * x + y * y);
			// On the top face the tilt is atan(512 / distance from centre); at the exact centre
			// the division gives infinity in double arithmetic and the result is 90 degrees, and
			// the bottom face gives -90 there.
			try {
				return Math.toDegrees(Math.atan( 512 / h));
			}catch(Exception e){
				return -1;
			}
		}else if(frag=='6'){
			double x = xx - 512;
			double y = yy - 512;
			double h = Math.sqrt(x * x + y * y);
			try {
				return Math.toDegrees(Math.atan( -512 / h));
			}catch(Exception e){
				return -1;
			}
		}
		/* Fragmento desconhecido. */
		return Double.NaN;
	}

	/**
	 * Este metodo e responsavel por regressar e apresentar o POI a informacao anterior a actual.
	 */
	private void bPreviousClicked() {
		// A negative index is clamped to 0 first.
		if (getActualPOIIndex() < 0) {
			setActualPOIIndex(0);
		}
		// Does nothing at index 0; otherwise steps back one, animates to that POI and refreshes
		// the arrow states and Enter button.
		if (getActualPOIIndex() - 1 >= 0) {

			lastSelectedIndex = getActualPOIIndex();

			setActualPOIIndex(getActualPOIIndex() - 1);
			setActualPOIID(arrayListPOIS.get(getActualPOIIndex()));

			tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, arrayListPOIS.get(getActualPOIIndex()));
			goToRoomPos(tmpPOI.getxCoord(), tmpPOI.getyCoord(), tmpPOI.getFragCoord(), getActualPOIIndex());
			tmpPOI = null;

			// Reaching index 0 disables Previous; Next is re-enabled whenever another POI lies
			// ahead.
			if (getActualPOIIndex() - 1 < 0) {
				bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
				bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS_DISABLE));
			}
			int poisCount = 0;
			if (arrayListPOIS != null)
				poisCount = arrayListPOIS.size();
			if (getActualPOIIndex() + 1 < poisCount) {
				bNext.setBackgroundResource(R.mipmap.seta_next_new);
				bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT));
			}
			bEnterPOI.setVisibility(View.VISIBLE);
			bEnterPOI.setContentDescription(getString(R.string.ALT_ROOM_OK));
		}
	}

	/**
	 * Este metodo e responsavel por avancar e apresentar o POI a informacao posterior a actual.
	 */
	private void bNextClicked() {
		// A negative index is clamped to 0 first.
		if (getActualPOIIndex() < 0) {
			setActualPOIIndex(0);
		}

		int poisCount = 0;
		if (arrayListPOIS != null)
			poisCount = arrayListPOIS.size();

		// Steps forward only while another POI follows; from the initial index 0, the first tap
		// moves to index 1.
		if (getActualPOIIndex() + 1 < poisCount)
		{
			lastSelectedIndex = getActualPOIIndex();

			setActualPOIIndex(getActualPOIIndex() + 1);
			setActualPOIID(arrayListPOIS.get(getActualPOIIndex()));

			tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, arrayListPOIS.get(getActualPOIIndex()));
			goToRoomPos(tmpPOI.getxCoord(), tmpPOI.getyCoord(), tmpPOI.getFragCoord(), getActualPOIIndex());
			tmpPOI = null;

			// Reaching the last index disables Next; Previous is enabled once the index is above
			// 0.
			if (getActualPOIIndex() + 1 >= poisCount) {
				bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
				bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
			}
			if (getActualPOIIndex() - 1 >= 0) {
				bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
				bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS));
			}
			bEnterPOI.setVisibility(View.VISIBLE);
			bEnterPOI.setContentDescription(getString(R.string.ALT_ROOM_OK));
		}
		else if(poisCount==1){

			// With a single POI the index stays where it is and the camera turns to that POI
			// again.
			setActualPOIIndex(getActualPOIIndex());
			setActualPOIID(arrayListPOIS.get(getActualPOIIndex()));

			tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, arrayListPOIS.get(getActualPOIIndex()));
			goToRoomPos(tmpPOI.getxCoord(), tmpPOI.getyCoord(), tmpPOI.getFragCoord(), getActualPOIIndex());
			tmpPOI = null;

			if (getActualPOIIndex() + 1 >= poisCount) {
				bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
				bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
			}
			if (getActualPOIIndex() - 1 >= 0) {
				bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
				bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS));
			}
			bEnterPOI.setVisibility(View.VISIBLE);
			bEnterPOI.setContentDescription(getString(R.string.ALT_ROOM_OK));
		}
	}

	/**
	 * Abre a informacao do POI actualmente seleccionado.
	 */
	private void bEnterPOIClicked() {
		
		// Same leave-and-save sequence as a hotspot tap, opening the POI currently chosen with
		// Previous and Next.
		synchronized (this) {

			try{
				getCamera().setRotateSensitivity((float)3000000.0);
				THIApplication.exitApp = false;

				disallocPanorama();

				THIApplication.stackSalas.push(new StackNavigationElement(poiId, getCamera().getPitch(), getCamera().getYaw(), false, false));
				Timer t = new Timer();
				t.schedule(new TimerTask(){

					@Override
					public void run() {
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								Intent i = new Intent().setClass(THISala360Activity.this, THITabBarPOISActivity.class);
								Bundle info = new Bundle();
								info.putInt("packetID", packetId);
								info.putInt("poiID", getActualPOIID());
								info.putInt("fromQR", 1);	
								info.putInt("fromRoom", 1);
								i.putExtras(info);
								startActivityForResult(i, 1);
								onDestroy();
								reloadRoom = true;
								overridePendingTransition(DEFAULT_ANIMATION_IN, DEFAULT_ANIMATION_OUT);
							}});
					}}, 700);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Drops references to GL objects, views and cached data; onBackPressed and the launch
		// runnables also call this directly, so it can run more than once, and the null check on
		// arrayListPOIS keeps a second pass from failing on the list.
		panorama = null;
		cubicPanorama = null;
		plImages = null;
		plImageTextures = null;
		cubeFacesManager = null;

		gl = null;

		mainView = null;
		poi = null;
		progDailog = null;

		firstClick = null;

		targetBitmap = null;

		map = null;

		display = null;

		animation = null;

		layout_titulo = null;

		memoryText = null;

		ev2 = null;

		ev3 = null;

		t_titulo_topo = null;

		mInflater = null;
		gl = null;
		cubicPanorama = null;
		hs = null;

		poi2 = null;

		if (arrayListPOIS != null)
			arrayListPOIS.clear();
		arrayListPOIS = null;

		poi = null;
		memoryText = null;
		firstClick = null;
		poi2 = null;

		mInflater = null;
		mainView = null;
		progDailog = null;
		layout_titulo = null;
		t_titulo_topo = null;
		actualItem = null;
		bInfo = null;
		bRelatedPOIS = null;
		topMenu = null;
		bBack = null;
		iBack = null;
		bHome = null;
		iHome = null;
		bSettings = null;
		iSettings = null;
		bQR = null;
		iQR = null;
		map = null;
		gl = null;
		cubicPanorama = null;
		hs = null;
		display = null;

		bottomBar = null;
		bEnterPOI = null;
		bPrevious = null;
		bNext = null;

		super.onDestroy();

		// Drawables are unbound after the superclass has run its own teardown.
		unbindDrawables(findViewById(R.id.RootView));

		System.gc();
	}

	private void unbindDrawables(View view) {
		// Walks the view tree depth-first, detaching each background's callback and then removing
		// the children of each group.
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView children are left in place because AdapterView throws
				// UnsupportedOperationException on removeAllViews.
				if(!(view instanceof AdapterView<?>))
					((ViewGroup) view).removeAllViews();
			}
		}
	}

	public int getActualPOIID() {
		return actualPOIID;
	}

	public void setActualPOIID(int actualPOIID) {
		this.actualPOIID = actualPOIID;
	}

	public int getActualPOIIndex() {
		return actualPOIIndex;
	}

	public void setActualPOIIndex(int actualPOIIndex) {
		this.actualPOIIndex = actualPOIIndex;
	}

	/**
	 * Este metodo e a implementacao da interface THIResizableActivity,
	 * que e responsavel por redimensionar corretamente a barra e restantes tamanhos na UI para o utilizador dependendo do valor editado por ele em definicoes.
	 */
	@Override
	public void resizeActivityLayout(){
		// Scales the bars, icons, texts and markers by the stored font size divided by 12, keeping
		// the defaults for anything below 12; the casts require every resized view to sit in a
		// RelativeLayout.
		calculateTargetSize();

		int elems=THIUserDefaults.getDescriptionFontSize(this);

		if(elems >= DEFAULT_FONT_SIZE){

			// Font size 24 doubles the top bar height; the result is capped at 150 px.
			int newTopBarHeight = DEFAULT_TOPBAR_HEIGHT * elems / DEFAULT_FONT_SIZE;

			int personalValue = 150;

			if(newTopBarHeight > personalValue){
				newTopBarHeight = personalValue;
			}

			// Regulate top bar height.
			tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
			tmpRect.height = newTopBarHeight;
			topMenu.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

			// Regulate top bar images size.
			float more = (float)((1.0 * elems) / (DEFAULT_FONT_SIZE));

			// The top bar icons are scaled rather than re-laid out, e.g. by 1.5 for font size 18.
			iBack.setScaleX(more);
			iBack.setScaleY(more);
			iHome.setScaleX(more);
			iHome.setScaleY(more);
			iSettings.setScaleX(more);
			iSettings.setScaleY(more);
			iQR.setScaleX(more);
			iQR.setScaleY(more);				

			// Integer division truncates: font size 18 gives a title bar of 84 * 18 / 12 = 126,
			// title text 25, icons 96, bottom bar 97, arrows 136 wide and a marker size of 0.0675.
			int newHeaderSize = DEFAULT_HEIGHT_TITLE_BAR * elems / DEFAULT_FONT_SIZE;
			int newTextSize = DEFAULT_TEXTSIZE_TITLE * elems / DEFAULT_FONT_SIZE;
			
			int newIconSize = DEFAULT_SIZE_ICONS * elems/DEFAULT_FONT_SIZE;
			
			int newBottomBarHeight = DEFAULT_HEIGHT_BOTTOM_BAR * elems / DEFAULT_FONT_SIZE;
			int newFontSizeBottom = DEFAULT_TEXTSIZE_BOK * elems / DEFAULT_FONT_SIZE;
			int newSetasWidth = DEFAULT_WIDTH_SETAS * elems / DEFAULT_FONT_SIZE;

			resizedTargetSize = DEFAULT_TARGET_SIZE * elems / DEFAULT_FONT_SIZE;	

			tmpRect = (RelativeLayout.LayoutParams) layout_titulo.getLayoutParams();
			tmpRect.height = newHeaderSize;
			layout_titulo.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			t_titulo_topo.setTextSize(newTextSize);

			tmpRect = (RelativeLayout.LayoutParams) bRelatedPOIS.getLayoutParams();
			tmpRect.width = newIconSize;
			tmpRect.height = newIconSize;
			bRelatedPOIS.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tmpRect = (RelativeLayout.LayoutParams) bInfo.getLayoutParams();
			tmpRect.width = newIconSize;
			tmpRect.height = newIconSize;
			bInfo.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

			tmpRect = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
			tmpRect.height = newBottomBarHeight;
			bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			bEnterPOI.setTextSize(newFontSizeBottom);

			tmpRect = (RelativeLayout.LayoutParams) bNext.getLayoutParams();
			tmpRect.width = newSetasWidth;
			tmpRect.height = newBottomBarHeight;
			bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tmpRect = (RelativeLayout.LayoutParams) bPrevious.getLayoutParams();
			tmpRect.width = newSetasWidth;
			tmpRect.height = newBottomBarHeight;
			bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

			// Markers are resized only once the panorama exists.
			if(panorama != null)
				panorama.changeHotspotsSize(getCurrentGL(), this, resizedTargetSize);

		}else{ // Font size is lower then standard.

			// Below the default font size every element goes back to its fixed default size and
			// the icons to scale 1.
			int newTopBarHeight = DEFAULT_TOPBAR_HEIGHT;

			// Regulate top bar height.

			tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
			tmpRect.height = newTopBarHeight;
			topMenu.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

			iBack.setScaleX(1);
			iBack.setScaleY(1);
			iHome.setScaleX(1);
			iHome.setScaleY(1);
			iSettings.setScaleX(1);
			iSettings.setScaleY(1);
			iQR.setScaleX(1);
			iQR.setScaleY(1);
						
			resizedTargetSize = DEFAULT_TARGET_SIZE;

			tmpRect = (RelativeLayout.LayoutParams) layout_titulo.getLayoutParams();
			tmpRect.height = DEFAULT_HEIGHT_TITLE_BAR;
			layout_titulo.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			t_titulo_topo.setTextSize(DEFAULT_TEXTSIZE_TITLE);

			tmpRect = (RelativeLayout.LayoutParams) bRelatedPOIS.getLayoutParams();
			tmpRect.width = DEFAULT_SIZE_ICONS;
			tmpRect.height = DEFAULT_SIZE_ICONS;
			bRelatedPOIS.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tmpRect = (RelativeLayout.LayoutParams) bInfo.getLayoutParams();
			tmpRect.width = DEFAULT_SIZE_ICONS;
			tmpRect.height = DEFAULT_SIZE_ICONS;
			bInfo.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

			tmpRect = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
			tmpRect.height = DEFAULT_HEIGHT_BOTTOM_BAR;
			bottomBar.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			bEnterPOI.setTextSize(DEFAULT_TEXTSIZE_BOK);

			tmpRect = (RelativeLayout.LayoutParams) bNext.getLayoutParams();
			tmpRect.width = DEFAULT_WIDTH_SETAS;
			tmpRect.height = DEFAULT_HEIGHT_BOTTOM_BAR;
			bNext.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tmpRect = (RelativeLayout.LayoutParams) bPrevious.getLayoutParams();
			tmpRect.width = DEFAULT_WIDTH_SETAS;
			tmpRect.height = DEFAULT_HEIGHT_BOTTOM_BAR;
			bPrevious.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

			if(panorama != null)
				panorama.changeHotspotsSize(getCurrentGL(), this, resizedTargetSize);

		}
	}	

	/**
	 * Calculate target size for current font.
	 */
	private void calculateTargetSize(){

		// Same marker size rule as resizeActivityLayout: 0.045 scaled by font size over 12, never
		// smaller than 0.045.
		int elems=THIUserDefaults.getDescriptionFontSize(this);

		if(elems >= DEFAULT_FONT_SIZE){

			resizedTargetSize = (DEFAULT_TARGET_SIZE * elems) / DEFAULT_FONT_SIZE;	

		}else{ // Font size is lower then standard.
			resizedTargetSize = DEFAULT_TARGET_SIZE;
		}
	}

	/**
	 * Empty on purpose, so the reset() in loadPanorama leaves camera and view settings as
	 * configured.
	 */
	@Override
	public void reset() {
	}
}
