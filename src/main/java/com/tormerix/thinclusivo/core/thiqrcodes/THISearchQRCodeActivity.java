/*
 * Scans QR codes through a QRCodeReaderView and turns each decoded text into either a POI
 * confirmation dialog or a web page. onCreate reads the intent extras, wires the top menu buttons
 * and registers the read listener, onResume starts the camera and opens the previewing gate, and
 * onPause closes the gate and stops the camera. getInfo handles a read only while previewing is
 * true and clears it at once, so one code is processed per scan. It extracts the value after
 * "?code=", looks the POI up or adds a related one, and otherwise loads the raw text in
 * THIWebListActivity. resizeActivityLayout scales the top bar and status label to the user's
 * description font size.
 */
package com.tormerix.thinclusivo.core.thiqrcodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIGenericPair;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THIResizableActivity;
import com.tormerix.thinclusivo.ui.THISettingsActivity;
import com.tormerix.thinclusivo.ui.THITabBarPOISActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Activity that scans QR codes and opens the matching POI or web page.
 */
public class THISearchQRCodeActivity extends Activity implements THIResizableActivity
{
	//////////
	// Static elements
	//////////
	
	// Reference description font size
	private static final int	DEFAULT_FONT_SIZE 			= 12;
	// Default status label text size
	private static final int 	DEFAULT_SIZE_T_STATUS		= 14; 
	private static int density;
	private static final int	DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(density, 43);

	//////////
	// Instance elements
	//////////
	// Top main menu
	private LinearLayout 	topMenu 		= null;
	private RelativeLayout 	bBack			= null;
    private ImageView      	iBack 			= null;
    private RelativeLayout 	bHome			= null;
    private ImageView      	iHome 			= null;
    private RelativeLayout 	bSettings		= null;
    private ImageView      	iSettings 		= null;
    private RelativeLayout	bQR				= null;
    private ImageView		iQR				= null;
    
	/**
	 * previewing is the gate getInfo checks: true while the camera runs and no dialog or
	 * navigation from a previous read is pending.
	 */
	private boolean 	barcodeScanned 	= false;
	private boolean 	previewing 		= false;	
	private boolean     backToPOI       = false;
	private boolean			searchMode		= true;
	private static boolean 	first			= true;
	private boolean 	verPoiClicked 	= false;
	private boolean		openWeb			= false;
	
	/**
	 * Read from the "packetId" extra in onCreate, then overwritten by getInfo with -2 and, on a
	 * successful all-packets lookup, with the matched packet.
	 */
	int packetId;
	private static ImageScanner scanner;
	/**
	 * Static, so the POI found by getInfo stays reachable from the dialog button listeners;
	 * onDestroy clears it.
	 */
	private static THIInfoObject poiInfo;
	static TextView t_status;
	private static ViewGroup.LayoutParams tmpRect;
	static ImageView b_pesquisar;
	private static  boolean activityResult;
	private static final String TAG = "THISearchQRCodeActivity", EQUALS = "=";
	
	private QRCodeReaderView qrCodeReaderView;
	//////////
	// Listeners
	//////////
	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.search_qr_codes);
    	
    	density = getResources().getDisplayMetrics().densityDpi;
	    Bundle extras = getIntent().getExtras();
	    // Bundle.getInt returns 0 when the key is absent.
	    packetId = extras.getInt("packetId");
	    try{
	    	// A missing "openWeb" extra reads as 0, so the flag stays false unless the caller
	    	// passes 1.
	    	if(extras.getInt("openWeb") == 1)
	    		openWeb = true;
	    }catch(Exception e){}
	    barcodeScanned = true;
	    
	    // init camera variables
	    initCamVariables();
	    
	    // Inicializar menu
        topMenu = (LinearLayout) findViewById (R.id.topMenu);
    
    	bBack = (RelativeLayout) findViewById(R.id.bBack);
    	// Back runs on touch rather than on click; returning false leaves the event unconsumed.
    	bBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onBackPressed();
				return false;
			}
		}); 	
        iBack = (ImageView) findViewById (R.id.iBack);
        bHome = (RelativeLayout) findViewById(R.id.bHome);
        bHome.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(THISearchQRCodeActivity.this, THIInitialActivity.class);
			    // CLEAR_TOP brings an existing THIInitialActivity forward and drops the activities
			    // above it, and finish removes this screen as well.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    THISearchQRCodeActivity.this.startActivity(intent); 
				finish(); 
			}
		}); 
        iHome = (ImageView) findViewById (R.id.iHome);
        bSettings = (RelativeLayout) findViewById(R.id.bSettings);        
        bSettings.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(THISearchQRCodeActivity.this, THISettingsActivity.class);
			    // Settings is started for a result with request code 1, the same code getInfo uses
			    // for the web page.
			    startActivityForResult(intent, 1);
			}
		}); 
        iSettings = (ImageView) findViewById (R.id.iSettings);
        
        bQR = (RelativeLayout) findViewById(R.id.bQR);
        iQR = (ImageView) findViewById (R.id.iQR);
        bQR.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Log.i(TAG, "QR clicked");
			}
		});

		qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		// Each decoded text goes to getInfo, whose previewing gate drops repeated reads of the
		// same code while a dialog or navigation is pending.
		qrCodeReaderView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
			@Override
			public void onQRCodeRead(String text, PointF[] points) {
				getInfo(text.toString());
			}
		});

		qrCodeReaderView.setBackCamera();
		qrCodeReaderView.forceAutoFocus();
		
    	// Description fixer
        bBack.setContentDescription(getString(R.string.ALT_BACK));
    	bHome.setContentDescription(getString(R.string.ALT_HOME));
    	bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
    	bQR.setContentDescription(getString(R.string.ALT_QR));
    	
	}


	@Override
	public void onPause() {
		super.onPause();
		// The gate is closed before the camera stops, so a read that arrives during teardown is
		// ignored.
		previewing = false;
		qrCodeReaderView.stopCamera();
	}

	@Override
    public void onResume() {
        super.onResume();

        // The static label is fetched again on each resume because onDestroy nulls it;
        // resizeActivityLayout runs last since it uses this label, topMenu and the icons.
        t_status = (TextView) findViewById(R.id.t_status);
        t_status.setVisibility(View.VISIBLE);
        t_status.bringToFront();
        t_status.setText(getString(R.string.search_qrcode));
        
    	barcodeScanned = false;
		qrCodeReaderView.startCamera();
    	previewing = true;
        resizeActivityLayout();
    }
	private void releaseCamera() {
    }
	
	@Override
  	public void onBackPressed() {
    	super.onBackPressed();
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    }
	
	/**
	 * Returns null when Camera.open throws, for example when the camera is held by another app;
	 * callers must check for null.
	 */
	public static Camera getCameraInstance(){ 
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        	e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

	private void initCamVariables(){
	}
	
	/**
	 * Wraps a preview frame as a zbar Image in Y800 greyscale format and scans it; getInfo is
	 * called for every symbol found, but only the first passes the gate because getInfo clears
	 * previewing.
	 */
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
	    public void onPreviewFrame(byte[] data, Camera camera) {
	        Camera.Parameters parameters = camera.getParameters();
	        Camera.Size size = parameters.getPreviewSize();
	        
	        Image barcode = null;
	        try {
		         barcode = new Image(size.width, size.height, "Y800");
		    } catch (Exception e) {
		    }
	        barcode.setData(data);
	        int result = scanner.scanImage(barcode);
	        
	        if (result != 0 && previewing == true) {	        	
	        	t_status.setVisibility(View.GONE);
				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					String codigo = sym.getData();
					getInfo(codigo);
					barcodeScanned = true;					
				}			
			}
	    }
	};
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
	    public void onAutoFocus(boolean success, Camera camera) {
	    }
	};
	private Runnable doAutoFocus = new Runnable() {
	    public void run() {
	    }
	};
	/**
	 * The gate is cleared before any work so dialogs and lookups run once per scan; packetId is
	 * reset to -2 here, which selects the all-packets lookup below.
	 */
	private void getInfo (String codigo){
		 if(!previewing)
	    	return;
			previewing = false;
	        barcodeScanned = false;
	        packetId = -2;
        // Text without "?code=" (case-insensitive) gets an error dialog whose OK button closes
        // this activity.
        if(!codigo.toLowerCase().contains("?code="))
        {
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this); //this
			dialog.setTitle(getResources().getString(R.string.qrcode_error_title));
			dialog.setMessage(getResources().getString(R.string.qrcode_error_text));
			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Acordo
					previewing = true;
					finish();
				}
			});
			
			AlertDialog dia = dialog.create();
			dia.show();
			return;
        }
        String tmpCode = codigo;
        //poi code
		int codeStart = tmpCode.toLowerCase().indexOf("?code=") + "?code=".length();
		int codeEnd = tmpCode.indexOf('&', codeStart);
		tmpCode = codeEnd < 0 ? tmpCode.substring(codeStart) : tmpCode.substring(codeStart, codeEnd);	
		poiInfo = null;
		// get information to start
		if(packetId != -2)
			poiInfo = THIDataProvider.getInfoObjectForPacketForQRCode(packetId, tmpCode);
		else{
			THIGenericPair result = THIDataProvider.getInfoObjectForPacketForQRCodeAllPackets(tmpCode);
			if(result == null)
				poiInfo = null;
			else{
				// The matched packet replaces -2 so the later lookups and the POI screen use the
				// packet where the code was found.
				packetId = (Integer) result.f;
				poiInfo = (THIInfoObject) result.s;
			}
		}
		if(poiInfo == null)
		{
			// Adding POI
			boolean wasAdded = THIDataProvider.addRelatedPOIUntilFoundQRCode(packetId, tmpCode);
			if(wasAdded){
				poiInfo = THIDataProvider.getInfoObjectForPacketForQRCode(packetId, tmpCode);
				showRelatedPOIDialog(packetId, poiInfo.getId());
			}else{
				String url = "";
				String result = url + codigo;
				
				Log.i("QRCodes", "result = " +codigo);
				if(result.contains("?"))
					result = result + "&fromapp=t";
				else
					result = result + "?fromapp=t";
			
				Log.i("QRCodes", "url = " +result);
				// The URL is passed through the static THIUtils.urlToLoad, not through the intent;
				// the intent only carries fromQR=1.
				THIUtils.urlToLoad = result;
				Intent i = new Intent(this, THIWebListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("fromQR", 1);
				i.putExtras(bundle);
				this.startActivityForResult(i, 1);
			}
		}
		else{
    		// POI was found on QRCode search; try to open!
    		showRelatedPOIDialog(packetId, poiInfo.getId());
    	}
	
	}
	private void showRelatedPOIDialog(int packet, int poiId)
    {		
		// The POI is fetched again by packetId and poiId; when it is absent, addRelatedPOI is
		// tried and the method calls itself to retry the lookup, returning silently if the add
		// throws.
		poiInfo = THIDataProvider.getInfoObjectForPacket(packetId, poiId);
		
    	if(poiInfo == null){
    		try {
    			THIDataProvider.addRelatedPOI(packetId, poiId);
    		} catch (Exception e) {
    			return;
    		}
    		showRelatedPOIDialog(packet, poiId);
    	}
    	else{
    		// Construir e mostrar a dialog
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// Not cancelable, so the user must choose Close or Open and the scan gate is reopened
    		// only by Close.
    		builder.setCancelable(false);
    		builder.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
    		// Mensagem
    		String result = "POI \"" + poiInfo.getTitle() +"\" "+getResources().getString(R.string.QRCODE_FOUND) ;
    		builder.setMessage(result);
    		builder.setNegativeButton(getString(R.string.GENERAL_BUTTON_CLOSE), new DialogInterface.OnClickListener() {  
    			public void onClick(DialogInterface dialog, int which) { 
    				// set status bar
    				t_status = (TextView) findViewById(R.id.t_status);
    				t_status.setVisibility(View.VISIBLE);
    				t_status.bringToFront();
    				t_status.setText(getString(R.string.search_qrcode));
    				previewing = true;
    				doAutoFocus.run();
    			}
    		});
    		
    		builder.setPositiveButton(getString(R.string.GENERAL_BUTTON_OPEN), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Whether or not there is a room map, and however many image paths it has, the
					// same intent is built: THITabBarPOISActivity with "packetID", "poiID" and
					// fromQR=1.
					if (poiInfo.getRoomMap() == null){
						Intent i = new Intent().setClass(THISearchQRCodeActivity.this, THITabBarPOISActivity.class);  
						Bundle bundle = new Bundle();
						bundle.putInt("packetID", packetId);
						bundle.putInt("poiID", poiInfo.getId());
						bundle.putInt("fromQR", 1);
						i.putExtras(bundle);
						// finish only marks this activity to end, so the startActivity after it
						// still launches the POI screen.
						THISearchQRCodeActivity.this.finish();
						THISearchQRCodeActivity.this.startActivity(i);
					}
					else{
						if(poiInfo.getRoomMap().getImgPaths().size()==1){// Abrir o selected POI para este piso
							Intent i = new Intent().setClass(THISearchQRCodeActivity.this, THITabBarPOISActivity.class);  
							Bundle bundle = new Bundle();
							bundle.putInt("packetID", packetId);
							bundle.putInt("poiID", poiInfo.getId());
							bundle.putInt("fromQR", 1);
							i.putExtras(bundle);
							THISearchQRCodeActivity.this.finish();
							THISearchQRCodeActivity.this.startActivity(i);
						}
						else{
							Intent i = new Intent().setClass(THISearchQRCodeActivity.this, THITabBarPOISActivity.class);  
							Bundle bundle = new Bundle();
							bundle.putInt("packetID", packetId);
							bundle.putInt("poiID", poiInfo.getId());
							bundle.putInt("fromQR", 1);
							i.putExtras(bundle);
							THISearchQRCodeActivity.this.finish();
							THISearchQRCodeActivity.this.startActivity(i);
						}
					}
				}
			});
    		
    		AlertDialog dialog = builder.create();
    		dialog.show();    		
    		verPoiClicked = true;
    	}		
    }
	  @Override
	    protected void onDestroy()
	    {
	    	// The static fields outlive the instance, so they are nulled here to drop their
	    	// references to this activity's views and data.
	    	poiInfo = null;
	    	t_status = null; 
	    	b_pesquisar = null;    	
	    	scanner = null;    	
	    	System.gc();
	    	super.onDestroy();
	    	unbindDrawables(findViewById(R.id.RootView));
	    	System.gc();
	    }
	  /**
	   * Recursively detaches each background drawable's callback and empties every ViewGroup below
	   * the root; AdapterViews keep their children because removeAllViews throws
	   * UnsupportedOperationException on them.
	   */
	  private void unbindDrawables(View view){
	    	if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            // skip AdapterViews
	            if (view instanceof AdapterView)
	            	return;
	            ((ViewGroup) view).removeAllViews();
	        }
	    }
	@Override
	public void resizeActivityLayout() {
		// Scaling only happens for font sizes of 12 or more; smaller sizes leave the layout
		// untouched.
		int currentFontSize = 0;
		currentFontSize = THIUserDefaults.getDescriptionFontSize(this);
		
		int size, baseSize = 0;
		if (currentFontSize >= DEFAULT_FONT_SIZE) {
			// Integer scaling with a 150 pixel cap: font 18 gives baseSize =
			// DEFAULT_TOPBAR_HEIGHT*18/12, one and a half times the default height.
			baseSize = DEFAULT_TOPBAR_HEIGHT*currentFontSize/DEFAULT_FONT_SIZE;
			size = (baseSize>150 ? 150 : baseSize);		
			// The cast requires topMenu to sit directly inside a RelativeLayout.
			tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
			tmpRect.height = size;
			topMenu.setLayoutParams(tmpRect);
			// Remodelar todos os icons
			iBack.setScaleX((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			iBack.setScaleY((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			iHome.setScaleX((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			iHome.setScaleY((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			iSettings.setScaleX((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			iSettings.setScaleY((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			iQR.setScaleX((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			iQR.setScaleY((float) (1.0*currentFontSize/DEFAULT_FONT_SIZE));
			
			// Redimensionar o status label
			baseSize = (DEFAULT_SIZE_T_STATUS*currentFontSize)/DEFAULT_FONT_SIZE;
			t_status.setTextSize((float) (baseSize<=26 ? baseSize : 26));
					
			// Bring to front menu
			topMenu.bringToFront();
		}
	}
}
