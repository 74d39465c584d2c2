package com.galravo.sdk.business.service;

import com.galravo.base.business.listener.IStProgressListener;
import com.galravo.sdk.business.result.AiOrderCoverOrCancelCreateResult;
import com.galravo.sdk.business.result.AiOrderCreateResult;
import com.galravo.sdk.business.result.AiOrderListCountQueryResult;
import com.galravo.sdk.business.result.AiOrderListQueryResult;
import com.galravo.sdk.business.result.AiOrderRecordDetailQueryResult;
import com.galravo.sdk.business.result.AiOrderRejectedDetailQueryResult;
import com.galravo.sdk.business.result.AiOrderWait2RecordDetailQueryResult;
import com.galravo.sdk.business.result.AiProductListQueryResult;
import com.galravo.sdk.business.result.CompanyListResult;
import com.galravo.sdk.business.result.FacePairResult;
import com.galravo.sdk.business.result.LoginResult;
import com.galravo.sdk.business.result.LogoutResult;
import com.galravo.sdk.business.result.OrderDeleteResult;
import com.galravo.sdk.business.result.OssStsResult;
import com.galravo.sdk.business.result.PdfFileListQueryResult;
import com.galravo.sdk.business.result.PwdRetrieveResult;
import com.galravo.sdk.business.result.QrCodeOrderInfoQueryResult;
import com.galravo.sdk.business.result.SmsVerificationCodeSendResult;
import com.galravo.sdk.business.result.UsrActivateResult;
import com.galravo.sdk.business.result.VersionUpdateResult;
import com.galravo.sdk.business.result.VideoZipFileUploadResult;

import java.io.File;

/**
 * 业务接口
 */
public interface IService {

    /**
     * 获取公司列表
     */
    CompanyListResult queryCompanyList();

    /**
     * 人证对比
     *
     * @param idImageBase64   证件照片（Base64）
     * @param faceImageBase64 人脸照片（Base64）
     * @param orderRecordId   订单记录id
     */
    FacePairResult facePair(String idImageBase64, String faceImageBase64, long orderRecordId);

    /**
     * 登录
     *
     * @param username     账号
     * @param password     密码
     * @param deviceNum    设备号
     * @param agentComCode 公司编码
     */
    LoginResult login(String username, String password, String deviceNum, String agentComCode);

    /**
     * 用户注销
     */
    LogoutResult logout();

    /**
     * 发送短信验证码
     *
     * @param phoneNum 用户手机号码
     * @param type     短信类型
     */
    SmsVerificationCodeSendResult sendSmsVerificationCode(String phoneNum, int type);

    /**
     * 用户激活
     *
     * @param username     用户账号
     * @param phoneNum     手机号码
     * @param validateCode 短信验证码
     * @param password     用户密码
     * @param agentComCode 公司编码
     */
    UsrActivateResult activateUsr(String username, String phoneNum, String validateCode, String password, String agentComCode);

    /**
     * 密码找回
     *
     * @param username     用户账号
     * @param phoneNum     手机号码
     * @param validateCode 短信验证码
     * @param password     新密码
     * @param deviceNum    设备号
     * @param agentComCode 公司编码
     */
    PwdRetrieveResult retrievePwd(String username, String phoneNum, String validateCode, String password, String deviceNum, String agentComCode);

    /**
     * 查询订单列表
     */
    AiOrderListQueryResult queryAiOrderList(int listType, int page, String name, long[] orderIds);

    /**
     * 获取各状态订单数量
     *
     * @param wait2UploadOrderList 待上传订单id
     */
    AiOrderListCountQueryResult queryAiOrderListCount(long[] wait2UploadOrderList);

    /**
     * 查询AI产品列表
     */
    AiProductListQueryResult queryAiProductList(int productType, int page, String productName);

    /**
     * Wait2状态订单详细信息
     *
     * @param orderRecordId 订单记录id
     */
    AiOrderWait2RecordDetailQueryResult queryAiOrderWait2RecordDetail(long orderRecordId);

    /**
     * RP状态订单详细信息
     *
     * @param orderRecordId 订单记录id
     */
    AiOrderRejectedDetailQueryResult queryAiOrderRejectedDetail(long orderRecordId);

    /**
     * 录制订单详细信息
     *
     * @param orderRecordId      订单记录id
     * @param recordingBeginTime 录制开始时间
     */
    AiOrderRecordDetailQueryResult queryAiOrderRecordDetail(long orderRecordId, long recordingBeginTime);

    /**
     * 用户检查更新
     *
     * @param deviceId 设备id
     */
    VersionUpdateResult checkUpdate(String deviceId);

    /**
     * 获取oss sts 凭证
     */
    OssStsResult queryOssSts(int videoUrlNums);

    /**
     * 创建AI订单
     *
     * @param paramJsonStr 订单数据json
     */
    AiOrderCreateResult createAiOrder(String paramJsonStr);

    /**
     * 提交AI订单
     *
     * @param jsonFile 订单信息json文件
     * @param imgFile  图片文件
     * @param videoUrl 视频地址
     */
    VideoZipFileUploadResult submitAiOrder(File jsonFile, File imgFile, String videoUrl);

    /**
     * ai订单录入或封存
     *
     * @param cover 操作类型
     */
    AiOrderCoverOrCancelCreateResult coverOrCancelCreateAiOrder(long orderRecordId, int cover);

    /**
     * 获取pdf list
     */
    PdfFileListQueryResult queryPdfFileList(long orderRecordId);

    /**
     * 删除ai订单
     */
    OrderDeleteResult deleteOrder(long orderRecordId);

    /**
     * 文字转音频，并下载音频
     *
     * @param orderRecordId      订单记录id
     * @param recordingBeginTime 录制开始时间
     * @param rate               语速
     * @param toFile             音频存放文件
     * @param listener           下载监听
     */
    boolean textToSpeechAndDownload(long orderRecordId, long recordingBeginTime, int rate, File toFile, IStProgressListener listener);

    /**
     * 下载资源文件
     *
     * @param toFile   资源文件本地地址
     * @param url      资源文件远程地址
     * @param listener 下载监听
     */
    boolean downloadResourceFile(File toFile, String url, IStProgressListener listener);

    /**
     * 下载新版本apk
     */
    boolean downloadApkFile(File toFile, String url, IStProgressListener listener);

    /**
     * 扫码录制
     */
    QrCodeOrderInfoQueryResult queryQrCodeOrderInfo(String paramJsonStr);
}
