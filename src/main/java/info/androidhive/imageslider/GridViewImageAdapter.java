/*
 * Shows a GridView with one square thumbnail per entry of three parallel lists (paths, item types,
 * labels). getCount and getItem follow _filePaths only, so the other two lists must be at least as
 * long or getView fails on the last cells. getView either reuses the recycled ImageView or builds
 * one, picks its bitmap from the item type, sets its spoken label, and attaches a listener that
 * ends the activity with the cell's position.
 */
package info.androidhive.imageslider;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;

import java.util.ArrayList;

/**
 * The three lists are parallel, as in FullScreenImageAdapter. Each cell is a square image of
 * imageWidth pixels; a tap returns its position to FullScreenViewActivity as "backValue".
 */
public class GridViewImageAdapter extends BaseAdapter {

	private Activity _activity;
	private ArrayList<String> _filePaths;
	private ArrayList<String> _itemTypes;
	private ArrayList<String> _imageLabels;
	private int imageWidth;

	// constructor
	public GridViewImageAdapter(Activity activity, ArrayList<String> filePaths,
			ArrayList<String> itemTypes, ArrayList<String> imageLabels, int imageWidth) {
		this._activity = activity;
		this._filePaths = filePaths;
		this._itemTypes = itemTypes;
		this._imageLabels = imageLabels;
		this.imageWidth = imageWidth;
	}

	@Override
	public int getCount() {
		return this._filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return this._filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only a fresh view gets the scale type and square layout params; a recycled view already
		// carries them from its first use.
		if (convertView == null) {
			imageView = new ImageView(_activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new GridView.LayoutParams(imageWidth, imageWidth));
		} else {
			imageView = (ImageView) convertView;
		}

		// Same types as the full screen pages: "0" image file, "1" audio, "2" video
		if (_itemTypes.get(position).equals("0")) {
			// The picture file is decoded at the cell's own size, imageWidth by imageWidth, not at
			// full resolution.
			imageView.setImageBitmap(THIFileUtils.decodeScaledBitmapFromSdCard(
					_filePaths.get(position), imageWidth, imageWidth));
		} else if (_itemTypes.get(position).equals("1")) {
			// Audio items have no picture of their own, so every one shows the same music
			// background.
			imageView.setImageBitmap(THIFileUtils.getBitmapFromResources(
					_activity.getBaseContext(), R.mipmap.music_bg, 200, 200));
		} else if (_itemTypes.get(position).equals("2")) {
			imageView.setImageBitmap(THIFileUtils
					.getVideoBitmapThumbnail(_filePaths.get(position)));
		}

		// The label becomes the content description, which screen readers announce for the cell.
		imageView.setContentDescription(_imageLabels.get(position));

		// image view click listener
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The position is final and captured, so each cell returns its own index; e.g. a
				// tap on the third cell sends 2.
				intent.putExtra("backValue", position);
				_activity.setResult(Activity.RESULT_OK, intent);
				_activity.finish();
			}
		});

		return imageView;
	}
}
