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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIResizableActivity;

/**
 * <b>THIFeaturedRouteCellCustomAdapter</b>
 * 
 * This class the cells that are used in the "Featured Routes" screen.
 * It's a Custom CursorAdapter that uses the route info from a cursor
 * to create the info that will be contained in all the routes' cells.
 * <p>
 * The featured_route_cell.xml layout is used to create each of the
 * cells. Afterwards a cursor will bind the pre-created
 * cells with the description and data that each cell should contain.
 * 
 * 
 *
 */
public class THIFeaturedRouteCellCustomAdapter extends CursorAdapter implements THIResizableActivity {
	
	/**
	 * Cell height in pixels at font size 12; the other sizes scale by the preferred font size
	 * divided by 12.
	 */
	private static final int DEFAULT_CELL_HEIGHT = 465;
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TNAME_TEXT_SIZE = 18;
	private static final int DEFAULT_TSUBTITLE_TEXT_SIZE = 14;
	private static final String TAG = "THIFeaturedRouteCellCustomAdapter";

	// EMPTY String
	private static final String EMPTY = "";
	
	private int sizeCell;
	private int sizeTextName;
	private int sizeImageSubtitle;
	
	/**
	 * Static and shared by every instance; it only holds the current cell's params during a
	 * bindView call.
	 */
	private static AbsListView.LayoutParams tmpRect;
	
	// The app's context
	private Context savedContext = null;
	
	
	
	/**
	 * Constructor of the THIFeaturedRouteCellCustomAdapter class
	 * <p>
	 * - It creates each of the cells that will be used in the "Featured Routes" screen.
	 * <p>
	 * - After creating a cell, the bindView method gets called.
	 * <p>
	 * Each cell holds the following info:
	 * - Route name
	 * - Route description
	 * - Route picture
	 * - Route valid date [from-until]
	 * 
	 * @param context: App's current context
	 * @param c: Cursor used to bind route info with the default route cell
	 */
	public THIFeaturedRouteCellCustomAdapter(Context context, Cursor c) {
		// Use the constructor from the parent class
		super(context, c);
		
		// Saves the context
		this.savedContext = context;
	}
	
	
	
	@Override
	/**
	 * This method inflates each of the cells used in the "Featured Routes"
	 * screen. Creates the view that will be presented in a cell.
	 * <p>
	 * - It inflates the featured_route_cell layout into a default cell to be bound to the cursor.
	 * <p>
	 * It gets called before the bindView is called.
	 * 
	 * @param context: Current context
	 * @param cursor: The cursor from which to get the data (not used, but is part of the method definition)
	 * @param parentViewGroup: Parent View in which the cells will be bound to
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parentViewGroup) {
		// Inflates the cell given a cursor and a context
		LayoutInflater inflater = LayoutInflater.from(parentViewGroup.getContext());
		
		// Creates a specific cell from the original layout without
		// attaching it to the root (3rd param is false)
		View cell = inflater.inflate(R.layout.featured_route_cell, parentViewGroup, false);
		
		// Append padding to the cell so that
		// it lets have some gaps in-between them.
		cell.setPadding(10,10,10,10);
		
		// Set the context on first time opening the activity
		if(savedContext == null){
			// Fallback for when the constructor received a null context.
			savedContext = THIApplication.getContext();
		}
		
		if(savedContext != null){
			DisplayMetrics metric = savedContext.getResources().getDisplayMetrics();
			int currentScreenWidth = metric.widthPixels;
			int dpi = metric.densityDpi;
			
			// Padding is 10 by default, 13 (that is, (int) (1.3 * 10)) on normal-size 720 px
			// screens above 320 dpi, and 20 on normal-size 1080 px screens above 320 dpi.
			if(((savedContext.getResources().getConfiguration().screenLayout 
		            & Configuration.SCREENLAYOUT_SIZE_MASK) 
		            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		            && (currentScreenWidth == 720) && (dpi > 320)) {
				
				int padding;
				
				padding = (int) (1.3 * 10);
				cell.setPadding(padding, padding, padding, padding);
			
			}
			
			if(((savedContext.getResources().getConfiguration().screenLayout 
		            & Configuration.SCREENLAYOUT_SIZE_MASK) 
		            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		            && (currentScreenWidth == 1080) && (dpi > 320)) {
				
				int padding;
				
				padding = (int) (2 * 10);
				cell.setPadding(padding, padding, padding, padding);
			
			}
			
		}
		
		// Sizes are recomputed for every new cell, so a changed font preference reaches cells
		// created afterwards; they are applied in bindView.
		resizeActivityLayout();
		// Return the cell object
		return cell;
	}

	@Override
	/**
	 * <p>This method is called when binding views from the cursor to views 
	 * in the list item layout:</p>
	 * <ul><li>
	 * The Cursor parameter should already be set to the correct position
	 * </li>
	 * <li>
	 * The cursor passed in here is the same cursor passed in newView
	 * and as such it should already be pointing to the position that
	 * this view will display o</li></ul>
	 *
	 * @see android.widget.CursorAdapter#bindView(android.view.View,
	 * android.content.Context, android.database.Cursor)
	 *
	 * @param view The view in which to bind the data from the cursor
	 * @param context The context in which this view is being displayed
	 * @param cursor The cursor in which to get data from
	 */
	public void bindView(View view, Context context, final Cursor cursor) {
		
		// Creates references to the list of views that have been
		// inflated from the row_template
		TextView routeName = (TextView) view.findViewById(R.id.routeName);
		// Cursor layout: column 1 holds the name and must not be null, column 2 the title, column
		// 3 the picture name, column 4 a numeric id, and columns 6 and 7 the dates.
		TextView routeTitle = (TextView) view.findViewById(R.id.routeTitle);
		ImageView bgCellImage = (ImageView) view.findViewById(R.id.bgCellImage);
		TextView routeDate = (TextView) view.findViewById(R.id.routeDate);
		
		// Gets the id and sets it to the current view
		final int id = Integer.parseInt(cursor.getString(4));
		
		// Send the information to the view
		routeName.setText(cursor.getString(1).toUpperCase());
		// The title is optional; when it is null, the title text is cleared.
		if(cursor.getString(2) != null){
			routeTitle.setText(cursor.getString(2).toUpperCase());
		}else{
			routeTitle.setText(EMPTY);
		}
		if(cursor.getString(3) != null){
			if(cursor.getString(3).equals(EMPTY)){
			}
		}
		if(cursor.getString(6) != null && cursor.getString(7) != null){
			routeDate.setText(cursor.getString(6) + " " + savedContext.getResources().getString(R.string.date_to) + " " + cursor.getString(7));
			routeDate.setVisibility(TextView.GONE);
		}else{
			// If both fields are empty no date is shown
			routeDate.setVisibility(TextView.GONE);
		}
		
		bgCellImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgCellImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		/*
		 * Loads the route picture from the local folder; on failure the picture remains blank
		 */
		try {
			// The id and picture name come from columns 4 and 3 with a 500 by 500 request; any
			// failure is swallowed and the image view is left unchanged.
			bgCellImage.setImageDrawable(THIFileUtils.getDrawableFromLocalFolder(Integer.parseInt(cursor.getString(4)),
					THIApplication.getCurrentActivity(), THIApplication.getContext().getResources(),
					cursor.getString(3), 500, 500));
		} catch (Throwable t) {
		}
		
		/*
		 * Sets the style
		 */
		routeName.setTypeface(THIUtils.FONT_SEMIBOLD);
		routeTitle.setTypeface(THIUtils.FONT_LIGHT);
		routeDate.setTypeface(THIUtils.FONT_LIGHT);
		
		/*
		 * Applies the font size
		 */
		routeName.setTextSize(sizeTextName);
		// setTextSize with a single argument takes scaled pixels (sp).
		routeTitle.setTextSize(sizeImageSubtitle);
		routeDate.setTextSize(sizeImageSubtitle);
		
		/*
		 * Fix the height of the cell
		 */
		tmpRect = (AbsListView.LayoutParams) ((LinearLayout) view).getLayoutParams();
	    
		// The height is rewritten on every bind because cells are recycled between rows.
		tmpRect.height = sizeCell;
		
	    ((LinearLayout) view).setLayoutParams(tmpRect);
		
		// Sets an identification tag to this view
		// The tag contains the ID of this particular view
		view.setTag(new String(id+""));
	}



	@Override
	/**
	 * <p>This method will verify the size of the cells that should be used and
	 * modify them to fit the remaining layout.</p>
	 *
	 */
	public void resizeActivityLayout() {
	
		// Set the context on first time opening the activity
		if(savedContext == null){
			savedContext = THIApplication.getContext();
		}
			
		// Values below 12 use the fixed default sizes; 12 and above scale them.
		int currentFontSizeValue = THIUserDefaults.getDescriptionFontSize(savedContext);
		
		if(currentFontSizeValue < DEFAULT_FONT_SIZE){
			// It's a smaller font size
			sizeCell = DEFAULT_CELL_HEIGHT ;
		
			// Screen width check
			if(savedContext != null){
				DisplayMetrics metric = savedContext.getResources().getDisplayMetrics();
				int currentScreenWidth = metric.widthPixels;
				int dpi = metric.densityDpi;
							
				// Normal-size 720 px screens at exactly 320 dpi get 647 px; normal-size 1080 px
				// screens above 320 dpi get 970 px.
				if(((savedContext.getResources().getConfiguration().screenLayout 
			            & Configuration.SCREENLAYOUT_SIZE_MASK) 
			            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			            && (currentScreenWidth == 720) && (dpi == 320)) {
					
					System.out.println("FEATURED CELL VAI FAZER O REDIMENSIONAMENTO 1");
					sizeCell = 647;
				
				}
				
				if(((savedContext.getResources().getConfiguration().screenLayout 
			            & Configuration.SCREENLAYOUT_SIZE_MASK) 
			            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			            && (currentScreenWidth == 1080) && (dpi > 320)) {
					
					sizeCell = 970;
				}
			}
				
		
			// The size doesn't need to be changed
			sizeTextName  = DEFAULT_TNAME_TEXT_SIZE;
			sizeImageSubtitle = DEFAULT_TSUBTITLE_TEXT_SIZE;
		}else{
			// Integer arithmetic multiplies first to limit truncation; for font 14, 465 * 14 / 12
			// = 6510 / 12 = 542.
			sizeCell = DEFAULT_CELL_HEIGHT * currentFontSizeValue/DEFAULT_FONT_SIZE;
			// Screen width check
			if(savedContext != null){
				DisplayMetrics metric = savedContext.getResources().getDisplayMetrics();
				int currentScreenWidth = metric.widthPixels;
				int dpi = metric.densityDpi;
							
				if(((savedContext.getResources().getConfiguration().screenLayout 
			            & Configuration.SCREENLAYOUT_SIZE_MASK) 
			            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			            && (currentScreenWidth == 720) && (dpi == 320)) {
					
					System.out.println("FEATURED CELL VAI FAZER O REDIMENSIONAMENTO 2");
					// For font 14, 647 * 14 / 12 = 9058 / 12 = 754.
					sizeCell = 647 * currentFontSizeValue/DEFAULT_FONT_SIZE;
				
				}
				
				if(((savedContext.getResources().getConfiguration().screenLayout 
			            & Configuration.SCREENLAYOUT_SIZE_MASK) 
			            == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			            && (currentScreenWidth == 1080) && (dpi > 320)) {
					// For font 14, 970 * 14 / 12 = 13580 / 12 = 1131.
					sizeCell = 970 * currentFontSizeValue/DEFAULT_FONT_SIZE;
				}
			}
			
			// For font 14, 18 * 14 / 12 = 21 and 14 * 14 / 12 = 16, both truncated.
			sizeTextName = DEFAULT_TNAME_TEXT_SIZE * currentFontSizeValue/DEFAULT_FONT_SIZE;
			sizeImageSubtitle = DEFAULT_TSUBTITLE_TEXT_SIZE * currentFontSizeValue/DEFAULT_FONT_SIZE;
		}
		
			
	}

}
