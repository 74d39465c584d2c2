/*
 * Ends the given activity when the app carries the debuggable flag, a Java debugger is attached,
 * or the process is being traced. checkDebuggableInNotDebugMode checks the flag and the tracer
 * once, and also starts a background thread that repeats the debugger and tracer checks every
 * second. Tracing is read from the TracerPid line of the process's own /proc status file, together
 * with SecurityCheckUtil.readProcStatus.
 */
package com.galravo.base.selfcheck;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.galravo.base.activity.StBaseActivity;
import com.galravo.base.util.StToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class DebuggerUtil {
    /**
     * context must be an StBaseActivity, or the casts throw ClassCastException. Each call starts
     * a polling thread that ends once the activity is finishing or destroyed.
     */
    public static void checkDebuggableInNotDebugMode(Context context) {
        // finish does not return from this method, so the thread is still started after a
        // debuggable app is finished; the thread's loop then ends at its next check.
        if (isDebuggable(context)) {
            StToastUtil.showShort(context, "已被动态调试");
            ((StBaseActivity) context).finish();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!((StBaseActivity) context).isFinishing() && !((StBaseActivity) context).isDestroyed()) {
                    try {
                        Thread.sleep(1000);
                        if (Debug.isDebuggerConnected()) {
                            StToastUtil.showShort(context, "已被动态调试");
                            ((StBaseActivity) context).finish();
                        }
                        if (isUnderTraced() || SecurityCheckUtil.getSingleInstance().readProcStatus()) {
                            StToastUtil.showShort(context, "已被其他恶意进程跟踪");
                            ((StBaseActivity) context).finish();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SafeGuardThread").start();

        if (isUnderTraced()) {
            StToastUtil.showShort(context, "已被其他恶意进程跟踪");
            ((StBaseActivity) context).finish();
        }

    }

    /**
     * 应用是否带有可调试标志
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            int flag = context.getApplicationInfo().flags;
            // Any exception while reading the flags leaves the result false.
            debuggable = (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * 通过 /proc/<pid>/status 中的 TracerPid 判断是否被跟踪
     */
    private static boolean isUnderTraced() {
        // Formats with Locale.US so the PID is written with ASCII digits.
        String procPath = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
        File procFile = new File(procPath);
        try (BufferedReader reader = new BufferedReader(new FileReader(procFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    String[] arr = line.split(":");
                    // A line such as "TracerPid:\t1234" splits into two parts; any non-zero PID
                    // means a tracer is attached. A parse failure or unreadable file is caught and
                    // returns false.
                    if (arr.length == 2) {
                        int traceId = Integer.parseInt(arr[1].trim());
                        if (traceId != 0) {
                            return true;// 已被跟踪调试了
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;// 未被跟踪
    }
}
