/*
 * Binds rows of a route cursor to route_cell views. Each view shows an uppercased name and
 * subtitle, a background image loaded asynchronously from an address column, and a height and text
 * sizes scaled from the user's description font size. newView inflates a cell, pads it by screen
 * class and calls resizeActivityLayout to refresh the size fields. bindView then applies those
 * fields, so they keep their zero defaults until the first newView. Each bound view is tagged with
 * its object ID as a string.
 */
package com.tormerix.thinclusivo.ui.tablecells;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIResizableActivity;
import com.tormerix.thinclusivo.ui.views.THIAsyncLoadableImageView;

public class THIOnlineRouteCellCustomAdapter extends CursorAdapter implements THIResizableActivity {


	/**
	 * Holds a cell's layout params while its height is set. Because it is static, every instance
	 * of this adapter shares it, and each bind overwrites it.
	 */
	private static AbsListView.LayoutParams tmpRect;

	private static final int DEFAULT_CELL_HEIGHT = 270;
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TNAME_TEXT_SIZE = 18;
	private static final int DEFAULT_TSUBTITLE_TEXT_SIZE = 14;
	
	private static final String EMPTY = "";
	private static final String TAG = THIOnlineRouteCellCustomAdapter.class.getSimpleName();
	



	private int sizeImageSubtitle;
	private int sizeTextName;

	/**
	 * Cell height in pixels, set by resizeActivityLayout and applied as the layout height in
	 * bindView.
	 */
	private int sizeCell;
	
	private Context savedContext = null;

	
	
	/**
	 * The context supplies display metrics and the font-size preference; when it is null, the
	 * screen-specific padding and height branches are skipped.
	 */
	public THIOnlineRouteCellCustomAdapter(Context context, Cursor c) {
		super(context, c);
		
		savedContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.route_cell, parent, false);
		
		// Cells get 10px padding, doubled to 20px on a normal-size screen exactly 1080 pixels wide
		// with a density above 320 dpi.
		view.setPadding(10, 10, 10, 10);
		
		if (savedContext != null){
			
			DisplayMetrics metrics = savedContext.getResources()
					.getDisplayMetrics();

			int dwidth = metrics.widthPixels;
			int density = metrics.densityDpi;

			if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
					&& dwidth == 1080 && density > 320) {
				
				view.setPadding(20, 20, 20, 20);
			}
		}
		
		// Recomputing the sizes on each inflation lets a changed font-size preference reach every
		// cell bound after the next new cell is created.
		resizeActivityLayout();
		
		return view;
	}

	@Override
	@SuppressLint("WrongViewCast")
	public void bindView(View view, final Context context, Cursor cursor) {

		
		// With a null context the recycled view keeps whatever it showed before.
		if(context == null){
			return;
		}
		
		TextView tName = (TextView)view.findViewById(R.id.tName);
		TextView tSubtitle = (TextView)view.findViewById(R.id.tSubtitle);
		ImageView bgCellImage=(ImageView)view.findViewById(R.id.bgCellImage);
		
		// Column 4 holds the object ID as numeric text, and a non-numeric value throws
		// NumberFormatException. Column 1, the name, must be non-null because it is uppercased;
		// column 2, the subtitle, and column 3, the image address, may be null.
		int objectID = Integer.parseInt(cursor.getString(4));
		
		tName.setText(cursor.getString(1).toUpperCase());
		if (cursor.getString(2) != null){			
			tSubtitle.setText(cursor.getString(2).toUpperCase());
		} else {
			tSubtitle.setText(EMPTY);
		}
		
		
		// The cell shows the no-image placeholder until its own image loads, which happens only for
		// a non-null, non-empty address. The casts require bgCellImage to be a
		// THIAsyncLoadableImageView in the layout and the context to be an Activity.
		bgCellImage.setImageResource(R.mipmap.no_img_list);
		if (cursor.getString(3) != null){
		
			if (!cursor.getString(3).equals(EMPTY)){
				
				((THIAsyncLoadableImageView)bgCellImage).loadImageAsync((Activity)context,cursor.getString(3));
				
			}
			
		}
		
		//typefaces
        tName.setTypeface(THIUtils.FONT_SEMIBOLD);
		tSubtitle.setTypeface(THIUtils.FONT_LIGHT);
		
		//text sizes
		tName.setTextSize(sizeTextName);
		tSubtitle.setTextSize(sizeImageSubtitle);
		
		// The cell root must be a LinearLayout whose params are AbsListView.LayoutParams; only the
		// height is overridden, with sizeCell.
		LinearLayout l = (LinearLayout) view;
		tmpRect = (AbsListView.LayoutParams) l.getLayoutParams();
		tmpRect.height = sizeCell;
		l.setLayoutParams(tmpRect);
		
		// The tag carries the object ID as a decimal string, for example "42" for ID 42.
		view.setTag(new String(""+objectID));

	}

	@Override
	public void resizeActivityLayout() {
		// Font sizes below 12 fall back to fixed defaults. From 12 up, each size is scaled by
		// fontSize/12 with integer division: for fontSize 15 the height is 270*15/12 = 337, the
		// name 18*15/12 = 22 and the subtitle 14*15/12 = 17.
		int fontSize = THIUserDefaults.getDescriptionFontSize(savedContext);
		
		if (fontSize < DEFAULT_FONT_SIZE){
			
			sizeCell = DEFAULT_CELL_HEIGHT;
			System.out.println("THIONLINEROUTECELLCUSTOM SIZECELL 1: " + sizeCell);
			if (savedContext != null){
				
				DisplayMetrics metrics = savedContext.getResources()
						.getDisplayMetrics();

				int dwidth = metrics.widthPixels;
				int density = metrics.densityDpi;

				// A normal-size screen 720 px wide at exactly 320 dpi uses a base height of 310
				// instead of 270.
				if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
						&& dwidth == 720 && density == 320) {
					
					sizeCell = 310;
				}
				
				if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
						&& dwidth == 1080 && density > 320) {
					
					// Normal-size screens 1080 px wide above 320 dpi get 540, twice the default
					// height.
					sizeCell = DEFAULT_CELL_HEIGHT*2;
				}
			}
				
			sizeTextName = DEFAULT_TNAME_TEXT_SIZE;
			sizeImageSubtitle = DEFAULT_TSUBTITLE_TEXT_SIZE;
			
		}
		else {
			
			sizeCell = (DEFAULT_CELL_HEIGHT*fontSize)/DEFAULT_FONT_SIZE;
			System.out.println("THIONLINEROUTECELLCUSTOM SIZECELL 2: " + sizeCell);
			if (savedContext != null){
				
				DisplayMetrics metrics = savedContext.getResources()
						.getDisplayMetrics();

				int dwidth = metrics.widthPixels;
				int density = metrics.densityDpi;

				if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
						&& dwidth == 720 && density == 320) {
					
					// For example, fontSize 15 on the 720-px screen gives 310*15/12 = 4650/12 =
					// 387.
					sizeCell = 310*fontSize/DEFAULT_FONT_SIZE;
				}
				
				if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
						&& dwidth == 1080 && density > 320) {
					
					// On the 1080-px screens the height stays 540 at any fontSize; only the two
					// text sizes below still scale.
					sizeCell = (DEFAULT_CELL_HEIGHT*2);
				}
			}
			sizeTextName = (DEFAULT_TNAME_TEXT_SIZE*fontSize)/DEFAULT_FONT_SIZE;
			sizeImageSubtitle = (DEFAULT_TSUBTITLE_TEXT_SIZE*fontSize)/DEFAULT_FONT_SIZE;
		}
		
	}

}
