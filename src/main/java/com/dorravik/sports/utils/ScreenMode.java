/*
 * Writes an integer mode as decimal text into /sys/class/video/screen_mode. Returns 1 on success,
 * and 0 when the file does not exist or the write fails.
 */
package com.dorravik.sports.utils;

import android.os.SystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ScreenMode {
	public static String ScreenModeFile = "/sys/class/video/screen_mode";
	private static String prefix = SystemProperties.get("ro.ubootenv.varible.prefix");
	private static String curOutputMode = "";


	public static int setScreenMode(int mode) {
		File file	= new File(ScreenModeFile);
		String myMode;
		if(!file.exists()){
			return 0;
		}
		myMode = Integer.toString(mode);
		try {
			FileWriter fw = new FileWriter(ScreenModeFile);
			BufferedWriter out = new BufferedWriter(fw);
			try {
				out.write(myMode);
			} finally {
				// close flushes the buffered text and runs even if write throws, and an
				// IOException from either call returns 0.
				out.close();
			}

			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	

}
