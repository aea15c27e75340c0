/*
 * Loads the "emoji" asset into a map from code to name, reading one pair per line. Lines that
 * don't split into exactly two fields are skipped. A code that repeats keeps the last name read,
 * and calling getFileText again re-reads the file over the same map.
 */
package com.app.faceemoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import android.content.Context;

/** 表情表：assets 中 "编码,名称" 每行一个 */
public class ChatFaceConversionUtil {

	private static final String EMOJI_FILE = "emoji";

	private static ChatFaceConversionUtil instance;
	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	public static ChatFaceConversionUtil getInstace() {
		if (instance == null)
			instance = new ChatFaceConversionUtil();
		return instance;
	}

	/** 读入表情表；没有该文件时不做任何事 */
	public void getFileText(Context context) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] text = line.split(",");
				// Example: "a,b" is stored as a to b, while "a,b,c" and a line with no comma are
				// skipped, and so is "a,", because split drops the trailing empty field and leaves
				// one element.
				if (text.length == 2)
					emojiMap.put(text[0], text[1]);
			}
			br.close();
		} catch (IOException e) {
		}
	}
}
