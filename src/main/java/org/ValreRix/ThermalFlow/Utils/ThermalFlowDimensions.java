/*
 * Compile-time constants for sizes, font scales, font resolutions and margins, grouped by
 * bounding, title, general and middle-entry use.
 */
package org.ValreRix.ThermalFlow.Utils;

/**
 * Each value is a static final primitive with a constant initializer, so Java copies it into the
 * classes that use it, and changing one means recompiling those classes.
 */
public class ThermalFlowDimensions {

    //bounding

    public final static int BOTTOM_BAR_SIZE = 5;

    //tittle

    public final static float TOP_BAR_TITTLE_FONT_SCALE = 4f;
    public final static int TOP_BAR_TITTLE_FONT_RESOLUTION = 12;
    public final static int TOP_BAR_OPTIONS_ICON_SIZE = 12;
    public final static float TOP_BAR_SUB_TITTLE_FONT_SCALE = 2.8f;
    public final static int TOP_BAR_SUB_TITTLE_FONT_RESOLUTION = 12;

    //general

    public final static float UNIVERSAL_FONT_UP_SCALLING = 4f;
    public final static int SCRIPTING_BOUNDING_BACKGROUND_EXTRA_MARGIN = 50;
    public final static int UNIVERSAL_FONT_RESOLUTION = 50;

    //middle

    public final static float MID_ENTRY_HEIGHT = 10f;
    public final static float MID_ENTRY_EXTRA_HORIZONTAL_SPACING = 10f;
    public final static float MID_ENTRY_PADDING_BETWEEN = 5f;
    public final static float MID_ENTRY_HORIZONTAL_PADDING = 5f;
    /**
     * Input field widths differ by type: float and int fields get 30, double, long and string
     * fields 50, and boolean fields 12.
     */
    public final static float MID_ENTRY_FLOAT_INPUT_FIELD_WIDTH = 30F;
    public final static float MID_ENTRY_INT_INPUT_FIELD_WIDTH = 30F;
    public final static float MID_ENTRY_DOUBLE_INPUT_FIELD_WIDTH = 50F;
    public final static float MID_ENTRY_LONG_INPUT_FIELD_WIDTH = 50F;
    public final static float MID_ENTRY_STRING_INPUT_FIELD_WIDTH = 50F;
    public final static float MID_ENTRY_BOOLEAN_INPUT_FIELD_WIDTH = 12F;
    public final static float MID_ENTRY_FONT_SCALE = 2.8f;
    public final static float MID_ENTRY_INPUT_FIELD_FONT_SCALE = 2f;
    public final static int MID_ENTRY_FONT_RESOLUTION = 12;
    public final static int MID_ENTRY_INPUT_FIELD_FONT_RESOLUTION = 12;
    /**
     * Defined from MID_ENTRY_HEIGHT, so connection points stay as tall as an entry row (10) if
     * that height changes.
     */
    public final static float MID_ENTRY_CONNECTION_POINT_SIZE = MID_ENTRY_HEIGHT;
    public final static float MID_ENTRY_CONNECTION_POINT_INPUT_EXTRA_MARGIN = 5f;

}
