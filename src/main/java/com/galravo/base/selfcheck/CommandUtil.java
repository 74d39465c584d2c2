/*
 * Runs shell commands and reads Android system properties for the self-check code. exec starts sh,
 * writes the command to its standard input, closes it, reads standard output to the end and then
 * waits for the shell to exit. getProperty reads a property through reflection on
 * android.os.SystemProperties. Both return null on failure and are reached through one shared
 * instance.
 */
package com.galravo.base.selfcheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 命令执行及系统属性获取工具类
 */
public class CommandUtil {
    private CommandUtil() {

    }

    /**
     * 单例
     */
    public static final CommandUtil getSingleInstance() {
        // The holder class is loaded, and the instance built, only on the first call; class
        // initialisation makes this thread-safe without locking.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 采用静态内部类模式实现单例
     */
    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }

    /**
     * 从缓冲字节流中读取命令执行结果
     */
    private static String getStrFromBufferInputStream(BufferedInputStream inputStream) {
        if (null == inputStream) {
            return "";
        }
        // 一次读多个字节
        byte[] buffer = new byte[512];
        int len;
        // 读取输入流
        StringBuilder builder = new StringBuilder();
        try {
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 512 bytes
            // is decoded with the platform default charset. Only standard output is read, not
            // standard error.
            while ((len = inputStream.read(buffer)) > 0) {
                builder.append(new String(buffer, 0, len));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }


    /**
     * 命令行命令执行，失败时返回 null
     */
    public String exec(String command) {
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        String commandResult = null;
        Process process = null;

        try {
            // The command is fed to sh's standard input rather than passed as an argument, so
            // shell syntax such as pipes is interpreted.
            process = Runtime.getRuntime().exec("sh");// 用sh执行命令，这样命令管道|可以用
            outputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            outputStream.write(command.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            // Closing standard input gives sh end of input, so it exits after the one command and
            // the read below reaches end of stream instead of blocking.
            outputStream.close();
            // Reads the output to its end before waiting for the shell, so output larger than the
            // pipe buffer cannot block it.
            commandResult = getStrFromBufferInputStream(inputStream);
            process.waitFor();
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) process.destroy();
        }
        // Null when the shell could not be started or written to; any exception is swallowed.
        return commandResult;
    }

    /**
     * 获取系统属性
     */
    public String getProperty(String property) {
        String propertyResult = null;
        try {
            // Looked up by reflection on every call; any failure, including a missing class, gives
            // null.
            Method getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object result = getMethod.invoke(null, property);
            if (result != null) propertyResult = (String) result;
        } catch (Throwable e) {
        }
        return propertyResult;
    }
}
