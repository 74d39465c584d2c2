/*
 * Extracts every file entry of a zip archive into an output directory on the shared thread pool
 * and reports progress, success, failure and cancel to one listener. unZipFile queues doUnZipFile,
 * which posts message 1 and walks the entries. Each entry is streamed into a file under the output
 * directory, with message 2 carrying a percentage as bytes are written. The run ends with message
 * 3, or with message 4 on an IO or null-pointer error. fileSize and current hold the progress of
 * the current run and are reset when it starts.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StFileUtil;
import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.listener.IUnZippingFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip格式文件解压助手
 */
public class UnZippingFileHelper extends BaseHelper {

    /**
     * 文件总的大小
     */
    private long fileSize;
    /**
     * 当前解压的文件的大小
     */
    private long current = 0;
    /**
     * 解压文件监听器
     */
    private IUnZippingFileListener mUnZippingFileListener;

    private UnZippingFileHelper(Context cxt) {
        super(cxt);
    }

    /**
     * 配置解压工具
     *
     * @return 返回解压智能助手
     */
    public static UnZippingFileHelper config(Context cxt) {
        // Returns a new helper on each call, so each helper has its own progress fields.
        return new UnZippingFileHelper(cxt);
    }

    /**
     * 注册解压监听器
     *
     * @param listener 解压监听器
     * @return {@link UnZippingFileHelper}
     */
    public UnZippingFileHelper addListener(IUnZippingFileListener listener) {
        // The listener is also bound in the base class; the typed copy is what the overrides below
        // call.
        super.bindListener(listener);
        this.mUnZippingFileListener = listener;
        return this;
    }

    /**
     * 解压文件方法
     *
     * @param filePath    文件路径（绝对路径）
     * @param outFilePath 文件解压的输出路径（绝对路径）
     */
    public void unZipFile(String filePath, String outFilePath) {
        // There is no isIdle() check here, and message 1 is posted from the pool thread inside
        // doUnZipFile rather than before the work is queued.
        StThreadPoolUtil.getInstance().execute(() -> doUnZipFile(filePath, outFilePath));
    }

    /**
     * 执行文件解压操作
     *
     * @param filePath    解压文件的路径
     * @param outFilePath 输出文件的路径
     */
    private void doUnZipFile(String filePath, String outFilePath) {
        handler.obtainMessage(1).sendToTarget();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ZipFile zipFile = null;

        try {
            // fileSize is the size of the compressed archive, while current counts uncompressed
            // bytes written, so the ratio can pass 100 and is capped below.
            fileSize = StFileUtil.getInstance().getFileSize(new File(filePath));
            current = 0;
            // outDir is the base directory for the containment check made on each entry.
            File outDir = new File(outFilePath + File.separator);
            zipFile = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                // Directory entries produce nothing themselves; their folders are created from the
                // parent paths of file entries.
                if (entry.isDirectory()) {
                    continue;
                }
                inputStream = zipFile.getInputStream(entry);
                File decompressFile = new File(outFilePath + File.separator + entry.getName());
                // Canonical paths are compared, so a name such as ../x, or a symlinked parent that
                // resolves outside outDir, throws. That ends the whole extraction with message 4,
                // and files already written stay on disk.
                if (!isInsideDir(outDir, decompressFile)) {
                    throw new IOException("Zip entry is outside of the output directory: " + entry.getName());
                }
                // Missing parent folders are created first; an existing file is kept here and is
                // truncated when the FileOutputStream opens it.
                if (!decompressFile.exists()) {
                    File directory = decompressFile.getParentFile();
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    decompressFile.createNewFile();
                }
                outputStream = new FileOutputStream(decompressFile);
                //读取
                byte[] buffer = new byte[1024 * 1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                    // current keeps growing across entries, so the percentage covers the whole
                    // archive rather than a single entry.
                    current += length;
                    // A zero fileSize would divide by zero, and without a listener nobody would
                    // receive the progress, so progress is skipped in both cases.
                    if (0 != fileSize && mUnZippingFileListener != null) {
                        // Example: a 40 MB archive that expands to 100 MB gives 20 * 100 / 40 = 50
                        // after 20 MB written; from 40 MB on the value would exceed 100, so 100 is
                        // sent instead. The multiplication is done in long.
                        int progress = (int) (current * 100 / fileSize);
                        handler.obtainMessage(2, progress > 100 ? 100 : progress).sendToTarget();
                    }
                }
                // The finally block closes these streams again, which covers an entry interrupted
                // partway by an exception.
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
            handler.obtainMessage(3).sendToTarget();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            handler.obtainMessage(4).sendToTarget();
        } finally {
            // Each close is tried on its own, so a failure on one does not skip the others.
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
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator matters: without it, base /data/out would also accept
        // /data/out2/a.txt, because that string starts with /data/out.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Nothing in this class posts a cancel; this override only forwards a cancel raised by the
     * base class.
     */
    @Override
    protected void onCancel() {
        if (mUnZippingFileListener != null) {
            mUnZippingFileListener.onCancel();
        }
    }

    /**
     * Every failure carries code 9003 and the fixed text meaning the file failed to decompress,
     * whatever the cause.
     */
    @Override
    protected void onFailure() {
        if (mUnZippingFileListener != null) {
            mUnZippingFileListener.onFailure(9003L, "文件解压缩失败");
        }
    }

    @Override
    protected void onSuccess() {
        if (mUnZippingFileListener != null) {
            mUnZippingFileListener.onSuccess();
        }
    }

    @Override
    protected void onProgress(int progress) {
        if (mUnZippingFileListener != null) {
            mUnZippingFileListener.onProgress(progress);
        }
    }
}
