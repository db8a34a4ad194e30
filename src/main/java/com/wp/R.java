package com.wp;

public final class R {

    private R() {
    }

    public static final class raw {
        public static final int error = 0x7f080000;
        public static final int success = 0x7f080005;

        private raw() {
        }
    }
}
