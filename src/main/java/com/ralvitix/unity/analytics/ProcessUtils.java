/*
 * Decides whether the calling process is the app's main process by comparing its process name with
 * the package name. API 28 and later ask Application for the name. Older versions first read
 * /proc/<pid>/cmdline, then search the running process list for the current pid. Only if both fail
 * do they use the application's default process name. A null package name is treated as the main
 * process.
 */
package com.ralvitix.unity.analytics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtils {

    /**
     * Returns as soon as a step yields a name. Later fallbacks run only when earlier ones find
     * nothing or throw.
     */
    public static boolean isMainProcess(Context context) {
        // 获取当前包名
        String pkgName = context.getPackageName();
        if (pkgName == null) {
            return true;
        }

        // 获取当前进程名
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            if (file.exists() && !file.isDirectory()) {
                BufferedReader reader = null;
                try { // 获取/proc/pid/cmdline
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                    String processLine = reader.readLine();
                    if (null != processLine && processLine.length() > 0) {
                        // cmdline ends in NUL bytes rather than a newline, and trim removes them
                        // because it strips every character at or below a space.
                        processName = processLine.trim();
                        return pkgName.equals(processName);
                    }
                } catch (Exception readException) {
                    readException.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                }
            }

            // match the current pid among the running processes
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
                    if (runningAppProcessInfoList != null) {
                        int pid = android.os.Process.myPid();
                        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                            if (processInfo.pid == pid) {
                                return pkgName.equals(processInfo.processName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is the app's default process name, not this process's own name, so in a
            // secondary process it can still match the package name.
            processName = context.getApplicationInfo().processName;
        }
        return pkgName.equals(processName);
    }
}
