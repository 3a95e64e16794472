/*
 * Builds the paths for chat voice files, all under a chat_voice folder of the app storage
 * directory: the folder itself, its .nomedia marker and a fixed temporary AMR file.
 */
package com.qualeto.android.soundtouch;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;

public class VoicePaths {
	public static String AMR_EXTENSION = ".amr";
	public static String NOMEDIA_FILE = ".nomedia";

	public static String getVoiceDirectory() {
		return FileHelper.getStorageDirectory(MainApplication.getInstance()) + "/chat_voice/";
	}

	public static String getNoMediaFilePath() {
		return getVoiceDirectory() + NOMEDIA_FILE;
	}

	public static String getTempAmrPath() {
		return getVoiceDirectory() + "amr_encoder.amr";
	}
}
