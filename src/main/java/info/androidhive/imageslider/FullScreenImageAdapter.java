/*
 * Pages a gallery for a ViewPager: each position pairs a path, a label and a type code from three
 * parallel lists, and instantiateItem inflates one page that shows an image, a music background or
 * a video thumbnail under its label. Pages whose type is not "0" get a play button that calls back
 * into the owning FullScreenViewActivity. The label size is computed once, from the user's
 * description font size, the first time a page is built.
 */
package info.androidhive.imageslider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;
import com.tormerix.thinclusivo.ui.THIResizableActivity;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter implements THIResizableActivity {

	private static final String TAG = "FullScreenImageAdapter";

	private Activity _activity;
	
	/**
	 * Parallel lists indexed by pager position; getCount uses only the path list, so the label and
	 * type lists must be at least as long.
	 */
	private ArrayList<String> _imagePaths;
	private ArrayList<String> _imageLabels;
	private ArrayList<String> _itemTypes;
	
	private LayoutInflater inflater;
	private int sizeTextSubtitle;
	private Context savedContext = null;
	private boolean resized = false;
	private static AbsListView.LayoutParams tmpRect;
	
	// constructor
	public FullScreenImageAdapter(Activity activity,
			ArrayList<String> imagePaths, ArrayList<String> imageLabels, ArrayList<String> itemTypes, Context context) {
		this._activity = activity;
		this._imagePaths = imagePaths;
		this._imageLabels = imageLabels;
		this._itemTypes = itemTypes;
		this.savedContext  = context;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page root itself, so the page key and the view are
		// the same object and an identity check is enough.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The subtitle size is computed lazily on the first page built; without this step
		// sizeTextSubtitle would still be 0 when setTextSize runs below.
		if(!resized){
			resized = true;
			resizeActivityLayout();
		}
		TouchImageView imgDisplay;
		ImageView playButton = null;
		TextView descr;

		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without attaching to the container, because the page is added to the pager
		// explicitly just before it is returned.
		final View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
				false);

		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
				
		// Type "0" decodes the file at the path as ARGB_8888, type "1" shows the bundled music
		// background scaled to 200 by 200, and type "2" builds a video thumbnail from the path.
		if (_itemTypes.get(position).equals("0")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(_imagePaths.get(position),
					options);
			imgDisplay.setImageBitmap(bitmap);
		} else if (_itemTypes.get(position).equals("1")) {
			imgDisplay.setImageBitmap(THIFileUtils.getBitmapFromResources(
					this._activity.getBaseContext(), R.mipmap.music_bg, 200, 200));
		} else if (_itemTypes.get(position).equals("2")) {
			imgDisplay.setImageBitmap(THIFileUtils
					.getVideoBitmapThumbnail(_imagePaths.get(position)));
		}

		descr = (TextView) viewLayout.findViewById(R.id.layout_fullscreen_label);
		descr.setText(_imageLabels.get(position));
		descr.setTextSize(this.sizeTextSubtitle);
		
		if (!_itemTypes.get(position).equals("0")) {
			playButton = (ImageView) viewLayout.findViewById(R.id.bPlayItemFull);
			playButton.setVisibility(View.VISIBLE);

			// The type is checked again at click time, so "1" starts the audio player and "2" the
			// video player; the cast requires the adapter's activity to be a
			// FullScreenViewActivity.
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (_itemTypes.get(position).equals("1"))
						((FullScreenViewActivity) _activity)
								.playAudioAt(position);
					else if (_itemTypes.get(position).equals("2"))
						((FullScreenViewActivity) _activity)
								.playVideoAt(position);
				}
			});
		}
		
		//Set the accessibility labels of the play button
		if(_itemTypes.get(position).equals("1")){
			playButton.setContentDescription(_activity.getString(R.string.ALT_BPLAY_AUDIO_GALLERY));
		}else if(_itemTypes.get(position).equals("2")){
			playButton.setContentDescription(_activity.getString(R.string.ALT_BPLAY_VIDEO_GALLERY));
		}
		
		// Image and label are hidden from accessibility and the page root carries the label as its
		// description, so a screen reader reads each page as one item while the play button stays
		// focusable on its own.
		imgDisplay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		descr.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		if(playButton != null) playButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		viewLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		viewLayout.setContentDescription(_imageLabels.get(position));

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
	
	/**
	 * The block resizes all activity views according with DEFAULT_FONT_SIZE and
	 * the interface choice.
	 */

	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TEXTSIZE_TEXT_SUBTITLE = 17;

	@Override
	public void resizeActivityLayout() {
		int fontSize = THIUserDefaults.getDescriptionFontSize(this.savedContext);

		// Scales 17 by fontSize/12 with integer division and caps the result at 26. For example,
		// fontSize 16 gives 272/12 = 22, and fontSize 20 gives 28, which becomes 26; sizes below
		// 12 keep 17.
		if (fontSize >= DEFAULT_FONT_SIZE) {
			this.sizeTextSubtitle = DEFAULT_TEXTSIZE_TEXT_SUBTITLE * fontSize / DEFAULT_FONT_SIZE;
			
			if(sizeTextSubtitle > 26)  this.sizeTextSubtitle = 26;
		} else {
			// DEFAULT CONFIGURATION
			this.sizeTextSubtitle = DEFAULT_TEXTSIZE_TEXT_SUBTITLE;
		}
	}
}
