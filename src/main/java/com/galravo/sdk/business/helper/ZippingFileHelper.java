/*
 * Compresses the regular files directly inside a folder into one zip file on a worker thread, and
 * reports start, progress, success, cancel or failure on the main thread. The worker posts message
 * 2 after each file, then message 3 at the end, message 5 when the interrupt flag is seen, or
 * message 4 on an I/O error. The overridden hooks forward these messages to the zip listener, and
 * messages 2 and 3 keep or clear the busy flag in BaseHelper.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.listener.IZippingFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip格式文件压缩助手: the files of a folder go into the zip as flat entries.
 */
public final class ZippingFileHelper extends BaseHelper {

    /**
     * Null until addListener is called; every hook below then does nothing.
     */
    private IZippingFileListener mZippingFileListener;

    private ZippingFileHelper(Context cxt) {
        super(cxt);
    }

    public static ZippingFileHelper config(Context cxt) {
        return new ZippingFileHelper(cxt);
    }

    public ZippingFileHelper addListener(IZippingFileListener listener) {
        super.bindListener(listener);
        this.mZippingFileListener = listener;
        return this;
    }

    /**
     * 压缩文件夹
     *
     * @param srcDir  要压缩的文件夹
     * @param zipFile 输出的zip文件
     */
    public void zippingFile(File srcDir, File zipFile) {
        // Dropped while a previous zip job is still busy; note that the interrupt flag from an
        // earlier cancel stays set until it is cleared.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doZippingFile(srcDir, zipFile));
        }
    }

    /**
     * The interrupt flag is checked before each file; once set, the zip is left unfinished and
     * message 5 reports the cancel.
     */
    private void doZippingFile(File srcDir, File zipFile) {
        // Try-with-resources closes the zip stream on every exit: success, cancel return and
        // exception.
        try (ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // listFiles returns null when srcDir is not a readable directory; files.length then
            // throws NullPointerException, which the catch turns into message 4.
            File[] files = srcDir.listFiles();
            // One 64 KB buffer is reused for every file.
            byte[] buffer = new byte[64 * 1024];
            for (int i = 0; i < files.length; i++) {
                // Checked before each file, so a cancel takes effect only between files, never
                // inside one, and message 3 is not sent.
                if (isTaskInterrupted()) {
                    handler.obtainMessage(5).sendToTarget();
                    return;
                }
                // Subfolders are skipped and not recursed into, and they post no progress; their
                // slot still counts in files.length.
                if (files[i].isDirectory()) {
                    continue;
                }
                // Entries use the bare file name, so each file sits at the zip root.
                outputStream.putNextEntry(new ZipEntry(files[i].getName()));
                try (InputStream inputStream = new FileInputStream(files[i])) {
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                }
                outputStream.closeEntry();
                // Progress counts every slot, including skipped ones: with 3 entries it posts 33,
                // 66 and then 100, using integer division.
                handler.obtainMessage(2, (i + 1) * 100 / files.length).sendToTarget();
            }
            // An empty folder skips the loop and still succeeds, leaving a zip with no entries.
            handler.obtainMessage(3).sendToTarget();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            handler.obtainMessage(4).sendToTarget();
        }
    }

    @Override
    protected void onCancel() {
        if (mZippingFileListener != null) {
            mZippingFileListener.onCancel();
        }
    }

    /**
     * Replaces the base code 9000 with 9002 for zip failures.
     */
    @Override
    protected void onFailure() {
        if (mZippingFileListener != null) {
            mZippingFileListener.onFailure(9002L, "文件压缩失败");
        }
    }

    @Override
    protected void onSuccess() {
        if (mZippingFileListener != null) {
            mZippingFileListener.onSuccess();
        }
    }

    /**
     * Receives the percentage carried by message 2.
     */
    @Override
    protected void onProgress(int progress) {
        if (mZippingFileListener != null) {
            mZippingFileListener.onProgress(progress);
        }
    }
}
