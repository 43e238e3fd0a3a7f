/*
 * Static string helpers: joining collections with a separator, a toString that accepts null,
 * shortening long text with an ellipsis in the middle or at the end, stripping whitespace, and
 * splitting file names into base, extension and directory parts. prettyCut builds on cutMiddle and
 * insertMiddle, and the array toString overloads build on commaSeparate.
 */
package com.bravotec.util;

import java.util.Collection;
import java.util.Iterator;

public class Strings {

    /**
     * The first element is appended before the loop, so the separator lands only between elements;
     * StringBuffer.append renders a null element as "null".
     */
    public static <T> String strSeparate(final Collection<T> collection,
                                              String separator) {
        if (collection.isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer("");
        Iterator<T> it = collection.iterator();
        buffer.append(it.next());
        while (it.hasNext()) {
            buffer.append(separator).append(it.next());
        }
        return buffer.toString();
    }

    public static <T> String commaSeparate(final Collection<T> c) {
        return strSeparate(c, ", ");
    }

    public static String toString(Object obj) {
        if (obj != null) {
            return obj.toString();
        } else {
            return "null";
        }
    }

    //cuts the characters from the middle of the string
    public static String cutMiddle(String str, int length) {
        int strLength = str.length();
        if (strLength < length) {
            return "";
        }
        // Removes length characters centred on the middle. For example, "abcdefghijklmn" (14
        // characters) with length 7 cuts from 14/2-7/2=4 up to 11, which leaves "abcd" + "lmn". A
        // string shorter than length gives "".
        int startCut = strLength / 2 - length / 2;
        return str.substring(0, startCut) + str.substring(startCut + length, str.length());
    }

    public static String insertMiddle(String str, String toInsert) {
        // The midpoint is rounded up, so "abcdlmn" (7 characters) gets the insert after index 4,
        // giving "abcd...lmn".
        int middlePosition = (int) Math.ceil((double) str.length() / 2);
        return str.substring(0, middlePosition) + toInsert + str.substring(middlePosition);
    }

    /**
     * Prints sample results of the cut and insert helpers.
     */
    public static void main(String[] args) {
        System.out.println(cutMiddle("abcd", 1));
        System.out.println(cutMiddle("abcdefghijklmn", 1));
        System.out.println(cutMiddle("abcdefghijklmn", 7));
        System.out.println(insertMiddle(cutMiddle("abcdefghijklmn", 7), "..."));
        System.out.println(prettyCut("abcdefghijklmn", 10));
    }

    /**
     * Limits below 10 truncate at the end, and below 3 no "..." is added. From 10 up, the cut
     * keeps the total at exactly length: "abcdefghijklmn" with 10 cuts 14-10+3=7 characters to
     * "abcdlmn", then "abcd...lmn".
     */
    public static String prettyCut(String str, int length) {
        if (str.length() <= length) {
            return str;
        } else if (length < 3) {
            return str.substring(0, length);
        } else if (length < 10) {
            return str.substring(0, length-3) + "...";
        } else return insertMiddle(cutMiddle(str, str.length() - length + 3), "...");
    }

    public static String prettyPrefix(String str, int length) {
        if (str.length() <= length) {
            return str;
        } else {
            return str.substring(0, length-3) + "...";
        }
    }

    public static String removeWhiteSpace(String text) {
        // \s matches any single whitespace character, so spaces, tabs and line breaks are all
        // removed.
        return text.replaceAll("\\s", "");
    }


    public static String toString(double[] array) {
        return new StringBuffer("[").append(commaSeparate(Collections.arrayList(array))).append("]").toString();
    }

    public static String toString(int[] array) {
        return new StringBuffer("[").append(commaSeparate(Collections.arrayList(array))).append("]").toString();
    }

    public static <T> String toString(T[] array) {
        return new StringBuffer("[").append(commaSeparate(Collections.arrayList(array))).append("]").toString();
    }

    public static boolean isNullOrEmpty(String aString) {
        return aString == null || aString.length() == 0;
    }

    /**
     * Strips from the last dot onward, so "a.tar.gz" becomes "a.tar"; a name with no dot is
     * returned as it is.
     */
    public static String removeExtension(String fileName) {
        int extensionPoint = fileName.lastIndexOf('.');
        if (extensionPoint < 0) {
            return fileName;
        }
        return fileName.substring(0, extensionPoint);
    }

    public static String removeLastExtension(String fileName) {
        int extensionPoint = fileName.lastIndexOf('.');
        if (extensionPoint < 0) {
            return fileName;
        }
        return fileName.substring(0, extensionPoint);
    }

    public static String swapLastExtension(String fileName, String withExtension) {
        return removeLastExtension(fileName) + "." + withExtension;
    }

    public static String getExtension(String fileName) {
        int extPos = fileName.lastIndexOf('.');
        // A trailing dot, as in "name.", counts as no extension and gives "".
        if (extPos >= 0 && extPos < fileName.length()-1) return fileName.substring(extPos + 1);
        else return "";
    }

    public static String removeDirectoriesFromFileName(String fileName) {
        int lastSlashPos = fileName.lastIndexOf('/');
        if (lastSlashPos < 0) return fileName;
        else return fileName.substring(lastSlashPos + 1);
    }

    public static String repeatString(String str, int count) {
        StringBuffer buffer = new StringBuffer();
        for (int ii = 0; ii < count; ++ii) buffer.append(str);
        return buffer.toString();
    }

    /**
     * Class.toString adds a "class " prefix before the class name.
     */
    public static String toIdString(Object obj) {
        if (obj == null) return "null";
        else return obj.getClass() + ":" + obj.hashCode();
    }

    /**
     * Escapes only the double quote, newline, tab and carriage return; backslashes and other
     * characters pass through unchanged.
     */
    public static String escapeJavaString(String src) {
        StringBuffer strBuff = new StringBuffer();
        for (int ii = 0; ii < src.length(); ++ii) {
            char ch = src.charAt(ii);
            switch (ch) {
                case '"':
                    strBuff.append("\\\"");
                    break;
                case '\n':
                    strBuff.append("\\n");
                    break;
                case '\t':
                    strBuff.append("\\t");
                    break;
                case '\r':
                    strBuff.append("\\r");
                    break;
                default:
                    strBuff.append(ch);
                    break;
            }
        }
        return strBuff.toString();
    }
}
