package com.alnorio.widget.loading;

public final class R {
    private R() {}

    public static final class color {
        public static final int bg_loading_material = 0x7f05001f;
        private color() {}
    }

    public static final class drawable {
        public static final int loading_progressbar_vertical_material = 0x7f0700aa;
        private drawable() {}
    }

    public static final class layout {
        public static final int loading_progressbar_vertical_material = 0x7f0a0073;
        private layout() {}
    }

    public static final class string {
        public static final int loading_default_message = 0x7f0e004b;
        private string() {}
    }

    public static final class style {
        public static final int Dialog_AppCompat_Loading = 0x7f0f00ac;
        public static final int Widget_AppCompat_Loading = 0x7f0f016c;
        private style() {}
    }
}
