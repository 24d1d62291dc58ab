// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Logger {
	private static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void log(String message, int level) {
		messages.add(message);
	}

	public static List<String> getMessages() {
		return messages;
	}
}
