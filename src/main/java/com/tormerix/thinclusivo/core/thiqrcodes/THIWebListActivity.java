package com.tormerix.thinclusivo.core.thiqrcodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIInitialActivity;
import com.tormerix.thinclusivo.ui.THIResizableActivity;
import com.tormerix.thinclusivo.ui.THISettingsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing THIResizableActivity supplies resizeActivityLayout, which rescales the top bar from
 * the user's description font size.
 */
public class THIWebListActivity extends Activity implements THIResizableActivity{
	private static final String TAG = "THIWebListActivity";
	private LinearLayout topMenu;
	private RelativeLayout bBack, bHome, bSettings,bQR;
	private static final int DEFAULT_FONT_SIZE = 12;
	//constantes BARRA DEL TITULO
	private static final int DEFAULT_SIZE_T_STATUS = 14;
	private static final int DEFAULT_TOPBAR_HEIGHT = THIUtils.getSizeToResolution(THIWebListActivity.density, 43);
	private ImageView iBack, iHome, iSettings,iQR;
	/**
	 * URLs starting with this prefix stay in the WebView; any other intercepted URL is handed to
	 * an external ACTION_VIEW activity.
	 */
	private String CONST_INTERNAL_PAGE="http://talkingheritage3.";//sirve para saber qeu la url es de talking y cargarla en el webView
	/**
	 * Set on each internal navigation from THIUtils.urlToLoad, not from the intercepted url.
	 */
	private String lastUrlLoaded=null;//para recordar la ultima url cargada aqui
	
	/**
	 * Starts empty, becomes "list" on the first page event, then flips between "list" and "detail"
	 * on every onPageStarted and onPageFinished call, so one load moves it twice: "" to "list" at
	 * start, then "detail" at finish.
	 */
	private String pageState=""; //Controlar el estado para la ventana
	LayoutInflater mInflater = null;
	private static ViewGroup.LayoutParams tmpRect;
	private static int density;
	private WebView webView;
	private boolean first=true;
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If the layout cannot be inflated the activity is finished.
		try
		{
			setContentView(R.layout.thi_web_list);
		}
		catch(Throwable tr)
		{
			finish();
			onDestroy();
		}
		
		// La barra superior
		topMenu = (LinearLayout)findViewById(R.id.topMenu);
		//Boton para volver atras
		bBack = (RelativeLayout)findViewById(R.id.bBack);
		// Back runs from a touch listener, so it fires on the touch event itself; returning false
		// leaves the event unconsumed here.
		bBack.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				onBackPressed();
				return false;
			}
		});
		iBack = (ImageView)findViewById(R.id.iBack);
		
		
		//Boton para volver al principio de todo
		bHome = (RelativeLayout)findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(THIWebListActivity.this, THIInitialActivity.class);
					// CLEAR_TOP removes activities above an existing THIInitialActivity in the
					// task, and finish() also closes this one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		);
		iHome = (ImageView)findViewById(R.id.iHome);
		
		
		//Boton para setear
		bSettings = (RelativeLayout)findViewById(R.id.bSettings);
		bSettings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(THIWebListActivity.this, THISettingsActivity.class);
					// Request code 1, the same code the QR button uses.
					startActivityForResult(intent, 1);
				}
			}
		);
		
		iSettings = (ImageView)findViewById(R.id.iSettings);
		
		
		//LECTOR QR
		
		bQR = (RelativeLayout)findViewById(R.id.bQR);
		iQR = (ImageView)findViewById(R.id.iQR);
		bQR.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Log.i(TAG, "QR clicked");
				Intent intent = new Intent(THIWebListActivity.this, THISearchQRCodeActivity.class);
				Bundle bundle = new Bundle();
				// The QR search activity receives packetID -2 from this screen.
				bundle.putInt("packetID", -2);
				intent.putExtras(bundle);
				startActivityForResult(intent,1);
			}
		});
		

		webView=((WebView)findViewById(R.id.webView1));
		// Page scripts reach TNJavascriptInterface as the global AndroidJS; its
		// @JavascriptInterface methods are called off the UI thread, so UI work inside them is
		// posted back with runOnUiThread.
		webView.addJavascriptInterface(new TNJavascriptInterface(this), "AndroidJS");
		//Con estas dos lineas no se abre el navegador!!
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	if(url.startsWith("cg://shareFacebook_")){//ENllace del facebook
		    		String cad=url.substring("cg://shareFacebook_".length(),url.length());
		    		
		    		 int sep = cad.lastIndexOf('_');
		    		 String p1= sep >= 0 ? cad.substring(0, sep) : cad;
		    		 String p2= sep >= 0 ? cad.substring(sep + 1) : "";
		    		 // UTF-8 is always supported by Java, so these catch blocks are not reached in
		    		 // practice.
		    		 try {
						p1= URLDecoder.decode(p1, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		    		 try {
		    			 p2= URLDecoder.decode(p2, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
		    		 shareFacebook(p1,p2);
		    		 return true; 
		    	}
		    	else if(!url.startsWith(CONST_INTERNAL_PAGE)){//es una pag externa
		    		//arrancar en la ventana del navegador
		    		Intent i = new Intent(Intent.ACTION_VIEW);
		    		i.setData(Uri.parse(url));
		    		try {
		    			startActivity(i);
		    		} catch (ActivityNotFoundException e) {
		    			Log.w(TAG, "No activity for " + url, e);
		    		}
		    		return true;//no seguir cargando esta ventapor q ahora estara en el navegador
		    	}
		    	else{//if no es contenido externo
		    		// Adds the fromapp=t marker with "&" or "?" depending on an existing query,
		    		// e.g. ".../p?x=1" becomes ".../p?x=1&fromapp=t"; the endsWith check keeps an
		    		// already marked URL from getting a second marker.
		    		if(!url.endsWith("fromapp=t")){
						if(url.contains("?"))
							url+="&fromapp=t";
						else
							url+="?fromapp=t";
					
					}
		    		lastUrlLoaded=THIUtils.urlToLoad;//recordar la ultima url cargada de talking-heritage
		    		final String url2=url;
		    		 // The marked URL is loaded explicitly and true returned, so the WebView does
		    		 // not load the unmarked original.
		    		 runOnUiThread(
			  				    new Runnable(){public void run(){
			  				    	webView.loadUrl(url2);}}
	    		);
					return true;
		    	}
		    }
		    
		    
		    @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	if(pageState.equals("")){
		    		pageState="list";
		    	}
		    	else{
					if(pageState.equals("list")){
						pageState="detail";
					}
					else{
						if(pageState.equals("detail")){
							pageState="list";
						}
					}
		    	}
				// A one-shot Timer waits 300 ms on its own thread, cancels itself, then calls
				// hasHeader() on the UI thread; the inner Thread is only passed to runOnUiThread
				// as a Runnable and is never started.
				final Timer t=new Timer();
			      t.schedule(new TimerTask(){
						
						@Override
						public void run() {
							t.cancel();
				    		runOnUiThread(new Runnable(){
								public void run(){
									runOnUiThread(new Thread(new Runnable(){
									    public void run(){
									    	webView.loadUrl("javascript:hasHeader()");
									     }
									}));
								}
					});//TODO hacerlo solo la 1¬ vez y de la lista
							
						}
						
						
				      },  300);//300milis de espera por sii la pagina aun no ha cargao
		    }

		    // Same state step as onPageStarted, then hasHeader() is called at once, in addition to
		    // the delayed call scheduled at page start.
		    public void onPageFinished(WebView view, String url) {
		    	if(pageState.equals("")){
		    		pageState="list";
		    	}
		    	else{
					if(pageState.equals("list")){
						pageState="detail";
					}
					else{
						if(pageState.equals("detail")){
							pageState="list";
						}
					}
		    	}
				//CArgar la func js q volvera a calcular el headerbuena
				webView.loadUrl("javascript:hasHeader()");
		    }
		    // On a load error the WebView is cleared to an empty page and an alert is shown; its
		    // OK button leaves through onBackPressed.
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    
		    	//CARGAR PAGINA VACIA 
		    	webView.loadData("<html><head></head><body></body></html>", "text/html" , "UTF-8");
		    	
		    	runOnUiThread(new Runnable() {
					public void run() {
	    				AlertDialog.Builder alert = new AlertDialog.Builder(THIWebListActivity.this);
	    				alert.setTitle(getResources().getString(R.string.GENERAL_ATTENTION_TITLE));
						alert.setMessage(getResources().getString(R.string.NO_INTERNET_WEBVIEW));
						alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
						}); 
						AlertDialog alertDialog = alert.create();
						alertDialog.show();
					}
		    	});
		    }
		});
		// A loadUrl call does not go through shouldOverrideUrlLoading, so this first page gets no
		// fromapp=t marker unless urlToLoad already has one.
		webView.loadUrl(THIUtils.urlToLoad);
		
		
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		bBack.setContentDescription(getString(R.string.ALT_BACK));
		bHome.setContentDescription(getString(R.string.ALT_HOME));
		bSettings.setContentDescription(getString(R.string.ALT_SETTINGS));
		bQR.setContentDescription(getString(R.string.ALT_QR));
	}
	/**
	 * Re-applying the layout on each resume makes font size changes from the settings screen show
	 * on return.
	 */
	protected void onResume()
	{
		super.onResume();
		resizeActivityLayout();
	}
	private String getScreen(){//Controlar el estado para la ventana
		return pageState;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // The back key first walks the WebView history and falls through to the default handling
    	 // only when there is none; the on-screen back button calls onBackPressed directly and
    	 // skips this history step.
    	 if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
    		 webView.goBack();
    		 return true;
    	 }

    	 return super.onKeyDown(keyCode, event);
    }
    
    public class TNJavascriptInterface {
    	Context mContext;

    	/** Instantiate the interface and set the context */
    	TNJavascriptInterface(Context c) {
    		mContext = c;
    		
    	}

    	/** Show a toast from the web page */
    	@JavascriptInterface
    	public void isDetails() {
    		// Shows a toast with the fixed text "isDetails()".
    		Toast.makeText(mContext,"isDetails()", Toast.LENGTH_SHORT).show();  
    	}
    	@JavascriptInterface
    	public void printFromWeb(final String title,final String message){
    		// The alert is built on the UI thread because bridge calls arrive on a WebView thread;
    		// its OK button only dismisses it.
    		THIWebListActivity.this.runOnUiThread(
    				  new Runnable(){public void run(){
    					final AlertDialog.Builder alert = new AlertDialog.Builder(THIWebListActivity.this);
    					alert.setTitle(title);
    					alert.setMessage(message);
    					alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							
    						}
    						
    					});
    					AlertDialog alertDialog = alert.create();
    					alertDialog.show();
    				      }});
    	}
    }
	
    
	/**
	 * initShareIntent opens nothing when no app matches, so the sharer-URL fallback runs only when
	 * it throws; the fallback puts p1, a newline and p2 after the sharer "u=" parameter without
	 * encoding.
	 */
	private void shareFacebook(String p1, String p2) {
		try {
			  final String appPackage = "com.facebook.katana";
			  initShareIntent(appPackage,p1,p2);
			} catch (Exception e) {
				e.printStackTrace();
				Intent shareIntent = new Intent(Intent.ACTION_SEND); 
				String siteUrl = "https://www.facebook.com/sharer/sharer.php?u=";
				String taItemUrl = p1;
				siteUrl = siteUrl + taItemUrl + "\n"+p2;

				Intent shareIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
				startActivity(shareIntent2);
			}
		
	}
	
	/**
	 * Lists text/plain ACTION_SEND handlers and picks the first whose package contains type, or
	 * whose class name contains type while its package lacks "messenger" (&& binds tighter than
	 * ||). It sends "p1\np2" only to that package through a chooser; with no match nothing is
	 * started.
	 */
	private void initShareIntent(final String type, String p1, String p2) {
		  Intent share = new Intent(android.content.Intent.ACTION_SEND);
		  share.setType("text/plain");

		  // compruebo las aplicaciones que tienen la opcion de "share instalada"
		  PackageManager pm = getPackageManager();
		  List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
		  boolean shareON=false;
		  for (int i = 0; i < activityList.size(); i++) {
		  String pack = activityList.get(i).activityInfo.packageName;
		  String className = activityList.get(i).activityInfo.name;

		  //  Las que saca cuando compartes en modo texto (sin Messenger)
		  if (pack.toLowerCase().contains(type) || className.toLowerCase().contains(type) && !pack.toLowerCase().contains("messenger")) {
			  shareON=true;
		      share.putExtra(Intent.EXTRA_TEXT, p1 + "\n" + p2);
		      share.setPackage(pack);
		      break;
		  }

		  }
		  if(shareON){
		  startActivity(Intent.createChooser(share, "Select"));
		  }
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Detaches drawable callbacks and child views across the whole view tree.
		unbindDrawables(findViewById(R.id.RootView));
	    System.gc();
	}
	
	private void unbindDrawables(View view) 
	{
		try
		{
		    if (view.getBackground() != null) {
		    	view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup)
		    	{
		    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		    			unbindDrawables(((ViewGroup) view).getChildAt(i));

		    		// AdapterView throws UnsupportedOperationException from removeAllViews, so its
		    		// children are left in place.
		    		if (!(view instanceof AdapterView))
		    			((ViewGroup) view).removeAllViews();
		    	}
		}
		catch(Throwable tr)
		{
			finish();
			super.onDestroy();
		}
	}
	@Override
	public void resizeActivityLayout() 
	{

		
		// Font sizes below 12 leave the bar as laid out. For 18 the height becomes
		// DEFAULT_TOPBAR_HEIGHT*18/12 (multiply first, then integer division), capped at 150, and
		// each icon is scaled by 1.5.
		int fontSize = THIUserDefaults.getDescriptionFontSize(this);
		if (fontSize >= 12)
		{
			int topMenuSize = DEFAULT_TOPBAR_HEIGHT*fontSize/DEFAULT_FONT_SIZE;
			if (topMenuSize > 150)
			{
				topMenuSize=150;
			}
			
		

			// The cast requires topMenu to sit in a RelativeLayout; any other parent layout throws
			// ClassCastException here.
			tmpRect = (RelativeLayout.LayoutParams) topMenu.getLayoutParams();
			
			tmpRect.height = (int)(topMenuSize);
			topMenu.setLayoutParams(tmpRect);
			iBack.setScaleX((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			iBack.setScaleY((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			
			iHome.setScaleX((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			iHome.setScaleY((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			
			iSettings.setScaleX((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			iSettings.setScaleY((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			
			iQR.setScaleX((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			iQR.setScaleY((float) ((1.0*fontSize)/DEFAULT_FONT_SIZE));
			
			// Raises the bar above its sibling views so the scaled icons are not drawn under the
			// WebView.
			topMenu.bringToFront();
		}

	}

}
