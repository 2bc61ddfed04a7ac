package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the zbar scanner (the library is not available here). It reads QR codes only, by
 * handing the image's luminance to ZXing's QRCodeReader.
 */
public class ImageScanner {

	private SymbolSet results = new SymbolSet();

	/** Returns the number of codes found (0 or 1); getResults() then holds them. */
	public int scanImage(Image image) {
		results = new SymbolSet();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			results.symbols.add(new Symbol(text));
		} catch (ReaderException e) {
			// No QR code in this frame.
		}
		return results.symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
