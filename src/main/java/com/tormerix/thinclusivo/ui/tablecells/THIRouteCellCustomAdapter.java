package com.tormerix.thinclusivo.ui.tablecells;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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
import com.tormerix.thinclusivo.ui.THIResizableActivity;
import com.tormerix.thinclusivo.ui.views.THIAsyncLoadableImageView;

/**
 * <b>THIRouteCellCustomAdapter</b>
 * 
 * This class creates the cells of the installed routes list (THIInstalledPacketsListFragment).
 * <p>
 * The route_cell.xml layout is used for each cell. Cursor columns: 1 the name, 2 the title,
 * 3 the picture name in the packet's media/images folder (or an "http://" address),
 * 4 the packet id, 5 the featured flag, 6 and 7 the dates.
 *
 */
public class THIRouteCellCustomAdapter extends CursorAdapter implements THIResizableActivity {

	/**
	 * Static and shared by every instance; it only holds the current cell's params during a
	 * bindView call.
	 */
	private static AbsListView.LayoutParams tmpRect;

	private static final int DEFAULT_CELL_HEIGHT = 270;
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final int DEFAULT_TNAME_TEXT_SIZE = 18;
	private static final int DEFAULT_TSUBTITLE_TEXT_SIZE = 14;

	private static final String EMPTY = "";
	private static final String TAG = THIRouteCellCustomAdapter.class.getSimpleName();

	private int sizeImageSubtitle;
	private int sizeTextName;

	private int sizeCell;

	// The app's context
	private Context savedContext = null;

	/**
	 * Constructor of the THIRouteCellCustomAdapter class
	 * 
	 * @param context: App's current context
	 * @param c: Cursor used to bind route info with the route cell
	 */
	public THIRouteCellCustomAdapter(Context context, Cursor c) {
		super(context, c);

		savedContext = context;
	}

	/**
	 * Inflates the route_cell layout into a cell to be bound to the cursor.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.route_cell, parent, false);

		view.setPadding(10, 10, 10, 10);

		resizeActivityLayout();

		return view;
	}

	/**
	 * Binds the route name, title and picture of the cursor's row to the cell, and tags the
	 * cell with the packet id.
	 */
	@Override
	@SuppressLint("WrongViewCast")
	public void bindView(View view, Context context, Cursor cursor) {

		TextView tName = (TextView)view.findViewById(R.id.tName);
		TextView tSubtitle = (TextView)view.findViewById(R.id.tSubtitle);
		ImageView bgCellImage = (ImageView)view.findViewById(R.id.bgCellImage);

		int packetID = Integer.parseInt(cursor.getString(4));

		tName.setText(cursor.getString(1).toUpperCase());
		if (cursor.getString(2) != null){
			tSubtitle.setText(cursor.getString(2).toUpperCase());
		}
		else {
			tSubtitle.setText(EMPTY);
		}

		// Pictures on the server load asynchronously, the others from the packet's folder
		if (cursor.getString(3) == null || cursor.getString(3).equals(EMPTY)){
			bgCellImage.setImageResource(R.mipmap.no_img_list);
		}
		else if (cursor.getString(3).startsWith("http://")){
			((THIAsyncLoadableImageView)bgCellImage).loadImageAsync((Activity)context, cursor.getString(3));
		}
		else {
			try {
				bgCellImage.setImageDrawable(THIFileUtils.getDrawableFromLocalFolder(packetID,
						context, context.getResources(), cursor.getString(3), 500, 500));
			} catch (Throwable t) {
				bgCellImage.setImageResource(R.mipmap.no_img_list);
			}
		}

		//typefaces
		tName.setTypeface(THIUtils.FONT_SEMIBOLD);
		tSubtitle.setTypeface(THIUtils.FONT_LIGHT);

		//text sizes
		tName.setTextSize(sizeTextName);
		tSubtitle.setTextSize(sizeImageSubtitle);

		LinearLayout l = (LinearLayout) view;
		tmpRect = (AbsListView.LayoutParams) l.getLayoutParams();
		tmpRect.height = sizeCell;
		l.setLayoutParams(tmpRect);

		// The installed list reads the packet id back from the tag on a click
		view.setTag(new String(""+packetID));
	}

	/**
	 * Computes the cell height and text sizes from the preferred font size: below 12 the
	 * defaults, from 12 up the defaults scaled by fontSize/12.
	 */
	@Override
	public void resizeActivityLayout() {
		int fontSize = THIUserDefaults.getDescriptionFontSize(savedContext);

		if (fontSize < DEFAULT_FONT_SIZE){
			sizeCell = DEFAULT_CELL_HEIGHT;
			sizeTextName = DEFAULT_TNAME_TEXT_SIZE;
			sizeImageSubtitle = DEFAULT_TSUBTITLE_TEXT_SIZE;
		}
		else {
			sizeCell = (DEFAULT_CELL_HEIGHT*fontSize)/DEFAULT_FONT_SIZE;
			sizeTextName = (DEFAULT_TNAME_TEXT_SIZE*fontSize)/DEFAULT_FONT_SIZE;
			sizeImageSubtitle = (DEFAULT_TSUBTITLE_TEXT_SIZE*fontSize)/DEFAULT_FONT_SIZE;
		}

	}

}
