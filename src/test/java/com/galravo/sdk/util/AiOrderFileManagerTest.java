/*
 * Writes orders and recordings for one agent with the AiOrderFileManager instance. It then checks
 * that queryAiOrderList returns only orders with a completed recording and clears the rest of
 * their files. The second test checks FileNameCache's photo names: a counter per type, a retake
 * reusing the removed name, and screenshots keyed by page.
 */
package com.galravo.sdk.util;

import static org.junit.Assert.*;

import com.galravo.base.constant.Order;
import com.galravo.base.constant.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local recordings the wait-to-upload list and Home's count read, and the photo names a recording gives. */
@RunWith(RobolectricTestRunner.class)
public class AiOrderFileManagerTest {
    private final AiOrderFileManager files = AiOrderFileManager.getInstance();

    private void record(String orderNo, long videoId, boolean completed) {
        files.write2AiVideoTxtFile("agent01", orderNo, videoId, new Video().setVideoCompleted(completed).setDoubleFaceDetectionList(new ArrayList<>()));
    }

    @Test
    public void onlyOrdersWithACompletedRecordingAreListedTheRestIsCleared() throws Exception {
        Order order = new Order().setOrderRecordId(3000000001L).setOrderId("TB20240506001").setCustomerName("张伟");
        files.write2AiOrderTxtFile("agent01", "1001", order);
        record("1001", 1, true);
        record("1001", 2, false);
        assertTrue(files.addFileInAiVideoDir("agent01", "1001", 1, AiOrderFileManager.FILE_VIDEO).isFile());
        File mp3 = files.addMp3Dir("agent01", "1001");
        File zip = files.addMp3ZipFile("agent01", "1001");
        File loose = new File(zip.getParentFile(), "loose.tmp");
        assertTrue(loose.createNewFile());
        // The same Order object is changed for 1002; 1001 keeps 3000000001 because its file was
        // written first.
        files.write2AiOrderTxtFile("agent01", "1002", order.setOrderRecordId(1002));
        record("1002", 1, false);

        // Listing keeps 1001 with its one completed video and drops 1002, whose only recording is
        // unfinished.
        List<Order> listed = files.queryAiOrderList("agent01");
        assertEquals(1, listed.size());
        assertEquals("TB20240506001 张伟 3000000001 1", listed.get(0).getOrderId() + " " + listed.get(0).getCustomerName() + " "
                + listed.get(0).getOrderRecordId() + " " + listed.get(0).getVideoList().size());
        assertTrue(files.queryAiVideo("agent01", "1001", 1).getPath().endsWith("/agent01/ai/1001/1/video.mp4"));
        // The unfinished recording's folder is gone.
        assertNull(files.queryAiVideoDir("agent01", "1001", 2));
        assertTrue(mp3.isDirectory() && zip.isFile());
        // A loose file in the order folder is removed while the mp3 folder and zip are kept;
        // 1002's whole folder is removed too.
        assertFalse(loose.exists());
        assertFalse(new File(zip.getParentFile().getParentFile(), "1002").exists());
    }

    @Test
    public void photoNamesCountPerTypeAndARetakeReusesTheName() {
        FileNameCache names = new FileNameCache();
        assertEquals("commonPhoto0.jpg", names.putCommonPhotoNameInList());
        assertEquals("commonPhoto1.jpg", names.putCommonPhotoNameInList());
        names.removeCommonPhotoNameFromList();
        // Removing the last name lets the next put reuse index 1.
        assertEquals("commonPhoto1.jpg", names.putCommonPhotoNameInList());
        assertEquals("idCardFrontPhoto0.jpg", names.putIdCardFrontPhotoNameInList());
        // Index 1 was never given, so the lookup is null.
        assertNull(names.getIdCardFrontPhotoNameInList(1));
        assertEquals("fileShowScreenShotPhoto0.jpg", names.putFileShowScreenShotPhotoNameInList(5));
        assertEquals("fileShowScreenShotPhoto1.jpg", names.putFileShowScreenShotPhotoNameInList(2));
        // Screenshot names follow the page: page 5 got index 0, page 2 got index 1, and page 5
        // again gets 0.
        assertEquals("fileShowScreenShotPhoto0.jpg", names.putFileShowScreenShotPhotoNameInList(5));
        names.reset();
        assertEquals("commonPhoto0.jpg", names.putCommonPhotoNameInList());
    }
}
