// Stand-in for FFmpeg Android (libffmpeg): callbacks for loadBinary, empty by default.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
