package com.pelvaza.cjyylnj.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline speech model files for one voice, copied once from assets/tts to the app's storage
 * so that the speech engine can read them as files.
 */
public class OfflineResource {
	private String textFilename;
	private String modelFilename;

	public OfflineResource(Context context, String voice) throws IOException {
		File dir = new File(context.getFilesDir(), "tts");
		// The result is ignored; if the folder is missing, opening the copy throws.
		dir.mkdirs();
		textFilename = copyAsset(context.getAssets(), "tts/text.dat", dir);
		modelFilename = copyAsset(context.getAssets(), "tts/speech_" + voice + ".dat", dir);
	}

	private static String copyAsset(AssetManager assets, String name, File dir) throws IOException {
		// Only the name after the last slash is kept, so both files land directly in the tts
		// folder.
		File file = new File(dir, name.substring(name.lastIndexOf('/') + 1));
		// An existing file is kept as it is, so each asset is copied only once.
		if (!file.exists()) {
			InputStream in = assets.open(name);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			out.close();
			in.close();
		}
		return file.getAbsolutePath();
	}

	public String getTextFilename() {
		return textFilename;
	}

	public String getModelFilename() {
		return modelFilename;
	}
}
