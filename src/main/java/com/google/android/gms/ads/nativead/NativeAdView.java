/*
 * Holds the most recent media content and image scale type set on the view and forwards each to
 * the listener registered for it. A value set before its listener is registered is replayed to
 * that listener at registration. The set flags make sure an explicitly set null is still
 * delivered. Setting media content also asks the content's remote object to attach to this view,
 * trying primary content before secondary content. The child views are cleared when no attach
 * succeeds or the remote call throws.
 */
package com.google.android.gms.ads.nativead;

import media.ToolContext;

import logging.RenderFrame;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.Xi;
import com.google.android.gms.internal.ads.qi;
import com.google.android.gms.internal.ads.si;

import wrapper.Wrapper;

public class NativeAdView extends FrameLayout {
    /**
     * Separates an explicit set, including null, from never set, so listener registration knows
     * whether to replay.
     */
    private boolean mediaContentSet;
    private ToolContext mediaContent;
    private qi mediaContentListener;
    private ImageView.ScaleType imageScaleType;
    private boolean imageScaleTypeSet;
    private si scaleTypeListener;

    public NativeAdView(Context context) {
        super(context);
    }

    public ToolContext getMediaContent() {
        return null;
    }

    /**
     * Stores the scale type and forwards it to the scale type listener, if one is registered.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageScaleTypeSet = true;
        imageScaleType = scaleType;
        si listener = this.scaleTypeListener;
        if (listener != null) {
            listener.a(scaleType);
        }
    }

    /**
     * Notifies the media content listener and attaches this view to the remote content; all child
     * views are removed when attaching fails.
     */
    public void setMediaContent(ToolContext mediaContent) {
        // The flag and value are stored before the listener call, so a listener registered later
        // still receives this content.
        mediaContentSet = true;
        this.mediaContent = mediaContent;
        qi listener = this.mediaContentListener;
        if (listener != null) {
            listener.a(mediaContent);
        }
        if (mediaContent != null) {
            try {
                Xi remoteContent = mediaContent.getRemoteContent();
                // A null remote object leaves the existing child views in place.
                if (remoteContent != null) {
                    boolean attached = false;
                    // If neither primary nor secondary content is reported, attached stays false
                    // and the children are cleared below.
                    if (mediaContent.hasPrimaryContent()) {
                        attached = remoteContent.c0(Wrapper.wrap(this));
                    } else if (mediaContent.hasSecondaryContent()) {
                        attached = remoteContent.n0(Wrapper.wrap(this));
                    }
                    if (attached) {
                        return;
                    }
                    this.removeAllViews();
                }
            } catch (RemoteException e) {
                this.removeAllViews();
                RenderFrame.d("", e);
            }
        }
    }

    protected final synchronized void setMediaContentListener(qi listener) {
        this.mediaContentListener = listener;

        // The replay passes the last stored content. A null listener throws here once content has
        // been set.
        if (this.mediaContentSet) {
            listener.a(this.mediaContent);
        }
    }

    protected final synchronized void setImageScaleTypeListener(si scaleTypeListener) {
        this.scaleTypeListener = scaleTypeListener;

        // Replays the stored scale type, which is null if null was the value set.
        if (this.imageScaleTypeSet) {
            scaleTypeListener.a(imageScaleType);
        }
    }
}
