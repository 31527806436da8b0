/*
 * Static logger that writes messages to logcat under one fixed tag, and only while DEBUG is true.
 * The verbose, debug, info and plain warn calls go through log, which splits long text before
 * switchLog picks the matching android.util.Log method. The other warn calls and all error calls
 * go straight to Log. The variadic overloads first run format, which fills brace placeholders in
 * argument order.
 */
package com.milavia.sdk.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FunLog {
    private static final int CHUNK_SIZE = 4000;
    public static final String TAG = "fun-sdk";
    /**
     * Checked first in every public method except format, so when false nothing is formatted or
     * written.
     */
    private static boolean DEBUG = true;

    public static void v(String msg) {
        if (DEBUG) {
            // The int levels 2 to 5 are the values of Log.VERBOSE, DEBUG, INFO and WARN that
            // switchLog matches; any other level is ignored there.
            log(2, msg);
        }
    }

    public static void v(String msg, Object... args) {
        if (DEBUG) {
            log(2, format(msg, args));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            log(3, msg);
        }
    }

    public static void d(String msg, Object... args) {
        if (DEBUG) {
            log(3, format(msg, args));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            log(4, msg);
        }
    }

    public static void i(String msg, Object... args) {
        if (DEBUG) {
            log(4, format(msg, args));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            log(5, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, msg, tr);
        }
    }

    public static void w(String msg, Object... args) {
        if (DEBUG) {
            Log.w(TAG, format(msg, args));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void e(String msg, Object... args) {
        if (DEBUG) {
            Log.e(TAG, format(msg, args));
        }
    }

    /**
     * Null messages are dropped. Text of CHUNK_SIZE characters or more is sent in consecutive
     * pieces, so 9000 characters go out as 4000, 4000 and 1000, while shorter text goes in one
     * call.
     */
    private static void log(int level, String msg) {
        if (msg == null) {
            return;
        }

        int secLen = msg.length();
        if (secLen >= CHUNK_SIZE) {
            int start = 0, count;
            while (start < secLen) {
                try {
                    count = Math.min(secLen - start, CHUNK_SIZE);
                    switchLog(level, msg.substring(start, start + count));
                    start += CHUNK_SIZE;
                } catch (Exception e) {
                    Log.w(TAG, "[FunLog|log] print log info failed: " + msg, e);
                    return;
                }
            }
        } else {
            switchLog(level, msg);
        }
    }

    private static void switchLog(int level, String msg) {
        switch (level) {
            case Log.VERBOSE:
                Log.v(TAG, msg);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.WARN:
                Log.w(TAG, msg);
                break;
            case Log.ERROR:
                Log.e(TAG, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces each brace pair with the next argument and ignores what sits between the braces, so
     * "a={} b={0}" with 1 and 2 gives "a=1 b=2". A null or empty pattern, or no arguments, is
     * returned unchanged.
     */
    public static String format(String str, Object... args) {
        try {
            if (TextUtils.isEmpty(str) || args.length == 0) {
                return str;
            }

            StringBuilder builder = new StringBuilder(str.length() << 1);
            int length = str.length();
            int start = 0, argIndex = 0, left = 0, right = 0, rightCount = 0;
            for (int i = 0; i < length; ++i) {
                char ch = str.charAt(i);
                if (ch == '{') {
                    left = i;
                } else if (ch == '}') {
                    ++rightCount;
                    right = i;
                }
                // A placeholder closes when a '}' follows the latest '{'. Tracing "a={} b={}": at
                // index 3 it appends "a=" and the first argument, then sets start to 4.
                if (rightCount > 0 && right > left) {
                    builder.append(str, start, left);
                    // A Throwable argument is written as a full stack trace on a new line rather
                    // than through its toString.
                    if (args[argIndex] instanceof Throwable) {
                        builder.append('\n').append(getStackTrace((Throwable) args[argIndex]));
                    } else {
                        builder.append(args[argIndex]);
                    }
                    ++argIndex;
                    start = right + 1;
                    rightCount = 0;
                }
            }
            builder.append(str, start, str.length());

            // Arguments left over after all placeholders follow a dashed separator line, each
            // written as " $<value>" or as a stack trace.
            if (argIndex < args.length) {
                builder.append("\n--------------------------------------------------\n");
                for (; argIndex < args.length; ++argIndex) {
                    if (args[argIndex] instanceof Throwable) {
                        builder.append('\n').append(getStackTrace((Throwable) args[argIndex]));
                    } else {
                        builder.append(" $<").append(args[argIndex]).append('>');
                    }
                }
            }
            return builder.toString();
        } catch (Exception ex) {
            StringBuilder buffer = new StringBuilder(str.length() << 1);
            buffer.append("[FunLog|format] str format failed: ").append(str).append('#');
            for (Object obj : args) {
                buffer.append(obj).append('|');
            }
            w(buffer.toString(), ex);
            return "";
        }
    }

    /**
     * Renders t's stack trace, with the causes printStackTrace includes, into a string.
     */
    private static String getStackTrace(Throwable t) {
        Throwable throwable;
        for (throwable = t; throwable != null; throwable = throwable.getCause()) ;

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
