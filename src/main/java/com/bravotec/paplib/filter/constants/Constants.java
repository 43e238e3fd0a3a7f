package com.bravotec.paplib.filter.constants;

/**
 * Class to hold the image manipulation string constants
 */
public class Constants {
    public static String DOUBLE_PLANE = "DOUBLE_PLANE";
    public static String BOX_MAP = "BOX_MAP";
    /**
     * The value equals the constant's own name, so the string can be compared or stored as is.
     */
    public static String SPHERE_MAP = "SPHERE_MAP";
    public static String FIXED = "FIXED";
}
