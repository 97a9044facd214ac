package com.rennofen.incitee.client.utils;

import android.database.Cursor;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Every close helper accepts null and only logs a failed close, never rethrowing, so callers can
 * use them in finally blocks without their own null checks or try blocks.
 */
public class Auxiliar{

    /**
     * Closes a BufferedReader
     */
    public static void closeBufferedReader(BufferedReader br) {
        Log.d("Auxiliar.closeBufferedReader", "init");
        if (br != null) {
            try {
                br.close();
            } catch (Exception e) {
                Log.e("Auxiliar", "Error closing BufferedReader.");
            }
        }
        Log.d("Auxiliar.closeBufferedReader", "end");
    }

    /**
     * Closes a FileInputStream
     */
    public static void closeFileInputStream(FileInputStream fis) {
        Log.d("Auxiliar.closeFileInputStream", "init");
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
                Log.e("Auxiliar", "Error closing FileInputStream.");
            }
        }
        Log.d("Auxiliar.closeFileInputStream", "end");
    }

    /**
     * Closes an InputStream
     */
    public static void closeInputStream(InputStream is) {
        Log.d("Auxiliar.closeInputStream", "init");
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                Log.e("Auxiliar", "Error closing InputStream.");
            }
        }
        Log.d("Auxiliar.closeInputStream", "end");
    }

    /**
     * Closes a BufferedWriter
     */
    public static void closeBufferedWriter(BufferedWriter bw) {
        Log.d("Auxiliar.closeBufferedWriter", "init");
        if (bw != null) {
            try {
                bw.close();
            } catch (Exception e) {
                Log.e("Auxiliar", "Error closing BufferedWriter.");
            }
        }
        Log.d("Auxiliar.closeBufferedWriter", "end");
    }

    /**
     * Closes a FileOutputStream
     */
    public static void closeFileOutputStream(FileOutputStream fos) {
        Log.d("Auxiliar.closeFileOutputStream", "init");
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                Log.e("Auxiliar", "Error closing FileOutputStream.");
            }
        }
        Log.d("Auxiliar.closeFileOutputStream", "end");
    }

    /**
     * Closes a ByteArrayOutputStream
     */
    public static void closeByteArrayOutputStream(ByteArrayOutputStream baos) {
        Log.d("Auxiliar.closeByteArrayOutputStream", "init");
        if (baos != null) {
            try {
                baos.close();
            } catch (Exception e) {
                Log.e("Auxiliar", "Error closing ByteArrayOutputStream.");
            }
        }
        Log.d("Auxiliar.closeByteArrayOutputStream", "end");
    }

    /**
     * Closes a Cursor
     */
    public static void closeCursor(Cursor cur) {
        Log.d("Auxiliar.closeCursor", "init");
        if (cur != null) {
            try {
                cur.close();
            } catch (Exception e) {
                Log.e("Auxiliar", "Error closing Cursor.");
            }
        }
        Log.d("Auxiliar.closeCursor", "end");
    }

    /**
     * int to boolean converter
     * <code>0</code> means <code>false</code>, every other value is <code>true</code>
     * @param integer Value to be converted.
     * @return boolean Equivalence value.
     */
    public static boolean int2boolean(int integer) {
        Log.d("Auxiliar.int2boolean", "init");
        boolean value = true;
        // Any nonzero value, including negatives, gives true, so boolean2int(int2boolean(x))
        // returns 1 for every nonzero x rather than x itself.
        if (integer == 0) {
            value = false;
        }
        Log.d("Auxiliar.int2boolean", "end");
        return value;
    }

    /**
     * boolean to int converter
     * <code>true</code> means <code>1</code>, <code>false</code> means <code>0</code>.
     * @param bool Value to be converted.
     * @return int Equivalence value.
     */
    public static int boolean2int(boolean bool) {
        Log.d("Auxiliar.boolean2int", "init");
        int value = 1;
        if (!bool) {
            value = 0;
        }
        Log.d("Auxiliar.boolean2int", "end");
        return value;
    }

    /**
     * Math.random is in [0, 1), so the result lies in [-window/2, window/2). For example, window
     * 10 gives a value from -5 up to but not including 5. A window of 0 always gives 0, and a
     * negative window mirrors the range.
     */
    public static double getSymmetricRandom(float window) {
        Log.d("Auxiliar.getSymmetricRandom", "init");
        double random = (Math.random() - 0.5) * window;
        Log.d("Auxiliar.getSymmetricRandom", "end");

        return random;
    }

    /**
     * Get the first object in the List of Objects provided.
     *
     * @param list List of Objects
     * @return Object First object in the list, null if no elements.
     */
    public static Object getFirstObjectFromList(List<Object> list) {
        // A null list, an empty list and a list whose first element is null all return null, so
        // callers cannot tell these cases apart.
        Object output = null;

        if (list != null) {
            for (Iterator<Object> iter = list.iterator(); iter.hasNext();) {
                output = iter.next();
                // Only the first element is read, through the iterator, so any List works without
                // index access.
                break;
            }
        }

        return output;
    }

    /**
     * Determines if two GeoPoints represent the same point by comparing
     * their latitude and longitude in microdegrees.
     *
     * @param geopoint1
     * @param geopoint2
     * @return boolean True if both GeoPoints are non-null and their coordinates are equal.
     * False otherwise.
     */
    public static boolean isEquivalentGeopoint(GeoPoint geopoint1, GeoPoint geopoint2) {
        boolean output = false;

        // Null on either side gives false, even when both are null.
        if (geopoint1 != null && geopoint2 != null) {
            // The coordinates are compared as whole microdegrees, so only exactly equal stored
            // values count as the same point.
            if (geopoint1.getLatitudeE6() == geopoint2.getLatitudeE6() &&
                    geopoint1.getLongitudeE6() == geopoint2.getLongitudeE6()) {
                output = true;
            }
        }

        return output;
    }

    public static String generateUUID() {
        // Only the upper 64 bits of a random UUID are kept, and four of those are the fixed
        // version bits. The value is written as a signed decimal long, so it may start with a
        // minus sign.
        String result = String.valueOf(UUID.randomUUID().getMostSignificantBits());
        return result;
    }
}
