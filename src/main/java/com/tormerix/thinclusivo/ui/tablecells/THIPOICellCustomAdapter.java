/*
 * Binds point-of-interest cursor rows to route_cell views, each showing an uppercased name, a
 * subtitle parsed from HTML and an image read from the packet's local files. The image is either
 * the object's room-map thumbnail or its list image. As in the route adapter, newView inflates and
 * pads a cell and calls resizeActivityLayout, and bindView then applies the resulting size fields
 * to the text and the cell height. The room-map check goes through THIDataProvider with the packet
 * and object IDs read from the cursor, and the bound view is tagged with the object ID.
 */
package com.tormerix.thinclusivo.ui.tablecells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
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
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIResizableActivity;

public class THIPOICellCustomAdapter extends CursorAdapter implements THIResizableActivity {

	
	/**
	 * Because it is static, one reference is shared by every instance and overwritten on each
	 * bind.
	 */
	private static AbsListView.LayoutParams tmpRect;

	private static final int DEFAULT_CELL_HEIGHT = 270;
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TNAME_TEXT_SIZE = 18;
	private static final int DEFAULT_TSUBTITLE_TEXT_SIZE = 14;
	
	private static final String EMPTY = "";
	private static final String TAG = THIPOICellCustomAdapter.class.getSimpleName();

	
	private int sizeImageSubtitle;
	private int sizeTextName;

	private int sizeCell;
	
	private Context savedContext = null;

	
	
	/**
	 * The context must be non-null, because resizeActivityLayout reads its resources without
	 * checking.
	 */
	public THIPOICellCustomAdapter(Context context, Cursor c) {
		super(context, c);
		
		savedContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.route_cell, parent, false);
		
		// Padding doubles to 20px only on normal-size screens 1080 px wide above 320 dpi.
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
		
		resizeActivityLayout();
		
		return view;
	}

	@Override
	@SuppressLint("WrongViewCast")
	public void bindView(View view, final Context context, Cursor cursor) {

		TextView tName = (TextView)view.findViewById(R.id.tName);
		TextView tSubtitle = (TextView)view.findViewById(R.id.tSubtitle);
		ImageView bgCellImage=(ImageView)view.findViewById(R.id.bgCellImage);
		
		
		// Cursor columns: 1 is the name, 2 the HTML subtitle, 3 the image name, and 4 and 5 the
		// packet and object IDs as numeric text. Column 6, a featured flag, is only logged.
		// Non-numeric IDs throw NumberFormatException.
		int objectID = Integer.parseInt(cursor.getString(5));
		int packetID = Integer.parseInt(cursor.getString(4));
		
		
		tName.setText(cursor.getString(1).toUpperCase());
		
		System.out.println("POI ISFEATURED: " + cursor.getString(6));
		
		if (cursor.getString(2) != null){			
			System.out.println("CURSOR 2: " + cursor.getString(2));
			if (cursor.getString(2) != null){
				// Non-breaking-space entities become spaces and <br /> tags become newlines before
				// the text is uppercased and parsed as HTML.
				tSubtitle.setText(Html.fromHtml(cursor.getString(2).replace("&nbsp;", " ").replace("<br />", "\n").toUpperCase()));
			}
		} else {
			tSubtitle.setText(EMPTY);
		}
		// A null or empty image name shows the no_img_list placeholder; otherwise the image source
		// depends on whether the object has a room map.
		if (cursor.getString(3) != null){
		
			if (!cursor.getString(3).equals(EMPTY)){
				
				// objects with a room map show its thumbnail, the others their list image
				if(THIDataProvider.getInfoObjectForPacket(packetID, objectID).getRoomMap() != null){
					// The room map thumbnail is decoded at 320x110. When the drawable is null, the
					// no_img_list placeholder is shown.
					Drawable drawable =
							THIFileUtils.getGenericDrawableFromLocalFolder(packetID, context, context.getResources(), THIFileUtils.getPathToMap(packetID, THIDataProvider.getInfoObjectForPacket(packetID, objectID).getRoomMap().getMapThumbnail()), 320, 110);
					if (drawable != null){
						bgCellImage.setImageDrawable(drawable);
					} else {
						bgCellImage.setImageResource(R.mipmap.no_img_list);
					}
				}
				else{
					
					// Without a room map, the cell uses column 3's image, resolved to a path
					// inside the packet's image folder and read from local storage.
					String image=THIFileUtils.getPathToImage(packetID,cursor.getString(3));
				
					BitmapDrawable bdrawble = new BitmapDrawable(THIFileUtils.getBitmapMapFromLocalFolder(packetID, context, image));

					if (bdrawble != null){
						bgCellImage.setImageDrawable(bdrawble);
					}
				}
				
			}
			else{
				bgCellImage.setImageResource(R.mipmap.no_img_list);
			}
			
		}
		else{
			bgCellImage.setImageResource(R.mipmap.no_img_list);
		}
		
		//typefaces
        tName.setTypeface(THIUtils.FONT_SEMIBOLD);
		tSubtitle.setTypeface(THIUtils.FONT_LIGHT);
		
		//text sizes
		tName.setTextSize(sizeTextName);
		tSubtitle.setTextSize(sizeImageSubtitle);
		
		// Names wrap to at most two lines.
		tName.setMaxLines(2);
		
		LinearLayout l = (LinearLayout) view;
		tmpRect = (AbsListView.LayoutParams) l.getLayoutParams();
		tmpRect.height = sizeCell;
		l.setLayoutParams(tmpRect);
		
		// The tag carries the object ID as a decimal string.
		view.setTag(new String(""+objectID));

	}

	@Override
	public void resizeActivityLayout() {
		// Uses the same thresholds as the route adapter with one difference: on normal-size
		// 1080-px screens above 320 dpi, the 540 height also scales with fontSize, so fontSize 15
		// gives 540*15/12 = 675.
		int fontSize = THIUserDefaults.getDescriptionFontSize(savedContext);
		
		if (fontSize < DEFAULT_FONT_SIZE){
			
			sizeCell = DEFAULT_CELL_HEIGHT;
				
			// Dereferences savedContext with no null check, so a null constructor context fails
			// here on the first inflation.
			DisplayMetrics metrics = savedContext.getResources()
					.getDisplayMetrics();

			int dwidth = metrics.widthPixels;
			int density = metrics.densityDpi;

			if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
					&& dwidth == 720 && density == 320) {
				
				sizeCell = 310;
			}
			
			if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
					&& dwidth == 1080 && density > 320) {
				
				sizeCell = DEFAULT_CELL_HEIGHT*2;
			}
				
			sizeTextName = DEFAULT_TNAME_TEXT_SIZE;
			sizeImageSubtitle = DEFAULT_TSUBTITLE_TEXT_SIZE;
			
		}
		else {
			
			sizeCell = (DEFAULT_CELL_HEIGHT*fontSize)/DEFAULT_FONT_SIZE;
				
			DisplayMetrics metrics = savedContext.getResources()
					.getDisplayMetrics();

			int dwidth = metrics.widthPixels;
			int density = metrics.densityDpi;

			if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
					&& dwidth == 720 && density == 320) {
				
				sizeCell = 310*fontSize/DEFAULT_FONT_SIZE;
			}
			
			if ((savedContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
					&& dwidth == 1080 && density > 320) {
				
				sizeCell = (DEFAULT_CELL_HEIGHT*2)*fontSize/DEFAULT_FONT_SIZE;
			}
			// 18 and 14 match the name and subtitle defaults; fontSize 16 gives 18*16/12 = 24 and
			// 14*16/12 = 18.
			sizeTextName = (18*fontSize)/DEFAULT_FONT_SIZE;
			sizeImageSubtitle = (14*fontSize)/DEFAULT_FONT_SIZE;
		}
		
	}

}
