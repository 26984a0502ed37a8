/*
 * Holds one decoded measurement report filled in by EDCMessageFactory: reference edge and device
 * mode, status bits, error status, a measurement id and three float values. Fields are set through
 * setters after construction. Only devMode and result have getters, and toString lists every
 * field.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import core.Message;

public class EDCInputMessage implements Message {
	/**
	 * refEdge and devMode come from one byte split 2 + 6 bits. laserOn, the two warnings and
	 * configUnits are single bits, and errStatus takes the remaining 4 bits of the second byte.
	 */
	private int refEdge;
	private int errStatus;
	private int devMode;
	private int laserOn;
	private int configUnits;
	private int temperatureWarning;
	private int batteryWarning;
	private int measId;
	private float result;
	private float comp1;
	private float comp2;

	public int getDevMode() {
		return devMode;
	}

	public float getResult() {
		return result;
	}

	public void setBatteryWarning(int batteryWarning) {
		this.batteryWarning = batteryWarning;
	}

	public void setComp1(float comp1) {
		this.comp1 = comp1;
	}

	public void setComp2(float comp2) {
		this.comp2 = comp2;
	}

	public void setConfigUnits(int configUnits) {
		this.configUnits = configUnits;
	}

	public void setDevMode(int devMode) {
		this.devMode = devMode;
	}

	public void setLaserOn(int laserOn) {
		this.laserOn = laserOn;
	}

	public void setMeasId(int measId) {
		this.measId = measId;
	}

	public void setRefEdge(int refEdge) {
		this.refEdge = refEdge;
	}

	public void setResult(float result) {
		this.result = result;
	}

	public void setErrStatus(int errStatus) {
		this.errStatus = errStatus;
	}

	public void setTemperatureWarning(int temperatureWarning) {
		this.temperatureWarning = temperatureWarning;
	}

	@Override
	public String toString() {
		return "EDCInputMessage [devMode=" + devMode + ", refEdge=" + refEdge + ", errStatus=" + errStatus
				+ ", laserOn=" + laserOn + ", configUnits=" + configUnits + ", temperature warning="
				+ temperatureWarning + ", battery warning=" + batteryWarning + ", measID=" + measId + ", result="
				+ result + ", comp1=" + comp1 + ", comp2=" + comp2 + "]";
	}
}
