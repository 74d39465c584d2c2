/*
 * Round-trips a Video through video2Json and json2Video and checks each field read back, down to
 * big and little phases, image names and remote file info. The second test covers a fresh video,
 * lists stored as null, and duplicate image names.
 */
package com.galravo.base.constant;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** json.txt as the recording writes it (video2Json) and the upload list, playback and the server read it back. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void roundTripKeepsWhatUploadPlaybackAndTheServerRead() throws Exception {
        List<LittlePhase> littles = new ArrayList<>();
        littles.add(new LittlePhase().setLittlePhaseType(LittlePhase.PHASE_TYPE.CARD_SHOW.getValue()).setLittlePhaseBeginTime(12)
                .setLittlePhaseEndTime(20).setPassedByMachine(1).setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_POSITIVE)
                .addLittlePhaseImageNameToArray("idCardFrontPhoto0.jpg").addLittlePhaseImageNameToArray("idCardFrontPhoto1.jpg"));
        littles.add(new LittlePhase().setLittlePhaseType(LittlePhase.PHASE_TYPE.FILE_SHOW.getValue()).setPdfFileName("risk-notice.pdf")
                .setRemoteFileInfo(new RemoteFileInfo().setTitle("风险提示书").setTotalPages(3)));
        List<BigPhase> bigs = new ArrayList<>();
        bigs.add(new BigPhase().setBigPhaseName("身份确认").setBigPhaseBeginTime(3).setBigPhaseEndTime(41).setLittlePhaseList(littles));
        List<String> faces = new ArrayList<>(List.of("15:1"));
        String json = Video.video2Json(new Video().setOrderRecordId(1001).setVideoBeginTime(1714960000000L).setVideoDuration(95)
                .setNeedTts(1).setBigPhaseList(bigs).setDoubleFaceDetectionList(faces).setVideoIndex(2).setVideoCompleted(true));
        assertEquals(1001, new JSONObject(json).getLong("orderRecordId")); // the key the server's submit reads

        Video video = Video.json2Video(json);
        assertEquals(1714960000000L, video.getVideoBeginTime());
        assertEquals(95, video.getVideoDuration());
        // setNeedTts(1) reads back as TTS opened.
        assertTrue(video.isTtsOpened() && video.isVideoCompleted());
        assertEquals(List.of("15:1"), video.getDoubleFaceDetectionList());
        BigPhase big = video.getBigPhaseList().get(0);
        assertEquals("身份确认 3-41", big.getBigPhaseName() + " " + big.getBigPhaseBeginTime() + "-" + big.getBigPhaseEndTime());
        LittlePhase card = big.getLittlePhaseList().get(0);
        // CARD_SHOW's value reads back as 4, and the positive result code as 1.
        assertEquals("4 12-20 1 1", card.getLittlePhaseType() + " " + card.getLittlePhaseBeginTime() + "-" + card.getLittlePhaseEndTime()
                + " " + card.getPassedByMachine() + " " + card.getLittlePhaseResultCode());
        // Image names come back comma-joined in the order they were added.
        assertEquals("idCardFrontPhoto0.jpg,idCardFrontPhoto1.jpg", card.getLittlePhaseImageNameArray());
        // A phase given no remote file info reads back null, not an empty object.
        assertNull(card.getRemoteFileInfo());
        LittlePhase file = big.getLittlePhaseList().get(1);
        assertEquals("risk-notice.pdf 风险提示书 3", file.getPdfFileName() + " " + file.getRemoteFileInfo().getTitle()
                + " " + file.getRemoteFileInfo().getTotalPages());
        // A bare object holding only orderRecordId reads back null, while a fresh video written by
        // video2Json reads back, so json2Video needs more than that key.
        assertNull(Video.json2Video("{\"orderRecordId\":1}"));
        // Text that is not JSON gives null rather than an exception.
        assertNull(Video.json2Video("not json"));
    }

    /** A fresh video serializes; a list stored as null reads back empty; a name inside another is still its own. */
    @Test
    public void freshVideoNullListsAndNamesInsideNames() throws Exception {
        Video fresh = Video.json2Video(Video.video2Json(new Video().setOrderRecordId(1002)));
        assertEquals(List.of(), fresh.getDoubleFaceDetectionList());
        // The face list is stored under twoPersonDetectList; an explicit null there, or for a big
        // phase's littlePhaseList, reads back as an empty list.
        Video nulls = Video.json2Video("{\"orderRecordId\":1003,\"twoPersonDetectList\":null,\"bigPhaseList\":[{\"littlePhaseList\":null}]}");
        assertEquals(List.of(), nulls.getDoubleFaceDetectionList());
        assertEquals(List.of(), nulls.getBigPhaseList().get(0).getLittlePhaseList());
        // Photo12.jpg is added even though it ends another name, and the repeated
        // commonPhoto12.jpg is dropped, so duplicates are matched by whole name.
        assertEquals("commonPhoto12.jpg,Photo12.jpg", new LittlePhase().addLittlePhaseImageNameToArray("commonPhoto12.jpg")
                .addLittlePhaseImageNameToArray("Photo12.jpg").addLittlePhaseImageNameToArray("commonPhoto12.jpg").getLittlePhaseImageNameArray());
    }
}
