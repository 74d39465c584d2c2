package com.galravo.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.galravo.base.business.listener.IStProgressListener;
import com.galravo.base.business.token.StTokenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求工具，在调用者的线程中同步执行。接口请求带 version 头，登录后带 token 头；
 * 请求失败或响应不是2xx时返回null或false。
 */
public class StHttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    public StHttpUtils(Context context) {
    }

    /**
     * POST一个JSON请求
     *
     * @return 响应内容，失败时为null
     */
    public String postJsonRequestWithVersion(String url, String jsonBody, String version) {
        HttpURLConnection connection = null;
        try {
            connection = postJson(url, jsonBody, version);
            return readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * POST一个JSON请求，把响应内容保存到文件
     *
     * @param listener 下载进度，0-100
     * @return 是否成功
     */
    public boolean postJsonRequestAndDownload(String url, String jsonBody, File toFile, String version,
                                              IStProgressListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = postJson(url, jsonBody, version);
            return saveResponse(connection, toFile, listener);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * GET下载文件，不带请求头
     *
     * @param listener 下载进度，0-100
     * @return 是否成功
     */
    public boolean downloadFile(File toFile, String url, IStProgressListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            return saveResponse(connection, toFile, listener);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * multipart/form-data 上传：params 为文本字段（可为null），files 为文件字段
     *
     * @return 响应内容，失败时为null
     */
    public String uploadVideoFiles(String url, Map<String, Object> params, Map<String, File> files, String version) {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            connection = openPost(url, version, "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                if (params != null) {
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
                    }
                }
                for (Map.Entry<String, File> file : files.entrySet()) {
                    writeUtf8(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(file.getValue())) {
                        copy(in, out, 0, null);
                    }
                    writeUtf8(out, "\r\n");
                }
                writeUtf8(out, "--" + boundary + "--\r\n");
            }
            return readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection openPost(String url, String version, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("version", version);
        String token = StTokenManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            connection.setRequestProperty("token", token);
        }
        return connection;
    }

    private static HttpURLConnection postJson(String url, String jsonBody, String version) throws IOException {
        HttpURLConnection connection = openPost(url, version, "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            writeUtf8(out, jsonBody);
        }
        return connection;
    }

    private static boolean isSuccessful(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() / 100 == 2;
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        if (!isSuccessful(connection)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            copy(in, out, 0, null);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean saveResponse(HttpURLConnection connection, File toFile, IStProgressListener listener)
            throws IOException {
        if (!isSuccessful(connection)) {
            return false;
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toFile)) {
            copy(in, out, connection.getContentLength(), listener);
        }
        return true;
    }

    /**
     * 复制数据；total大于0且有监听时，百分比变化才回调进度
     */
    private static void copy(InputStream in, OutputStream out, long total, IStProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long current = 0;
        int lastProgress = -1;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            current += len;
            if (total > 0 && listener != null) {
                int progress = (int) Math.min(100, current * 100 / total);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onProgress(progress);
                }
            }
        }
    }

    private static void writeUtf8(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
