package com.galravo.base.selfcheck;

/**
 * 安全检测工具类
 */
public class SecurityCheckUtil {
    private SecurityCheckUtil() {

    }

    /**
     * 单例
     */
    public static final SecurityCheckUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 采用静态内部类模式实现单例
     */
    private static class SingletonHolder {
        private static final SecurityCheckUtil INSTANCE = new SecurityCheckUtil();
    }

    /**
     * 读取本进程的 /proc/<pid>/status，TracerPid 不为 0 即表示当前进程正被跟踪
     */
    public boolean readProcStatus() {
        // The pid is spelled out: /proc/self inside the shell would be cat's own status.
        String status = CommandUtil.getSingleInstance().exec("cat /proc/" + android.os.Process.myPid() + "/status");
        if (status == null) {
            return false;
        }
        for (String line : status.split("\n")) {
            if (line.startsWith("TracerPid")) {
                String[] arr = line.split(":");
                return arr.length == 2 && !"0".equals(arr[1].trim());
            }
        }
        return false;
    }
}
