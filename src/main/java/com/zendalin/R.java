package com.zendalin;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 2130968578;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131296841;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 2131361792;
    }
}
