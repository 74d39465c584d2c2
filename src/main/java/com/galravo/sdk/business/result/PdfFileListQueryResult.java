/*
 * Parses the pdf file-list response into one PdfFileInfo per array element, with the file's name,
 * size, md5 and OSS url.
 */
package com.galravo.sdk.business.result;

import com.galravo.sdk.business.entity.PdfFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单pdf文件列表 查询结果: "result" is the array of files.
 */
public class PdfFileListQueryResult extends BaseResult {

    /**
     * The list is empty, not null, when the code is not 0 or the array is empty.
     */
    private final List<PdfFileInfo> pdfFileInfoList = new ArrayList<>();

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONArray fileArray = json.getJSONArray("result");
            for (int i = 0; i < fileArray.length(); i++) {
                JSONObject fileJson = fileArray.getJSONObject(i);
                // fileSize is read as a string. A missing key throws and ends the loop, and the
                // files added so far are kept.
                pdfFileInfoList.add(new PdfFileInfo().setFileName(fileJson.getString("fileName"))
                                                     .setFileSize(fileJson.getString("fileSize"))
                                                     .setFileMd5(fileJson.getString("fileMd5"))
                                                     .setOssUrl(fileJson.getString("ossUrl")));
            }
        }
    }

    public List<PdfFileInfo> getPdfFileInfoList() {
        return pdfFileInfoList;
    }
}
