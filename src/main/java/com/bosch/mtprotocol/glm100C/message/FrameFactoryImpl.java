/*
 * Turns an outgoing message into a frame by handing it to the frame factory registered for its
 * class. A static table, filled once when the class loads, maps each message class's simple name
 * to a factory class. createFrame looks up the message's simple name and falls back to
 * SimpleFrameFactoryImpl when nothing matches. It then builds a fresh factory instance by
 * reflection and delegates to it. The table is shared by all instances and is written only during
 * class initialization, so lookups never see a half-filled table.
 */
package com.bosch.mtprotocol.glm100C.message;

import core.FrameFactory;

import value.ValueFrameFactory;
import value.ValueMessage;

import error.ErrorFrameFactory;
import error.ErrorMessage;

import data.DataFrameFactory;
import data.DataMessage;

import result.ResultFrameFactory;
import result.ResultMessage;

import status.StatusFrameFactory;
import status.StatusMessage;

import app.callbacks.BaseCallbackOne;
import app.callbacks.BaseCallbackTwo;

import time.TimeFrameFactory;
import time.TimeMessage;

import app.base2.CallbackAdapterA;
import app.base2.CallbackAdapterC;
import app.base2.CallbackAdapterD;
import app.base2.CallbackAdapterF;

import app.base.CallbackBase;
import app.base.EventCallbackBase;

import point.PointFrameFactory;
import point.PointMessage;

import unit.UnitFrameFactory;
import unit.UnitMessage;

import scan.ScanFrameFactory;
import scan.ScanMessage;

import target.TargetFrameFactory;
import target.TargetMessage;

import query.QueryFrameFactory;
import query.QueryMessage;

import version.VersionFrameFactory;
import version.VersionMessage;

import ads.base.BaseCallback;
import ads.base.BaseDelegate;

import com.bosch.mtprotocol.glm100C.message.edc.EDCDoRemoteFrameFactory;
import com.bosch.mtprotocol.glm100C.message.edc.EDCDoRemoteTriggerButtonMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCFrameFactory;
import com.bosch.mtprotocol.glm100C.message.edc.EDCOutputMessage;
import com.bosch.mtprotocol.glm100C.message.settings.SettingsFrameFactory;
import com.bosch.mtprotocol.glm100C.message.settings.SettingsMessage;
import com.bosch.mtprotocol.glm100C.message.single.SingleDistFrameFactory;
import com.bosch.mtprotocol.glm100C.message.single.SingleDistOutputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.SyncFrameFactory;
import com.bosch.mtprotocol.glm100C.message.sync.SyncOutputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.list.SyncListFrameFactory;
import com.bosch.mtprotocol.glm100C.message.sync.list.SyncListOutputMessage;

import core.Frame;
import core.Message;

import java.util.HashMap;
import java.util.Map;

public class FrameFactoryImpl implements FrameFactory {

    // Message class simple name -> frame factory class that builds its frame
    private static Map<String, Class> factories = new HashMap<String, Class>();

    static {
        synchronized (factories) {
            register(SimpleMessage.class, SimpleFrameFactoryImpl.class);
            register(SimpleResponse.class, SimpleResponseFactoryImpl.class);
            register(BaseDelegate.class, BaseCallback.class);
            register(ValueMessage.class, ValueFrameFactory.class);
            register(ErrorMessage.class, ErrorFrameFactory.class);
            register(DataMessage.class, DataFrameFactory.class);
            register(SingleDistOutputMessage.class, SingleDistFrameFactory.class);
            register(SettingsMessage.class, SettingsFrameFactory.class);
            register(SyncOutputMessage.class, SyncFrameFactory.class);
            register(SyncListOutputMessage.class, SyncListFrameFactory.class);
            register(EDCOutputMessage.class, EDCFrameFactory.class);
            register(EDCDoRemoteTriggerButtonMessage.class, EDCDoRemoteFrameFactory.class);
            register(ResultMessage.class, ResultFrameFactory.class);
            register(StatusMessage.class, StatusFrameFactory.class);
            register(BaseCallbackTwo.class, BaseCallbackOne.class);
            register(TimeMessage.class, TimeFrameFactory.class);
            register(CallbackAdapterF.class, CallbackAdapterD.class);
            register(CallbackAdapterC.class, CallbackAdapterA.class);
            register(EventCallbackBase.class, CallbackBase.class);
            register(PointMessage.class, PointFrameFactory.class);
            register(UnitMessage.class, UnitFrameFactory.class);
            register(ScanMessage.class, ScanFrameFactory.class);
            register(TargetMessage.class, TargetFrameFactory.class);
            register(QueryMessage.class, QueryFrameFactory.class);
            register(VersionMessage.class, VersionFrameFactory.class);
        }
    }

    /**
     * Stores the pairing under the first class's simple name; registering the same simple name
     * again replaces the earlier entry rather than adding a second one.
     */
    private static void register(Class callbackClazz, Class factoryClazz) {
        factories.put(callbackClazz.getSimpleName(), factoryClazz);
    }

    @Override
    public Frame createFrame(Message msg) {
        // A null message is rejected up front, before getClass would fail on it.
        if (msg == null) throw new IllegalArgumentException("MtMessage can't be null");
        // Only an exact simple-name match counts. A subclass of a registered message has its own
        // simple name, so it is not found and takes the fallback below. Example: an
        // EDCOutputMessage resolves to EDCFrameFactory, and a SimpleResponse to
        // SimpleResponseFactoryImpl.
        Class clazz = factories.get(msg.getClass().getSimpleName());
        // Unregistered messages fall back to the simple frame factory
        if (clazz == null) {
            // The fallback factory accepts only SimpleMessage, so any other unregistered message
            // ends in its IllegalArgumentException rather than a null frame.
            clazz = SimpleFrameFactoryImpl.class;
        }

        FrameFactory frameFactory;
        try {
            // A new factory is built on every call, so factories keep no state between messages.
            // Each registered class needs an accessible no-argument constructor. Any reflective
            // failure, or a registered class that does not implement FrameFactory, is rethrown as
            // a RuntimeException wrapping the cause.
            frameFactory = (FrameFactory) clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return frameFactory.createFrame(msg);
    }
}
