/*
 * Stand-in for ExoPlayer v1 (com.google.android.exoplayer), which no registry serves. Written
 * for this project from its callers only (player/SkinVideoView reads this exception); it is not
 * the library's code. The stand-in decodes nothing, so it has no renderer: the class only holds
 * the exception type.
 */
package com.google.android.exoplayer;

public final class MediaCodecTrackRenderer {

    private MediaCodecTrackRenderer() {
    }

    /**
     * A decoder could not be set up. decoderName is null when no decoder was found for mimeType.
     */
    public static class DecoderInitializationException extends Exception {
        public final String decoderName;
        public final boolean secureDecoderRequired;
        public final String mimeType;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName,
                                              Throwable cause) {
            super("decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
