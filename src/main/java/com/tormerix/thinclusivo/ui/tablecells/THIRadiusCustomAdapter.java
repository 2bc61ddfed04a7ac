package com.tormerix.thinclusivo.ui.tablecells;

import android.content.Context;
import android.database.Cursor;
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
import com.tormerix.thinclusivo.ui.THIResizableActivity;

/**
 * <b>THIRadiusCustomAdapter</b> 
 * 
 * This class represents a CustomAdapter that shows the detection radius values of the
 * settings screen. Cursor columns: 1 the value ("50m"), 2 "1" for the selected value.
 * 
 *
 */
public class THIRadiusCustomAdapter extends CursorAdapter implements THIResizableActivity {
	
	private static final float DEFAULT_TEXTS_SIZE = (float) 17.0;
	private static final float DEFAULT_IMAGE_WIDTH = (float) 45.0;
	private static final float DEFAULT_CELL_HEIGHT = (float) 80.0;
	
	private static final int DEFAULT_FONT_SIZE = 12;
	
	private static final String CHECKED = "1";
	private static final String TAG = "THIRadiusCustomAdapter";
	
	private int sizeCell;
	private int sizeImage;
	private int sizeText;
	
	private static AbsListView.LayoutParams tmpRect;
	
	// The app's context
	private Context savedContext = null;
	
	
	/**
	 * The constructor of the THIRadiusCustomAdapter class. The sizes are computed here,
	 * because the settings screen reads getSizeCell() before any cell is created.
	 * 
	 * @param context: Current context
	 * @param c: Cursor used to bind the cell
	 */
	public THIRadiusCustomAdapter(Context context, Cursor c) {
		// Use the constructor from the parent class
		super(context, c);
		
		// Saves the context
		this.savedContext = context;
		
		resizeActivityLayout();
	}
	
	
	/**
	 * This method inflates the language_cell layout into a cell to be bound to the cursor.
	 * 
	 * @param context: Current context
	 * @param cursor: The cursor from which to get the data (not used, but is part of the method definition)
	 * @param parentViewGroup: Parent View in which the cells will be bound to
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parentViewGroup) {
		LayoutInflater inflater = LayoutInflater.from(parentViewGroup.getContext());
		
		return inflater.inflate(R.layout.language_cell, parentViewGroup, false);
	}

	
	/**
	 * Binds the radius value to the cell; the check mark shows only on the selected value.
	 * 
	 * @param view: The view in which to bind the data from the cursor
	 * @param context: The context in which this view is being displayed
	 * @param cursor: The cursor in which to get data from
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView textView = (TextView) view.findViewById(R.id.textView);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		
		textView.setText(cursor.getString(1));
		textView.setTextSize(sizeText);
		
		imageView.setBackgroundResource(R.mipmap.icone_check_packets);
		imageView.setVisibility(CHECKED.equals(cursor.getString(2)) ? View.VISIBLE : View.INVISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		params.width = sizeImage;
		params.height = sizeImage;
		
		imageView.setLayoutParams(params);
		
		tmpRect = (AbsListView.LayoutParams) ((RelativeLayout) view).getLayoutParams();
	    
		tmpRect.height = sizeCell;
		
	    ((RelativeLayout) view).setLayoutParams(tmpRect);
	}
	
	/**
	 * Height of each cell in pixels; the settings screen sizes the list from it.
	 * 
	 * @return the cell height
	 */
	public int getSizeCell() {
		return sizeCell;
	}
	
	/**
	 * <p>This method will verify the size of the cells that should be used and
	 * modify them to fit the remaining layout.</p>
	 *
	 */
	@Override
	public void resizeActivityLayout() {
		
		float currentFontSizeValue = THIUserDefaults.getDescriptionFontSize(savedContext) + 4;
		
		// Sets the modified values
		sizeCell = (int) (DEFAULT_CELL_HEIGHT * currentFontSizeValue/DEFAULT_FONT_SIZE);
		sizeImage = (int) (DEFAULT_IMAGE_WIDTH * currentFontSizeValue/DEFAULT_FONT_SIZE);
		sizeText = (int) (DEFAULT_TEXTS_SIZE * currentFontSizeValue/DEFAULT_FONT_SIZE);
		
	}
	
	
}
