/*
 * Logs an error with its stack trace under tag Forum; a null message prints as null.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {

    public static void log(Exception e) {
        Log.e("Forum", String.valueOf(e.getMessage()), e);
    }
}
