package com.valdelix.baselibrary.live;

/**
 * Called for each drawn frame with its count, command, size and data length.
 */
public interface GLLiveListener {
    void onDrawFrame(int count, int cmd, int width, int height, int length);
}
