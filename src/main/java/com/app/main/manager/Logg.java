/*
 * Thin wrappers over android.util.Log that print only while the static debug flag is true, which
 * it is initialised to and never changed from in this class. When the tag is null or empty they
 * substitute the default tag "yuanfen".
 */
package com.app.main.manager;

import android.util.Log;

public class Logg {
    private static final String TAG_DEFAULT = "yuanfen";
    private static boolean debug = true;
    public static void i(String tag, String log) {
          if (debug) {
              if (tag==null || tag.length()==0){
                  Log.i(TAG_DEFAULT, log);
                }else{
                  Log.i(tag, log);
                }
            }
    }

    public static void w(String tag, String log) {
        if (debug) {
            if (tag==null || tag.length()==0){
                Log.w(TAG_DEFAULT, log);
            }else{
                Log.w(tag, log);
            }
        }
    }
    public static void w(String tag, String log, Throwable throwable) {
        if (debug) {
            if (tag==null || tag.length()==0){
                Log.w(TAG_DEFAULT, log, throwable);
            }else{
                Log.w(tag, log, throwable);
            }
        }
    }
    public static void v(String tag, String log) {
        if (debug) {
            if (tag==null || tag.length()==0){
                Log.v(TAG_DEFAULT, log);
            }else{
                Log.v(tag, log);
            }
        }
    }
    public static void e(String tag, String log) {
      
        // This overload logs only when both tag and log are non-null, so an empty tag still falls
        // back to the default but a null tag drops the message.
        if( tag!=null && log!=null)

        if (debug) {
            if (tag==null || tag.length()==0){
                Log.e(TAG_DEFAULT, log);
            }else{
                Log.e(tag, log);
            }
        }
    }
    public static void e(String tag, String log, Throwable throwable) {
        if (debug) {
            if (tag==null || tag.length()==0){
                Log.e(TAG_DEFAULT, log, throwable);
            }else{
                Log.e(tag, log, throwable);
            }
        }
    }
    public static void d(String tag, String log) {
        if (debug) {
            if (tag==null || tag.length()==0){
                Log.d(TAG_DEFAULT, log);
            }else{
                Log.d(tag, log);
            }
        }
    }
}
