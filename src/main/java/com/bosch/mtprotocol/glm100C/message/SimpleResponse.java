/*
 * Holds a three-field payload, with each field set to zero at construction, which
 * SimpleResponseFactoryImpl places into a response frame.
 */
package com.bosch.mtprotocol.glm100C.message;

import core.Message;

import app.fields.TripleField;

public class SimpleResponse implements Message {

    private TripleField payload = new TripleField();

    public SimpleResponse() {
        payload.first.setValue(0);
        payload.second.setValue(0);
        payload.third.setValue(0);
    }

    /**
     * Returns the held payload object itself, so changes made through it show up in any frame
     * built from this response afterwards.
     */
    public TripleField getPayload() {
        return payload;
    }

}
