/*
 * Immutable pair of pixel dimensions.
 */
package com.cyrilin.library.unifiedabout;

/**
 * Width and height of the default display in pixels, as DeviceUtils.getDisplaySize reads them.
 */
public class ScreenSize {

    private final int width;
    private final int height;

    /**
     * Values are stored as given with no check, so zero or negative sizes pass through.
     */
    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
