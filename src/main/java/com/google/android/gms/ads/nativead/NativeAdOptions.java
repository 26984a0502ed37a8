package com.google.android.gms.ads.nativead;

import ads.sdk.ColorSlot;

/** Configuration for native ads. */
public final class NativeAdOptions {

    private final boolean returnUrlsForImages, requestMultipleImages, startMuted, disableImageLoading;
    private final int imageOrientation, adChoicesPlacement, mediaAspectRatio, imageRetryCount;
    /** Video options. */
    private final ColorSlot videoOptions;

    /**
     * Copies every value from the builder at build time, so later builder changes do not affect
     * this instance. The video options object is shared by reference, not copied. The byte array
     * is never read.
     */
    NativeAdOptions(NativeAdOptions.Builder builder, byte[] unused) {
        this.returnUrlsForImages = builder.getReturnUrlsForImages();
        this.imageOrientation = builder.getImageOrientation();
        this.requestMultipleImages = builder.getRequestMultipleImages();
        this.adChoicesPlacement = builder.getAdChoicesPlacement();
        this.videoOptions = builder.getVideoOptions();
        this.startMuted = builder.getStartMuted();
        this.disableImageLoading = builder.getDisableImageLoading();
        this.mediaAspectRatio = builder.getMediaAspectRatio();
        this.imageRetryCount = builder.getImageRetryCount();
    }

    /** Returns the AdChoices icon placement on the ad. */
    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    /** Returns the preferred orientation of an image asset for the ad. */
    public int getImageOrientation() {
        return imageOrientation;
    }

    /** Returns the requested video options. */
    public ColorSlot getVideoOptions() {
        return videoOptions;
    }

    /** Returns whether multiple images should be requested for image assets. */
    public boolean getRequestMultipleImages() {
        return requestMultipleImages;
    }

    /** Returns whether URLs should be returned for images. */
    public boolean getReturnUrlsForImages() {
        return returnUrlsForImages;
    }

    /** Returns whether video playback should start muted. */
    public final boolean getStartMuted() {
        return startMuted;
    }

    /** Returns the requested media aspect ratio. */
    public final int getMediaAspectRatio() {
        return mediaAspectRatio;
    }

    /** Returns whether image loading is disabled. */
    public final boolean getDisableImageLoading() {
        return disableImageLoading;
    }

    /** Returns the number of attempts for downloading ad images. */
    public final int getImageRetryCount() {
        return imageRetryCount;
    }

    /** Builder for {@link NativeAdOptions} objects. */
    public static final class Builder {
        private boolean returnUrlsForImages;
        private int imageOrientation;
        private boolean requestMultipleImages;
        private ColorSlot videoOptions;
        /**
         * Defaults to 1, like imageRetryCount. The other fields start at false, 0 or null. No
         * setter validates its range, so negative or zero values pass through unchanged.
         */
        private int adChoicesPlacement = 1;
        private boolean startMuted;
        private boolean disableImageLoading;
        private int mediaAspectRatio;
        private int imageRetryCount = 1;

        /**
         * The builder can be reused. Each call returns a new, independent instance reflecting the
         * builder's state at that moment.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions(this, null);
        }

        /** Sets the media aspect ratio and whether image loading is disabled. */
        public Builder setMediaAspectRatio(int aspectRatio, boolean disableImageLoading) {
            // Always writes both fields, so calling this overwrites any earlier
            // disableImageLoading value, including with false.
            this.disableImageLoading = disableImageLoading;
            this.mediaAspectRatio = aspectRatio;
            return this;
        }

        /** Sets the ad choices icon location on the ad. */
        public Builder setAdChoicesPlacement(int where) {
            this.adChoicesPlacement = where;
            return this;
        }

        /** Sets the preferred orientation of the ad's images. */
        public Builder setImageOrientation(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        /** Sets whether video playback should start muted. */
        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        /** Specifies whether any image assets should have multiple resolutions. */
        public Builder setRequestMultipleImages(boolean request) {
            this.requestMultipleImages = request;
            return this;
        }

        /** Specifies whether URLs should be returned for image assets. */
        public Builder setReturnUrlsForImages(boolean yesNo) {
            this.returnUrlsForImages = yesNo;
            return this;
        }

        /** Specifies the video options. */
        public Builder setVideoOptions(ColorSlot options) {
            this.videoOptions = options;
            return this;
        }

        /** Sets the number of attempts for downloading ad images. */
        public final Builder setImageRetryCount(int imageRetryCount) {
            // Stored as given. Zero or a negative count is not rejected, and what it means is left
            // to the consumer.
            this.imageRetryCount = imageRetryCount;
            return this;
        }

        final boolean getReturnUrlsForImages() {
            return returnUrlsForImages;
        }

        final int getImageOrientation() {
            return imageOrientation;
        }

        final boolean getRequestMultipleImages() {
            return requestMultipleImages;
        }

        final ColorSlot getVideoOptions() {
            return videoOptions;
        }

        final int getAdChoicesPlacement() {
            return adChoicesPlacement;
        }

        final boolean getStartMuted() {
            return startMuted;
        }

        final boolean getDisableImageLoading() {
            return disableImageLoading;
        }

        final int getMediaAspectRatio() {
            return mediaAspectRatio;
        }

        final int getImageRetryCount() {
            return imageRetryCount;
        }
    }
}
