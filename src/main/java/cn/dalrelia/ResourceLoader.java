package cn.dalrelia;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads the images shipped in the jar beside this class, and reads sizes such as "11sp".
 */
final class ResourceLoader {
	private static ResourceLoader instance;

	static synchronized ResourceLoader getInstance(Context context) {
		if (instance == null)
			instance = new ResourceLoader();
		return instance;
	}

	Bitmap loadBitmap(String name) {
		try (InputStream in = ResourceLoader.class.getResourceAsStream(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The number before the unit: 11 for "11sp".
	 */
	float parseSize(String size) {
		return Float.parseFloat(size.replaceAll("[a-z]+$", ""));
	}
}
