/*
 * Shows the batch upload dialog with three UploadInfo entries and reads each row's name, progress,
 * size and continue label. Clicking a continue label hands its entry to the listener.
 * updateUploadInfo redraws the rows after entries change or are replaced.
 */
package com.galravo.common.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galravo.app.AppRun;
import com.galravo.bainian.R;
import com.galravo.common.view.StBatchOrderUploadDialog;
import com.galravo.sdk.business.entity.UploadInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The batch upload dialog's rows: progress, a normal row, an interrupted row to continue, a finished row. */
@RunWith(RobolectricTestRunner.class)
public class StBatchOrderUploadListAdapterTest {

    private static UploadInfo info(String name, int progress, boolean interrupted) {
        return new UploadInfo().setCustomerName(name).setProgress(progress).setInterrupted(interrupted).setVideoSize("12.5M");
    }

    /**
     * The continue label is appended only when visible, so a row text without it means the label
     * is hidden.
     */
    private static String row(View row) {
        TextView more = row.findViewById(R.id.tv_continue);
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_progress)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_videoSize)).getText() + (more.getVisibility() == View.VISIBLE ? " " + more.getText() : "");
    }

    @Test
    public void rowsShowProgressAndTheInterruptedOneContinues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SparseArray<UploadInfo> infos = new SparseArray<>();
        infos.put(0, info("张伟", 100, false));
        infos.put(1, info("李娜", 42, false));
        infos.put(2, info("王强", 30, true));
        List<UploadInfo> clicked = new ArrayList<>();
        StBatchOrderUploadDialog dialog = new StBatchOrderUploadDialog(activity).setUploadInfo(infos).setItemClickListener(clicked::add);
        dialog.show();
        // Running the main looper lets the RecyclerView lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // A row at 100% that is not interrupted shows the success text in the continue label's
        // place.
        assertEquals("张伟 100% 12.5M 上传成功", row(list.getChildAt(0)));
        // An upload in progress hides the label.
        assertEquals("李娜 42% 12.5M", row(list.getChildAt(1)));
        assertEquals("王强 30% 12.5M 继续上传", row(list.getChildAt(2)));
        AppRun.pause();
        list.getChildAt(2).findViewById(R.id.tv_continue).performClick();
        // The listener gets the same UploadInfo object held in the array.
        assertSame(infos.get(2), clicked.get(0));

        // the upload goes on: 李娜's submit fails, 王强 continues
        infos.get(1).setInterrupted(true);
        infos.get(2).setInterrupted(false).setProgress(55);
        // The same SparseArray was changed in place; passing it again rebinds the rows.
        dialog.updateUploadInfo(infos);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李娜 42% 12.5M 继续上传", row(list.getChildAt(1)));
        assertEquals("王强 55% 12.5M", row(list.getChildAt(2)));

        // the finished row's place now shows an interrupted upload
        infos.put(0, info("赵刚", 60, true));
        dialog.updateUploadInfo(infos);
        shadowOf(Looper.getMainLooper()).idle();
        // Putting a new entry at key 0 replaces the finished row with an interrupted one.
        assertEquals("赵刚 60% 12.5M 继续上传", row(list.getChildAt(0)));
    }
}
