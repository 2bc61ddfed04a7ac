/*
 * Shows a room's floor-plan image inside a scrollable container and places a tappable target over
 * it for each related POI that has a position in the room. onCreate loads the room POI and its
 * related POIs, sizes the map to the screen and builds the targets. The user can drag the map, tap
 * a target, or step through the POIs with the previous and next arrows, which animate the scroll
 * to each POI and highlight its target. Sizes of the bars, icons and targets scale with the
 * description font size, and the targets are rebuilt when that size changes in settings. Tapping a
 * target, OK, info or related POIs opens THITabBarPOISActivity after a short timer delay.
 */
package com.tormerix.thinclusivo.core.vr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIPacket;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIRoomMap;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.utils.THICountDownTimer;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THIResizableActivity;
import com.tormerix.thinclusivo.ui.THISettingsActivity;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Room view (Sala Plana)
 */
public class THISalaPlanaActivity extends Activity implements THIResizableActivity {
	private static final int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(THISalaPlanaActivity.density,43);
	private static final  int DEFAULT_TEXTS_SIZE = 17;
	private static final  int DEFAULT_TEXTSIZE_BOK = 15;
	private static final  int DEFAULT_SIZE_ICONS = 64;
	private static final int DEFAULT_HEIGHT_BOTTOM_BAR = 65;
	private static final int DEFAULT_TEXTSIZE_TITLE = 17;
	private static final int DEFAULT_HEIGHT_TITLE_BAR = 84;

	/**
	 * Base size of a POI target, scaled by the font size. At font size 17 it becomes 28*17/12 = 39
	 * before the resolution conversion.
	 */
	private static final int DEFAULT_TARGET_SIZE = 28;

	private static final int DEFAULT_WIDTH_SETAS = 91;
	private static final int DEFAULT_HEIGHT_SETAS = 65;

	// false when return from settings, to avoid load the same configs on other
	// pages
	private boolean fromSettings = false;

	private static final int DEFAULT_IMAGE_WIDTH = THIUtils.getSizeToResolution(THISalaPlanaActivity.density,25);
	private static final int DEFAULT_TITLES_SIZE = 15;
	/**
	 * Reference font size. Every scaled dimension here is default * currentSize / 12, so size 12
	 * gives the default values.
	 */
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final String TAG = "THISalaPlanaActivity";
	private int lastFontSize;

	/**
	 * Intent extra keys holding the scroll position to restore when the activity opens.
	 */
	private static final String LAST_SCROLL_Y = "lastScrollY";
	private static final String LAST_SCROLL_X = "lastScrollX";
	private static final String INITIAL_ROTATION_PAN = "initialRotationPan";
	private static final String INITIAL_ROTATION_TILT = "initialRotationTilt";

	private static final String PACKET_ID_STRING = "packetId";

	private static final String POI_ID_STRING = "poiId";
	private static final String SPACE = " ";
	private static final String EMPTY = "";

	/**
	 * Scroll offset of the container as this class tracks it. Dragging, defineMapCenter and the
	 * goSlowToXY animation write it, and each of them then passes it to container.scrollTo.
	 */
	private int totalScrollX = 0;
	private int totalScrollY = 0;
	/**
	 * Largest horizontal and vertical scroll. getLimX and getLimY compute them, and they are 0
	 * when the map does not exceed the display on that axis.
	 */
	private int limX = 0;
	private int limY = 0;

	private static int lastPos = -1;
	private boolean parado = false;
	private int lastSelected = -1;
	private long lastTimeUp = 0;
	private int packetId;
	private int poiId;

	private THIRoomMap map = null;
	private LinearLayout topMenu = null;
	private RelativeLayout bBack = null;
	private ImageView iBack = null;
	private RelativeLayout bHome = null;
	private ImageView iHome = null;
	private RelativeLayout bSettings = null;
	private ImageView iSettings = null;
	private RelativeLayout bQR = null;
	private ImageView iQR = null;

	private FrameLayout container;
	private int MAP_X_CENTER, MAP_Y_CENTER;
	private int MAP_HEIGHT, MAP_WIDTH;
	private THIInfoObject[] pois;
	/**
	 * Target image per POI title. A duplicate title keeps only the last target added.
	 */
	private HashMap<String, ImageView> points;

	private THIInfoObject poi;
	private static LayoutInflater mInflater;

	private List<THIInfoObject> POIs;
	private static Point tmpPoint;

	private static MotionEvent event2 = MotionEvent.obtain(300, 300,
			MotionEvent.ACTION_DOWN, 0, 0, 0);

	private int currentX, currentY;
	private Point firstClick;

	private HashMap<String, Integer> hashTable;
	private static ImageView i_map;
	private ImageView bInfo;

	int numVezesIgual = 0;
	int passo = 0;
	boolean touchPOI = false;
	int tmpClick = 0;
	boolean closing = false;

	private int relatedPOIInfo = -1;
	/**
	 * w is the map width after resolution conversion and wLinha is its width on screen. The ratio
	 * wLinha/w scales POI coordinates and target sizes onto the stretched map.
	 */
	private int w, wLinha;

	private static TextView t_titulo;
	private static TextView t_titulo_topo;
	private static RelativeLayout topInfo;
	private static RelativeLayout bottomInfo;
	private static RelativeLayout poiView;
	private static RelativeLayout poiView2;
	private static TextView nome;
	ImageView b_related_pois = null;

	int contPOIs = 0;
	int cont = 0;
	private static RelativeLayout info_popup_list;

	private static THIInfoObject poi2;
	private static THIInfoObject tmpPOI;
	private RelativeLayout layout_titulo = null;

	private static THIApplication thi;

	private static RelativeLayout bg_info_lista;
	private static ImageView b_close_info_popup_list3;
	private static ImageView b_close_info_popup_list2;

	private static ImageButton b_close_info_ar;
	private static RelativeLayout middle;

	private static RelativeLayout middleInfo;
	@SuppressWarnings("unused")
	private static Display display;

	private static ViewGroup.LayoutParams tmpRect;
	private static View lastSelectedView;
	private static View lastTouchedView;

	private static int density = 0;

	private static Animation fadeAnimation;

	private static WebView webViewInfo;
	private Bitmap i_map_bitmap = null;

	boolean blockTouchPOIs = false;

	private ArrayList<THIInfoObject> arrayListPOIS = null;
	private static StringTokenizer tokenizer;
	private LinearLayout ll = null;
	private static String text;

	// POI Info
	private static THIInfoObject infoObject;
	private static String url_img;
	private static Drawable drawable;
	private static Bitmap bitmap;
	boolean poiTextSelected = false;

	private static String htmlText;

	private THIPacket packet = null;

	private static ArrayList<View> viewList;

	private ListView modeList = null;
	private ArrayList<View> viewConvertArrayListOptions = null;

	private static ImageView b_ver_info = null;
	private RelativeLayout b_lista_pois2 = null;
	private RelativeLayout bottomBar = null;
	private TextView bEnterPOI = null;
	private ImageView bPrevious = null;
	private ImageView bNext = null;
	
	private int bottomBarHeight = 0;
	private int topBarYEnd = 0;
	private int topBarHeight = 0;
	/**
	 * Filled together with arrayListPOIS in onCreate, so one index refers to the same POI in both
	 * lists.
	 */
	private ArrayList<Integer> arrayListPOISIDs = null;
	/**
	 * The index is -1 after onCreate, which means no POI has been chosen with the arrows yet.
	 */
	private int actualPOIID = 0;
	private int actualPOIIndex = 0;
	
	private THICountDownTimer mcdt = null;
	private int lastSelectedIndex = 0;
	
	/**
	 * Position of each drawn target, keyed by its order among the drawn targets. Key k matches
	 * container child k+1, because child 0 is the map image.
	 */
	private HashMap<Integer, Point> hashMapPOIPositions = null;
	
	/**
	 * Drawn-target index currently highlighted by goSlowToXY, so that the next step can restore
	 * its normal icon.
	 */
	private int lastTargetSelected = -1;
	
	private int resolution;

	private int xTn = 0;
	private int yTn = 0;
	
	private int finalScrollX = 0;
	private int finalScrollY = 0;
	/**
	 * Highlighted target index kept by setTargetSelected, or -1 when none is highlighted.
	 * redimPontosMapa uses it to highlight the target again after rebuilding.
	 */
	private int selectedPOITarget = -1;
	
	long lastTimeClick = 0;
	
	int tmpPOIIndex = 0;
	
	int count = 15;
	int resizedTargetSize = DEFAULT_TARGET_SIZE;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so onActivityResult can tell whether the font size changed while settings was open.
		lastFontSize = THIUserDefaults.getDescriptionFontSize(this);
		
		mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try{
			// The Back listener below fires on a completed click.
			setContentView(R.layout.thi_sala_plana);
		} catch (Throwable e){
			finish();
			onDestroy();
		}


		
		// The extras are read without a null check. Bundle.getInt returns 0 for a missing key.
		Bundle data = getIntent().getExtras();
		
		packetId = data.getInt(PACKET_ID_STRING);
		poiId = data.getInt(POI_ID_STRING);
		poi = THIDataProvider.getInfoObjectForPacket(packetId, poiId);
		//save the main poi
		
		if (poi == null) {
			// The POI is not cached yet, so it is loaded for the packet and looked up once more.
			// If it is still missing, the screen closes.
			try {
				THIDataProvider.addRelatedPOI(packetId, poiId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			poi = THIDataProvider.getInfoObjectForPacket(packetId, poiId);
			if (poi == null) {
				finish();
				return;
			}
		}
		
		arrayListPOIS = new ArrayList<THIInfoObject>();
		arrayListPOISIDs = new ArrayList<Integer>();
		// Keeps only the related POIs that can be loaded and that have a room position with x > 0.
		// A failed load or a missing position skips that POI.
		for (Integer poiID : poi.getRelatedInfoObjects()) {
			//get poi information
			poi2 = THIDataProvider.getInfoObjectForPacket(packetId, poiID);
			if (poi2 == null) {	
				try {
					THIDataProvider.addRelatedPOI(packetId, poiID);
				} catch (Exception e) {
					// A failed load of a related POI skips that POI.
					continue;
				}

				poi2 = THIDataProvider.getInfoObjectForPacket(packetId, poiID);
				if (poi.getRelatedPOIPosition(poiID) == null || 
						poi.getRelatedPOIPosition(poiID).x <= 0)
					continue;
			} 
			
			if (poi.getRelatedPOIPosition(poiID) == null || 
					poi.getRelatedPOIPosition(poiID).x <= 0)
				continue;
			
			arrayListPOIS.add(THIDataProvider.getInfoObjectForPacket(packetId, poiID));
			arrayListPOISIDs.add(poiID);
		}
		
		//set pois 
		pois = arrayListPOIS.toArray(new THIInfoObject[0]);

		display = getWindowManager().getDefaultDisplay();
		
		// Screen density in dpi. Every map coordinate and size below goes through
		// THIUtils.getSizeToResolution with it.
		resolution = getResources().getDisplayMetrics().densityDpi;
		map = poi.getRoomMap();
		//get map dimentions
		MAP_WIDTH = map.getWidth(0);
		MAP_HEIGHT = map.getHeight(0);

		// Replaces the raw sizes read just above with the values for this screen's resolution.
		MAP_WIDTH = THIUtils.getSizeToResolution(resolution, map.getWidth(0));
		MAP_HEIGHT = THIUtils.getSizeToResolution(resolution, map.getHeight(0));

		i_map = (ImageView) findViewById(R.id.i_map_img);
		//set room map image
		String pathToMap = THIFileUtils.getPathToMap(packetId,
				poi.getRoomMap().getImgPath(0));
		i_map_bitmap = THIFileUtils.getBitmapMapFromLocalFolder(packetId,
				getBaseContext(), pathToMap);

		try {
			i_map.setBackgroundDrawable(new BitmapDrawable(i_map_bitmap));
		} catch (Exception e1) {
			finish();
			onDestroy();
			return;
		}
		
		int ratioMap = MAP_WIDTH / MAP_HEIGHT;

	
		FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) i_map.getLayoutParams();

		// Stretches the map to at least the display height and keeps its aspect ratio. For
		// example, a 1000x600 map on a 1200-pixel-high display gets a height of 1200 and a width
		// of 1000*1200/600 = 2000.
		rl.height = (display.getHeight() > MAP_HEIGHT) ? display.getHeight() : MAP_HEIGHT;
		rl.width = (display.getHeight() > MAP_HEIGHT) ? MAP_WIDTH * rl.height / MAP_HEIGHT : MAP_WIDTH;
				
		// When the map is at least as tall as the display it is pinned to the top, so vertical
		// scrolling starts from its top edge.
		if (display.getHeight() <= MAP_HEIGHT) {
			rl.gravity = Gravity.TOP;
		}
	
		i_map.setLayoutParams(rl);
		
		// The horizontal limit uses the stretched width rl.width. The vertical limit uses
		// MAP_HEIGHT.
		if (MAP_WIDTH == display.getWidth())
			limX = 0;
		else {
			limX = getLimX(rl.width, 0);
		}
		
		if (MAP_HEIGHT == display.getHeight())
			limY = 0;
		else {
			limY = getLimY(MAP_HEIGHT, 0);
		}
		
		container = (FrameLayout) findViewById(R.id.Container);
		container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		// Must be set before addPontosMapa, because the target sizes and positions are multiplied
		// by wLinha/w.
		w = MAP_WIDTH;
		wLinha = rl.width;
		
		points = new HashMap<String, ImageView>();
		addPontosMapa();
		
		try {
			int scrollXInicial = data.getInt(LAST_SCROLL_X);
			int scrollYInicial = data.getInt(LAST_SCROLL_Y);

			// With no stored scroll, or with a negative one, the view centres on the room map's
			// own centre point or, if that is -1, on the middle of the map. For example, a scaled
			// centre x of 800 on a 1080-wide display gives 800 - 540 = 260.
			if (!data.containsKey(LAST_SCROLL_X) || scrollXInicial < 0 || scrollYInicial < 0) {
				if(map.getXCenter() != -1) { 
					MAP_X_CENTER = THIUtils.getSizeToResolution(resolution, map.getXCenter()) - display.getWidth() / 2;
					MAP_Y_CENTER = THIUtils.getSizeToResolution(resolution, map.getYCenter()) - display.getHeight() / 2;
				} else {
					MAP_X_CENTER = ((MAP_WIDTH/2 - display.getWidth()/2));
					MAP_Y_CENTER = (MAP_HEIGHT/2 - display.getHeight()/2);
				}	
				
			} else {
				MAP_X_CENTER = scrollXInicial;
				MAP_Y_CENTER = scrollYInicial;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		container.scrollTo(0, 0);
		i_map.scrollBy(0, 2);
		
		thi = (THIApplication) getApplication();
		//map title
		t_titulo_topo = (TextView) findViewById(R.id.t_titulo_topo);
		t_titulo_topo.setText(poi.getTitle());
		topMenu = (LinearLayout) findViewById(R.id.topMenu);

		
		//back buton action and image view
		bBack = (RelativeLayout) findViewById(R.id.bBack);
		// Goes through onBackPressed so the map bitmap is recycled before the screen closes.
		bBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
            }
	    });
		iBack = (ImageView) findViewById(R.id.iBack); 
		
		//home button action and image view
		bHome = (RelativeLayout) findViewById(R.id.bHome);
		bHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(THISalaPlanaActivity.this, THIInitialActivity.class);
				// CLEAR_TOP removes the activities above the initial screen in the back stack, so
				// Home returns straight to it.
				myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myintent);
				finish();
				
			}
		});

		
		iHome = (ImageView) findViewById(R.id.iHome);
		//setting button action and image view
		bSettings = (RelativeLayout) findViewById(R.id.bSettings);
		bSettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tells onActivityResult to check the font size when settings returns.
				fromSettings = true;
				Intent myintent = new Intent(THISalaPlanaActivity.this, THISettingsActivity.class);
				THISalaPlanaActivity.this.startActivityForResult(myintent, 1);
				
			}
		});

		
		iSettings = (ImageView) findViewById(R.id.iSettings);
		//QR code button action and image view
		bQR = (RelativeLayout) findViewById(R.id.bQR);
		iQR = (ImageView) findViewById(R.id.iQR);
		bQR.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "QR clicked");
				Intent i = new Intent(THISalaPlanaActivity.this,
						THISearchQRCodeActivity.class);
				Bundle coord = new Bundle();
				
				coord.putInt("packetID", -2);
				i.putExtras(coord);
				startActivityForResult(i, 1);
				
			}
		});
		
		
		layout_titulo = (RelativeLayout) findViewById(R.id.layout_titulo);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		bEnterPOI = (TextView) findViewById(R.id.bEnterPOI);

		bEnterPOI.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bEnterPOIClicked");
				bEnterPOIClicked();
				
			}
			
		});
		
		bPrevious = (ImageView) findViewById(R.id.bPrevious);

		bPrevious.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bPreviousClicked");
				int actualIndex = getActualPOIIndex();
				bPreviousClicked();
				// If the index did not change, the user is told there are no more POIs. Otherwise
				// the title of the newly chosen POI is read, but only when TalkBack is active.
				if(getActualPOIIndex() == actualIndex) {
					if(THIUtils.isTalkBackActive(THISalaPlanaActivity.this))
						THIUtils.readText(getString(R.string.SPEECH_NO_MORE_POIS), THISalaPlanaActivity.this, true);
				} else {
					THIInfoObject tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, getActualPOIID());
					if(THIUtils.isTalkBackActive(THISalaPlanaActivity.this) && tmpPOI != null)
						THIUtils.readText(getString(R.string.ALT_ROOM_ACTUAL_POI) + tmpPOI.getTitle(), THISalaPlanaActivity.this, true);
				}
			}
			
		});

		
		bNext = (ImageView) findViewById(R.id.bNext);

		bNext.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bNextClicked");
				int actualIndex = getActualPOIIndex();
				
				// With one POI at index 0, bNextClicked centres on it again without changing the
				// index. Treating 0 as -1 makes the comparison below fail, so the POI title is
				// read instead of the no-more message.
				if(actualIndex == 0)
					actualIndex = -1;
				
				bNextClicked();
				
				if(getActualPOIIndex() == actualIndex) {
					if(THIUtils.isTalkBackActive(THISalaPlanaActivity.this))
						THIUtils.readText(getString(R.string.SPEECH_NO_MORE_POIS), THISalaPlanaActivity.this, true);
				} else {
					THIInfoObject tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, getActualPOIID());
					if(THIUtils.isTalkBackActive(THISalaPlanaActivity.this) && tmpPOI != null)
						THIUtils.readText(getString(R.string.ALT_ROOM_ACTUAL_POI) + tmpPOI.getTitle(), THISalaPlanaActivity.this, true);
				}
				
			}
			
		});


		// info background button action
		b_ver_info = (ImageView) findViewById(R.id.i_b_ver_info);
		b_ver_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "bVerInfoClicked");
				
				synchronized(this){
					try{
						THIApplication.exitApp = false;
						Timer click = new Timer();
				    	// The timer runs its task on a background thread, so the activity is
				    	// started through runOnUiThread after a 700 ms delay.
				    	click.schedule(new TimerTask(){
				    		 public void run() {
				    			 runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Intent i = new Intent().setClass(THISalaPlanaActivity.this, THITabBarPOISActivity.class);
										
										Bundle coord = new Bundle();
										coord.putInt("packetID", packetId);
										coord.putInt("poiID", poiId);
										coord.putBoolean("isRoomInfo", true);
										coord.putInt("fromQR", 1);
										coord.putInt("fromRoom", 1);
										
										i.putExtras(coord);
										
										startActivityForResult(i, 1);
										
										overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	
									}
				    			 });
				    		}
				    	}, 700);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		//room related POIS button action and image view

		b_related_pois = (ImageView) findViewById(R.id.i_related_pois);
		b_related_pois.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {	
				Log.i(TAG, "bRelatedPOISClicked");
				Timer click = new Timer();
		    	click.schedule(new TimerTask(){
		    		 public void run() {
		    			 runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Intent i = new Intent().setClass(THISalaPlanaActivity.this, THITabBarPOISActivity.class);
								
								Bundle coord = new Bundle();
								coord.putInt("packetID", packetId);
								coord.putInt("poiID", poiId);
								coord.putBoolean("goToRelated", true);
								coord.putInt("poiToGetRelatedPOIS", poiId);
								i.putExtras(coord);
								
								startActivityForResult(i, 1);
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}
		    			 });
		    		}
		    	}, 700);

			}
		});		
		
		
		
		//initial state of the previous/next arrows
	
		int countPOIS = 0;
		// Sets the first state of the arrows. actualPOIIndex still has its default 0 here, so Next
		// is disabled only when there are no POIs, and Previous is always disabled.
		if(arrayListPOISIDs != null)
			countPOIS = arrayListPOISIDs.size();

		if(getActualPOIIndex() >= countPOIS){
			bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
			bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
		}

		if(getActualPOIIndex() - 1 <= 0){
			bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
			bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS_DISABLE));
		}


		bEnterPOI.setVisibility(View.GONE);		

		defineMapCenter(MAP_X_CENTER, MAP_Y_CENTER);
		// Set to -1 so that the first Next press lands on index 0.
		setActualPOIIndex(-1);
		
		//content description for talkback
		bBack.setContentDescription(getString(R.string.ALT_BACK));
		bHome.setContentDescription(getString(R.string.ALT_HOME));
		bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
		bQR.setContentDescription(getString(R.string.ALT_QR));
		b_related_pois.setContentDescription(getString(R.string.ALT_ROOM_RELATED_POIS));
		b_ver_info.setContentDescription(getString(R.string.ALT_ROOM_INFO));
		bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS_DISABLE));
		
		if(countPOIS == 0){
			bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
		}else{
			bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT));
		}
		bEnterPOI.setContentDescription(getString(R.string.ALT_ROOM_OK));
	}

    
    /**
     * Executed when the activity becomes visible to the user, after it has been created or when it is navigated back to.
     */
    @Override
    public void onResume() {

    	super.onResume();
    
    	THIApplication.setCurrentActivity(this);
    	THIApplication.receiveBackToForeground();

    	resizeActivityLayout();
    	// Read after resizeActivityLayout, so the heights reflect the font scaling. goSlowToXY and
    	// onTouchEvent use them to bound the vertical scroll.
    	bottomBarHeight = THIUtils.getSizeToResolution(resolution, ((LayoutParams) bottomBar.getLayoutParams()).height);
    	topBarYEnd = THIUtils.getSizeToResolution(resolution, ((LayoutParams) topMenu.getLayoutParams()).topMargin + ((LayoutParams) topMenu.getLayoutParams()).height);
    	topBarHeight = THIUtils.getSizeToResolution(resolution, ((LayoutParams) topMenu.getLayoutParams()).height);

    }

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

		// Frees the map bitmap and detaches drawable callbacks across the view tree before
		// finishing.
		if(i_map_bitmap != null){
			i_map_bitmap.recycle();
			i_map_bitmap = null;
		}

		System.gc();
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();

		finish();
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data
	){

		// Acts only when settings was opened from here and the font size is different.
		// fromSettings is cleared only inside this branch.
		if(fromSettings){
			if (lastFontSize != THIUserDefaults.getDescriptionFontSize(this) ){
				// font size changed
				fromSettings = false;
				redimPontosMapa();

				// Both branches scroll the container back to the top. A scroll between the two
				// thresholds is left as it is.
				if (container.getScrollY() <
						(getWindowManager().getDefaultDisplay().getHeight()
								- bottomBar.getLayoutParams().height - topMenu.getLayoutParams().height)
						) {
					container.scrollTo(container.getScrollX(),
							0);

				} else {
					if (
							container.getScrollY() >
									bottomBar.getLayoutParams().height + topMenu.getLayoutParams().height) {
						container.scrollTo(container.getScrollX(),
								0);


					}
				}


				// Copies the container's scroll back into the tracked total so the next drag
				// continues from the real position.
				totalScrollY = container.getScrollY();
				lastFontSize = THIUserDefaults.getDescriptionFontSize(this);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	// configuration change
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		display = getWindowManager().getDefaultDisplay();
		// The tracked scroll is reset to 0. In portrait the container also scrolls to the origin
		// and the limits are recomputed from the unstretched map size.
		totalScrollX = 0;
		totalScrollY = 0;

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			container.scrollTo(0, 0);

			MAP_WIDTH = THIUtils.getSizeToResolution(resolution, map.getWidth(0));
			MAP_HEIGHT = THIUtils.getSizeToResolution(resolution, map.getHeight(0));
			// These centres are the scaled map centre itself, without the half-display offset that
			// onCreate subtracts.
			MAP_X_CENTER = THIUtils.getSizeToResolution(resolution, map.getXCenter());
			MAP_Y_CENTER = THIUtils.getSizeToResolution(resolution, map.getYCenter());

			if (MAP_WIDTH == display.getWidth())
				limX = 0;
			else {
				limX = getLimX(MAP_WIDTH, 0);
			}

			if (MAP_HEIGHT == display.getHeight())
				limY = 0;
			else {
				limY = getLimY(MAP_HEIGHT, 0);
			}

			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) container.getLayoutParams();

			rl.leftMargin = 0;
			container.setLayoutParams(rl);
		}
	}

	
	/**
	 * The width by which the map exceeds the display, or 0. For example, a 1600-wide map on a
	 * 1080-wide display gives 520. The dif argument is not read.
	 */
	private int getLimX (int mapw, int dif){	
		display = getWindowManager().getDefaultDisplay();
		if (mapw - display.getWidth() > 0)
			return ( mapw - display.getWidth());
		return 0;
	}
		
	/**
	 * Same rule for height. For example, 2400 against 1920 gives 480, and a map shorter than the
	 * display gives 0.
	 */
	private int getLimY (int maph, int dif){
		display = getWindowManager().getDefaultDisplay();
		int limy;
		limy = (maph - display.getHeight() > 0) ? (maph - display.getHeight()) : 0;
		return limy;
	}
		
	private void addPontosMapa(){

		// The target size is recomputed first because this runs from onCreate, before onResume's
		// resizeActivityLayout has set resizedTargetSize.
		calculateTargetSize();
		hashMapPOIPositions = new HashMap<Integer, Point>();

		container = (FrameLayout) findViewById(R.id.Container);
		container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		int k=0;

		// ww and hh are pixel offsets for a 75-pixel target. They are rescaled below to the actual
		// target size.
		int sizeTouch = 75;
		int ww = 15;
		int hh = 0;
		for (THIInfoObject pp : pois ) {
			THIDataProvider.VerifyPoiCoords(packetId, pp.getId());

			int dimTarget = THIUtils.getSizeToResolution(resolution, resizedTargetSize);
			// Target side length, scaled from converted map units to the stretched map. With a 2:1
			// stretch, a dimTarget of 40 gives 80.
			int size = Integer.valueOf(dimTarget) * wLinha/w ;


			int currentSize = THIUserDefaults.getDescriptionFontSize(this);
			//calculating px for dimention change
			if(currentSize <= 12){
				ww = 0;
				hh = 0;
			}else if(currentSize <= 17){ 	
				ww = 15;
				hh = 45;
		
			}else if(currentSize <= 20){
				ww = 15;
				hh = 75;

			}else{ 
				ww = 25;
				hh = 85;
			
			}
			
			// For example, at font size 17 with a target side of 50, ww becomes 15*50/75 = 10 and
			// hh becomes 45*50/75 = 30.
			ww = ww * size/sizeTouch;
			hh = hh * size/sizeTouch;

			if (pp.getxCoord() > 0){ 
				Point relatedPOIPosition = poi.getRelatedPOIPosition(pp.getId());

				// The POI's position in the room is converted, stretched by wLinha/w, and moved 2
				// pixels plus ww to the left to become the target's left margin.
				int tmpLastX = (THIUtils.getSizeToResolution(resolution, relatedPOIPosition.x)*wLinha/w) - 2 - ww;
				// Moves the target up by 5 pixels when the map is taller than the display, or else
				// by 90 converted units, and then by hh.
				int tmpLastY = (THIUtils.getSizeToResolution(resolution, relatedPOIPosition.y)*wLinha/w) + (MAP_HEIGHT > display.getHeight() ? -5 : -THIUtils.getSizeToResolution(resolution, 90)) - hh;

				// Stored before the skip check. A skipped POI's entry stays under key k until the
				// next drawn target, which reuses k, overwrites it.
				hashMapPOIPositions.put(k, new Point(tmpLastX, tmpLastY));


				// A position of (0,0), or an x of -1, is treated as having no location, so no view
				// is created.
				if( (tmpLastX == 0 && tmpLastY == 0) || tmpLastX == -1){ continue; }

				ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.target);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size,size);
				llp.gravity = Gravity.CENTER;
				iv.setLayoutParams(llp);

				iv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

				ll = new LinearLayout(THISalaPlanaActivity.this);
				LinearLayout.LayoutParams lld = new LinearLayout.LayoutParams(size, size);
				ll.setLayoutParams(lld);
				lld.gravity = Gravity.CENTER;
				ll.addView(iv);

				// The wrapper id is the drawn-target index and the image id is the POI id. The
				// click handler and goSlowToXY depend on the image id.
				ll.setId(k++);
				iv.setId(pp.getId());
				iv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// After 400 ms the POI whose id is on the tapped image is opened.
						// lastSelected keeps that id.
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										lastSelected = v.getId();
										THIInfoObject poi = THIDataProvider.getInfoObjectForPacket(packetId, lastSelected);
										Log.i(TAG, "open POI " + poi.getId());
										Intent i = new Intent().setClass(THISalaPlanaActivity.this, THITabBarPOISActivity.class);

										Bundle coord = new Bundle();
										coord.putInt("packetID",packetId);
										coord.putInt("poiID", poi.getId());
										coord.putInt("fromQR", 1);
										coord.putInt("fromRoom", 1);
										i.putExtras(coord);

										startActivityForResult(i, 1);
										overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

									}
								});
							}
						}, 400);
					}
				});

				ll.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				// Each wrapper is added after the map, so the drawn-target index plus one is its
				// child position in the container.
				container.addView(ll);

				display = getWindowManager().getDefaultDisplay();

				FrameLayout.LayoutParams rl2 = (FrameLayout.LayoutParams) ll.getLayoutParams(); 

				rl2.gravity = Gravity.TOP;
				rl2.leftMargin = tmpLastX;
				rl2.topMargin = tmpLastY;

				ll.setLayoutParams(rl2);

				// Fully transparent background, so only the target icon shows over the map.
				ll.setBackgroundColor(Color.parseColor("#00000000"));

				points.put(pp.getTitle(), iv);
			}
		}
	}
	
	private void redimPontosMapa(){

		// add scale props for targetViews
		if(hashMapPOIPositions == null)
			return;

		calculateTargetSize();

		// Removes every target and keeps child 0, the map image.
		while(container.getChildCount() > 1){
			container.removeViewAt(1);
		}

		int l=0;

		int sizeTouch = 75;
		int ww = 15;
		int hh = 0;
		for (THIInfoObject pp : pois ) {
			THIDataProvider.VerifyPoiCoords(packetId, pp.getId());

			int dimTarget = THIUtils.getSizeToResolution(resolution, resizedTargetSize);
			int size = Integer.valueOf(dimTarget) * wLinha/w ;

			int currentSize = THIUserDefaults.getDescriptionFontSize(this);

			

			if(currentSize <= 12){
				ww = 0;
				hh = 0;

			}else if(currentSize <= 17){ 	
				ww = 15;
				hh = 45;

			}else if(currentSize <= 20){
				ww = 15;
				hh = 75;

			}else{ 
				ww = 25;
				hh = 85;

			}
			
			ww = ww * size/sizeTouch;
			hh = hh * size/sizeTouch;

			if (pp.getxCoord() > 0){ 
				Point relatedPOIPosition = poi.getRelatedPOIPosition(pp.getId());

				int tmpLastX = (THIUtils.getSizeToResolution(resolution, relatedPOIPosition.x)*wLinha/w) - 2 - ww;
				int tmpLastY = (THIUtils.getSizeToResolution(resolution, relatedPOIPosition.y)*wLinha/w) + (MAP_HEIGHT > display.getHeight() ? -5 : -THIUtils.getSizeToResolution(resolution, 90)) - hh;

				hashMapPOIPositions.put(l, new Point(tmpLastX, tmpLastY));

				if( (tmpLastX == 0 && tmpLastY == 0) || tmpLastX == -1){ continue; }

				ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.target);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size,size);
				llp.gravity = Gravity.CENTER;
				iv.setLayoutParams(llp);

				ll = new LinearLayout(THISalaPlanaActivity.this);
				LinearLayout.LayoutParams lld = new LinearLayout.LayoutParams(size, size);

				ll.setLayoutParams(lld);
				lld.gravity = Gravity.CENTER;
				ll.addView(iv);


				ll.setId(l++);
				iv.setId(pp.getId());
				iv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										lastSelected = v.getId();
										THIInfoObject poi = THIDataProvider.getInfoObjectForPacket(packetId, lastSelected);
										Log.i(TAG, "open POI " + poi.getId());
										Intent i = new Intent().setClass(THISalaPlanaActivity.this, THITabBarPOISActivity.class);

										Bundle coord = new Bundle();
										coord.putInt("packetID",packetId);
										coord.putInt("poiID", poi.getId());
										coord.putInt("fromQR", 1);
										coord.putInt("fromRoom", 1);
										i.putExtras(coord);

										startActivityForResult(i, 1);
										overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

									}
								});
							}
						}, 400);
					}
				});

				container.addView(ll);

				display = getWindowManager().getDefaultDisplay();

				FrameLayout.LayoutParams rl2 = (FrameLayout.LayoutParams) ll.getLayoutParams();

				rl2.gravity = Gravity.TOP;

				rl2.leftMargin = tmpLastX;
				rl2.topMargin = tmpLastY;

				ll.setLayoutParams(rl2);

				ll.setBackgroundColor(Color.parseColor("#00000000"));


				points.put(pp.getTitle(), iv);

			}
		}

		// Highlights the previously selected target again at the same drawn index, since the
		// rebuilt targets start with the normal icon.
		if(selectedPOITarget != -1){
			setTargetSelected(selectedPOITarget, true);
		}

	}
	
	/**
	 * Computes a horizontal offset 180 pixels left of the requested x but never scrolls. What it
	 * changes is parado and the totals, which are copied from the container's current scroll.
	 */
	private void centerMapInPoint (int xTo, int yTo){
		parado = false;

		display = getWindowManager().getDefaultDisplay();

		int dif = 180;
		int dx = xTo - (dif + container.getScrollX());

		if ((totalScrollX + dx) < 0 || limX == 0)
			dx = 0;



		if ((totalScrollX + dx) > limX) {
			View v = points.get(pois[lastSelected].getTitle());
			ImageView vv = points.get(pois[lastSelected].getTitle());

			int wOrig = vv.getWidth();
			int diferenca = limX - ((wOrig - dx) + container.getScrollX());
			
		}

		totalScrollX = container.getScrollX();
		totalScrollY = container.getScrollY();

	}
	
	/**
	 * Clamps the requested scroll to the range 0 to limit on each axis. For example, with limX
	 * 520, x = -50 becomes 0 and x = 700 becomes 520.
	 */
	private void defineMapCenter(int x, int y){
		
		totalScrollX = x;
		totalScrollY = y;

		if ((totalScrollX) < 0)
			totalScrollX = 0;
		else
			if ((totalScrollX) > limX)
				totalScrollX = limX;

		if ((totalScrollY) < 0)
			totalScrollY = 0;
		else
			if ((totalScrollY) > limY)
				totalScrollY = limY;
		
		container.scrollTo(totalScrollX, totalScrollY);
	}
	
	private void goSlowToXY(int targetNumber){
		int drawnTarget = -1;
		// Turns the arrow index into the drawn-target index by finding the container child whose
		// image id equals that POI's id. If the POI has no drawn target, nothing happens.
		for (int c = 1; c < container.getChildCount(); c++) {
			if (((LinearLayout) container.getChildAt(c)).getChildAt(0).getId() == arrayListPOISIDs.get(targetNumber)) {
				drawnTarget = c - 1;
				break;
			}
		}
		if (drawnTarget == -1)
			return;
		targetNumber = drawnTarget;
		tmpPoint = hashMapPOIPositions.get(new Integer(targetNumber));

		// Aims to put the target in the middle of the display, with the vertical aim moved down by
		// the two bar heights.
		finalScrollX = tmpPoint.x - (display.getWidth()/2);
		finalScrollY = tmpPoint.y - (display.getHeight()/2) + topBarHeight + bottomBarHeight;

		if(finalScrollX < 0)
			finalScrollX = 0;
		else if(finalScrollX > limX)
			finalScrollX = limX;

		if(finalScrollY < 0)
			finalScrollY = 0;
		else if(finalScrollY > limY)
			finalScrollY = limY + bottomBarHeight;


		 // The smallest step per tick in pixels: at least 1, and 2 on a 1080-wide display.
		 int minStep = Math.max(1, getWindowManager().getDefaultDisplay().getWidth() / 500);
		 // Ticks every 40 ms for 720 ms, which is about 18 steps, and then jumps to the exact end
		 // point in onFinish.
		 mcdt = (THICountDownTimer) new THICountDownTimer(400+320,40) { // adjust the milli seconds here
	     
	         public void onTick(long millisUntilFinished) {

	        	int deltaX = 0;
	     		int deltaY = 0;
	     		// Each tick moves a quarter of the remaining distance while that is larger than
	     		// minStep, and then moves by minStep. For example, from 0 to 400 the steps are
	     		// 100, 75, 56, and so on. A remainder of minStep or less is left for onFinish.
	     		if(Math.abs((finalScrollX - totalScrollX)*25 / 100) > minStep) {
	        		deltaX = ((finalScrollX - totalScrollX)*25 / 100);
	     		} else if(Math.abs(finalScrollX - totalScrollX) > minStep) {
	        		deltaX = (finalScrollX - totalScrollX) > 0 ? minStep : -minStep ;
	     		}
	     		
	     		if(Math.abs((finalScrollY - totalScrollY)*25 / 100) > minStep) {
	        		deltaY = ((finalScrollY - totalScrollY)*25/100);
	     		} else if(Math.abs(finalScrollY - totalScrollY) > minStep) {
	        		deltaY = (finalScrollY - totalScrollY) > 0 ? minStep : -minStep ;
	     		}
	        	 
	        	totalScrollX += deltaX;
	     		totalScrollY += deltaY;
	     	
	     		container.scrollTo(totalScrollX, totalScrollY);
	     		
	         }
	     
	         public void onFinish() {
	        	
	        	 totalScrollX = finalScrollX;
	     		totalScrollY = finalScrollY;	     	
	     		container.scrollTo(finalScrollX, finalScrollY);			
	          }
	       }.start();
	       
	       // Restores the normal icon on the previously highlighted target before highlighting the
	       // new one.
	       if(lastTargetSelected != -1){
	    	   setTargetSelected(lastTargetSelected, false);
	       }
	      	
	     setTargetSelected(targetNumber, true);
	  
	     lastTargetSelected = targetNumber;
	}
	
	/**
	 * target is a drawn-target index. Its view is child target+1, because child 0 is the map
	 * image.
	 */
	private void setTargetSelected(int target, boolean selected){
		if(selected){
			//change to selected icon
			((ImageView)((LinearLayout) container.getChildAt(target + 1)).getChildAt(0)).setImageResource(R.drawable.target_selected);
			selectedPOITarget = target;
		} else {	
			//change to normal icon
			((ImageView)((LinearLayout) container.getChildAt(target + 1)).getChildAt(0)).setImageResource(R.drawable.target);			
			selectedPOITarget = -1;
		}
	}
	
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		try {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				// double tap toggles the title bar
				if(lastTimeClick != 0 && System.currentTimeMillis() - lastTimeClick < 200){

					if(layout_titulo.getVisibility() == View.VISIBLE){
						layout_titulo.setVisibility(View.GONE);
						fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
						layout_titulo.clearAnimation();
						layout_titulo.startAnimation(fadeAnimation);
					} else {
						layout_titulo.setVisibility(View.VISIBLE);
						fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
						layout_titulo.clearAnimation();
						layout_titulo.startAnimation(fadeAnimation);
					}
				}
				
				lastTimeClick = System.currentTimeMillis();
				
				currentX = (int) event.getRawX();

				currentY = (int) event.getRawY();
				
				
				// On axes with almost no scroll range the anchor is replaced, which limits how far
				// the first move event can shift the map.
				if (limX < 5)
					currentX = 0;
				if(limY < 5 - bottomBarHeight)
					currentY = bottomBarHeight;
					break;
				case MotionEvent.ACTION_UP:
					long now = System.currentTimeMillis();
					// A second release within 300 ms clears lastSelected.
					if (now - lastTimeUp < 300 && lastSelected != -1) {
						lastSelected = -1;
					}

					lastTimeUp = now;
					break;
				case MotionEvent.ACTION_MOVE:
					// calc delta
					
					if(System.currentTimeMillis() - lastTimeClick > 1000){
						lastTimeClick = System.currentTimeMillis();
						
						currentX = (int) event.getRawX();
						currentY = (int) event.getRawY();
					}

					int nextX = (int) event.getRawX();
					int nextY = (int) event.getRawY();
					
					// Dragging left or up increases the scroll. For example, moving the finger 30
					// pixels left adds 30 to totalScrollX, and the map follows the finger.
					totalScrollX +=currentX - nextX;
					totalScrollY +=currentY - nextY;

					if (totalScrollX < 0)
						totalScrollX = 0;
					else if (totalScrollX > limX)
						totalScrollX = limX;

					// On a map taller than the display, vertical scroll runs from 0 to limY plus
					// both bars. Otherwise it may go up to the top bar height above 0 and down to
					// limY plus the bottom bar.
					if(MAP_HEIGHT > display.getHeight()){
						
						if (totalScrollY < 0)
							totalScrollY = 0;
						else if (totalScrollY > limY + (bottomBarHeight + topBarHeight))
							totalScrollY = limY + (bottomBarHeight + topBarHeight);
						
					} else {
						if (totalScrollY < -topBarHeight)
							totalScrollY = -topBarHeight;
						else if (totalScrollY > limY + bottomBarHeight)
							totalScrollY = limY + bottomBarHeight;
					}
					

					container.scrollTo(totalScrollX, totalScrollY);
					currentX = nextX;
					currentY = nextY;

					break;
			}

		} catch (Throwable tr) {

			tr.printStackTrace();
		}
		// Every touch is reported as handled, including events that threw.
		return true;
	}
	
	private void bPreviousClicked(){
	
		//first previous click on back_next view click
		if(getActualPOIIndex() < 0)
			setActualPOIIndex(0);
		
		if(getActualPOIIndex() - 1 >= 0){
			lastSelectedIndex = getActualPOIIndex();
			setActualPOIIndex(getActualPOIIndex() - 1);
			// arrayListPOIS and arrayListPOISIDs are filled together in onCreate, so one index
			// addresses both. goSlowToXY maps that index to the drawn target of the same POI.
			setActualPOIID(arrayListPOISIDs.get(getActualPOIIndex()));
			tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, arrayListPOISIDs.get(getActualPOIIndex()));
			goToRoomPos(tmpPOI.getxCoord(), tmpPOI.getyCoord(), getActualPOIIndex());
			tmpPOI = null;
				
			// Disables Previous at index 0 and enables Next when a later POI exists.
			if(getActualPOIIndex() - 1 < 0){
				bPrevious.setBackgroundResource(R.mipmap.seta_previous_disable_new);
				bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS_DISABLE));
			}
				
			int countPOIS = 0;
				
			if(arrayListPOISIDs != null)
				countPOIS = arrayListPOISIDs.size();
				
			if(getActualPOIIndex() + 1 < countPOIS){
				bNext.setBackgroundResource(R.mipmap.seta_next_new);
				bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT));
			}
			
			// Shows the OK button once a POI is chosen, so bEnterPOIClicked opens actualPOIID.
			bEnterPOI.setVisibility(View.VISIBLE);

		}
	}
	
	private void bNextClicked(){
	
		int countPOIS = 0;
		
		if(arrayListPOIS != null)
			countPOIS = arrayListPOIS.size();
		
		if(getActualPOIIndex() + 1 < countPOIS){
			lastSelectedIndex = getActualPOIIndex();
			setActualPOIIndex(getActualPOIIndex() + 1);
			setActualPOIID(arrayListPOISIDs.get(getActualPOIIndex()));
			tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, arrayListPOISIDs.get(getActualPOIIndex()));
			goToRoomPos(tmpPOI.getxCoord(), tmpPOI.getyCoord(), getActualPOIIndex());
			tmpPOI = null;
			
			if(getActualPOIIndex() + 1 >= countPOIS){
				bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);
				bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
			}
			
			if(getActualPOIIndex() - 1 >= 0){
				bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
				bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS));
			}
			
			bEnterPOI.setVisibility(View.VISIBLE);
			
		} else if(countPOIS == 1) {
			
			// With exactly one POI and nowhere further to go, the view centres on that POI again.
			// Any error is only printed.
			try {
				setActualPOIIndex(getActualPOIIndex());
				setActualPOIID(arrayListPOISIDs.get(getActualPOIIndex()));
				tmpPOI = THIDataProvider.getInfoObjectForPacket(packetId, arrayListPOISIDs.get(getActualPOIIndex()));
				goToRoomPos(tmpPOI.getxCoord(), tmpPOI.getyCoord(), getActualPOIIndex());
				tmpPOI = null;
			
				if(getActualPOIIndex() + 1 >= countPOIS){
					bNext.setBackgroundResource(R.mipmap.seta_next_disable_new);	
					bNext.setContentDescription(getString(R.string.ALT_ROOM_NEXT_DISABLE));
				}
				
				if(getActualPOIIndex() - 1 >= 0){
					bPrevious.setBackgroundResource(R.mipmap.seta_previous_new);
					bPrevious.setContentDescription(getString(R.string.ALT_ROOM_PREVIOUS));
				}
				
				bEnterPOI.setVisibility(View.VISIBLE);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the POI chosen with the arrows after a 400 ms delay, on the UI thread.
	 */
	private void bEnterPOIClicked(){
		synchronized(this){			
			try{
				Timer click = new Timer();
		    	click.schedule(new TimerTask(){
		    		 public void run() {
		    			 runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent i = new Intent().setClass(THISalaPlanaActivity.this, THITabBarPOISActivity.class);
								
								Bundle coord = new Bundle();
								coord.putInt("packetID", packetId);
								coord.putInt("poiID", getActualPOIID());
								coord.putInt("fromQR", 1);
								coord.putInt("fromRoom", 1);
								i.putExtras(coord);
								
								startActivityForResult(i, 1);
								
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	
							}
		    			 });
		    		}
		    	}, 400);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the index is used. The coordinates are not read.
	 */
	private void goToRoomPos(int xTo, int yTo, int index){
		goSlowToXY(index);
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
	 * Releases the same references as onDestroy and then calls the base onBackPressed directly,
	 * skipping the bitmap recycle in the overridden version.
	 */
	private void voltar() {
		
		
		i_map = null;
		container = null;
		pois = null;
		if (points != null)
			points.clear();
		points = null;
		poi = null;
		bInfo = null;
		bHome = null;
		bBack = null;
		firstClick = null;
		map = null;
		if (POIs != null)
			POIs.clear();
		POIs = null;
		if (hashTable != null)
			hashTable.clear();
		hashTable = null;
		i_map_bitmap = null;
		thi = null;
		lastSelectedView = null;
		if (arrayListPOIS != null)
			arrayListPOIS.clear();
		arrayListPOIS = null;
		poi2 = null;
		webViewInfo = null;
		t_titulo = null;
		b_close_info_ar = null;
		t_titulo_topo = null;
		htmlText = null;
		middleInfo = null;
		info_popup_list = null;
		packet = null;
		bg_info_lista = null;
		middle = null;
		viewList = null;
		lastTouchedView = null;
		fadeAnimation = null;
		url_img = null;
		bitmap = null;
		drawable = null;
		poiView = null;
		poiView2 = null;
		nome = null;
		text = null;
		display = null;
		infoObject = null;
		ll = null;
		tokenizer = null;
		topInfo = null;
		bottomInfo = null;
		modeList = null;
		viewConvertArrayListOptions = null;
		b_lista_pois2 = null;
		mInflater = null;
		

		System.gc();
		
		super.onBackPressed();
	}
	
	/**
	 * Many of these fields are static and shared by every instance, so clearing them here drops
	 * views that would otherwise outlive this activity.
	 */
	@Override
	protected void onDestroy(){
		i_map = null;
		container = null;
		pois = null;
		if (points != null)
			points.clear();
		points = null;
		poi = null;
		bInfo = null;
		bHome = null;
		bBack = null;
		firstClick = null;
		map = null;
		if (POIs != null)
			POIs.clear();
		POIs = null;
		if (hashTable != null)
			hashTable.clear();
		hashTable = null;
		i_map_bitmap = null;
		thi = null;
		lastSelectedView = null;
		if (arrayListPOIS != null)
			arrayListPOIS.clear();
		arrayListPOIS = null;
		poi2 = null;
		webViewInfo = null;
		t_titulo = null;
		b_close_info_ar = null;
		t_titulo_topo = null;
		htmlText = null;
		middleInfo = null;
		info_popup_list = null;
		packet = null;
		bg_info_lista = null;
		middle = null;
		viewList = null;
		lastTouchedView = null;
		fadeAnimation = null;
		url_img = null;
		bitmap = null;
		drawable = null;
		poiView = null;
		poiView2 = null;
		nome = null;
		text = null;
		display = null;
		infoObject = null;
		ll = null;
		tokenizer = null;
		topInfo = null;
		bottomInfo = null;
		modeList = null;
		viewConvertArrayListOptions = null;
		b_lista_pois2 = null;
		mInflater = null;

		System.gc();
		
		super.onDestroy();
		
		// Detaches drawables after the base onDestroy has run.
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
	
	/**
	 * Walks the tree depth first, clearing background drawable callbacks and then removing
	 * children. AdapterView is skipped because it does not support removeAllViews. Any failure
	 * finishes the activity.
	 */
	private void unbindDrawables(View view) {
		
		try{
			
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if(!(view instanceof AdapterView))
					((ViewGroup) view).removeAllViews();
			}
		
		} catch(Throwable e){
			finish();
			super.onDestroy();
		}
		
	}
	
	@Override
	public void resizeActivityLayout(){
		try{
			int currentSize = THIUserDefaults.getDescriptionFontSize(this);

			// From font size 12 up, each bar and button dimension is multiplied by currentSize/12.
			// For example, at 20 the bottom bar becomes 65*20/12 = 108 and the arrows become
			// 151x108.
			if(currentSize >= 12){
				int dim_topbar = (DEFAULT_TOPBAR_HEIGHT*currentSize)/DEFAULT_FONT_SIZE;
				// The top bar height is capped at 150.
				dim_topbar = dim_topbar <= 150 ? dim_topbar : 150;

				tmpRect = (LayoutParams) topMenu.getLayoutParams();
				tmpRect.height = dim_topbar;

				topMenu.setLayoutParams(tmpRect);

				iBack.setScaleX((float) (1.00*currentSize/DEFAULT_FONT_SIZE));
				iBack.setScaleY((float) (1.00*currentSize/DEFAULT_FONT_SIZE));

				iHome.setScaleX((float) (1.00*currentSize/DEFAULT_FONT_SIZE));
				iHome.setScaleY((float) (1.00*currentSize/DEFAULT_FONT_SIZE));

				iSettings.setScaleX((float) (1.00*currentSize/DEFAULT_FONT_SIZE));
				iSettings.setScaleY((float) (1.00*currentSize/DEFAULT_FONT_SIZE));

				iQR.setScaleX((float) (1.00*currentSize/DEFAULT_FONT_SIZE));
				iQR.setScaleY((float) (1.00*currentSize/DEFAULT_FONT_SIZE));

				int tamanhoTitleLayout = (DEFAULT_HEIGHT_TITLE_BAR * currentSize)/DEFAULT_FONT_SIZE;
				int tamanhoTitle = (DEFAULT_TEXTSIZE_TITLE * currentSize)/DEFAULT_FONT_SIZE;

				int tamanhoImagensBar = (DEFAULT_SIZE_ICONS * currentSize)/DEFAULT_FONT_SIZE;

				int tamanhoBottomBar = (DEFAULT_HEIGHT_BOTTOM_BAR * currentSize)/DEFAULT_FONT_SIZE;
				int tamanhoBK = (DEFAULT_TEXTSIZE_BOK * currentSize)/DEFAULT_FONT_SIZE;

				int width_botao_bottombar = (DEFAULT_WIDTH_SETAS * currentSize)/DEFAULT_FONT_SIZE;
				int height_botao_bottombar = (DEFAULT_HEIGHT_SETAS * currentSize)/DEFAULT_FONT_SIZE;

				// Same formula as calculateTargetSize, so a later redimPontosMapa uses the
				// matching target size.
				resizedTargetSize = (DEFAULT_TARGET_SIZE * currentSize)/DEFAULT_FONT_SIZE;


				tmpRect = (LayoutParams) layout_titulo.getLayoutParams();
				tmpRect.height = tamanhoTitleLayout;

				layout_titulo.setLayoutParams((LayoutParams)tmpRect);
				try{
					t_titulo_topo.setTextSize(tamanhoTitle);
				}catch(Throwable e){
					e.printStackTrace();
				}

				tmpRect = (LayoutParams) b_related_pois.getLayoutParams();
				tmpRect.width = tamanhoImagensBar;
				tmpRect.height = tamanhoImagensBar;
				b_related_pois.setLayoutParams((LayoutParams)tmpRect);

				tmpRect = (LayoutParams) b_ver_info.getLayoutParams();
				tmpRect.width = tamanhoImagensBar;
				tmpRect.height = tamanhoImagensBar;
				b_ver_info.setLayoutParams((LayoutParams)tmpRect);

				tmpRect = (LayoutParams) bottomBar.getLayoutParams();
				tmpRect.height = tamanhoBottomBar;
				bottomBar.setLayoutParams((LayoutParams)tmpRect);

				bEnterPOI.setTextSize(tamanhoBK);

				tmpRect = (LayoutParams) bNext.getLayoutParams();
				tmpRect.width = width_botao_bottombar;
				tmpRect.height = height_botao_bottombar;
				bNext.setLayoutParams((LayoutParams)tmpRect);

				tmpRect = (LayoutParams) bPrevious.getLayoutParams();
				tmpRect.width = width_botao_bottombar;
				tmpRect.height = height_botao_bottombar;
				bPrevious.setLayoutParams((LayoutParams)tmpRect);
			}else{

				// Below font size 12 the defaults are restored and no scaling is applied.
				int dim_topbar = DEFAULT_TOPBAR_HEIGHT;

				tmpRect = (LayoutParams) topMenu.getLayoutParams();
				tmpRect.height = dim_topbar;

				topMenu.setLayoutParams(tmpRect);

				iBack.setScaleX((float) 1.00);
				iBack.setScaleY((float) 1.00);

				iHome.setScaleX((float) 1.00);
				iHome.setScaleY((float) 1.00);

				iSettings.setScaleX((float) 1.00);
				iSettings.setScaleY((float) 1.00);

				iQR.setScaleX((float) 1.00);
				iQR.setScaleY((float) 1.00);
				
				resizedTargetSize = DEFAULT_TARGET_SIZE;

				tmpRect = (LayoutParams) layout_titulo.getLayoutParams();
				tmpRect.width = 64;
				tmpRect.height = DEFAULT_HEIGHT_TITLE_BAR;

				layout_titulo.setLayoutParams((LayoutParams)tmpRect);

				t_titulo_topo.setTextSize(17);

				tmpRect = (LayoutParams) b_related_pois.getLayoutParams();
				tmpRect.width = DEFAULT_SIZE_ICONS;
				tmpRect.height = DEFAULT_SIZE_ICONS;
				b_related_pois.setLayoutParams((LayoutParams)tmpRect);

				tmpRect = (LayoutParams) b_ver_info.getLayoutParams();
				tmpRect.width = DEFAULT_SIZE_ICONS;
				tmpRect.height = DEFAULT_SIZE_ICONS;
				b_ver_info.setLayoutParams((LayoutParams)tmpRect);

				tmpRect = (LayoutParams) bottomBar.getLayoutParams();
				tmpRect.height = DEFAULT_HEIGHT_BOTTOM_BAR;
				bottomBar.setLayoutParams((LayoutParams)tmpRect);

				bEnterPOI.setTextSize(DEFAULT_TEXTSIZE_BOK);

				tmpRect = (LayoutParams) bNext.getLayoutParams();
				tmpRect.width = DEFAULT_WIDTH_SETAS;
				tmpRect.height = DEFAULT_HEIGHT_SETAS;
				bNext.setLayoutParams((LayoutParams)tmpRect);

				tmpRect = (LayoutParams) bPrevious.getLayoutParams();
				tmpRect.width = DEFAULT_WIDTH_SETAS;
				tmpRect.height = DEFAULT_HEIGHT_SETAS;
				bPrevious.setLayoutParams((LayoutParams)tmpRect);
			
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets resizedTargetSize from the font size alone, for example 39 at size 17 and 28 for any
	 * size below 12, so the target code does not depend on the layout having been resized first.
	 */
	private void calculateTargetSize(){
		int currentSize = THIUserDefaults.getDescriptionFontSize(this);
		if(currentSize >= 12){
			resizedTargetSize = (DEFAULT_TARGET_SIZE * currentSize)/DEFAULT_FONT_SIZE;
			
		}else{
			resizedTargetSize = DEFAULT_TARGET_SIZE;
			
		}
	}
	
}
