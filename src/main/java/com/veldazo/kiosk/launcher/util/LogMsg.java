/*
 * Wraps android.util.Log with one shared minimum level and tags each message with its caller's
 * file, line and method. A level method logs only when its level is at or above the threshold set
 * by setLogMsgStyle, so NO_LOG, the highest, silences all of them.
 */
package com.veldazo.kiosk.launcher.util;

import android.util.Log;

public final class LogMsg {
	
	public static final int NO_LOG = 6;
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	
	/**
	 * Defaults to VERBOSE, so every level logs until setLogMsgStyle is called; with WARN only w
	 * and e pass.
	 */
	private static int MSG_LEVEL = VERBOSE;

	/**
	 * When true, a frame-style "at" line comes first.
	 */
	private static boolean m_bProguardStyle = false;
	
	public static boolean DEBUG_BUILD;
	
	public static void setLogMsgStyle(int msgLevel, boolean proguardStyle){
		MSG_LEVEL = msgLevel;
		m_bProguardStyle = proguardStyle;
	}
	
	public static void v(String tag, String msg) {
		if(VERBOSE >= MSG_LEVEL)
			Log.v(tag, makeMsg(msg, new Throwable().getStackTrace()));
	}
	
	public static void v(String tag, String msg, Throwable tr) {
		if(VERBOSE >= MSG_LEVEL)
			Log.v(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
	}
	
	public static void d(String tag, String msg) {
		if(DEBUG >= MSG_LEVEL)
			Log.d(tag, makeMsg(msg, new Throwable().getStackTrace()));
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		if(DEBUG >= MSG_LEVEL)
			Log.d(tag, makeMsg(msg,  new Throwable().getStackTrace()), tr);
	}
	
	/**
	 * Never logs, whatever the level.
	 */
	public static void x(String tag, String msg) {
	}
	
    public static void i(String tag, String msg) {
		if(INFO >= MSG_LEVEL)
			Log.i(tag, makeMsg(msg, new Throwable().getStackTrace()));
    }
    
    public static void i(String tag, String msg, Throwable tr) {
		if(INFO >= MSG_LEVEL)
			Log.i(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
    }
    
    public static void w(String tag, String msg) {
		if(WARN >= MSG_LEVEL)
			Log.w(tag, makeMsg(msg, new Throwable().getStackTrace()));
    }

    public static void w(String tag, String msg, Throwable tr) {
		if(WARN >= MSG_LEVEL)
			Log.w(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
    }

    public static void e(String tag, String msg) {
		if(ERROR >= MSG_LEVEL)
			Log.e(tag, makeMsg(msg, new Throwable().getStackTrace()));

    }

    public static void e(String tag, String msg, Throwable tr) {
		if(ERROR >= MSG_LEVEL)
			Log.e(tag, makeMsg(msg, new Throwable().getStackTrace()), tr);
    }
    
    private static String makeMsg(String msg, StackTraceElement[] trace)
	{
		String message;
		
		// trace[0] is the level method that made the Throwable, so trace[1] is its caller; this
		// holds only when makeMsg is called straight from a level method.
		message = m_bProguardStyle?String.format(" at %s.%s(%s:%d)\n",
				trace[1].getClassName(),
				trace[1].getMethodName(),
				trace[1].getFileName(),
				trace[1].getLineNumber()):"";
		
		message += String.format("      [%s:%d]  [%s()]      #[%s]#",
				trace[1].getFileName(),
				trace[1].getLineNumber(),
				trace[1].getMethodName(),
				msg);
		
		return message;
		
	}

}
