package com.obrovik.mylibrary;

/**
 * Resource IDs for the "myLibrary" module.
 */
public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int add = 0x7f050009;

        public static final int content = 0x7f0500f7;
    }
}
