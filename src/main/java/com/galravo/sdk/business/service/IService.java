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
     * @param videoImgPath 视频帧图
     * @param photoImgPath 对比照片
     * @param cameraId     视频相机id
     */
    FacePairResult facePair(String videoImgPath, String photoImgPath, long cameraId);

    /**
     * 登录
     *
     * @param accountNo   账号
     * @param accountPwd  密码
     * @param companyCode 公司编码
     * @param deviceNo    设备号
     */
    LoginResult login(String accountNo, String accountPwd, String companyCode, String deviceNo);

    /**
     * 用户注销
     */
    LogoutResult logout();

    /**
     * 发送短信验证码
     *
     * @param accountMobile 用户手机号码
     * @param smsType       短信类型
     */
    SmsVerificationCodeSendResult sendSmsVerificationCode(String accountMobile, int smsType);

    /**
     * 用户激活
     *
     * @param accountNo   用户账号
     * @param accountPwd  用户密码
     * @param mobile      手机号码
     * @param verifyCode  短信验证码
     * @param companyCode 公司编码
     */
    UsrActivateResult activateUsr(String accountNo, String accountPwd, String mobile, String verifyCode, String companyCode);

    /**
     * 密码找回
     *
     * @param accountNo   用户账号
     * @param mobile      手机号码
     * @param verifyCode  短信验证码
     * @param pwdNew      新密码
     * @param pwdConfirm  确认密码
     * @param companyCode 公司编码
     */
    PwdRetrieveResult retrievePwd(String accountNo, String mobile, String verifyCode, String pwdNew, String pwdConfirm, String companyCode);

    /**
     * 查询订单列表
     */
    AiOrderListQueryResult queryAiOrderList(int pageNum, int pageSize, String searchValue, long[] orderState);

    /**
     * 获取各状态订单数量
     *
     * @param orderState 订单状态
     */
    AiOrderListCountQueryResult queryAiOrderListCount(long[] orderState);

    /**
     * 查询AI产品列表
     */
    AiProductListQueryResult queryAiProductList(int pageNum, int pageSize, String searchValue);

    /**
     * Wait2状态订单详细信息
     *
     * @param orderId 订单id
     */
    AiOrderWait2RecordDetailQueryResult queryAiOrderWait2RecordDetail(long orderId);

    /**
     * RP状态订单详细信息
     *
     * @param orderId 订单id
     */
    AiOrderRejectedDetailQueryResult queryAiOrderRejectedDetail(long orderId);

    /**
     * 录制订单详细信息
     *
     * @param orderId 订单id
     * @param videoId 视频id
     */
    AiOrderRecordDetailQueryResult queryAiOrderRecordDetail(long orderId, long videoId);

    /**
     * 用户检查更新
     *
     * @param accountVersion 用户版本
     */
    VersionUpdateResult checkUpdate(String accountVersion);

    /**
     * 获取oss sts 凭证
     */
    OssStsResult queryOssSts(int stsType);

    /**
     * 创建AI订单
     *
     * @param data 订单数据json
     */
    AiOrderCreateResult createAiOrder(String data);

    /**
     * 提交AI订单
     *
     * @param videoPath       视频文件
     * @param screenVideoPath 屏幕视频文件
     * @param orderInfo       订单信息
     */
    VideoZipFileUploadResult submitAiOrder(File videoPath, File screenVideoPath, String orderInfo);

    /**
     * ai订单录入或封存
     *
     * @param operator 操作类型
     */
    AiOrderCoverOrCancelCreateResult coverOrCancelCreateAiOrder(long orderId, int operator);

    /**
     * 获取pdf list
     */
    PdfFileListQueryResult queryPdfFileList(long orderId);

    /**
     * 删除ai订单
     */
    OrderDeleteResult deleteOrder(long orderId);

    /**
     * 文字转音频，并下载音频
     *
     * @param orderId   订单id
     * @param cameraId  相机id
     * @param voiceType 语音类型
     * @param voiceDir  音频存放文件夹
     * @param listener  下载监听
     */
    boolean textToSpeechAndDownload(long orderId, long cameraId, int voiceType, File voiceDir, IStProgressListener listener);

    /**
     * 下载资源文件
     *
     * @param saveFile      资源文件本地地址
     * @param fileUrl       资源文件远程地址
     * @param finalListener 下载监听
     */
    boolean downloadResourceFile(File saveFile, String fileUrl, IStProgressListener finalListener);

    /**
     * 下载新版本apk
     */
    boolean downloadApkFile(File saveFile, String apkUrl, IStProgressListener finalListener);

    /**
     * 扫码录制
     */
    QrCodeOrderInfoQueryResult queryQrCodeOrderInfo(String orderId);
}
