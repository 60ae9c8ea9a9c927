package com.valdelix.baselibrary.live;

/**
 * Called for each drawn frame with the texture size, the display size and the final texture id.
 */
public interface GLLiveListener {
    void onDrawFrame(int textureWidth, int textureHeight, int displayWidth, int displayHeight, int textureId);
}
