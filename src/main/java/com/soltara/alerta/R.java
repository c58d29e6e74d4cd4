package com.soltara.alerta;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int cream = 2131034159;
        public static int ink = 2131034208;
        public static int lavender = 2131034209;
        public static int lavender_dark = 2131034210;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_bottle = 2131165319;
    }

    public static final class style {
        private style() {}

        public static int Theme_SoltaraAlerta = 2131690023;
        public static int Theme_SoltaraAlerta_Light = 2131690024;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131820544;
    }
}
