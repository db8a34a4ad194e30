// Stand-in for TakePhoto 2.x com.jph.takephoto.compress.CompressConfig: the compression limits.
package com.jph.takephoto.compress;

public class CompressConfig {
    /** Largest file size in bytes. */
    private int maxSize = 100 * 1024;
    /** Largest length of the longer side in pixels. */
    private int maxPixel = 1200;

    private CompressConfig() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
