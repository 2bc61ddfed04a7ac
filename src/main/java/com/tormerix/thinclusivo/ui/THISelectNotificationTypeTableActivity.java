package com.tormerix.thinclusivo.ui;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.ui.tablecells.THINotificationTypeCustomAdapter;

/**
 * <b>THISelectNotificationTypeTableActivity</b>
 * 
 * This class represents the notification type selection screen from the
 * "Settings" tab. It inflates the "settings_notifications_type_activity" layout
 * from the res/layouts folder and lists the available notification types.
 * 
 *
 */
public class THISelectNotificationTypeTableActivity extends BaseActivity implements THIResizableActivity {
	
	/**
	 * Tag used for the click log in the item listener below.
	 */
	private static final String TAG = "THISelectLangTableActivity";
	
	/**
	 * The names of the notification types
	 */
	private static String[] notificationTypeNames;
	
	/** 
	 * Reference to the images shown for each notification type
	 */
	private static final int[] resIDImage = { R.mipmap.vibrar, R.mipmap.tocar,  R.mipmap.vibrar_e_tocar}; 

	/**
	 * Matrix cursor used to create the notification type list.
	 */
	private String[] columns = null;
	/**
	 * Column order is a contract with the adapter, which reads column 1 as an image resource id
	 * and column 2 as the visible name; column 0 is always "0".
	 */
	private MatrixCursor matrixCursor = null;
	
	/**
	 * Used for unbinding drawables for memory handling
	 * when returning to parent activity
	 */
	private RelativeLayout rootView = null;

	// The component that displays the list of notifications' name
	private ListView listViewNotifications = null;
	
	
	@Override
	/**
	 * Android activity method called when the activity is created. It inflates the layout 
	 * from the settings_notifications_type_activity.xml file that is located at res/layouts
	 * and fills the list with the available notification types.
	 * 
	 * @param savedInstanceState: Bundle Saved state or null if this is the first time it has been called
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_notifications_type_activity);
		THIApplication.setCurrentActivity(this);
		
		rootView = (RelativeLayout) findViewById(R.id.RootView);
		listViewNotifications = (ListView) findViewById(R.id.listViewNotifications);
		
		//Populate the notificationTypeNames, used to create the selectable list
		notificationTypeNames = new String[3];
		// Row order is meaningful: the clicked position is stored as the notification mode, so
		// index 0, 1 and 2 here are mode values 0, 1 and 2.
		notificationTypeNames[0] = getString(R.string.NOT_TYPE_0);
		notificationTypeNames[1] = getString(R.string.NOT_TYPE_1);
		notificationTypeNames[2] = getString(R.string.NOT_TYPE_2);
		
		//Fill the column layout that will be used on the ListView
		columns = new String [] {"_id", "imgResource", "notificationTypeName"};
		matrixCursor = new MatrixCursor(columns);
		
		// Row i pairs resIDImage[i] with name i, so resIDImage needs at least as many entries as
		// there are names or this throws ArrayIndexOutOfBoundsException.
		for (int counter = 0; counter < notificationTypeNames.length; counter++){
			//Add rows to the matrixCursor, creating records (Rows) from data
			matrixCursor.addRow(new Object[]{"0", resIDImage[counter]+"", notificationTypeNames[counter]});
		}
		
		// The adapter parses column 1 back into an int with Integer.parseInt, which is why the
		// image id was stored as a string.
		listViewNotifications.setAdapter(new THINotificationTypeCustomAdapter(this, matrixCursor));
		
		//What to do when an item is clicked:
		listViewNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * Defines what happens when an item in the notification type ListView is selected
			 * - It receives a click event and performs the following actions:
			 *    - It calls the setNotificationMode method from the THIUserDefaults
			 *      class for setting the notification mode to the index of the
			 *      item clicked by the user.
			 *    - Finally, it calls the onBackPressed() method to navigate back to the main Settings screen.
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Log.d(TAG, "clicked on item: "+ position);
				// The list position goes straight into the preference, so reordering the rows
				// changes the stored mode values.
				THIUserDefaults.setNotificationMode(position, THISelectNotificationTypeTableActivity.this);
				THISelectNotificationTypeTableActivity.this.onBackPressed();
			}

		});
		
		// This class's resizeActivityLayout is empty; cell sizing happens in the adapter's
		// newView.
		resizeActivityLayout();
	}
	
	/**
	 * Keep this Activity as the current activity
	 */
	@Override
	public void onResume(){
		
		super.onResume();
		THIApplication.setCurrentActivity(this);
		// Runs after super so the application sees this activity as current before it is told it
		// is back in the foreground.
		THIApplication.receiveBackToForeground();
	}
	
	/* (non-Javadoc)
	 * @see com.tormerix.thinclusivo.ui.BaseActivity#onPause()
	 */
	@Override
	public void onPause() {
		// Runs before super, mirroring onResume, so the background signal is sent while this is
		// still the current activity.
		THIApplication.receiveGoToBackground();
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see com.tormerix.thinclusivo.ui.BaseActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home is reported as going to background, but the key still reaches super unchanged.
		if(keyCode == KeyEvent.KEYCODE_HOME) {
			THIApplication.receiveGoToBackground();
		}
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Action for when the back button is pressed. It unbinds the drawables
	 * of the layout and goes back to the previous activity
	 */
	@Override
	public void onBackPressed() {
	
		// Drawables are released before super ends the activity, while rootView still holds the
		// full view tree.
		unbindDrawables(rootView);

		super.onBackPressed();
	}
	
	/**
	 * Unbinds the drawables included in the ui so that we can keep
	 * the memory usage low.
	 * @param view: The view to unbind
	 */
	private void unbindDrawables(View view)
	{
		try {
			// Clearing the callback drops the drawable's reference back to its view.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {        
				// Walks the tree depth first so children are released before their parent is
				// emptied.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				
				// AdapterView does not support removeAllViews and throws
				// UnsupportedOperationException, so list views keep their children.
				if(!(view instanceof android.widget.AdapterView<?>))

					((ViewGroup) view).removeAllViews();
			}
		} catch (Throwable t) {
		    // Any failure while unbinding, including a null view, closes the activity instead of
		    // propagating.
		    Log.e(TAG, "unbindDrawables failed", t);
		    finish();
		}
	}

	@Override
	public void resizeActivityLayout() {
	}
	
}
