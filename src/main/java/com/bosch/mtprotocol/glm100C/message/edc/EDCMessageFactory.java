/*
 * Decodes an incoming InputFrame into an EDCInputMessage. createMessage rewinds the frame and
 * passes it to toInputMessage. That method reads a mode/reference byte, a status byte, an int
 * measurement id and three floats in that fixed order, splitting the two bytes into bit fields
 * through small BitStruct classes.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import core.Callback;
import core.Frame;
import core.Message;

import frame.InputFrame;

import app.bits.BitField;
import app.bits.BitStruct;

public class EDCMessageFactory implements Callback {

	@Override
	public Message createMessage(Frame frame) {
		if (!(frame instanceof InputFrame))
			throw new IllegalArgumentException("Can't create SyncInputMessage from " + frame);
		InputFrame colorset = (InputFrame) frame;
		// Rewinding makes decoding start from the frame's beginning even if the frame was read
		// before. toInputMessage does not rewind, so a direct caller must position the frame
		// itself.
		colorset.rewind();
		return toInputMessage(colorset);
	}

	public EDCInputMessage toInputMessage(InputFrame colorset) {
		EDCInputMessage response = new EDCInputMessage();

		// Dev Mode Ref
		DevModeRef devModeRef = new DevModeRef();
		devModeRef.fromByte(colorset.readByte());
		response.setRefEdge(devModeRef.refEdge.getValue());
		response.setDevMode(devModeRef.devMode.getValue());

		// Dev Status
		DevStatus devStatus = new DevStatus();
		devStatus.fromByte(colorset.readByte());
		response.setLaserOn(devStatus.laserOn.getValue());
		response.setTemperatureWarning(devStatus.temperatureWarning.getValue());
		response.setBatteryWarning(devStatus.batteryWarning.getValue());
		response.setConfigUnits(devStatus.configUnits.getValue());
		response.setErrStatus(devStatus.errStatus.getValue());

		// Each read advances the frame, so the id and the three floats are taken in exactly this
		// order after the two bit-packed bytes.
		response.setMeasId(colorset.readInt());
		response.setResult(colorset.readFloat());
		response.setComp1(colorset.readFloat());
		response.setComp2(colorset.readFloat());
		return response;
	}

	class DevModeRef extends BitStruct {
		public BitField refEdge = new BitField(this, 2);
		public BitField devMode = new BitField(this, 6);
	}

	class DevStatus extends BitStruct {
		public BitField laserOn = new BitField(this, 1);
		public BitField temperatureWarning = new BitField(this, 1);
		public BitField batteryWarning = new BitField(this, 1);
		public BitField configUnits = new BitField(this, 1);
		public BitField errStatus = new BitField(this, 4);
	}

}
