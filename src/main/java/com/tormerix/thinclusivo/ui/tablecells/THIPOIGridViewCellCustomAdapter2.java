/*
 * Cursor-backed variant of the grid cell adapter. Each row fills a poi_gridview_cell with a
 * semibold title and an image read from the local files of the packet named in that row. newView
 * inflates the cell and refreshes the title size through resizeActivityLayout, and bindView then
 * applies that size.
 */
package com.tormerix.thinclusivo.ui.tablecells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIResizableActivity;

public class THIPOIGridViewCellCustomAdapter2 extends CursorAdapter implements THIResizableActivity {

	
	
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TNAME_TEXT_SIZE = 14;
	
	
	private static final String EMPTY = "";
	private static final String TAG = THIOnlineRouteCellCustomAdapter.class.getSimpleName();

	private int sizeTextName;
	
	private Context savedContext = null;

	

	public THIPOIGridViewCellCustomAdapter2(Context context, Cursor c) {
		super(context, c);
		
		savedContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.poi_gridview_cell, parent, false);
		
		resizeActivityLayout();
		
		return view;
	}
	
	@Override
	@SuppressLint("WrongViewCast")
	public void bindView(View view, final Context context, Cursor cursor) {


		// With a null context the recycled view keeps its previous content.
		if(context == null){
			return;
		}
		
		
		TextView tName = (TextView)view.findViewById(R.id.poi_title);
		ImageView bgCellImage=(ImageView)view.findViewById(R.id.poi_imageView);
		
		
		// Cursor columns: 1 is the title, 2 the image name or null, and 3 the packet ID as numeric
		// text, which is parsed only when an image name is present.
		tName.setText(cursor.getString(1));
		
		tName.setTypeface(THIUtils.FONT_SEMIBOLD);
		tName.setTextSize(sizeTextName);
		
		if (cursor.getString(2) == null){			

			bgCellImage.setImageResource(R.mipmap.no_img_content);
			
		}
		else{
			// The image is decoded at 320x242, using the current activity's base context and the
			// saved context's resources.
			bgCellImage.setImageDrawable(THIFileUtils.getDrawableFromLocalFolder(Integer.parseInt(cursor.getString(3)),
					THIApplication.getCurrentActivity().getBaseContext(), savedContext.getResources(), cursor.getString(2), 320, 242));
		}

	}

	
	
	@Override
	public void resizeActivityLayout() {
		
		
		if (savedContext == null){
			savedContext = THIApplication.getContext();
		}
		
		int fontSize = THIUserDefaults.getDescriptionFontSize(savedContext);
		
		if (fontSize < DEFAULT_FONT_SIZE){
			sizeTextName = DEFAULT_TNAME_TEXT_SIZE;
		}
		else {
			// font size is capped at 17 for the grid titles
			sizeTextName = (DEFAULT_TNAME_TEXT_SIZE*(fontSize > 17 ? 17 : fontSize))/DEFAULT_FONT_SIZE;
		}
		
	}

}
