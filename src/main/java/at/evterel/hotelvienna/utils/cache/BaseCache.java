/*
 * Base for response caches: subclasses set operationName and fileName, implement the
 * RequestManager callbacks, and read the stored response back with readCacheFile.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import app.util.ReaderUtils;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

abstract class BaseCache implements RequestManager.RequestCallback {

	protected String operationName = "";
	protected String fileName = "";

	// the argument is only checked for emptiness; this cache's own file is read
	protected String readCacheFile(Context context, String fileName) {

		// Returns an empty string when there is no usable context, when the argument is empty, or
		// when opening or reading fails, so callers must treat an empty string as no data.
		if(context == null || context.getApplicationContext() == null ||
				TextUtils.isEmpty(fileName)) {
			return "";
		}

		FileInputStream inputStream = null;
		InputStreamReader iReader = null;

		try {

			inputStream = new FileInputStream(
					new File(context.getApplicationContext().getCacheDir(),
							this.fileName));
			iReader = new InputStreamReader(inputStream);
			return ReaderUtils.readToString(iReader);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed before the underlying stream, and failures while closing are
			// only printed.
			try {
				if(iReader != null)
					iReader.close();

				if(inputStream != null)
					inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
