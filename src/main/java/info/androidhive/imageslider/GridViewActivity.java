/*
 * Shows the items currently held by FullScreenViewActivity as a three-column grid. onCreate sizes
 * the grid first, because GridViewImageAdapter needs the computed column width, and then hands the
 * shared static lists to the adapter.
 */
package info.androidhive.imageslider;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.GridView;

import com.tormerix.thinclusivo.R;

import java.util.ArrayList;

public class GridViewActivity extends Activity {

	public static ArrayList<String> imagePaths = new ArrayList<>();
	public static ArrayList<String> itemTypes = new ArrayList<>();
	public static ArrayList<String> imageLabels = new ArrayList<>();

	private GridView gridView;
	private GridViewImageAdapter adapter;
	private Utils utils;
	private int columnWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_view);

		gridView = (GridView) findViewById(R.id.grid_view);

		utils = new Utils(this);

		// Initilizing Grid View
		InitilizeGridLayout();

		// reusing the items shown in the full screen view
		imagePaths = FullScreenViewActivity.imagePaths;
		itemTypes = FullScreenViewActivity.itemTypes;
		imageLabels = FullScreenViewActivity.imageLabels;

		// Gridview adapter
		adapter = new GridViewImageAdapter(GridViewActivity.this, imagePaths,
				itemTypes, imageLabels, columnWidth);

		// setting grid view adapter
		gridView.setAdapter(adapter);
	}

	private void InitilizeGridLayout() {

		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				AppConstant.GRID_PADDING, getResources().getDisplayMetrics());

		// Screen width minus four gaps (both edges and two between columns), split in three. For
		// example, at density 3 the 8 dp padding is 24 px, so a 1080-pixel screen gives (1080 -
		// 96) / 3 = 328.
		columnWidth = (int) ((utils.getScreenWidth() - ((AppConstant.NUM_OF_COLUMNS + 1) * padding)) / AppConstant.NUM_OF_COLUMNS);

		gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps every column at exactly this width, so the padding and spacing set
		// below fill the rest of the row.
		gridView.setStretchMode(GridView.NO_STRETCH);

		int pad = (int) padding;
		gridView.setPadding(pad, pad, pad, pad);
		gridView.setHorizontalSpacing(pad);
		gridView.setVerticalSpacing(pad);
	}
}
