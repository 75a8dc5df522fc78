package com.fenlalio.glasssdk;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 2131099755; // 0x7f06006b
        public static int colorPrimary = 2131099756; // 0x7f06006c
        public static int colorPrimaryDark = 2131099757; // 0x7f06006d

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131886242; // 0x7f1200a2

        private string() {}
    }
}
