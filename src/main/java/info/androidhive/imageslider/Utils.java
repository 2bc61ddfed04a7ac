package info.androidhive.imageslider;

import android.content.Context;

public class Utils {

	private Context _context;

	// constructor
	public Utils(Context context) {
		this._context = context;
	}

	/**
	 * Screen width in pixels, from the context's display metrics.
	 */
	public int getScreenWidth() {
		return _context.getResources().getDisplayMetrics().widthPixels;
	}
}
