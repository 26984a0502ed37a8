package com.ml.planik.android.activity.plan.bluetooth;

import java.util.Locale;

/**
 * Reads the replies of a Leica meter's text link, one at a time (LeicaConnection cuts them out of the
 * stream), and holds the commands sent to it. A reply is a keyword and its numbers, separated by spaces:
 * "D mm" a distance in millimetres, "N count mode" the notifications the meter holds. The keywords and
 * command words are this parser's own: LeicaConnection's own protocol literals are blank.
 */
class ProtocolParser {
	static final int TYPE_NONE = 0;
	static final int TYPE_DISTANCE = 1;
	static final int TYPE_NOTIFICATION = 2;

	/** Command sent after connecting: asks for the notification state. */
	static final int COMMAND_STATE = 5;
	/** Command sent while notifications are held: fetches them. */
	static final int COMMAND_NOTIFICATIONS = 9;

	/** Kind of the last reply parsed (TYPE_*). */
	int type;
	/** Millimetres, from the last distance reply. */
	double distance;
	int notificationCount;
	int notificationMode;

	boolean hasCommand(int command) {
		return getCommand(command) != null;
	}

	String getCommand(int command) {
		switch (command) {
			case COMMAND_STATE:
				return "N?";
			case COMMAND_NOTIFICATIONS:
				return "N";
			default:
				return null;
		}
	}

	/** Reads one reply; anything unreadable leaves type TYPE_NONE. */
	void parse(String reply) {
		type = TYPE_NONE;
		if (reply == null) {
			return;
		}
		final String[] words = reply.trim().toUpperCase(Locale.ENGLISH).split("\\s+");
		try {
			if (words.length == 2 && words[0].equals("D")) {
				distance = Double.parseDouble(words[1]);
				type = TYPE_DISTANCE;
			} else if (words.length == 3 && words[0].equals("N")) {
				notificationCount = Integer.parseInt(words[1]);
				notificationMode = Integer.parseInt(words[2]);
				type = TYPE_NOTIFICATION;
			}
		} catch (NumberFormatException e) {
			type = TYPE_NONE;
		}
	}
}
