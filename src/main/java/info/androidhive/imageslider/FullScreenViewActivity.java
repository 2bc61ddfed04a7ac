/*
 * Shows a swipeable full-screen gallery of image, audio and video items passed in the launching
 * Intent, with an "n/total" counter and a close button. onCreate copies the extras into static
 * lists that GridViewActivity later reads, builds a FullScreenImageAdapter over them and opens the
 * pager at the requested position. The close button opens the grid for a result, and the index
 * that comes back moves the pager. The play callbacks start an external player for the matching
 * audio or video file. The counter and button sizes follow the user's description font size and
 * are recomputed on every resume.
 */
package info.androidhive.imageslider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerix.thinclusivo.R;
import com.tormerix.thinclusivo.core.thiappconfigs.THIUserDefaults;
import com.tormerix.thinclusivo.core.utils.THIUtils;
import com.tormerix.thinclusivo.ui.THIResizableActivity;

import java.io.File;
import java.util.ArrayList;

public class FullScreenViewActivity extends Activity implements THIResizableActivity {

	/**
	 * Static so GridViewActivity can reuse the same lists; they are replaced each time this
	 * activity is created with new extras.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<>();
	public static ArrayList<String> imageLabels = new ArrayList<>();
	public static ArrayList<String> itemTypes = new ArrayList<>();
	
	private FullScreenImageAdapter adapter;
	private Button btnClose;
	private ViewPager viewPager;
	private float heightBottomBar;
	public TextView tCount;
	
	public int actualItem;
	
	/**
	 * The counter's margin and ALIGN_PARENT_LEFT rule as defined by the layout, saved before any
	 * resize so resetCountPosition can restore them.
	 */
	private int defaultCountLeftMargin;
	private int defaultCountLeftRule;
	
	private static File tmpFile;
	private static ViewGroup.LayoutParams tmpRect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		// A missing "position" extra throws here and is only printed, which leaves actualItem at
		// 0.
		try{
			actualItem = getIntent().getExtras().getInt("position");			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// If the Intent has no extras, the exception is printed and the lists from the previous
		// launch remain.
		try{
			Bundle b = getIntent().getExtras();
			imagePaths = b.getStringArrayList("urls");
			imageLabels = b.getStringArrayList("labels");
			itemTypes = b.getStringArrayList("types");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		tCount = (TextView) findViewById(R.id.layout_fullscreen_count);
		defaultCountLeftMargin = ((RelativeLayout.LayoutParams) tCount.getLayoutParams()).leftMargin;
		defaultCountLeftRule = ((RelativeLayout.LayoutParams) tCount.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT];
		
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FullScreenViewActivity.this, GridViewActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.pager);

		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,
				imagePaths, imageLabels, itemTypes, this);

		viewPager.setAdapter(adapter);
		
		// displaying selected image first
		viewPager.setCurrentItem(actualItem);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.i("TNGallery", "onPageScrolled");
				setActualItemLabel(position);
				// While TalkBack is on, the label and "n of total" are read aloud once the page
				// changes.
				if(THIUtils.isTalkBackActive(FullScreenViewActivity.this)){
					// At position 2 of 5 this reads the label, the count text, "3", the "of" text
					// and "5".
					THIUtils.readText(imageLabels.get(position)+": " + getString(R.string.ALT_COUNT_GALLERY) + (position + 1) + getString(R.string.ALT_OF) + imagePaths.size(), FullScreenViewActivity.this, true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// The page listener was registered after setCurrentItem, so it did not fire for the
		// initial page; the counter has to be set here.
		setActualItemLabel(actualItem);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-applying sizes on every resume picks up a font-size change made while the activity
		// was in the background.
		resizeActivityLayout();
	}
	
	/**
	 * Positions are zero-based, so position 0 in a list of 4 shows "1/4"; the content description
	 * gives the same count for screen readers.
	 */
	public void setActualItemLabel(int position){
		tCount.setText((position + 1) + "/" + imagePaths.size());
		tCount.setContentDescription(getString(R.string.ALT_COUNT_GALLERY) + " " + (position + 1) + getString(R.string.ALT_OF) + imagePaths.size());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries extras moves the pager to its "backValue" index, whatever the
		// request code. A null data Intent throws inside the try and is ignored, so super is still
		// reached.
		try{
			Bundle b = data.getExtras();
			if(b != null){
				int backInt = b.getInt("backValue");
				viewPager.setCurrentItem(backInt);
			}
		}catch(Exception e){}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	public void playAudioAt(int position){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);

		String caminho = imagePaths.get(position)
				.replace("/images/", "/audio/");
		
		tmpFile = new File(caminho);
		
		intent.setDataAndType(Uri.fromFile(tmpFile), "audio/*");
		startActivityForResult(intent, 1);
	}

	public void playVideoAt(int position){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		
		String caminho = imagePaths.get(position)
				.replace("/images/", "/video/");
		
		tmpFile = new File(caminho);
		
		intent.setDataAndType(Uri.fromFile(tmpFile), "video/*");
		startActivityForResult(intent, 1);
	}
	
	/**
	 * The block resizes all activity views according with DEFAULT_FONT_SIZE and
	 * the interface choice.
	 */

	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TEXTSIZE_CONTAGEM = 17;
	private static final int DEFAULT_TEXTSIZE_LEGENDA = 12;
	private static final int DEFAULT_WIDTH_BTN_VER_TODAS = 149;
	private static final int DEFAULT_HEIGHT_BTN_VER_TODAS = 45;

	@Override
	public void resizeActivityLayout() {
		// Sizes scale by fontSize/12 with integer division. For example, fontSize 15 gives counter
		// text 255/12 = 21 and a close button of 2235/12 = 186 by 675/12 = 56.
		int fontSize = THIUserDefaults.getDescriptionFontSize(this);

		if (fontSize >= DEFAULT_FONT_SIZE) {
			int textSize = DEFAULT_TEXTSIZE_CONTAGEM * fontSize / DEFAULT_FONT_SIZE;
			this.tCount.setTextSize(textSize);
			
			int btnWidth = DEFAULT_WIDTH_BTN_VER_TODAS * fontSize / DEFAULT_FONT_SIZE;
			int btnHeight = DEFAULT_HEIGHT_BTN_VER_TODAS * fontSize / DEFAULT_FONT_SIZE;

			// Close button
			tmpRect = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
			((RelativeLayout.LayoutParams) tmpRect).width = btnWidth;
			((RelativeLayout.LayoutParams) tmpRect).height = btnHeight;
			this.btnClose.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			
			// Above 18, the larger counter is pinned to the parent's left edge with a margin from
			// THIUtils.getSizeToResolution, using the display density and 16. Otherwise its layout
			// position is restored, which undoes an earlier move.
			if (fontSize > 18) {
				tmpRect = (RelativeLayout.LayoutParams) tCount.getLayoutParams();
				((RelativeLayout.LayoutParams) tmpRect).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				((RelativeLayout.LayoutParams) tmpRect).leftMargin = THIUtils.getSizeToResolution(getResources().getDisplayMetrics().densityDpi, 16);
				this.tCount.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);
			} else {
				resetCountPosition();
			}

			// The close button text uses the same scaled size as the counter.
			btnClose.setTextSize(textSize);
		} else {
			// DEFAULT CONFIGURATION
			this.tCount.setTextSize(DEFAULT_TEXTSIZE_CONTAGEM);
			resetCountPosition();

			// Close button
			tmpRect = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
			((RelativeLayout.LayoutParams) tmpRect).width = DEFAULT_WIDTH_BTN_VER_TODAS;
			((RelativeLayout.LayoutParams) tmpRect).height = DEFAULT_HEIGHT_BTN_VER_TODAS;
			this.btnClose.setLayoutParams((RelativeLayout.LayoutParams) tmpRect);

			btnClose.setTextSize(DEFAULT_TEXTSIZE_CONTAGEM);
		}
	}

	/**
	 * addRule with the saved value puts ALIGN_PARENT_LEFT back to what the layout defined, which
	 * clears it if the layout did not set it.
	 */
	private void resetCountPosition() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tCount.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, defaultCountLeftRule);
		params.leftMargin = defaultCountLeftMargin;
		this.tCount.setLayoutParams(params);
	}

}
