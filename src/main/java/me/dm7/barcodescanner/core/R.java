package me.dm7.barcodescanner.core;

public final class R {

    public static final class color {
        public static final int viewfinder_border = 2131099904;
        public static final int viewfinder_laser = 2131099905;
        public static final int viewfinder_mask = 2131099906;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2131492993;
    }

    public static final class id {
        public static final int camera_preview = 2131296462;
        public static final int view_finder_view = 2131297468;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131361807;
        public static final int viewfinder_border_width = 2131361808;
    }

}
