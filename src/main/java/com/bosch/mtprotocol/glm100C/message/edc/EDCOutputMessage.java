/*
 * Carries the header fields code, sequence and flags, plus the remote-control command, which
 * EDCFrameFactory packs into a two-byte payload; only code and flags have setters.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import core.Message;

public class EDCOutputMessage implements Message {

	private int code;
	private int sequence;
	private int command;
	private int flags;

	public int getCode() {
		return code;
	}

	public int getSequence() {
		return sequence;
	}

	public int getCommand() {
		return command;
	}

	public int getFlags() {
		return flags;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
