/*
 * Lets the user view and change app settings: language, description font size, notification type,
 * automatic vocalization and search radius. onCreate reads every stored value from THIUserDefaults
 * into fields, fills the views from them, and wires the controls. Edits stay in those fields until
 * saveSettings writes them all back, which only happens inside onBackPressed; the back, home and
 * settings buttons all route there. Child screens for language, notifications, the privacy policy
 * and QR scanning are started with request code 1, and onActivityResult re-reads the stored
 * language and notification mode afterwards. resizeActivityLayout scales sizes by the stored font
 * size relative to 12.
 */
package com.tormerix.thinclusivo.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THILanguage;
import com.tormerix.thinclusivo.core.thiqrcodes.THISearchQRCodeActivity;
import com.tormerix.thinclusivo.core.thiqrcodes.THIWebListActivity;
import com.tormerix.thinclusivo.core.utils.THIInstallTTSUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.tablecells.THIRadiusCustomAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class THISettingsActivity extends BaseActivity implements THIResizableActivity, ActivityCompat.OnRequestPermissionsResultCallback {
	
	
	private static final String TAG = "THISettingsActivity";
	/**
	 * Set from the display's densityDpi in onCreate; until then it holds 0.
	 */
	private static int density = 0;
	/**
	 * Computed once when the class is initialized, while density still holds 0, so the later
	 * assignment in onCreate does not change it; resizeActivityLayout calls getSizeToResolution
	 * again at run time for one screen case.
	 */
	private static final int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(density,43);	//px to dp
	private static final int DEFAULT_FONT_SIZE = 12;
	
	/**
	 * Twenty sizes from 7 to 26, so a size maps to its index by subtracting 7: size 12 is index 5.
	 */
	private static final int fontSizeArray[]={7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26};
	/**
	 * selectedRadius is an index into this array, so its default of 3 selects "50m".
	 */
	private static final String radiusArray[] = {"5m","10m","20m","50m","100m"};
	
	
	private static final int DEFAULT_IMAGE_WIDTH = THIUtils.getSizeToResolution(density,25);	//px to dp
	private static final int DEFAULT_HEIGHT_VIEWS = THIUtils.getSizeToResolution(density,55);
	private static final int DEFAULT_HEIGHT_RADIUS_CELLS = THIUtils.getSizeToResolution(density,45);
	private static final int DEFAULT_HEIGHT_VIEW_FONT = THIUtils.getSizeToResolution(density,80);
	private static final int DEFAULT_TITLES_SIZE = 15;
	private static final int DEFAULT_TEXTS_SIZE = 17;
	private static final int DEFAULT_SIZE_A_MINUS = 9;
	private static final int DEFAULT_SIZE_A_PLUS = 17;

	
	
	

	/**
	 * VARIABLES
	 * */
	private RelativeLayout rootView=null;
	private LinearLayout topMenu=null;
	private RelativeLayout bBack=null;
	private ImageView iBack=null;
	private RelativeLayout bHome=null;
	private ImageView iHome=null;
	private RelativeLayout bSettings=null;
	private ImageView iSettings=null;
	private RelativeLayout bQR=null;
	private ImageView iQR=null;
	private ScrollView scrollView=null;
	private RelativeLayout scrollViewContainner=null;
	/*1*/private TextView tIdiomaTitle=null;
	/*2*/private RelativeLayout viewIdiomas=null;
	/*3*/private ImageView imgIdiomaValue=null;
	/*4*/private TextView tIdiomaValue=null;
	/*5*/private TextView tFontSizeTitle=null;
	/*6*/private RelativeLayout viewFontSize=null;
	/*7*/private TextView tAMinus=null;
	/*8*/private TextView tAPlus=null;
	/*9*/private SeekBar seekBarFontSize=null;
	/*10*/private TextView lTextFontSize=null;
	/*11*/private TextView tNotificationsTitle=null;
	/*12*/private RelativeLayout viewNotifications=null;
	/*13*/private ImageView imgNotificationsValue=null;
	/*14*/private TextView tNotificationsValue=null;
	/*15*/private TextView tAutoVocalizationTitle=null;
	/*16*/private RelativeLayout viewAutoVocalization=null;
	/*17*/private TextView tAutoVocalizationValue=null;
	/*18*/private CheckBox checkAutoVocalization=null;
	/*18.5*/private RelativeLayout viewinstallVocalization=null;
	/*18.6*/private TextView tInstallVocalizationValue=null;

	/*19*/private TextView tRangeRadiusTitle=null;
	/*20*/private ListView listViewRadius=null;
	/*EXTRA*/private TextView tPrivacyPolicyTitle=null;




	/**
	 * Language read from storage in onCreate and again in onActivityResult; saveSettings writes it
	 * back.
	 */
	private THILanguage actualLanguage;
	private int actualFontSize;
	/**
	 * Seek bar position and index into fontSizeArray, kept in step with actualFontSize by the seek
	 * bar listener.
	 */
	private int actualFontSizeIndex;
	/**
	 * Notification mode code: 0, 1 and 2 select the three icon and label pairs; any other value
	 * leaves the layout's defaults.
	 */
	private int actualNotificationType;
	private int selectedRadius=3;
    /**
     * Column layout of the cursor behind the radius list; rebuilt on every radius click and
     * cleared after the first adapter is set.
     */
    private String columns[] = null;
    private MatrixCursor matrixCursor = null;
	private boolean actualAutoVocalizationEnabled;
	/**
	 * Set when the QR button has to request camera permission, so a denial shows the explanation
	 * dialog only for that request; cleared on grant or when the dialog's OK is pressed.
	 */
	public boolean qrClicked = false;



	/**
	 * ACTIVITY CYCLE
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

        /*global*/
		rootView = (RelativeLayout) findViewById(R.id.RootView);
		density = getResources().getDisplayMetrics().densityDpi;

		/*top menu*/
		topMenu = (LinearLayout)findViewById(R.id.topMenu);
		bBack = (RelativeLayout) findViewById(R.id.bBack);
		// Back, home and settings all call onBackPressed, so leaving by any of them saves the
		// settings first.
		bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}	
		});
		iBack = (ImageView) findViewById(R.id.iBack);

		bHome = (RelativeLayout) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				THISettingsActivity.this.onBackPressed();
			}	
		});
		iHome = (ImageView) findViewById(R.id.iHome);

		bSettings = (RelativeLayout) findViewById(R.id.bSettings);
		bSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				THISettingsActivity.this.onBackPressed();
			}	
		});
		iSettings = (ImageView) findViewById(R.id.iSettings);

		bQR = (RelativeLayout) findViewById(R.id.bQR);
		iQR = (ImageView) findViewById(R.id.iQR);
		// Opens the QR scanner right away when camera permission is held; otherwise asks for it,
		// and onRequestPermissionsResult continues the flow.
		bQR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG,"QR clicked");

				//check camera permissions
				int permission = ActivityCompat.checkSelfPermission(THISettingsActivity.this, Manifest.permission.CAMERA);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					//ask for camera permission
					qrClicked = true;
					// Request code 7000; onRequestPermissionsResult does not compare it and
					// re-checks the permission itself.
					ActivityCompat.requestPermissions(THISettingsActivity.this,new String[]{Manifest.permission.CAMERA}, 7000);
				}else {

					Intent intent = new Intent(THISettingsActivity.this, THISearchQRCodeActivity.class);
					Bundle bundle = new Bundle();
					// Same extras and request code as the grant path in
					// onRequestPermissionsResult, so both paths open the scanner the same way.
					bundle.putInt("packetID", -2);
					intent.putExtras(bundle);
					THISettingsActivity.this.startActivityForResult(intent, 1);
				}
			}	
		});

		/**
		 * BODY
		 * */
		/*scroll container*/
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollViewContainner = (RelativeLayout)findViewById(R.id.scrollViewContainner);

		/*1*/tIdiomaTitle = (TextView)findViewById(R.id.tIdiomaTitle);
		/*2*/viewIdiomas = (RelativeLayout)findViewById(R.id.viewIdiomas);
		// Opens the language picker with request code 1; onActivityResult then refreshes the flag
		// and name shown here from storage.
		viewIdiomas.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//	CHANGE LANGUAGE
				Intent myIntent = new Intent(THISettingsActivity.this, THISelectLangTableActivity.class);
				THISettingsActivity.this.startActivityForResult(myIntent, 1);
			}
		});

		/*3*/imgIdiomaValue = (ImageView)findViewById(R.id.imgIdiomaValue);
		/*4*/tIdiomaValue = (TextView)findViewById(R.id.tIdiomaValue);
		/*5*/tFontSizeTitle = (TextView)findViewById(R.id.tFontSizeTitle);
		/*6*/viewFontSize = (RelativeLayout)findViewById(R.id.viewFontSize);
		/*7*/tAMinus = (TextView)findViewById(R.id.tAMinus);
		/*8*/tAPlus = (TextView)findViewById(R.id.tAPlus);
		/*9*/seekBarFontSize = (SeekBar)findViewById(R.id.seekBarFontSize);

		/*10*/lTextFontSize = (TextView)findViewById(R.id.lTextFontSize);
		/*11*/tNotificationsTitle = (TextView)findViewById(R.id.tNotificationsTitle);
		/*12*/viewNotifications = (RelativeLayout)findViewById(R.id.viewNotifications);
		// Opens the notification type picker; its result is picked up by onActivityResult in the
		// same way as the language.
		viewNotifications.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//change notification type
				Intent myIntent = new Intent(THISettingsActivity.this, THISelectNotificationTypeTableActivity.class);
				THISettingsActivity.this.startActivityForResult(myIntent, 1);
			}
		});
		/*13*/imgNotificationsValue = (ImageView)findViewById(R.id.imgNotificationsValue);
		/*14*/tNotificationsValue = (TextView)findViewById(R.id.tNotificationsValue);
		/*15*/tAutoVocalizationTitle = (TextView)findViewById(R.id.tAutoVocalizationTitle);
		/*16*/viewAutoVocalization = (RelativeLayout)findViewById(R.id.viewAutoVocalization);
		/*17*/tAutoVocalizationValue = (TextView)findViewById(R.id.tAutoVocalizationValue);
		/*18*/checkAutoVocalization = (CheckBox)findViewById(R.id.checkAutoVocalization);
		/*18.5*/viewinstallVocalization = (RelativeLayout)findViewById(R.id.viewinstallVocalization);
		/*18.5*/tInstallVocalizationValue = (TextView)findViewById(R.id.tinstallVocalizationValue);
		viewinstallVocalization.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!THIUtils.isNetworkConnected(THISettingsActivity.this)) {
					//show alert
					AlertDialog.Builder alert = new AlertDialog.Builder(THISettingsActivity.this);
					alert.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
					alert.setMessage(getString(R.string.NO_INTERNET_WEBVIEW));
					alert.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alert.create().show();
				}else{
					THIInstallTTSUtils installTask = new THIInstallTTSUtils();
					installTask.execute();
				}
			}
		});

		tInstallVocalizationValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!THIUtils.isNetworkConnected(THISettingsActivity.this)) {
					//show alert
					AlertDialog.Builder alert = new AlertDialog.Builder(THISettingsActivity.this);
					alert.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
					alert.setMessage(getString(R.string.NO_INTERNET_WEBVIEW));
					alert.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alert.create().show();
				}else{
					THIInstallTTSUtils installTask = new THIInstallTTSUtils();
					installTask.execute();
				}
			}
		});



		/*19*/tRangeRadiusTitle = (TextView)findViewById(R.id.tRangeRadiusTitle);
		/*20*/listViewRadius = (ListView)findViewById(R.id.listViewRadius);

		//GET ALL SETTINGS AND SET THEM
        actualLanguage = THIUserDefaults.getUserLanguage(THISettingsActivity.this);
        actualFontSize = THIUserDefaults.getDescriptionFontSize(THISettingsActivity.this);
		//the font size table starts on 7
		actualFontSizeIndex=actualFontSize-7;
        selectedRadius = THIUserDefaults.getRangeRadius(THISettingsActivity.this);
		actualNotificationType = THIUserDefaults.getNotificationMode(THISettingsActivity.this);
		actualAutoVocalizationEnabled = THIUserDefaults.getAutoVocalization(THISettingsActivity.this);

		// Only EN, ES and PT have a flag and name; any other language leaves the layout's defaults
		// in place.
		switch(actualLanguage){
			case EN:{
				imgIdiomaValue.setBackgroundResource(R.mipmap.settings_uk);
				tIdiomaValue.setText("English");
				break;
			}
			case ES:{
				imgIdiomaValue.setBackgroundResource(R.mipmap.settings_es);
				tIdiomaValue.setText("Español");
                break;
			}
			case PT:{
				imgIdiomaValue.setBackgroundResource(R.mipmap.settings_pt);
				tIdiomaValue.setText("Português");
                break;
			}
		}

		// Maps mode codes 0, 1 and 2 to their icon and string; onActivityResult repeats this
		// mapping.
		switch(actualNotificationType){
			case 0:{
				imgNotificationsValue.setBackgroundResource(R.mipmap.vibrar);
				tNotificationsValue.setText(getString(R.string.NOT_TYPE_0));
				break;
			}
			case 1:{
				imgNotificationsValue.setBackgroundResource(R.mipmap.tocar);
				tNotificationsValue.setText(getString(R.string.NOT_TYPE_1));
				break;
			}
			case 2:{
				imgNotificationsValue.setBackgroundResource(R.mipmap.vibrar_e_tocar);
				tNotificationsValue.setText(getString(R.string.NOT_TYPE_2));
				break;
			}
		}

		// The preview label shows the current size so the effect of the slider is visible.
		lTextFontSize.setTextSize(actualFontSize);
		// Max of length minus one (19) keeps every progress value a valid index into
		// fontSizeArray.
		seekBarFontSize.setMax(fontSizeArray.length-1);
		seekBarFontSize.setProgress(actualFontSize-7);
		seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean paramBoolean) {
				//	changes the text size
				int index = (int)(seekBar.getProgress()+.5);
				seekBar.setProgress(index);
				actualFontSize = fontSizeArray[index];
                actualFontSizeIndex=index;
				Log.i(TAG,"actualFontSize = " + actualFontSize);
                // runOnUiThread runs the update immediately when already on the UI thread,
                // otherwise it posts it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    lTextFontSize.setTextSize(actualFontSize);
                    }
                });
			}
		});

		checkAutoVocalization.setChecked(actualAutoVocalizationEnabled);



		columns = new String[] { "_id", "value", "checked"};
        matrixCursor = new MatrixCursor(columns);
        int index=0;
		for(String s :  radiusArray) {

			// Every row gets "_id" "0"; "checked" is "1" only for the row at selectedRadius and
			// "0" for the rest, so with the default 3 only "50m" is marked.
			matrixCursor.addRow(new Object[] { 0+"", s, index==selectedRadius?"1":"0"+""});
			index++;
		}
        // The adapter must be in place before resizeActivityLayout runs, since that method casts
        // getAdapter() to THIRadiusCustomAdapter to get the cell size.
        listViewRadius.setAdapter(new THIRadiusCustomAdapter(this,matrixCursor));
		// A click only moves the check mark and sets selectedRadius; the choice is stored by
		// saveSettings.
		listViewRadius.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//change radius
				Log.d(TAG,"clicked on item: " + position);
				selectedRadius = position;

                //update radius cursor and respective adapter
                columns = new String[] { "_id", "value", "checked"};
                matrixCursor = new MatrixCursor(columns);
                int index=0;
                for(String s :  radiusArray) {

                    matrixCursor.addRow(new Object[] { 0+"", s, index==selectedRadius?"1":"0"+""});
                    index++;
                }
                // Detaching first and then attaching a new adapter over the rebuilt cursor makes
                // the list redraw every row with the new check mark.
                listViewRadius.setAdapter(null);
                listViewRadius.setAdapter(new THIRadiusCustomAdapter(THISettingsActivity.this,matrixCursor));
			}
		});

		columns=null;matrixCursor=null;
		//move view to start position
        Timer t= new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }});;
            }
        }, 100);

		//TEXTS
		tPrivacyPolicyTitle = (TextView)findViewById(R.id.tPrivacyPolicyValue);

		resizeActivityLayout();

		//ACCESSIBILITY
		bBack.setContentDescription(getString(R.string.ALT_BACK));
		bHome.setContentDescription(getString(R.string.ALT_HOME));
		bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
		bQR.setContentDescription(getString(R.string.ALT_QR));
        // Spoken descriptions are built once from the label text at this moment; onActivityResult
        // later updates the labels but not these descriptions.
        viewIdiomas.setContentDescription(getString(R.string.ALT_VIEW_IDIOMA_1) + ", " + tIdiomaValue.getText().toString() + ", " + getString(R.string.ALT_VIEW_IDIOMA_2));
		viewNotifications.setContentDescription(getString(R.string.ALT_VIEW_NOT_1) + ", " + tNotificationsValue.getText().toString() + ", " + getString(R.string.ALT_VIEW_NOT_2));
		checkAutoVocalization.setContentDescription(checkAutoVocalization.getContentDescription() + " " + tAutoVocalizationValue.getText().toString());
		// The A- and A+ markers and the preview text are excluded from accessibility services,
		// leaving the seek bar as the control that is announced.
		tAMinus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		tAPlus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		lTextFontSize.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}


	@Override
	public void onResume(){
		super.onResume();
		// Registers this screen with the application as the current activity each time it comes to
		// the front.
		THIApplication.setCurrentActivity(this);

		//text updates
        updateStrings();
		//resize activity layout
		resizeActivityLayout();

		Log.i(TAG,"onResume()");

		/**
		 * ON CLICKS
		 * */
		/*EXTRA*/
		tPrivacyPolicyTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				if (!THIUtils.isNetworkConnected(THISettingsActivity.this)) {
                    //show alert
                    AlertDialog.Builder alert = new AlertDialog.Builder(THISettingsActivity.this);
                    alert.setTitle(getString(R.string.GENERAL_ATTENTION_TITLE));
                    alert.setMessage(getString(R.string.NO_INTERNET_WEBVIEW));
                    alert.setNeutralButton(getString(R.string.GENERAL_BUTTON_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.create().show();
                }else {
                    // The address is passed to the web screen through the static
                    // THIUtils.urlToLoad, with a lang parameter taken from the stored language's
                    // abbreviation.
                    THIUtils.urlToLoad = THIUserDefaults.privacy_policy_url + "?lang=" + THIUserDefaults.getUserLanguage(getApplicationContext()).getAbbr();
                    Intent myIntent = new Intent(THISettingsActivity.this, THIWebListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fromQR", 0);
                    myIntent.putExtras(bundle);
                    THISettingsActivity.this.startActivityForResult(myIntent,1);
                }
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  

		// Request and result codes are not checked; after any child screen returns, the language
		// and notification mode are re-read from storage and shown again.
		super.onActivityResult(requestCode, resultCode, data);  
		actualLanguage = THIUserDefaults.getUserLanguage(THISettingsActivity.this);
		actualNotificationType = THIUserDefaults.getNotificationMode(THISettingsActivity.this);

		switch(actualLanguage){
			case EN:{
				imgIdiomaValue.setBackgroundResource(R.mipmap.settings_uk);
				tIdiomaValue.setText("English");
				break;
			}
			case ES:{
				imgIdiomaValue.setBackgroundResource(R.mipmap.settings_es);
				tIdiomaValue.setText("Español");
				break;
			}
			case PT:{
				imgIdiomaValue.setBackgroundResource(R.mipmap.settings_pt);
				tIdiomaValue.setText("Português");
				break;
			}
		}
		switch(actualNotificationType){
			case 0:{
				imgNotificationsValue.setBackgroundResource(R.mipmap.vibrar);
				tNotificationsValue.setText(getString(R.string.NOT_TYPE_0));
				break;
			}
			case 1:{
				imgNotificationsValue.setBackgroundResource(R.mipmap.tocar);
				tNotificationsValue.setText(getString(R.string.NOT_TYPE_1));
				break;
			}
			case 2:{
				imgNotificationsValue.setBackgroundResource(R.mipmap.vibrar_e_tocar);
				tNotificationsValue.setText(getString(R.string.NOT_TYPE_2));
				break;
			}
		}
		updateStrings();
	}

	@Override
	public void onBackPressed() {
		// Settings must be saved before the fields are cleared, because saveSettings reads the
		// checkbox state; views are then unbound and references dropped before the default back
		// handling.
		saveSettings();
		unbindDrawables(rootView);
		rootView=null;
		topMenu=null;
		bBack=null;
		iBack=null;
		bHome=null;
		iHome=null;
		bSettings=null;
		iSettings=null;
		bQR=null;
		iQR=null;
		scrollView=null;
		scrollViewContainner=null;
		/*1*/tIdiomaTitle=null;
		/*2*/viewIdiomas=null;
		/*3*/imgIdiomaValue=null;
		/*4*/tIdiomaValue=null;
		/*5*/tFontSizeTitle=null;
		/*6*/viewFontSize=null;
		/*7*/tAMinus=null;
		/*8*/tAPlus=null;
		/*9*/seekBarFontSize=null;
		/*10*/lTextFontSize=null;
		/*11*/tNotificationsTitle=null;
		/*12*/viewNotifications=null;
		/*13*/imgNotificationsValue=null;
		/*14*/tNotificationsValue=null;
		/*15*/tAutoVocalizationTitle=null;
		/*16*/viewAutoVocalization=null;
		/*17*/tAutoVocalizationValue=null;
		/*18*/checkAutoVocalization=null;
		/*19*/tRangeRadiusTitle=null;
		/*20*/listViewRadius=null;
		super.onBackPressed();
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		return super.onKeyDown(keycode, e);
	}



	/**
	 * CUSTOM METHODS
	 * */
	@Override
	public void resizeActivityLayout() {
		// Two branches: sizes of 12 and above scale every dimension by newSize/12 using integer
		// arithmetic, while smaller sizes reset everything to the defaults.
		RelativeLayout.LayoutParams tmpRect = null;
		//syncronize all views based on the new_size / standard size (from resolution scaling)

		int newSize = THIUserDefaults.getDescriptionFontSize(THISettingsActivity.this) + 0;

		if(newSize >= DEFAULT_FONT_SIZE){

			int topMenuHeight = DEFAULT_TOPBAR_HEIGHT * newSize / DEFAULT_FONT_SIZE;

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int heightPixels = metrics.heightPixels;
			int widthPixels = metrics.widthPixels;
			int densityDpi = metrics.densityDpi;

			// Masks out the screen size bucket; the value 2 is SCREENLAYOUT_SIZE_NORMAL.
			int smaller = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

			//normal sized screens
			if (smaller == 2) {

				//1080 px wide, above xhdpi
				if (widthPixels == 1080 && densityDpi > 320) {
					// Uses the density field set in onCreate, so this height depends on the
					// device's dpi, unlike DEFAULT_TOPBAR_HEIGHT.
					topMenuHeight = THIUtils.getSizeToResolution(density, 43) * newSize / DEFAULT_FONT_SIZE;

				}

			}

			// Caps the top bar at 150 px whatever the font size.
			if(topMenuHeight > 150)topMenuHeight=150;
			tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams(); tmpRect.height = topMenuHeight;
			topMenu.setLayoutParams(tmpRect);

			// Icons scale by the same ratio, so a size of 18 gives a factor of 1.5.
			iBack.setScaleX((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
			iBack.setScaleY((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
			iHome.setScaleX((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
			iHome.setScaleY((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
			iSettings.setScaleX((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
			iSettings.setScaleY((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
			iQR.setScaleX((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
			iQR.setScaleY((float)(1.0 * newSize / DEFAULT_FONT_SIZE));


            int imageWidthHeight = DEFAULT_IMAGE_WIDTH * newSize / DEFAULT_FONT_SIZE;
            int imageHeight = DEFAULT_IMAGE_WIDTH * newSize / DEFAULT_FONT_SIZE;
			// Integer division truncates: at size 18, titles become 15*18/12 = 22 and texts
			// 17*18/12 = 25.
			int titlesSize = DEFAULT_TITLES_SIZE * newSize / DEFAULT_FONT_SIZE;
			int textSize = DEFAULT_TEXTS_SIZE * newSize / DEFAULT_FONT_SIZE;
			int smallTextSize = DEFAULT_SIZE_A_MINUS * newSize / DEFAULT_FONT_SIZE;

			tIdiomaTitle.setTextSize(titlesSize);

            int viewsHeight = DEFAULT_HEIGHT_VIEWS * newSize / DEFAULT_FONT_SIZE;
            tmpRect = (RelativeLayout.LayoutParams) viewIdiomas.getLayoutParams(); tmpRect.height = viewsHeight; viewIdiomas.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            tIdiomaValue.setTextSize(textSize);
            tmpRect = (RelativeLayout.LayoutParams) imgIdiomaValue.getLayoutParams(); tmpRect.width = imageWidthHeight; tmpRect.height = imageHeight; imgIdiomaValue.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            tFontSizeTitle.setTextSize(titlesSize);
            // Text size passes 26 from font size 20 upward (17*20/12 = 28); the A- and A+ markers
            // are then fixed at 19 and 26.
            if(textSize>26 ) {
                tAMinus.setTextSize(19);
            }
            else{
                tAMinus.setTextSize(smallTextSize);
            }
            if(textSize>26 ) {
                tAPlus.setTextSize(26);
            }
            else{
                tAPlus.setTextSize(textSize);
            }

            int fontViewHeight = DEFAULT_HEIGHT_VIEW_FONT * newSize / DEFAULT_FONT_SIZE;
            tmpRect = (RelativeLayout.LayoutParams) viewFontSize.getLayoutParams(); tmpRect.height = fontViewHeight; viewFontSize.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

            tNotificationsTitle.setTextSize(titlesSize);
            tmpRect = (RelativeLayout.LayoutParams) viewNotifications.getLayoutParams(); tmpRect.height = viewsHeight; viewNotifications.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            tNotificationsValue.setTextSize(textSize);
            tmpRect = (RelativeLayout.LayoutParams) imgNotificationsValue.getLayoutParams(); tmpRect.width = imageWidthHeight; tmpRect.height = imageHeight; imgNotificationsValue.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            tAutoVocalizationTitle.setTextSize(titlesSize);
            tmpRect = (RelativeLayout.LayoutParams) viewAutoVocalization.getLayoutParams(); tmpRect.height = viewsHeight; viewAutoVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            tAutoVocalizationValue.setTextSize(textSize);

            tmpRect = (RelativeLayout.LayoutParams) viewinstallVocalization.getLayoutParams(); tmpRect.height = viewsHeight; viewinstallVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            tInstallVocalizationValue.setTextSize(textSize);
            checkAutoVocalization.setScaleX((float)(1.0 * newSize / DEFAULT_FONT_SIZE));
            checkAutoVocalization.setScaleY((float)(1.0 * newSize / DEFAULT_FONT_SIZE));

            tRangeRadiusTitle.setTextSize(titlesSize);
            int radiusCellsHeight = DEFAULT_HEIGHT_RADIUS_CELLS * newSize / DEFAULT_FONT_SIZE;
            // Height fits all five radius rows, using the cell size that the adapter reports.
            tmpRect = (RelativeLayout.LayoutParams) listViewRadius.getLayoutParams(); tmpRect.height = radiusArray.length * ((THIRadiusCustomAdapter) listViewRadius.getAdapter()).getSizeCell(); listViewRadius.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
            tPrivacyPolicyTitle.setTextSize(titlesSize);
		}
		else{

			// Used for any size below 12: the top bar keeps its default height, except on
			// normal-size screens 1080 px wide above 320 dpi, where it is recalculated with the
			// run-time density.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int heightPixels = metrics.heightPixels;
			int widthPixels = metrics.widthPixels;
			int densityDpi = metrics.densityDpi;
			int topMenuHeight = DEFAULT_TOPBAR_HEIGHT;

			int smaller = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

			//normal sized screens
			if (smaller == 2) {

				//1080 px wide, above xhdpi
				if (widthPixels == 1080 && densityDpi > 320) {
					topMenuHeight = THIUtils.getSizeToResolution(density, 43);

				}

			}


			tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams(); tmpRect.height = topMenuHeight;
			topMenu.setLayoutParams(tmpRect);

			iBack.setScaleX(1);
			iBack.setScaleY(1);
			iHome.setScaleX(1);
			iHome.setScaleY(1);
			iSettings.setScaleX(1);
			iSettings.setScaleY(1);
			iQR.setScaleX(1);
			iQR.setScaleY(1);

			int imageWidthHeight = DEFAULT_IMAGE_WIDTH;
			int imageHeight = DEFAULT_IMAGE_WIDTH;

			tIdiomaTitle.setTextSize(DEFAULT_TITLES_SIZE);
			int aux = DEFAULT_HEIGHT_VIEWS;
			tmpRect = (RelativeLayout.LayoutParams) viewIdiomas.getLayoutParams(); tmpRect.height = aux; viewIdiomas.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tIdiomaValue.setTextSize(DEFAULT_TEXTS_SIZE);
			tmpRect = (RelativeLayout.LayoutParams) imgIdiomaValue.getLayoutParams(); tmpRect.width = imageWidthHeight; tmpRect.height = imageHeight; imgIdiomaValue.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tFontSizeTitle.setTextSize(DEFAULT_TITLES_SIZE);
			tNotificationsTitle.setTextSize(DEFAULT_TITLES_SIZE);
			tmpRect = (RelativeLayout.LayoutParams) viewNotifications.getLayoutParams(); tmpRect.height = aux; viewNotifications.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tNotificationsValue.setTextSize(DEFAULT_TEXTS_SIZE);
			tmpRect = (RelativeLayout.LayoutParams) imgNotificationsValue.getLayoutParams(); tmpRect.width = imageWidthHeight; tmpRect.height = imageHeight; imgNotificationsValue.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tAutoVocalizationTitle.setTextSize(DEFAULT_TITLES_SIZE);
			tmpRect = (RelativeLayout.LayoutParams) viewAutoVocalization.getLayoutParams(); tmpRect.height = aux; viewAutoVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tAutoVocalizationValue.setTextSize(DEFAULT_TEXTS_SIZE);

			tmpRect = (RelativeLayout.LayoutParams) viewinstallVocalization.getLayoutParams(); tmpRect.height = aux; viewinstallVocalization.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tInstallVocalizationValue.setTextSize(DEFAULT_TEXTS_SIZE);
			checkAutoVocalization.setScaleX((float)(1.0));
			checkAutoVocalization.setScaleY((float)(1.0));
			tRangeRadiusTitle.setTextSize(DEFAULT_TITLES_SIZE);
			aux = DEFAULT_HEIGHT_RADIUS_CELLS * newSize / DEFAULT_FONT_SIZE;
			tmpRect = (RelativeLayout.LayoutParams) listViewRadius.getLayoutParams(); tmpRect.height =  radiusArray.length * ((THIRadiusCustomAdapter) listViewRadius.getAdapter()).getSizeCell(); listViewRadius.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			tPrivacyPolicyTitle.setTextSize(DEFAULT_TITLES_SIZE);
		}
	}

	/**
	 * Writes every edited value back to THIUserDefaults, then asks the application to resize its
	 * layouts so they pick up the new font size.
	 */
	private void saveSettings(){
		THIUserDefaults.setUserLanguage(actualLanguage,THISettingsActivity.this);
		THIUserDefaults.setNotificationMode(actualNotificationType,THISettingsActivity.this);
		// A null checkbox stores false.
		THIUserDefaults.setAutoVocalization(checkAutoVocalization!=null?checkAutoVocalization.isChecked():false,THISettingsActivity.this);
		THIUserDefaults.setRangeRadius(selectedRadius, THISettingsActivity.this);
		THIUserDefaults.setDescriptionFontSize(actualFontSizeIndex,THISettingsActivity.this);
		THIApplication.resizeActivityLayout();
	}
    /**
     * Besides reloading texts, decides whether to show the row for installing a voice: only for
     * Portuguese, and only while no suitable engine has been found.
     */
    private void updateStrings(){
        tIdiomaTitle.setText(R.string.TITLE_IDIOMA);
        tFontSizeTitle.setText(R.string.TAM_FONT_TITLE);
        lTextFontSize.setText(R.string.TAM_FONT_TEXT);
        tNotificationsTitle.setText(R.string.NOTIFICATIONS_TITLE);
        tAutoVocalizationTitle.setText(R.string.VOCALIZATION_TITLE);
        tAutoVocalizationValue.setText(R.string.VOCALIZATION_TEXT);
        tRangeRadiusTitle.setText(R.string.RADIUS_TITLE);
		tPrivacyPolicyTitle.setText(R.string.PRIVACY_POLICY_TITLE);

		if(THIUserDefaults.getUserLanguage(getApplicationContext())== THILanguage.PT){

			// A cached positive result skips querying the installed engines again.
			if(THIApplication.isHasPT_PT_Voice()){
				viewinstallVocalization.setVisibility(View.GONE);

			}else {
				//get list of voices
				TextToSpeech tts;
				// This instance lives only long enough to read the list of installed engines and
				// is shut down right away.
				tts = new TextToSpeech(getApplicationContext(), null);
				List<TextToSpeech.EngineInfo> engineList = tts.getEngines();
				tts.shutdown();

				// The first engine whose name contains "vocalizer" hides the row and sets the
				// cache; if the list is empty, the row keeps its current visibility.
				for (TextToSpeech.EngineInfo info : engineList) {

					if (info.name.contains("vocalizer")) {

						viewinstallVocalization.setVisibility(View.GONE);
						THIApplication.setHasPT_PT_Voice(true);
						break;
					} else {
						viewinstallVocalization.setVisibility(View.VISIBLE);
					}
				}
			}
		}else{
			viewinstallVocalization.setVisibility(View.GONE);
		}

    }

	//save memory
	private void unbindDrawables(View view) {
		try{
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView does not support removeAllViews and throws, so its children are left
				// attached.
				if(!(view instanceof AdapterView<?>))((ViewGroup) view).removeAllViews();
			}
		}catch (Throwable e) {
			// Any failure during the walk finishes the activity.
			finish();
			super.onDestroy();
		}
	}
           @Override
            public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

				try{
					// Reads the current camera permission instead of grantResults, so the outcome
					// is the same whatever request triggered this call.
					int permission = ActivityCompat.checkSelfPermission(THISettingsActivity.this, Manifest.permission.CAMERA);
					if (permission == PackageManager.PERMISSION_GRANTED) {
							qrClicked = false;

							Intent intent = new Intent(THISettingsActivity.this, THISearchQRCodeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("packetID", -2);
											intent.putExtras(bundle);
											THISettingsActivity.this.startActivityForResult(intent, 1);
						}else {
							System.out.println("CAMERA PERMISSION DENIED");
							// A denial shows the explanation only when it came from a QR button
							// press.
							if(qrClicked) {
								AlertDialog.Builder b = new AlertDialog.Builder(this);
								// Not cancelable, so it closes only through OK, which also clears
								// qrClicked.
								b.setCancelable(false);
								b.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
								b.setMessage(getResources().getString(R.string.camera_permission_not_granted));
								b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										qrClicked = false;
										dialog.dismiss();
									}
								});
								b.create().show();
							}
						}

				}catch (Exception e){
					System.out.println("ERROR ON REQUEST PERMISSION RESULT: "+e.getMessage());
				}

        }
}
