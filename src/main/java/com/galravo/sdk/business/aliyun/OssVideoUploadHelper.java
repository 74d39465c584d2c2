/*
 * Uploads each order's video in a batch to Aliyun OSS with resumable multipart upload and reports
 * start, progress, success and failure per order to one IOssVideoUploadListener.
 * uploadVideos(SparseArray) stores the batch and asks OssStsHelper for STS credentials plus one
 * OSS path per order. The success callback saves these in fields, builds a fresh OSS client and
 * starts one upload per order. The path and the finished flag for each order are read from shared
 * preferences keyed by order id, so a flagged order is reported done without uploading, and a
 * retry reuses its saved path. Progress, success and failure from the OSS SDK callbacks go through
 * OssUploadHandler before reaching the listener, while start, cancel and credential errors are
 * delivered directly.
 */
package com.galravo.sdk.business.aliyun;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.galravo.base.log.CLog;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.sdk.business.entity.UploadInfo;
import com.galravo.sdk.business.helper.BaseHelper;
import com.galravo.sdk.business.helper.OssStsHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传视频到OSS
 */
public class OssVideoUploadHelper extends BaseHelper {

    /**
     * Built by initOssService from the latest STS credentials and null before the first credential
     * success, so reUpload only works after a batch has received credentials.
     */
    private OSS mOss;
    private OssUploadHandler mOssUploadHandler;
    //阿里云上传所需的参数
    private String mAccessKeyId;
    private String mAccessKeySecret;
    private String mSecurityToken;
    private String mBucketName;
    private String mEndpoint;
    /**
     * Read by position: entry i belongs to the order at position i of orderUploadInfoSparseArray,
     * not to its key.
     */
    private String[] mVideoUrls;

    /**
     * Upload tasks by order id; a later upload of the same order replaces its entry, and entries
     * stay after a task ends.
     */
    private Map<String, OSSAsyncTask> ossAsyncTaskMap = new HashMap<>();
    private IOssVideoUploadListener iOssVideoUploadListener;

    //保存订单视频上传过程中的各种状态
    private OssVideoStatusManager ossVideoStatusManager;

    private SparseArray<UploadInfo> orderUploadInfoSparseArray;


    /**
     * Private; config returns a new helper on each call, each with its own handler and task map.
     */
    private OssVideoUploadHelper(Context context) {
        super(context);
        mOssUploadHandler = new OssUploadHandler(context, this);
        ossVideoStatusManager = OssVideoStatusManager.config(this.context);
    }

    public static OssVideoUploadHelper config(Context context) {
        return new OssVideoUploadHelper(context);
    }

    /**
     * Saved OSS object path for the order, or an empty string when none is stored.
     */
    private String getOrderOssPath(String orderId) {
        return StSharedPreferenceUtil.getInstance(context)
                .getString(orderId, "");
    }

    /**
     * Rebuilt on every credential response so the client signs requests with the current STS
     * token; a failed request is retried up to twice.
     */
    private void initOssService() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次
        // 使用STS凭证初始化OSSClient
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider
                (mAccessKeyId, mAccessKeySecret, mSecurityToken);
        mOss = new OSSClient(context, mEndpoint, credentialProvider, conf);
        OSSLog.enableLog();
    }

    /**
     * The finished flag sits under the order id plus "_status", beside the path under the bare id;
     * it is false when absent.
     */
    private boolean isOrderVideoUploadSuccess(String orderId) {
        return StSharedPreferenceUtil.getInstance(context)
                .getBoolean(orderId + "_status", false);
    }

    /**
     * Keeps the listener both in the base helper and locally, and returns this so
     * config(...).addListener(...).uploadVideos(...) can be chained.
     */
    public OssVideoUploadHelper addListener(IOssVideoUploadListener iOssVideoUploadListener) {
        super.bindListener(iOssVideoUploadListener);
        this.iOssVideoUploadListener = iOssVideoUploadListener;
        return this;
    }

    /**
     * Cancels every stored task and then reports onCancelSuccess at once, without waiting for the
     * tasks to stop.
     */
    public void cancelUpload() {
        for (Map.Entry<String, OSSAsyncTask> entry : ossAsyncTaskMap.entrySet()) {
            OSSAsyncTask ossAsyncTask = entry.getValue();
            if (ossAsyncTask != null) {
                ossAsyncTask.cancel();
            }
        }
        if (iOssVideoUploadListener != null) {
            iOssVideoUploadListener.onCancelSuccess();
        }
    }

    /**
     * 订单上传失败，自定义重新上传
     */
    public void reUpload(UploadInfo uploadInfo) {
        // Uses the path saved for this order and the client from the last batch; no fresh
        // credentials are requested.
        uploadToOss(uploadInfo, getOrderOssPath(uploadInfo.getOrderId()));
    }

    /**
     * A null batch posts message 4 to the handler and skips the credential request.
     */
    public void uploadVideos(SparseArray<UploadInfo> orderUploadInfoSparseArray) {
        this.orderUploadInfoSparseArray = orderUploadInfoSparseArray;
        if (orderUploadInfoSparseArray == null) {
            mOssUploadHandler.obtainMessage(4).sendToTarget();
            return;
        }
        // The order count is sent so that the response carries one OSS path per order.
        queryOssSts(orderUploadInfoSparseArray.size());
    }

    private void queryOssSts(int orderSize) {
        //1.请求获取阿里云的StsToken用于上传
        OssStsHelper.config(context).addListener(new IOssStsListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String accessKeyId, String accessKeySecret, String securityToken, String bucketName, String endpoint, String[] ossPathList) {
                // Credentials are stored before the upload starts, because initOssService and
                // uploadToOss read them from these fields.
                mAccessKeyId = accessKeyId;
                mAccessKeySecret = accessKeySecret;
                mSecurityToken = securityToken;
                mBucketName = bucketName;
                mEndpoint = endpoint;
                mVideoUrls = ossPathList;
                //2.上传视频
                uploadVideos();
            }

            @Override
            public void onFailure(long code, String errorMessage) {
                // A credential error is forwarded once for the whole batch; no per-order
                // onUploadFailure is sent.
                if (iOssVideoUploadListener != null) {
                    iOssVideoUploadListener.onFailure(code, errorMessage);
                }
            }

            @Override
            public void onLoginTimeout() {
                if (iOssVideoUploadListener != null) {
                    iOssVideoUploadListener.onLoginTimeout();
                }
            }
        }).queryOssSts(orderSize);
    }


    /**
     * Assigns paths and starts every upload. For example, with two orders and paths [a, b], the
     * order at position 0 gets a, unless it already has a saved path from an earlier batch, in
     * which case that path is kept so the resumable upload continues the same object.
     */
    private void uploadVideos() {
        //初始化阿里云服务上传类
        initOssService();
        for (int index = 0; index < this.orderUploadInfoSparseArray.size(); index++) {
            String orderId = this.orderUploadInfoSparseArray
                    .get(this.orderUploadInfoSparseArray.keyAt(index)).getOrderId();
            //保存此订单视频上传的信息
            if (TextUtils.isEmpty(getOrderOssPath(orderId))) {
                ossVideoStatusManager.setOrderOssPath(orderId, mVideoUrls[index]);
            }
            // The path is read back from preferences rather than taken from mVideoUrls, so the
            // saved one is used in both cases.
            uploadToOss(this.orderUploadInfoSparseArray.get(this.orderUploadInfoSparseArray.keyAt(index)),
                    getOrderOssPath(this.orderUploadInfoSparseArray.get(this.orderUploadInfoSparseArray.keyAt(index)).getOrderId()));
        }
    }


    /**
     * 开始上传视频到OSS
     *
     * @param ossPath 上传到OSS的地址
     */
    private void uploadToOss(UploadInfo uploadInfo, String ossPath) {
        // onUploadStart fires even for an order already flagged finished, just before its success
        // callback.
        if (iOssVideoUploadListener != null) {
            iOssVideoUploadListener.onUploadStart(uploadInfo);
        }

        //检查订单视频是否已上传成功
        if (isOrderVideoUploadSuccess(uploadInfo.getOrderId())) {
            // A finished order is reported synchronously with progress 99 and its saved path,
            // bypassing the handler; with no listener the method simply returns.
            if (iOssVideoUploadListener != null) {
                uploadInfo.setVideoOssUrl(getOrderOssPath(uploadInfo.getOrderId()))
                        .setProgress(99);
                iOssVideoUploadListener.onUploadSuccess(uploadInfo);
            }
            return;
        }
        //断点续传记录文件所在文件夹
        String resumableUploadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";
        File recordDir = new File(resumableUploadDir);
        // 要保证目录存在，如果不存在则主动创建
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        ResumableUploadRequest request = new ResumableUploadRequest(mBucketName, ossPath, uploadInfo.getSrcFile().getAbsolutePath(),
                recordDir.getAbsolutePath());
        // Uploaded parts stay on OSS when the task is cancelled, so a later upload of the order
        // can resume.
        request.setDeleteUploadOnCancelling(false);
        // 设置上传过程回调
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                // The product is computed in long before the cast, so large sizes do not overflow;
                // for example, 512 of 1024 bytes gives 50, and 1024 of 1024 gives 100, which is
                // lowered to 99 so progress alone never signals completion.
                int currentProgress = (int) (100 * currentSize / totalSize);
                //上传过程中进度最多为99
                if (currentProgress == 100) {
                    currentProgress = 99;
                }
                CLog.e(uploadInfo.getCustomerName() + " " +
                        "上传进度：" + currentProgress);
                uploadInfo.setProgress(currentProgress).setInterrupted(false);
                //Oss上传进度保存到缓存
                ossVideoStatusManager.setOrderVideoUploadedProgress(uploadInfo.getOrderId(), currentProgress);
                mOssUploadHandler.obtainMessage(8, uploadInfo).sendToTarget();
            }
        });
        /* 异步上传 */
        OSSAsyncTask resumableTask = mOss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                CLog.e(uploadInfo.getCustomerName() + " " +
                        "上传成功");
                // The reported URL is the saved path for the order, not a value taken from the
                // result.
                uploadInfo.setVideoOssUrl(getOrderOssPath(uploadInfo.getOrderId()))
                        .setInterrupted(false);
                //保存此订单视频上传的信息
                ossVideoStatusManager.setOrderVideoUploadStatus(uploadInfo.getOrderId(), true);
                mOssUploadHandler.obtainMessage(9, uploadInfo).sendToTarget();
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                CLog.e(uploadInfo.getCustomerName() + " " + "onFailure");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    CLog.e(clientException.getMessage());
                    // A local error marks the upload as not interrupted and a service error marks
                    // it as interrupted; when both are present the service branch runs last, so
                    // interrupted ends true.
                    uploadInfo.setInterrupted(false);
                }
                if (serviceException != null) {
                    CLog.e(serviceException.getRawMessage());
                    uploadInfo.setInterrupted(true);
                    // A 403 response resets the order's saved upload state through the status
                    // manager.
                    if (403 == serviceException.getStatusCode()) {
                        ossVideoStatusManager.resetOrderVideoUploadStatus(uploadInfo.getOrderId());
                    }
                }
                //保存此订单视频上传的信息
                ossVideoStatusManager.setOrderVideoUploadStatus(uploadInfo.getOrderId(), false);
                mOssUploadHandler.obtainMessage(10, uploadInfo).sendToTarget();
            }
        });
        // Stored after the async call returns, so cancelUpload can reach this task.
        ossAsyncTaskMap.put(uploadInfo.getOrderId(), resumableTask);
    }

    /**
     * oss 上传
     */
    public static class OssUploadHandler extends BaseHandler {
        /**
         * Only the context is held weakly; the helper stays strongly referenced by the handler.
         */
        private WeakReference<Context> reference;
        private OssVideoUploadHelper mOssVideoUploadHelper;

        public OssUploadHandler(Context context, OssVideoUploadHelper baseHelper) {
            super(context, baseHelper);
            reference = new WeakReference<>(context);
            mOssVideoUploadHelper = baseHelper;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the context is collected are dropped; what values 8, 9
            // and 10 map to progress, success and failure, and any other value is ignored.
            if (reference.get() != null) {
                switch (msg.what) {
                    case 8:
                        mOssVideoUploadHelper.onOrderProgress((UploadInfo) msg.obj);
                        break;

                    case 9:
                        mOssVideoUploadHelper.onOrderSuccess((UploadInfo) msg.obj);
                        break;

                    case 10:
                        mOssVideoUploadHelper.onOrderFailure((UploadInfo) msg.obj);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * This method and the next two run from OssUploadHandler.handleMessage, not directly from the
     * OSS callbacks.
     */
    private void onOrderProgress(UploadInfo uploadInfo) {
        if (iOssVideoUploadListener != null) {
            iOssVideoUploadListener.onUploadProgress(uploadInfo);
        }
    }

    private void onOrderSuccess(UploadInfo uploadInfo) {
        if (iOssVideoUploadListener != null) {
            iOssVideoUploadListener.onUploadSuccess(uploadInfo);
        }
    }

    private void onOrderFailure(UploadInfo uploadInfo) {
        if (iOssVideoUploadListener != null) {
            iOssVideoUploadListener.onUploadFailure(uploadInfo);
        }
    }
}
