/*
 * Supplies grid cells for an array of info objects from one packet, each cell showing a title and
 * a preview image from the packet's local files. The constructor stores the array and packet ID,
 * obtains the inflater and computes the title size once from the font preference. getView builds a
 * fresh poi_gridview_cell for each position. Tapping a cell's image or title asks the current
 * activity, which must be a THITabBarRoutesActivity, to show a popup saying the packet must be
 * downloaded.
 */
package com.tormerix.thinclusivo.ui.tablecells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIInfoObject;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIApplication;
import com.tormerix.thinclusivo.ui.THIResizableActivity;
import com.tormerix.thinclusivo.ui.THITabBarRoutesActivity;

public class THIPOIGridViewCellCustomAdapter extends BaseAdapter implements THIResizableActivity {

	
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TNAME_TEXT_SIZE = 14;
		
	
	private static final String EMPTY = "";
	private static final String TAG = THIPOIGridViewCellCustomAdapter.class.getSimpleName();

	private int sizeTextName;
	
	private Context savedContext = null;
	
	/**
	 * Positions index this array directly; getCount, getItem and getItemId all dereference it.
	 */
	private THIInfoObject[] infoObjects = null;
	
	/**
	 * Because it is static, each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater=null; 
	
	private int packetID;
	
	
	public THIPOIGridViewCellCustomAdapter(Context context, THIInfoObject[] infoObjectsArr, int packetID) {
		
		savedContext = context;
		infoObjects = infoObjectsArr;
		this.packetID = packetID;
		
		inflater = (LayoutInflater)savedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		// The title size is computed only here, so a later preference change applies only after
		// another call.
		resizeActivityLayout();
	}

	@Override
	public int getCount() {
		return infoObjects.length;
	}

	@Override
	public THIInfoObject getItem(int position) {
		return infoObjects[position];
	}

	@Override
	public long getItemId(int position) {
		// Item IDs come from each object's own getId, not from its position.
		return infoObjects[position].getId();
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder=new Holder(); 
		View rowView;
		
		// Each call inflates a new row and does not reuse convertView. The Holder only groups this
		// call's two view lookups.
		rowView = inflater.inflate(R.layout.poi_gridview_cell, null); 
		
		holder.poiImage=(ImageView)rowView.findViewById(R.id.poi_imageView);
		holder.poiTitle=(TextView)rowView.findViewById(R.id.poi_title);
		
		THIInfoObject object = infoObjects[position];
		
		holder.poiTitle.setText(object.getTitle());
		// The title size follows the font-size preference.
		holder.poiTitle.setTextSize(sizeTextName);
		
		holder.poiImage.setScaleType(ScaleType.CENTER_CROP);
		
		// Objects with a room map, or with null or zero multimedia items, show no_img_content.
		// Otherwise the first multimedia item's URI is decoded at 320x242.
		if(object.getRoomMap() == null){
			
			if (object.getMultimediaItems() == null){
				
				holder.poiImage.setImageResource(R.mipmap.no_img_content);
				
			} else{
				
				if (object.getMultimediaItems().length == 0){
					holder.poiImage.setImageResource(R.mipmap.no_img_content);
				
				} else{
				
					
					String imagename = object.getMultimediaItems()[0].getUri();				
					Drawable drawable =
							THIFileUtils.getDrawableFromLocalFolder(packetID, THIApplication.getCurrentActivity().getBaseContext(), savedContext.getResources(), imagename, 320, 242);
					
					holder.poiImage.setImageDrawable(drawable);
				}
			}
			
		} else{
			holder.poiImage.setImageResource(R.mipmap.no_img_content);
		}
		
		//On Click Images and Title just show a Alert Dialog
		holder.poiImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final THITabBarRoutesActivity activity = 
						(THITabBarRoutesActivity)THIApplication.getCurrentActivity();
				activity.onReceivePopupMessage(
								activity.getResources().getString(R.string.GENERAL_ATTENTION_TITLE),
								activity.getResources().getString(R.string.MUST_DOWNLOAD_PACKET));				
			}
		});
		holder.poiTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final THITabBarRoutesActivity activity = 
						(THITabBarRoutesActivity)THIApplication.getCurrentActivity();				
		       activity.onReceivePopupMessage(
								activity.getResources().getString(R.string.GENERAL_ATTENTION_TITLE),
								activity.getResources().getString(R.string.MUST_DOWNLOAD_PACKET));
			}
		});
		
		return rowView;
	}

	@Override
	public void resizeActivityLayout() {
		
		
		// Falls back to the application context when the constructor received none.
		if (savedContext == null){
			savedContext = THIApplication.getContext();
		}
		
		int fontSize = THIUserDefaults.getDescriptionFontSize(savedContext);
		
		// Below 12 the title stays at 14; fontSize 15 gives 14*15/12 = 17.
		if (fontSize < DEFAULT_FONT_SIZE){
			sizeTextName = DEFAULT_TNAME_TEXT_SIZE;
		}
		else {
			sizeTextName = (DEFAULT_TNAME_TEXT_SIZE*fontSize)/DEFAULT_FONT_SIZE;
		}
		
	}
	
	public class Holder 
	{ 
		ImageView poiImage; 
		TextView poiTitle;
	}

}
