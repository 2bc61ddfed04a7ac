package com.tormerix.thinclusivo.ui.tablecells;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIResizableActivity;

/**
 * <b>THILanguageCustomAdapter</b> 
 * 
 * This class represents a CustomAdapter that shows the languages
 * that can be used by the application.
 * 
 *
 */
public class THILanguageCustomAdapter extends CursorAdapter implements THIResizableActivity {
	
	/**
	 * Sizes at the reference font of 12; they are floats, so scaling keeps fractions until the int
	 * cast.
	 */
	private static final float DEFAULT_TEXTS_SIZE = (float) 17.0;
	private static final float DEFAULT_IMAGE_WIDTH = (float) 45.0;
	private static final float DEFAULT_CELL_HEIGHT = (float) 80.0;
	
	private static final int DEFAULT_FONT_SIZE = 12;
	
	private static final String TAG = "THILanguageCustomAdapter";
	
	private int sizeCell;
	private int sizeImage;
	private int sizeText;
	
	private static AbsListView.LayoutParams tmpRect;
	
	// The app's context
	private Context savedContext = null;
	
	
	/**
	 * The constructor of the THILanguageCustomAdapter class. It receives the
	 * context and a cursor to be bound to the layout cell. The cursor class is
	 * used in cells that have common characteristics, like in this case the number 
	 * of views inflated, the same dimensions, etc.
	 * 
	 * @param context: Current context
	 * @param c: Cursor used to bind the cell
	 */
	public THILanguageCustomAdapter(Context context, Cursor c) {
		// Use the constructor from the parent class
		super(context, c);
		
		// Saves the context
		this.savedContext = context;
	}
	
	
	/**
	 * This method inflates each of the cells used in the "Change Language"
	 * screen. Creates the view that will be presented in a cell.
	 * <p>
	 * - It inflates the language_cell layout into a default cell to be bound to the cursor.
	 * <p>
	 * It gets called before the bindView method is called.
	 * 
	 * @param context: Current context
	 * @param cursor: The cursor from which to get the data (not used, but is part of the method definition)
	 * @param parentViewGroup: Parent View in which the cells will be bound to
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parentViewGroup) {
		// Inflates the cell given a cursor and a context
		LayoutInflater inflater = LayoutInflater.from(parentViewGroup.getContext());
		
		// Creates a specific cell from the original layout without
		// attaching it to the root (3rd param is false)
		View cell = inflater.inflate(R.layout.language_cell, parentViewGroup, false);
		
		// Sizes are recomputed for every new cell, so a changed font preference reaches cells
		// created afterwards.
		resizeActivityLayout();
		// Return the cell object
		return cell;
	}

	
	/**
	 * This method is called when binding views from the cursor to views in the 
	 * row layout:
	 * <ul><li>
	 * The Cursor parameter should already be set to the correct position
 	 * </li>
	 * <li>
	 * The cursor passed in here is the same cursor passed in newView
	 * and as such it should already be pointing to the position that
	 * this view will display o</li></ul>
	 * 
	 * @param view: The view in which to bind the data from the cursor
	 * @param context: The context in which this view is being displayed
	 * @param cursor: The cursor in which to get data from
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Creates references to the list of views that have been
		// inflated from the row_template
		TextView textView = (TextView) view.findViewById(R.id.textView);
		// Column 1 holds a drawable resource id stored as a string, and column 2 holds the label.
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		
		// Sends the information to the view
		textView.setText(cursor.getString(2));
		textView.setTextSize(sizeText);
		// A non-numeric column 1 throws NumberFormatException here.
		imageView.setBackgroundResource(Integer.parseInt(cursor.getString(1)));
		// The cast requires the image view's parent in language_cell to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		params.width = sizeImage;
		params.height = sizeImage;
		
		imageView.setLayoutParams(params);
		
		// The cell root must be a RelativeLayout; its params are AbsListView params because it was
		// inflated against the list.
		tmpRect = (AbsListView.LayoutParams) ((RelativeLayout) view).getLayoutParams();
	    
		tmpRect.height = sizeCell;
		
	    ((RelativeLayout) view).setLayoutParams(tmpRect);
	}
	
	/**
	 * <p>This method will verify the size of the cells that should be used and
	 * modify them to fit the remaining layout.</p>
	 *
	 */
	@Override
	public void resizeActivityLayout() {
		
		// The stored size is offset by 4; a preference of 12 gives 16, so the cell is 80 * 16 / 12
		// = 106, the image 60 and the text 22.
		int currentFontSizeValue = THIUserDefaults.getDescriptionFontSize(savedContext) + 4;
		
		// Sets the modified values
		sizeCell = (int) (DEFAULT_CELL_HEIGHT * currentFontSizeValue/DEFAULT_FONT_SIZE);
		sizeImage = (int) (DEFAULT_IMAGE_WIDTH * currentFontSizeValue/DEFAULT_FONT_SIZE);
		sizeText = (int) (DEFAULT_TEXTS_SIZE * currentFontSizeValue/DEFAULT_FONT_SIZE);
		
		// Set the context on first time opening the activity
		if(savedContext == null){
			savedContext = THIApplication.getContext();
		}
		// These screen checks run after the generic values and overwrite them, so their order
		// matters.
		if(savedContext != null){
			DisplayMetrics metric = savedContext.getResources().getDisplayMetrics();
			int currentScreenWidth = metric.widthPixels;
			int dpi = metric.densityDpi;
						
			if(((savedContext.getResources().getConfiguration().screenLayout 
		            & Configuration.SCREENLAYOUT_SIZE_MASK) 
		            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		            && (currentScreenWidth == 720) && (dpi == 320)) {
				
				// For 16: (int) (26.5 * 4 * 16 / 12) = 141, while the image uses integer math, 33
				// * 16 / 12 = 44.
				sizeCell = (int) (26.5 * 4 * currentFontSizeValue/DEFAULT_FONT_SIZE);
				sizeImage = 33 * currentFontSizeValue/DEFAULT_FONT_SIZE;
				sizeText = sizeText;
			}
			
			if(((savedContext.getResources().getConfiguration().screenLayout 
		            & Configuration.SCREENLAYOUT_SIZE_MASK) 
		            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		            && (currentScreenWidth == 1080) && (dpi > 320)) {
				
				// For 16, the cell is 160 * 16 / 12 = 213 in integer math and the image is (int)
				// (50.0 * 16 / 12) = 66.
				sizeCell = (int) (40 * 4 * currentFontSizeValue/DEFAULT_FONT_SIZE);
				sizeImage = (int) (12.5 * 4 * currentFontSizeValue/DEFAULT_FONT_SIZE);
				sizeText = sizeText;
			}
		}
		
	}
	
	
}
