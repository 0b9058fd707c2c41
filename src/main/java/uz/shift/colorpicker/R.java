package uz.shift.colorpicker;

public final class R {
    private R() {}

    public static final class attr {
        public static final int colors = 2130968856;
        public static final int orientation = 2130969381;
        public static final int selectedColorIndex = 2130969456;

        private attr() {}
    }

    public static final class id {
        public static final int horizontal = 2131296515;
        public static final int vertical = 2131296827;

        private id() {}
    }

    public static final class styleable {
        public static final int[] LineColorPicker;
        public static final int LineColorPicker_colors = 0;
        public static final int LineColorPicker_orientation = 1;
        public static final int LineColorPicker_selectedColorIndex = 2;

        static {
            LineColorPicker = new int[]{attr.colors, attr.orientation, attr.selectedColorIndex};
        }

        private styleable() {}
    }
}
