package app.launcher;

import com.zenvolio.mobilemd.R;

/**
 * Attribute sets of the custom views, declared in res/values/ui_attrs.xml. The views read them by
 * index, in the order the attributes are declared there.
 */
public final class StyleResources {

    private StyleResources() {
    }

    public static final class styleable {
        /** 0 rows, 1 columns */
        public static final int[] InnoChooser = R.styleable.InnoChooser;
        /** 0 image, 1 text, 2 text size */
        public static final int[] SimpleImageButton = R.styleable.SimpleImageButton;
    }

    public static final class HolographicStyleable {
        /**
         * 0 inner radius, 1 arc colour, 2 inner circle, 3 outline colour, 4 angle offset, 5 sweep
         * angle, 6 layout mode, 7 dash mode, 8 unused, 9 scale mode, 10 arc width, 11 outline width
         */
        public static final int[] CircleLayout = R.styleable.CircleLayout;
        /** 0 id of the child image view to highlight */
        public static final int[] HolographicLinearLayout = R.styleable.HolographicLinearLayout;
        /** 0 full colour, 1 low colour, 2 low threshold, 3 animated, 4 show text */
        public static final int[] BatteryView = R.styleable.BatteryView;
        /** 0 background, 1 icon, 2 icon colour, 3 resource id, 4 mode */
        public static final int[] CustomActionbarMenuItem = R.styleable.CustomActionbarMenuItem;
    }
}
