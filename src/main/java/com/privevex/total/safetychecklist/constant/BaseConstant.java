/*
 * Holds shared string constants: separators and punctuation, folder names built from one another,
 * an image extension and a storage-location code. It has no behaviour of its own, and the folder
 * constants depend on each other in declaration order.
 */
package com.privevex.total.safetychecklist.constant;

import java.io.File;

/**
 * Default values
 */
public class BaseConstant {

    /**
     * Useful chars
     */
    public final static String EMPTY_CONTENT = "";
    public final static String NULL = "null";
    public final static String SPACE_SEPARATOR = " ";
    public final static String COMMA_SEPARATOR = ",";
    public final static String MINUS_SEPARATOR = " - ";
    public final static String UNDERSCORE_SEPARATOR = "_";
    public final static String POINT_COMMA = ";";
    public final static String APOSTROPHE_SEPARATOR = "\'";
    public final static String MAIL_SEPARATOR = "@";
    public final static String OPENING_PARENTHESIS = "(";
    public final static String CLOSING_PARENTHESIS = ")";
    public final static String TWO_POINT = ":";
    public final static String DIVISION_SEPARATOR = "/";
    public final static String ONE_POINT = ".";
    /**
     * The dot is backslash-escaped because String.split takes a regular expression, where a bare
     * dot would match any character.
     */
    public final static String SPLIT_ONE_POINT = "\\.";
    public final static String ELLIPSIS = "\u2026";
    public final static String MINUS_PREFIX = "-";
    public final static String EQUALITY_SEPARATOR = "=";
    public final static String SHARP_CHARACTER = "#";


    /**
     * Application folder name
     */
    public final static String APP_DIRECTORY_NAME = "SafetyCheckList";
    /**
     * The leading dot makes the folder hidden by the usual Unix convention, so "SafetyCheckList"
     * becomes ".SafetyCheckList".
     */
    public final static String APP_DIRECTORY_HIDE_PATH = "." + APP_DIRECTORY_NAME;
    /**
     * A relative path nested under the hidden folder and joined with the platform separator, which
     * gives ".SafetyCheckList/Responses" on Android.
     */
    public final static String ATTACHMENTS_HIDE_FILEPATH = APP_DIRECTORY_HIDE_PATH + File.separator + "Responses";


    /**
     * Extensions
     */
    public final static String JPG_EXTENSION = "jpg";


    /**
     * Storage location
     */
    public static final int APP_STORAGE_LOCATION_SDCARD_STORAGE = 1;

}
