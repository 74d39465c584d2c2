/*
 * Keeps the on-disk storage for AI orders, their recordings and their PDF files in one lazily
 * created singleton. The add methods form a chain in which each calls the level above it, creates
 * any missing level, and returns null at the first failure; the file adders then create an empty
 * file or return the existing one. The query methods rebuild the same paths from getRootDir and
 * only check that they exist, except queryAiOrder, which also prunes leftover data while it loads
 * an order and its completed videos from their JSON text files. The write and delete methods work
 * on the same layout, so an order is only returned once its orderNo.txt and at least one completed
 * video's json.txt have been written.
 */
package com.galravo.sdk.util;

import com.galravo.base.constant.Order;
import com.galravo.base.constant.Video;
import com.galravo.base.database.StBaseFileManager;
import com.galravo.base.util.StFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AI订单文件管理
 */
public final class AiOrderFileManager extends StBaseFileManager {

    /**
     * Folder names in the layout: under each user an "ai" tree holds one folder per order number,
     * each containing videoId folders (each with a "picture" folder), an "mp3" folder and mp3.zip,
     * and a "pdf" tree holds one folder per order.
     */
    private static final String DIR_AI = "ai";
    private static final String DIR_MP3 = "mp3";
    private static final String DIR_PDF = "pdf";
    private static final String DIR_PIC = "picture";

    /**
     * These public names are meant for files inside a video folder; of them, only FILE_VIDEO is
     * looked up in this class, by queryAiVideo.
     */
    public static final String FILE_VIDEO = "video.mp4"; // 视频文件
    public static final String FILE_VIDEO_SCREEN = "screen.mp4"; // 屏幕视频文件
    public static final String FILE_AAC_SCREEN = "screen.aac"; // 屏幕视频音频文件
    public static final String FILE_AAC_1_SCREEN = "screen1.aac"; // 屏幕视频音频文件
    public static final String FILE_AAC_2_SCREEN = "screen2.aac"; // 屏幕视频音频文件
    /**
     * Each video folder's json.txt holds the serialized Video, and queryAiOrder deletes any video
     * folder whose json.txt is missing, unreadable or not completed.
     */
    private static final String FILE_JSON_TEXT = "json.txt"; // json.txt文件

    /**
     * The mp3.zip file sits at order-folder level, and queryAiOrder keeps every .zip file there
     * while it deletes other loose files.
     */
    private static final String FILE_MP3_ZIP = "mp3.zip"; // mp3压缩文件

    /***************************************************************************************************************************************************************************************
     * **                                                                  Definition of single instance                                                                                    **
     ***************************************************************************************************************************************************************************************/

    public static synchronized AiOrderFileManager getInstance() {
        // SingleHolder is loaded, and the instance built, only when this line first runs, and
        // class initialization creates it exactly once.
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final AiOrderFileManager INSTANCE = new AiOrderFileManager();
    }

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private AiOrderFileManager() {
    }

    /***************************************************************************************************************************************************************************************
     * **                                                                  AI operation                                                                                                     **
     ***************************************************************************************************************************************************************************************/

    /**
     * 添加AI目录
     */
    public File addAiDir(String usrNo) {
        // A null user directory makes this return null, and so every adder further down the chain
        // returns null too.
        File usrNoDir = getUsrDir(usrNo);
        if (usrNoDir == null) {
            return null;
        }
        // There are three outcomes: the folder is created now, it already exists as a directory,
        // or a non-directory with that name exists and mkdirs is tried on it; if mkdirs returns
        // false, control falls through to the final null.
        File aiDir = new File(usrNoDir, DIR_AI);
        if (!aiDir.exists()) {
            boolean success = aiDir.mkdirs();
            if (success) {
                return aiDir;
            }
        } else {
            if (aiDir.isDirectory()) {
                return aiDir;
            } else {
                boolean success = aiDir.mkdirs();
                if (success) {
                    return aiDir;
                }
            }
        }
        // Null means the folder could not be ensured, and callers treat that as a reason to skip
        // their work.
        return null;
    }

    /**
     * 添加AI订单目录
     */
    private File addAiOrderDir(String usrNo, String orderNo) {
        // Because this goes through addAiDir, one call for a new user and order creates both the
        // ai folder and the order folder.
        File aiDir = addAiDir(usrNo);
        if (aiDir == null) {
            return null;
        }
        File aiOrderDir = new File(aiDir, orderNo);
        if (!aiOrderDir.exists()) {
            boolean success = aiOrderDir.mkdirs();
            if (success) {
                return aiOrderDir;
            }
        } else {
            if (aiOrderDir.isDirectory()) {
                return aiOrderDir;
            } else {
                boolean success = aiOrderDir.mkdirs();
                if (success) {
                    return aiOrderDir;
                }
            }
        }
        return null;
    }

    /**
     * 添加AI订单文件
     */
    public File addAiOrderTxtFile(String usrNo, String orderNo) {
        File aiOrderDir = addAiOrderDir(usrNo, orderNo);
        if (aiOrderDir == null) {
            return null;
        }
        try {
            // The order file is named after the order number, so order "A1" gives A1/A1.txt, and
            // queryAiOrder finds it by the same rule.
            File orderTxtFile = new File(aiOrderDir, orderNo + ".txt");
            if (!orderTxtFile.exists()) {
                // An existing file is returned as it is with its contents untouched; only a
                // missing file is created, and it starts empty.
                boolean success = orderTxtFile.createNewFile();
                if (success) {
                    return orderTxtFile;
                }
            } else {
                return orderTxtFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加AI视频目录
     */
    private File addAiVideoDir(String usrNo, String orderNo, long videoId) {
        // The video folder is named with the decimal videoId, so video 42 of order A1 lives in
        // .../ai/A1/42.
        File aiOrderDir = addAiOrderDir(usrNo, orderNo);
        if (aiOrderDir == null) {
            return null;
        }
        File aiVideoDir = new File(aiOrderDir, String.valueOf(videoId));
        if (!aiVideoDir.exists()) {
            boolean success = aiVideoDir.mkdirs();
            if (success) {
                return aiVideoDir;
            }
        } else {
            if (aiVideoDir.isDirectory()) {
                return aiVideoDir;
            } else {
                boolean success = aiVideoDir.mkdirs();
                if (success) {
                    return aiVideoDir;
                }
            }
        }
        return null;
    }

    /**
     * The picture folder is nested in the video folder, so it needs all three keys and is created
     * together with any missing parents.
     */
    private File addPicDirInAiVideoDir(String usrNo, String orderNo, long videoId) {
        File usrAiVideoDir = addAiVideoDir(usrNo, orderNo, videoId);
        if (usrAiVideoDir == null) {
            return null;
        }
        File picDir = new File(usrAiVideoDir, DIR_PIC);
        if (!picDir.exists()) {
            boolean success = picDir.mkdirs();
            if (success) {
                return picDir;
            }
        } else {
            if (picDir.isDirectory()) {
                return picDir;
            } else {
                boolean success = picDir.mkdirs();
                if (success) {
                    return picDir;
                }
            }
        }
        return null;
    }

    /**
     * 添加AI视频文件
     */
    public File addAiVideoTxtFile(String usrNo, String orderNo, long videoId) {
        File aiVideoDir = addAiVideoDir(usrNo, orderNo, videoId);
        if (aiVideoDir == null) {
            return null;
        }
        try {
            // This json.txt path must match the one used by queryAiVideoTxtFile and queryAiOrder,
            // since those methods read what gets written here.
            File jsonTxtFile = new File(aiVideoDir, FILE_JSON_TEXT);
            if (!jsonTxtFile.exists()) {
                boolean success = jsonTxtFile.createNewFile();
                if (success) {
                    return jsonTxtFile;
                }
            } else {
                return jsonTxtFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在AI视频目录下添加文件
     */
    public File addFileInAiVideoDir(String usrNo, String orderNo, long videoId, String fileName) {
        // The fileName is used as given, relative to the video folder; passing FILE_VIDEO, for
        // example, yields the file that queryAiVideo later finds.
        File aiVideoDir = addAiVideoDir(usrNo, orderNo, videoId);
        if (aiVideoDir == null) {
            return null;
        }
        try {
            File file = new File(aiVideoDir, fileName);
            if (!file.exists()) {
                boolean success = file.createNewFile();
                if (success) {
                    return file;
                }
            } else {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加mp3压缩文件zip
     */
    public File addMp3ZipFile(String usrNo, String orderNo) {
        // The zip is created as an empty file at order level, beside orderNo.txt, and
        // deleteMp3ZipFile removes it by the same path.
        File aiOrderDir = addAiOrderDir(usrNo, orderNo);
        if (aiOrderDir == null) {
            return null;
        }
        try {
            File zipFile = new File(aiOrderDir, FILE_MP3_ZIP);
            if (!zipFile.exists()) {
                boolean success = zipFile.createNewFile();
                if (success) {
                    return zipFile;
                }
            } else {
                return zipFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加aiOrder下的mp3文件夹
     */
    public File addMp3Dir(String usrNo, String orderNo) {
        File aiOrderDir = addAiOrderDir(usrNo, orderNo);
        if (aiOrderDir == null) {
            return null;
        }
        // The mp3 folder sits beside the video folders, and queryAiOrder skips it by name so that
        // it is never treated as a recording.
        File mp3Dir = new File(aiOrderDir, DIR_MP3);
        if (!mp3Dir.exists()) {
            boolean success = mp3Dir.mkdirs();
            if (success) {
                return mp3Dir;
            }
        } else {
            if (mp3Dir.isDirectory()) {
                return mp3Dir;
            } else {
                boolean success = mp3Dir.mkdirs();
                if (success) {
                    return mp3Dir;
                }
            }
        }
        return null;
    }

    /**
     * 添加图片文件到picture目录
     */
    public File addPicFileInAiPicDir(String usrNo, String orderNo, long videoId, String picFileName) {
        // The picture file is created empty if missing; the picFileName normally comes from
        // FileNameCache, which gives each name a per-category counter.
        File picDir = addPicDirInAiVideoDir(usrNo, orderNo, videoId);
        if (picDir == null) {
            return null;
        }
        try {
            File picFile = new File(picDir, picFileName);
            if (!picFile.exists()) {
                boolean success = picFile.createNewFile();
                if (success) {
                    return picFile;
                }
            } else {
                return picFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***************************************************************************************************************************************************************************************
     * **                                                                  Query operation                                                                                                  **
     ***************************************************************************************************************************************************************************************/
    public Order queryAiOrder(String usrNo, String orderNo) {
        // Query paths are built from getRootDir, the usrNo segment and "/ai/", and unlike the add
        // methods they do not create folders.
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        File orderNoDir = new File(rootDir, usrNo + "/ai/" + orderNo);
        // Only a non-empty existing folder is examined; a missing or empty one returns null with
        // nothing deleted.
        if (orderNoDir.exists() && orderNoDir.isDirectory() && orderNoDir.list().length > 0) {
            // The file name comes from the folder's own name, which equals orderNo.
            File orderNoFile = new File(orderNoDir, orderNoDir.getName() + ".txt");
            if (orderNoFile.exists() && orderNoFile.isFile()) {
                String orderFileContent = StFileUtil.getInstance().getJsonStringFromFile(orderNoFile);
                // If the order file is missing or its JSON gives a null Order, control drops to
                // the deletion of the whole order folder below.
                Order order = Order.json2Order(orderFileContent);
                if (order != null) {
                    List<Video> videoList = new ArrayList<>();
                    // In this pruning pass, each subfolder other than mp3 is kept only if its
                    // json.txt parses to a completed Video, and every other subfolder is deleted;
                    // loose files are deleted unless they are the order file or end in .zip.
                    for (File childFile : orderNoDir.listFiles()) {
                        if (childFile.isDirectory()) {
                            if (!DIR_MP3.equals(childFile.getName())) {
                                File videoNoFile = new File(childFile, FILE_JSON_TEXT);
                                if (videoNoFile.exists() && videoNoFile.isFile()) {
                                    String videoFileContent = StFileUtil.getInstance().getJsonStringFromFile(videoNoFile);
                                    Video video = Video.json2Video(videoFileContent);
                                    if (video != null) {
                                        if (video.isVideoCompleted()) {
                                            videoList.add(video);
                                            continue;
                                        }
                                    }
                                }
                                // This is reached when a video folder's json.txt is missing, fails
                                // to parse, or holds a video that is not completed.
                                StFileUtil.getInstance().deleteDirectory(childFile);
                            }
                        } else if (childFile.isFile()) {
                            // For order "A1", for example, A1.txt and mp3.zip are kept, while a
                            // stray temp.txt is deleted.
                            if (!(orderNoDir.getName() + ".txt").equals(childFile.getName()) && !childFile.getName().endsWith(".zip")) {
                                StFileUtil.getInstance().deleteFile(childFile);
                            }
                        }
                    }
                    // An order with no completed video returns null, but its folder is left in
                    // place here; queryAiOrderList is the one that deletes it.
                    if (!videoList.isEmpty()) {
                        // The value returned by setVideoList is handed back directly as the
                        // result.
                        return order.setVideoList(videoList);
                    }
                    return null;
                }
            }
            // This is reached when the order file is missing, is not a regular file, or cannot be
            // parsed.
            StFileUtil.getInstance().deleteDirectory(orderNoDir);
        }
        return null;
    }

    /**
     * addAiDir creates the user's ai folder if needed, and each child name is treated as an order
     * number. Any child for which queryAiOrder returns null is deleted, which includes stray files
     * and orders without completed videos, and an empty list rather than null means nothing was
     * found.
     */
    public List<Order> queryAiOrderList(String usrNo) {
        List<Order> orderList = new ArrayList<>();
        File aiDir = addAiDir(usrNo);
        if (aiDir != null && aiDir.list().length > 0) {
            for (File childFile : aiDir.listFiles()) {
                Order order = queryAiOrder(usrNo, childFile.getName());
                if (order != null) {
                    orderList.add(order);
                } else {
                    StFileUtil.getInstance().deleteDirectory(childFile);
                }
            }
        }

        return orderList;
    }

    /**
     * 获取ai视频目录
     */
    public File queryAiVideoDir(String usrNo, String orderNo, long videoId) {
        // This only reports an existing folder and never creates one, unlike queryAiPicDir.
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        File aiVideoDir = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + videoId);
        if (aiVideoDir.exists() && aiVideoDir.isDirectory()) {
            return aiVideoDir;
        }
        return null;
    }

    public File queryAiPicDir(String usrNo, String orderNo, long videoId) {
        // Because this calls addAiVideoDir, the video folder is created if it is missing, but the
        // picture folder is returned only if it already exists.
        File aiVideoDir = addAiVideoDir(usrNo, orderNo, videoId);
        if (aiVideoDir == null) {
            return null;
        }
        File aiVideoPicDir = new File(aiVideoDir, DIR_PIC);
        if (aiVideoPicDir.exists() && aiVideoPicDir.isDirectory()) {
            return aiVideoPicDir;
        }
        return null;
    }

    public File queryAiVideo(String usrNo, String orderNo, long videoId) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        // For user U, order A1 and video 42, the path is root/U/ai/A1/42/video.mp4.
        File aiVideo = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + videoId + "/" + FILE_VIDEO);
        if (aiVideo.exists() && aiVideo.isFile()) {
            return aiVideo;
        }
        return null;
    }

    public File queryAiVideoTxtFile(String usrNo, String orderNo, long videoId) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        File jsonFile = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + videoId + "/" + FILE_JSON_TEXT);
        if (jsonFile.exists() && jsonFile.isFile()) {
            return jsonFile;
        }
        return null;
    }

    /**
     * The voiceName is given without an extension and ".mp3" is appended; the result is an
     * absolute path string, or null if no such file exists.
     */
    public String getMp3FilePath(String usrNo, String orderNo, String voiceName) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        File voiceFile = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + DIR_MP3 + "/" + voiceName + ".mp3");
        if (voiceFile.exists() && voiceFile.isFile()) {
            return voiceFile.getAbsolutePath();
        }
        return null;
    }

    /***************************************************************************************************************************************************************************************
     * **                                                                  Write operation                                                                                                  **
     ***************************************************************************************************************************************************************************************/

    public void write2AiOrderTxtFile(String usrNo, String orderNo, Order order) {
        // The order folder and file are created first if they are missing; if that creation yields
        // null, the call does nothing and reports nothing.
        File aiUsrOrderTxtFile = addAiOrderTxtFile(usrNo, orderNo);
        if (aiUsrOrderTxtFile != null) {
            String jsonString = Order.order2Json(order);
            StFileUtil.getInstance().writeJsonString2File(aiUsrOrderTxtFile, jsonString);
        }
    }

    /**
     * These two writers produce the JSON files that queryAiOrder reads, and a video survives
     * pruning only once the written Video reports completed.
     */
    public void write2AiVideoTxtFile(String usrNo, String orderNo, long videoId, Video video) {
        File aiUsrVideoTxtFile = addAiVideoTxtFile(usrNo, orderNo, videoId);
        if (aiUsrVideoTxtFile != null) {
            String jsonString = Video.video2Json(video);
            StFileUtil.getInstance().writeJsonString2File(aiUsrVideoTxtFile, jsonString);
        }
    }

    /**
     * 删除ai某个订单录制
     */
    public boolean deleteAiOrderDir(String usrNo, String orderNo) {
        // With no root directory this returns true, counting "nothing to delete" as success; the
        // other delete methods follow the same convention.
        File rootDir = getRootDir();
        if (rootDir == null) {
            return true;
        }
        File userOrder = new File(rootDir, usrNo + "/ai/" + orderNo);
        return StFileUtil.getInstance().deleteDirectory(userOrder);
    }



    /**
     * 删除ai某个订单下除了orderNo.txt之外文件
     */
    public void deleteAiOrderDirExceptAiOrderTxtFile(String usrNo, String orderNo) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return;
        }
        File userOrder = new File(rootDir, usrNo + "/ai/" + orderNo);
        // listFiles returns null when the order folder is missing or is not a directory, and in
        // that case nothing happens.
        File[] listFiles = userOrder.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File listFile : listFiles) {
            // Only orderNo.txt is kept; the video folders, the mp3 folder and the zip are all
            // removed through deleteFolder by their absolute paths.
            if (!listFile.getName().equals(orderNo + ".txt")) {
                StFileUtil.getInstance().deleteFolder(listFile.getAbsolutePath());
            }
        }
    }

    /**
     * 删除ai订单下的orderNo.txt文件
     */
    public boolean deleteAiOrderTxtFile(String usrNo, String orderNo) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return true;
        }
        File userOrderTxtFile = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + orderNo + ".txt");
        return StFileUtil.getInstance().deleteFile(userOrderTxtFile);
    }

    /**
     * 删除某个订单下的某个录制
     */
    public boolean deleteAiVideoDir(String usrNo, String orderNo, long videoId) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return true;
        }
        File userVideo = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + videoId);
        return StFileUtil.getInstance().deleteDirectory(userVideo);
    }

    /**
     * 删除某个订单下的空文件和空文件夹
     */
    public boolean deleteEmptyAiVideoDir(String usrNo, String orderNo) {
        // addAiOrderDir is used, so a missing order folder is created first and then found empty;
        // the method returns true in every case.
        File aiOrderDir = addAiOrderDir(usrNo, orderNo);
        if (aiOrderDir == null) {
            return true;
        }
        if (aiOrderDir.isDirectory()) {
            for (File listFile : aiOrderDir.listFiles()) {
                // Only the top level is handled, removing zero-length files and empty subfolders;
                // non-empty subfolders are not descended into.
                if (listFile.exists() && listFile.isFile() && listFile.length() == 0) {
                    StFileUtil.getInstance().deleteFile(listFile);
                } else if (listFile.exists() && listFile.isDirectory()) {
                    if (listFile.list().length == 0) {
                        StFileUtil.getInstance().deleteDirectory(listFile);
                    }
                }
            }
        }
        return true;
    }

    public boolean deleteMp3Dir(String usrNo, String orderNo) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return true;
        }
        // This path is the same mp3 folder that addMp3Dir creates and that getMp3FilePath
        // searches.
        File mp3Dir = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + DIR_MP3);
        return StFileUtil.getInstance().deleteDirectory(mp3Dir);
    }

    public boolean deleteMp3ZipFile(String usrNo, String orderNo) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return true;
        }
        File zip = new File(rootDir, usrNo + "/ai/" + orderNo + "/" + FILE_MP3_ZIP);
        return StFileUtil.getInstance().deleteFile(zip);
    }

    /**
     * 添加PDF根目录
     */
    private File addPdfDir(String usrNo) {
        // The pdf tree runs parallel to the ai tree under the same user folder, and its folders
        // are created on demand by the methods below.
        File usrNoDir = getUsrDir(usrNo);
        if (usrNoDir == null) {
            return null;
        }
        File pdfDir = new File(usrNoDir, DIR_PDF);
        if (!pdfDir.exists()) {
            boolean success = pdfDir.mkdirs();
            if (success) {
                return pdfDir;
            }
        } else {
            if (pdfDir.isDirectory()) {
                return pdfDir;
            } else {
                boolean success = pdfDir.mkdirs();
                if (success) {
                    return pdfDir;
                }
            }
        }
        return null;
    }

    private File addPdfOrderDir(String usrNo, String orderNo) {
        File pdfDir = addPdfDir(usrNo);
        if (pdfDir == null) {
            return null;
        }
        File pdfOrderNoDir = new File(pdfDir, orderNo);
        if (!pdfOrderNoDir.exists()) {
            boolean success = pdfOrderNoDir.mkdirs();
            if (success) {
                return pdfOrderNoDir;
            }
        } else {
            if (pdfOrderNoDir.isDirectory()) {
                return pdfOrderNoDir;
            } else {
                boolean success = pdfOrderNoDir.mkdirs();
                if (success) {
                    return pdfOrderNoDir;
                }
            }
        }
        return null;
    }

    /**
     * 获取pdf订单目录下的非空文件
     */
    public List<File> queryFileListInPdfOrderDir(String usrNo, String orderNo) {
        // The folder is created if it is missing, and files whose getFileSize is 0 are left out,
        // such as a placeholder made by addFileInPdfOrderDir before any data has been written to
        // it.
        File orderNoDir = addPdfOrderDir(usrNo, orderNo);
        if (orderNoDir == null) {
            return null;
        }
        List<File> pdfFileList = new ArrayList<>();
        for (File listFile : orderNoDir.listFiles()) {
            long fileSize = StFileUtil.getInstance().getFileSize(listFile);
            if (fileSize > 0) {
                pdfFileList.add(listFile);
            }
        }
        return pdfFileList;
    }

    /**
     * 查询PDF文件名列表
     */
    public List<String> queryFileNameListInPdfOrderDir(String usrNo, String orderNo) {
        // This uses the same size filter as the method above but returns only the file names.
        File orderNoDir = addPdfOrderDir(usrNo, orderNo);
        if (orderNoDir == null) {
            return null;
        }
        List<String> pdfFileList = new ArrayList<>();
        for (File listFile : orderNoDir.listFiles()) {
            long fileSize = StFileUtil.getInstance().getFileSize(listFile);
            if (fileSize > 0) {
                pdfFileList.add(listFile.getName());
            }
        }
        return pdfFileList;
    }

    /**
     * 添加 pdf 文件
     */
    public File addFileInPdfOrderDir(String usrNo, String orderNo, String pdfFileName) {
        // An existing PDF file is returned untouched, and a new one starts empty, so it is hidden
        // from the two listing methods until something fills it.
        File orderNoDir = addPdfOrderDir(usrNo, orderNo);
        if (orderNoDir == null) {
            return null;
        }
        try {
            File pdfFile = new File(orderNoDir, pdfFileName);
            if (!pdfFile.exists()) {
                boolean success = pdfFile.createNewFile();
                if (success) {
                    return pdfFile;
                }
            } else {
                return pdfFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only files with a size above zero are deleted, so empty placeholders stay, and the method
     * returns true in every case.
     */
    public boolean clearPdfOrderDir(String usrNo, String orderNo) {
        File orderNoDir = addPdfOrderDir(usrNo, orderNo);
        if (orderNoDir == null) {
            return true;
        }
        for (File listFile : orderNoDir.listFiles()) {
            long fileSize = StFileUtil.getInstance().getFileSize(listFile);
            if (fileSize > 0) {
                StFileUtil.getInstance().deleteFile(listFile);
            }
        }
        return true;
    }
}
