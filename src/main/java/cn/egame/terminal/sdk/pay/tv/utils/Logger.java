/*
 * Static logging facade that writes tagged messages to android.util.Log and, once a Handler is
 * registered, also posts a level-colored copy of each message to that Handler. register and
 * unRegister set the shared handler and message code that sendSpannableLog reads. Each level
 * method checks its arguments, writes to the system log depending on the mode flags, then calls
 * sendSpannableLog. The exception helpers only print stack traces, gated by IS_ERRO_MODE.
 */
package cn.egame.terminal.sdk.pay.tv.utils;

import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.io.File;

/**
 * <p>用于输出Log到控制台或者已注册的Handler的类。<br>
 * 通过有无Handler决定是否同时输出到屏幕。</p>
 */
public class Logger {
	
	/**
	 * Built once at class load from the external storage root plus a fixed subfolder; nothing in
	 * this class reads it.
	 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + "egame";
	
	/**
	 * Gates only the stack-trace printing in erro and lazy(Exception); every other method ignores
	 * it.
	 */
	public static boolean IS_ERRO_MODE = true;

    /**
     * Gates only system-log output of d, i, v, w and lazy(String); e always writes to the system
     * log, and the screen copy is sent regardless of this flag.
     */
    public static boolean IS_DEBUG_MODE = true;

    /** 用于输出Log到屏幕的Handler */
    private static Handler handler = null;

    /**
     * The what code stamped on each screen message; it is -1 whenever no handler is registered.
     */
    private static int messageWhat = -1;

    /** 按级别着色后发送到屏幕 */
    private static void sendSpannableLog(int mode, String tag, String msg) {
        // With no handler there is no screen output, so this does nothing until register has been
        // called.
        if (handler != null) {
            int color = -1;
            String part = "";
            // VERBOSE keeps color -1 and only gets its letter; a mode outside the five levels
            // keeps both the -1 color and an empty letter.
            switch (mode) {
                case Log.VERBOSE:
                    part = "V";
                    break;
                case Log.DEBUG:
                    color = Color.BLUE;
                    part = "D";
                    break;
                case Log.INFO:
                    color = 0xFF007F00;
                    part = "I";
                    break;
                case Log.WARN:
                    color = 0xFFFF7F00;
                    part = "W";
                    break;
                case Log.ERROR:
                    color = Color.RED;
                    part = "E";
                    break;
            }
            StringBuilder builder = new StringBuilder();
            // Line format is letter, colon, tag, arrow, message, newline, e.g. D:Pay->ok followed
            // by a line break.
            builder.append(part).append(":").append(tag).append("->")
                    .append(msg).append("\n");
            SpannableString tempString = new SpannableString(builder.toString());

            // The span covers the whole line including the trailing newline, so one color applies
            // to the entire entry.
            tempString.setSpan(new ForegroundColorSpan(color), 0,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The SpannableString travels as the message obj; the receiving Handler tells these
            // messages apart by the what code given to register.
            handler.sendMessage(handler.obtainMessage(messageWhat, tempString));
        }
    }

    /**
     * <p>
     * 对接system log的d方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#d(String, String)
     */
    public static void d(String tag, String msg) {
        // A null tag or message drops the entry from both the system log and the screen, in every
        // level method.
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.d(tag, msg);
        }
        sendSpannableLog(Log.DEBUG, tag, msg);
    }

    /**
     * <p>
     * 对接system log的d方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#d(String, String, Throwable)
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.d(tag, msg, tr);
        }
        sendSpannableLog(Log.DEBUG, tag, msg);
    }

    /**
     * <p>
     * 对接system log的e方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#e(String, String)
     */
    public static void e(String tag, String msg) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        // Errors skip the IS_DEBUG_MODE check and always reach the system log.
        Log.e(tag, msg);
        sendSpannableLog(Log.ERROR, tag, msg);
    }

    /**
     * <p>
     * 对接system log的e方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#e(String, String, Throwable)
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        Log.e(tag, msg, tr);
        sendSpannableLog(Log.ERROR, tag, msg);
    }
    
 /**
  * Prints to standard error through printStackTrace rather than through Log, and sends nothing to
  * the screen handler.
  */
 public static void erro(Exception e){
    	
    	if(IS_ERRO_MODE){
    		e.printStackTrace();
    	}
    }

    /**
     * <p>
     * 对接system log的i方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#i(String, String)
     */
    public static void i(String tag, String msg) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.i(tag, msg);
        }
        sendSpannableLog(Log.INFO, tag, msg);
    }

    /**
     * <p>
     * 对接system log的i方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#i(String, String, Throwable)
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.i(tag, msg, tr);
        }
        sendSpannableLog(Log.INFO, tag, msg);
    }

    /**
     * Same behavior as erro: stack trace only, gated by IS_ERRO_MODE.
     */
    public static void lazy(Exception e) {
    	
    	if(IS_ERRO_MODE){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Logs at INFO level under the fixed tag LAZY; a null string is dropped.
     */
    public static void lazy(String s) {
        if (s == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.i("LAZY", s);
        }
        sendSpannableLog(Log.INFO, "LAZY", s);
    }

    /**
     * <p>
     * 注册输出log的Handler。
     * </p>
     * 
     * @param handler
     *            输出Log的Handler
     * @param what
     *            MessageWhat。
     */
    public static void register(Handler handler, int what) {
        // Replaces any earlier registration, so only one handler receives screen output at a time.
        Logger.handler = handler;
        messageWhat = what;
    }

    /**
     * <p>
     * 取消注册。
     * </p>
     * @param handler
     *            输出Log的Handler
     */
    public static void unRegister(Handler handler) {
        // Compares by reference, so unregistering an older handler cannot clear a newer
        // registration made after it.
        if (handler == Logger.handler) {
            Logger.handler = null;
            messageWhat = -1;
        }
    }

    /**
     * <p>
     * 对接system log的v方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#v(String, String)
     */
    public static void v(String tag, String msg) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.v(tag, msg);
        }
        sendSpannableLog(Log.VERBOSE, tag, msg);
    }

    /**
     * <p>
     * 对接system log的v方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#v(String, String, Throwable)
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.v(tag, msg, tr);
        }
        sendSpannableLog(Log.VERBOSE, tag, msg);
    }

    /**
     * <p>
     * 对接system log的w方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#w(String, String)
     */
    public static void w(String tag, String msg) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.w(tag, msg);
        }
        sendSpannableLog(Log.WARN, tag, msg);
    }

    /**
     * <p>
     * 对接system log的w方法，具体可以参照android.util.Log的方法。
     * </p>
     * 
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (tag == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (IS_DEBUG_MODE) {
            Log.w(tag, msg, tr);
        }
        sendSpannableLog(Log.WARN, tag, msg);
    }
}
