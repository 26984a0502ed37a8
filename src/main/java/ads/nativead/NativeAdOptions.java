/*
 * Holds native ad request options as final fields filled from a Builder. Callers set values
 * through the Builder's chained setters and then call build(), which passes the builder to the
 * package-private constructor. That constructor reads each value once through the builder's
 * package-private getters. Setter calls made after build() do not change options that were already
 * built, so one builder can produce several independent option sets.
 */
package ads.nativead;

import ads.sdk.ColorSlot;

public final class NativeAdOptions {

    private final boolean requestMultipleImages;
    private final int mediaAspectRatio;
    private final ColorSlot videoOptions;
    private final boolean startMuted;
    private final int imageScale;
    private final int adChoicesPlacement;
    private final boolean customControlsRequested;


    /**
     * Copies all seven values at construction time. A null builder throws NullPointerException on
     * the first read.
     */
    NativeAdOptions(Builder builder, byte[] nat) {
        this.requestMultipleImages = builder.getRequestMultipleImages();
        this.mediaAspectRatio = builder.getMediaAspectRatioValue();
        this.adChoicesPlacement = builder.getAdChoicesPlacementValue();
        this.startMuted = builder.getStartMuted();
        this.imageScale = builder.getImageScaleValue();
        this.videoOptions = builder.getVideoOptionsValue();
        this.customControlsRequested = builder.getCustomControlsRequestedValue();
    }

    public int getImageScale() {
        return this.imageScale;
    }

    public int getMediaAspectRatio() {
        return this.mediaAspectRatio;
    }

    public int getAdChoicesPlacement() {
        return this.adChoicesPlacement;
    }

    /**
     * Null unless setVideoOptions was called with a value, because the builder leaves this field
     * unset.
     */
    public ColorSlot getVideoOptions() {
        return this.videoOptions;
    }

    public boolean isStartMuted() {
        return this.startMuted;
    }

    public boolean isRequestMultipleImages() {
        return this.requestMultipleImages;
    }

    public final boolean isCustomControlsRequested() {
        return this.customControlsRequested;
    }

    /**
     * Each setter assigns one field and returns this so that calls can be chained. Nothing is
     * validated, so any int is accepted for scale, ratio and placement.
     */
    public static final class Builder {
        private boolean requestMultipleImages = false; // Default to not requesting multiple images
        /**
         * This -1 and the 1 for imageScale are the values build() passes on when the matching
         * setters are never called.
         */
        private int mediaAspectRatio = -1;
        private int adChoicesPlacement = 0; // Default adChoicesPlacement is 0
        private boolean startMuted = false; // Default to not starting muted
        private int imageScale = 1;
        /**
         * Has no default: it stays null until setVideoOptions is called, and null may also be
         * passed explicitly.
         */
        private ColorSlot videoOptions;
        private boolean customControlsRequested = false;


        /**
         * Each call creates a new snapshot of the current builder values. The second argument here
         * is always null.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions(this, null);
        }

        public Builder setImageScale(int scale) {
            this.imageScale = scale;
            return this;
        }

        public Builder setMediaAspectRatio(int ratio) {
            this.mediaAspectRatio = ratio;
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public Builder setCustomControlsRequested(boolean requested) {
            this.customControlsRequested = requested;
            return this;
        }

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setVideoOptions(ColorSlot videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        /**
         * Package-private readers that the NativeAdOptions constructor uses to copy each field.
         */
        final boolean getRequestMultipleImages() {
            return this.requestMultipleImages;
        }

        final int getMediaAspectRatioValue() {
            return this.mediaAspectRatio;
        }

        final int getAdChoicesPlacementValue() {
            return this.adChoicesPlacement;
        }

        final boolean getStartMuted() {
            return this.startMuted;
        }

        final ColorSlot getVideoOptionsValue() {
            return this.videoOptions;
        }

        final int getImageScaleValue() {
            return this.imageScale;
        }

        final boolean  getCustomControlsRequestedValue() {
            return customControlsRequested;
        }
    }
}
