// Stand-in for FFmpeg Android (libffmpeg): declared by loadBinary; the stand-in never throws it
// and reports a missing ffmpeg through onFailure instead.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
