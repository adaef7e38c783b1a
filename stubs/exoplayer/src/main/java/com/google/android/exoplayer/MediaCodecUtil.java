/*
 * Stand-in for ExoPlayer v1 (com.google.android.exoplayer), which no registry serves. Written
 * for this project from its callers only (player/SkinVideoView checks this exception type); it is
 * not the library's code. It only holds the exception type.
 */
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /**
     * The device's decoders could not be listed.
     */
    public static class DecoderQueryException extends Exception {

        public DecoderQueryException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
