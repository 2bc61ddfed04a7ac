/*
 * Fixed settings for the image grid: accepted file extensions, three grid columns and an 8 dp
 * padding.
 */
package info.androidhive.imageslider;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
	public static final int NUM_OF_COLUMNS = 3;
	
	//Gridview image padding
	public static final int GRID_PADDING = 8; // in dp 
}
