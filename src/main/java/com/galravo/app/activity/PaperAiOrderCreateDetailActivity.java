/*
 * Collects the details of a paper insurance policy for a dual-recording task on one form, checks
 * that each text field is filled, packs the values into a nested JSON string and sends it to
 * create the task. Views are bound in bindViews, clicks are wired in initView, and initData fills
 * the product name from the launching intent. A single click listener drives four choice panels
 * and the submit button, and submit runs preCheckInput, then createOrderInfoJson, then
 * createAiOrder. If the task already exists, the user picks overwrite or cancel, which goes to
 * coverOrCancelCreateAiOrder. A created task ends in showCreateSuccessDialog, where both choices
 * leave this screen.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.Order;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.helper.AiOrderCoverOrCancelCreateHelper;
import com.galravo.sdk.business.helper.AiOrderCreateHelper;
import com.galravo.sdk.business.listener.IAiOrderCoverOrCancelCreateListener;
import com.galravo.sdk.business.listener.IAiOrderCreateListener;
import com.galravo.sdk.util.AiOrderFileManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 纸质保单双录任务创建
 */
public class PaperAiOrderCreateDetailActivity extends BaseActivity {

    /**
     * Input fields are read with getText().toString().trim() in both preCheckInput and
     * createOrderInfoJson. As a result, leading and trailing spaces never reach the JSON, and a
     * field holding only spaces counts as empty.
     */
    private EditText etOrderRecordId;
    private EditText etBaoE;
    private EditText etShouQiBaoFeiHeJi;
    private EditText etZhuXianZongBaoFei;
    /**
     * Read-only label for the product name taken from the intent. It is not validated because the
     * user does not type into it.
     */
    private TextView tvProductName;
    private EditText etMeiQiJiaoFeiJinE;
    private EditText etJiaoFeiQiXian;
    private EditText etBaoXianQiXian;
    private EditText etTouBaoRenXingMing;
    private EditText etTouBaoRenZhengJianHaoMa;
    private EditText etTouBaoRenNianLing;
    private EditText etTouBaoRenXingBie;
    private EditText etTouBaoRenShengRi;
    private EditText etTouBaoRenZhiYe;
    private EditText etTouBaoRenDianHua;
    private EditText etTouBaoRenYouXiaoTongXunDiZhi;
    private ImageView ivTouBaoRenYuBeiBaoRenDeGuanXi;
    private TextView tvTouBaoRenYuBeiBaoRenDeGuanXi;
    private EditText etBeiBaoRenXingMing;
    private ImageView ivBeiBaoRenZhengJianLeiXing;
    private TextView tvBeiBaoRenZhengJianLeiXing;
    private EditText etBeiBaoRenZhengJianHaoMa;
    private EditText etBeiBaoRenNianLing;
    private EditText etBeiBaoRenXingBie;
    private EditText etBeiBaoRenShengRi;
    private EditText etBeiBaoRenZhiYe;
    private EditText etBeiBaoRenDianHua;
    private EditText etBeiBaoRenYouXiaoTongXunDiZhi;
    /**
     * The TextView labels for payment mode, ID types and relationship serve as the values of those
     * fields. Whatever text they show when submit is pressed is copied into the JSON, and only the
     * option cases in mOnNonDoubleClickListener change that text.
     */
    private TextView tvJiaoFeiFangShi;
    private TextView tvTouBaoRenZhengJianLeiXing;
    private ImageView ivTouBaoRenZhengJianLeiXing;
    /**
     * Option views inside the applicant ID-type panel. Each has its own case in the click
     * listener, which writes its label into tvTouBaoRenZhengJianLeiXing.
     */
    private TextView tvShenFenZheng;
    private TextView tvHuKouBen;
    private TextView tvHuZhao;
    private TextView tvQiTaZhengJian;
    /**
     * Collapsible option panels. Each panel pairs with a header TextView and an arrow ImageView.
     * While a choice is pending, the panel is VISIBLE and the arrow points down; after an option
     * is picked, the panel is GONE and the arrow points right.
     */
    private LinearLayout llytTouBaoRenZhengJianLeiXing;
    private LinearLayout llytTouBaoRenYuBeiBaoRenDeGuanXi;
    private TextView tvBenRen;
    private TextView tvPeiOu;
    private TextView tvFuMu;
    private TextView tvZiNv;
    private TextView tvQiTaGuanXi;
    private LinearLayout llytBeiBaoRenZhengJianLeiXing;
    /**
     * The B suffix marks the insured person's copies of the ID-type options. Their ids differ from
     * the applicant's, so the shared listener can tell the two groups apart.
     */
    private TextView tvShenFenZhengB;
    private TextView tvHuKouBenB;
    private TextView tvHuZhaoB;
    private TextView tvQiTaZhengJianB;
    private TextView tvDunJiao;
    private TextView tvNianJiao;
    private TextView tvBanNianJiao;
    private TextView tvJiJiao;
    private TextView tvYueJiao;
    private ImageView ivJiaoFeiFangShi;
    private LinearLayout llytJiaoFeiFangShi;
    private Button btnCreateAiOrder;
    private EditText etAddress;
    /**
     * Set once in initData from the intent extra and copied unchanged into the 投保基本信息 object under
     * 主险名称. It is never edited on this screen.
     */
    private String productName;//主险名称

    @Override
    protected void initView() {
        // Every clickable view shares the single mOnNonDoubleClickListener, which dispatches on
        // the view id. A new option needs both a registration here and a matching case in the
        // switch; without the registration its clicks never reach the switch.
        tvJiaoFeiFangShi.setOnClickListener(mOnNonDoubleClickListener);//缴费方式
        tvDunJiao.setOnClickListener(mOnNonDoubleClickListener);//缴费方式-趸缴
        tvNianJiao.setOnClickListener(mOnNonDoubleClickListener);//缴费方式-年缴
        tvBanNianJiao.setOnClickListener(mOnNonDoubleClickListener);//缴费方式-半年缴
        tvJiJiao.setOnClickListener(mOnNonDoubleClickListener);//缴费方式-季缴
        tvYueJiao.setOnClickListener(mOnNonDoubleClickListener);//缴费方式-月缴
        tvTouBaoRenZhengJianLeiXing.setOnClickListener(mOnNonDoubleClickListener);//投保人证件类型
        tvShenFenZheng.setOnClickListener(mOnNonDoubleClickListener);//投保人证件类型-身份证
        tvHuKouBen.setOnClickListener(mOnNonDoubleClickListener);//投保人证件类型-户口本
        tvHuZhao.setOnClickListener(mOnNonDoubleClickListener);//投保人证件类型-护照
        tvQiTaZhengJian.setOnClickListener(mOnNonDoubleClickListener);//投保人证件类型-其他证件
        tvTouBaoRenYuBeiBaoRenDeGuanXi.setOnClickListener(mOnNonDoubleClickListener);//关系
        tvBenRen.setOnClickListener(mOnNonDoubleClickListener);//关系-本人
        tvPeiOu.setOnClickListener(mOnNonDoubleClickListener);//关系-配偶
        tvFuMu.setOnClickListener(mOnNonDoubleClickListener);//关系-父母
        tvZiNv.setOnClickListener(mOnNonDoubleClickListener);//关系-子女
        tvQiTaGuanXi.setOnClickListener(mOnNonDoubleClickListener);//关系-其他关系
        tvBeiBaoRenZhengJianLeiXing.setOnClickListener(mOnNonDoubleClickListener);//被保人证件类型
        tvShenFenZhengB.setOnClickListener(mOnNonDoubleClickListener);//被保人证件类型-身份证
        tvHuKouBenB.setOnClickListener(mOnNonDoubleClickListener);//被保人证件类型-户口本
        tvHuZhaoB.setOnClickListener(mOnNonDoubleClickListener);//被保人证件类型-护照
        tvQiTaZhengJianB.setOnClickListener(mOnNonDoubleClickListener);//被保人证件类型-其他证件
        // The submit button goes through the same listener, so validation, JSON building and the
        // network request all start from its btn_createAiOrder case.
        btnCreateAiOrder.setOnClickListener(mOnNonDoubleClickListener);//提交创建任务
    }

    @Override
    protected void initTitleViews() {
        // The base title setup runs first, and this screen's back icon and title are then applied
        // on top of it.
        super.initTitleViews();
        showBackIcon();
        setLeftClickListener(null);
        setTitleText("填写双录相关信息");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate because initData writes to tvProductName, a view looked up
        // in bindViews. Calling it earlier would hit a field that has not been bound yet.
        initData();
    }

    @Override
    protected void bindViews() {
        initTitleViews();

        // Every view field used elsewhere in this class is assigned here, after initTitleViews. An
        // id missing from the layout returned by getLayoutId leaves its field null, and the first
        // method call on that field throws a NullPointerException.
        etAddress = findViewById(R.id.et_address);
        etOrderRecordId = findViewById(R.id.et_orderRecordId);
        tvProductName = findViewById(R.id.tv_productName);
        etBaoE = findViewById(R.id.et_baoE);
        etZhuXianZongBaoFei = findViewById(R.id.et_zhuXianZongBaoFei);
        etShouQiBaoFeiHeJi = findViewById(R.id.et_shouQiBaoFeiHeJi);
        tvJiaoFeiFangShi = findViewById(R.id.tv_jiaoFeiFangShi);
        ivJiaoFeiFangShi = findViewById(R.id.iv_jiaoFeiFangShi);
        llytJiaoFeiFangShi = findViewById(R.id.llyt_jiaoFeiFangShi);
        tvDunJiao = findViewById(R.id.tv_dunJiao);
        tvNianJiao = findViewById(R.id.tv_nianJiao);
        tvBanNianJiao = findViewById(R.id.tv_banNianJiao);
        tvJiJiao = findViewById(R.id.tv_jiJiao);
        tvYueJiao = findViewById(R.id.tv_yueJiao);
        etMeiQiJiaoFeiJinE = findViewById(R.id.et_meiQiJiaoFeiJinE);
        etJiaoFeiQiXian = findViewById(R.id.et_jiaoFeiQiXian);
        etBaoXianQiXian = findViewById(R.id.et_baoXianQiXian);
        etTouBaoRenXingMing = findViewById(R.id.et_touBaoRenXingMing);
        tvTouBaoRenZhengJianLeiXing = findViewById(R.id.tv_touBaoRenZhengJianLeiXing);
        ivTouBaoRenZhengJianLeiXing = findViewById(R.id.iv_touBaoRenZhengJianLeiXing);
        llytTouBaoRenZhengJianLeiXing = findViewById(R.id.llyt_touBaoRenZhengJianLeiXing);
        tvShenFenZheng = findViewById(R.id.tv_shenFenZheng);
        tvHuKouBen = findViewById(R.id.tv_huKouBen);
        tvHuZhao = findViewById(R.id.tv_huZhao);
        tvQiTaZhengJian = findViewById(R.id.tv_qiTaZhengJian);
        etTouBaoRenZhengJianHaoMa = findViewById(R.id.et_touBaoRenZhengJianHaoMa);
        etTouBaoRenNianLing = findViewById(R.id.et_touBaoRenNianLing);
        etTouBaoRenXingBie = findViewById(R.id.et_touBaoRenXingBie);
        etTouBaoRenShengRi = findViewById(R.id.et_touBaoRenShengRi);
        etTouBaoRenZhiYe = findViewById(R.id.et_touBaoRenZhiYe);
        etTouBaoRenDianHua = findViewById(R.id.et_touBaoRenDianHua);
        etTouBaoRenYouXiaoTongXunDiZhi = findViewById(R.id.et_touBaoRenYouXiaoTongXunDiZhi);
        tvTouBaoRenYuBeiBaoRenDeGuanXi = findViewById(R.id.tv_touBaoRenYuBeiBaoRenDeGuanXi);
        ivTouBaoRenYuBeiBaoRenDeGuanXi = findViewById(R.id.iv_touBaoRenYuBeiBaoRenDeGuanXi);
        llytTouBaoRenYuBeiBaoRenDeGuanXi = findViewById(R.id.llyt_touBaoRenYuBeiBaoRenDeGuanXi);
        tvBenRen = findViewById(R.id.tv_benRen);
        tvPeiOu = findViewById(R.id.tv_peiOu);
        tvFuMu = findViewById(R.id.tv_fuMu);
        tvZiNv = findViewById(R.id.tv_ziNv);
        tvQiTaGuanXi = findViewById(R.id.tv_qiTaGuanXi);
        etBeiBaoRenXingMing = findViewById(R.id.et_beiBaoRenXingMing);
        tvBeiBaoRenZhengJianLeiXing = findViewById(R.id.tv_beiBaoRenZhengJianLeiXing);
        ivBeiBaoRenZhengJianLeiXing = findViewById(R.id.iv_beiBaoRenZhengJianLeiXing);
        llytBeiBaoRenZhengJianLeiXing = findViewById(R.id.llyt_beiBaoRenZhengJianLeiXing);
        tvShenFenZhengB = findViewById(R.id.tv_shenFenZhengB);
        tvHuKouBenB = findViewById(R.id.tv_huKouBenB);
        tvHuZhaoB = findViewById(R.id.tv_huZhaoB);
        tvQiTaZhengJianB = findViewById(R.id.tv_qiTaZhengJianB);
        etBeiBaoRenZhengJianHaoMa = findViewById(R.id.et_beiBaoRenZhengJianHaoMa);
        etBeiBaoRenNianLing = findViewById(R.id.et_beiBaoRenNianLing);
        etBeiBaoRenXingBie = findViewById(R.id.et_beiBaoRenXingBie);
        etBeiBaoRenShengRi = findViewById(R.id.et_beiBaoRenShengRi);
        etBeiBaoRenZhiYe = findViewById(R.id.et_beiBaoRenZhiYe);
        etBeiBaoRenDianHua = findViewById(R.id.et_beiBaoRenDianHua);
        etBeiBaoRenYouXiaoTongXunDiZhi = findViewById(R.id.et_beiBaoRenYouXiaoTongXunDiZhi);
        btnCreateAiOrder = findViewById(R.id.btn_createAiOrder);
    }

    @Override
    protected int getLayoutId() {
        // This layout supplies every id that bindViews looks up, so renaming an id in it means
        // updating the matching findViewById call.
        return R.layout.activity_paper_ai_order_detail;
    }

    /**
     * Reads the product name passed in by startActivity and shows it. It dereferences
     * tvProductName, which is assigned only in bindViews, so it must run after the views are
     * bound. If the extra is missing, productName stays null and the label is set to null text.
     */
    private void initData() {
        Intent intent = getIntent();
        productName = intent.getStringExtra("productName");
        tvProductName.setText(productName);
    }

    /**
     * Static entry point for other screens. It stores productName under the same key that initData
     * reads, so callers must pass the main product name here for it to be shown and submitted.
     */
    public static void startActivity(Context context, String productName) {
        Intent intent = new Intent(context, PaperAiOrderCreateDetailActivity.class);
        intent.putExtra("productName", productName);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity, such as
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true only when every EditText holds non-blank text. The checks run in form order and
     * stop at the first empty field, showing a short toast that names it. For example, with the
     * address filled but the proposal serial number blank, the second check shows 投保书流水号未填写 and
     * returns false, so no request is sent. The choice labels are not examined here; their current
     * text is sent as it stands.
     */
    private boolean preCheckInput() {
        /*1*/
        if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
            StToastUtil.showShort(this, "双录地点未填写");
            return false;
        }
        /*2*/
        if (TextUtils.isEmpty(etOrderRecordId.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保书流水号未填写");
            return false;
        }
        /*3*/
        if (TextUtils.isEmpty(etBaoE.getText().toString().trim())) {
            StToastUtil.showShort(this, "保额未填写");
            return false;
        }
        /*4*/
        if (TextUtils.isEmpty(etShouQiBaoFeiHeJi.getText().toString().trim())) {
            StToastUtil.showShort(this, "首期保费合计未填写");
            return false;
        }
        /*5*/
        if (TextUtils.isEmpty(etZhuXianZongBaoFei.getText().toString().trim())) {
            StToastUtil.showShort(this, "主险总保费未填写");
            return false;
        }
        /*6*/
        if (TextUtils.isEmpty(etMeiQiJiaoFeiJinE.getText().toString().trim())) {
            StToastUtil.showShort(this, "每期缴费金额未填写");
            return false;
        }
        /*7*/
        if (TextUtils.isEmpty(etJiaoFeiQiXian.getText().toString().trim())) {
            StToastUtil.showShort(this, "缴费期限未填写");
            return false;
        }
        /*8*/
        if (TextUtils.isEmpty(etBaoXianQiXian.getText().toString().trim())) {
            StToastUtil.showShort(this, "保险期限未填写");
            return false;
        }
        /*9*/
        if (TextUtils.isEmpty(etTouBaoRenXingMing.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人姓名未填写");
            return false;
        }
        /*10*/
        if (TextUtils.isEmpty(etTouBaoRenZhengJianHaoMa.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人证件号码未填写");
            return false;
        }
        /*11*/
        if (TextUtils.isEmpty(etTouBaoRenNianLing.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人年龄未填写");
            return false;
        }
        /*12*/
        if (TextUtils.isEmpty(etTouBaoRenXingBie.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人性别未填写");
            return false;
        }
        /*13*/
        if (TextUtils.isEmpty(etTouBaoRenShengRi.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人生日未填写");
            return false;
        }
        /*14*/
        if (TextUtils.isEmpty(etTouBaoRenZhiYe.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人职业未填写");
            return false;
        }
        /*15*/
        if (TextUtils.isEmpty(etTouBaoRenDianHua.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人电话未填写");
            return false;
        }
        /*16*/
        if (TextUtils.isEmpty(etTouBaoRenYouXiaoTongXunDiZhi.getText().toString().trim())) {
            StToastUtil.showShort(this, "投保人有效通讯地址未填写");
            return false;
        }
        /*17*/
        if (TextUtils.isEmpty(etBeiBaoRenXingMing.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人姓名未填写");
            return false;
        }
        /*18*/
        if (TextUtils.isEmpty(etBeiBaoRenZhengJianHaoMa.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人证件号码未填写");
            return false;
        }
        /*19*/
        if (TextUtils.isEmpty(etBeiBaoRenNianLing.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人年龄未填写");
            return false;
        }
        /*20*/
        if (TextUtils.isEmpty(etBeiBaoRenXingBie.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人性别未填写");
            return false;
        }
        /*21*/
        if (TextUtils.isEmpty(etBeiBaoRenShengRi.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人生日未填写");
            return false;
        }
        /*22*/
        if (TextUtils.isEmpty(etBeiBaoRenZhiYe.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人职业未填写");
            return false;
        }
        /*23*/
        if (TextUtils.isEmpty(etBeiBaoRenZhiYe.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人职业未填写");
            return false;
        }
        /*24*/
        if (TextUtils.isEmpty(etBeiBaoRenDianHua.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人电话未填写");
            return false;
        }
        /*25*/
        if (TextUtils.isEmpty(etBeiBaoRenYouXiaoTongXunDiZhi.getText().toString().trim())) {
            StToastUtil.showShort(this, "被保人有效通讯地址未填写");
            return false;
        }
        // Reached only after all checks pass, which lets the submit case build and send the order.
        return true;
    }

    /**
     * Builds the request body as one root object holding four nested objects: 补充信息 with the
     * recording place, 投保基本信息 with the policy and payment fields, 投保人信息 with the applicant, and
     * 被保人信息 with the insured. All values are trimmed strings except productName, which is stored
     * as received. The output has the shape
     * {"补充信息":{"双录地点":"..."},"投保基本信息":{...},"投保人信息":{...},"被保人信息":{...}}.
     */
    private String createOrderInfoJson() {
        JSONObject root;
        // Stays null if any put throws, so the caller gets null rather than a partial JSON string.
        String ret = null;
        try {
            root = new JSONObject();

            //补充信息
            JSONObject buChongXinXi = new JSONObject();
            // The Chinese key literals define the payload handed to createAiOrder. Renaming one
            // changes the field name in the sent JSON.
            buChongXinXi.put("双录地点", etAddress.getText().toString().trim());
            root.put("补充信息", buChongXinXi);

            //投保基本信息
            JSONObject touBaoJiBenXinXi = new JSONObject();
            /*1*/
            touBaoJiBenXinXi.put("投保书流水号", etOrderRecordId.getText().toString().trim());
            /*2*/
            touBaoJiBenXinXi.put("保额", etBaoE.getText().toString().trim());
            /*3*/
            touBaoJiBenXinXi.put("首期保费合计", etShouQiBaoFeiHeJi.getText().toString().trim());
            /*4*/
            touBaoJiBenXinXi.put("主险总保费", etZhuXianZongBaoFei.getText().toString().trim());
            /*5*/
            touBaoJiBenXinXi.put("主险名称", productName);
            /*6*/
            touBaoJiBenXinXi.put("缴费方式", tvJiaoFeiFangShi.getText().toString().trim());
            /*7*/
            touBaoJiBenXinXi.put("每期缴费金额", etMeiQiJiaoFeiJinE.getText().toString().trim());
            /*8*/
            touBaoJiBenXinXi.put("缴费期限", etJiaoFeiQiXian.getText().toString().trim());
            /*9*/
            touBaoJiBenXinXi.put("保险期限", etBaoXianQiXian.getText().toString().trim());
            // With org.json, putting a null value removes the key. If productName is null, the
            // 主险名称 entry is therefore absent from this object rather than present as null.
            root.put("投保基本信息", touBaoJiBenXinXi);

            //投保人信息
            JSONObject touBaoRenXinXi = new JSONObject();
            /*1*/
            touBaoRenXinXi.put("投保人姓名", etTouBaoRenXingMing.getText().toString().trim());
            /*2*/
            touBaoRenXinXi.put("投保人证件类型", tvTouBaoRenZhengJianLeiXing.getText().toString().trim());
            /*3*/
            touBaoRenXinXi.put("投保人证件号码", etTouBaoRenZhengJianHaoMa.getText().toString().trim());
            /*4*/
            touBaoRenXinXi.put("投保人年龄", etTouBaoRenNianLing.getText().toString().trim());
            /*5*/
            touBaoRenXinXi.put("投保人性别", etTouBaoRenXingBie.getText().toString().trim());
            /*6*/
            touBaoRenXinXi.put("投保人生日", etTouBaoRenShengRi.getText().toString().trim());
            /*7*/
            touBaoRenXinXi.put("投保人职业", etTouBaoRenZhiYe.getText().toString().trim());
            /*8*/
            touBaoRenXinXi.put("投保人电话", etTouBaoRenDianHua.getText().toString().trim());
            /*9*/
            touBaoRenXinXi.put("投保人有效通讯地址", etTouBaoRenYouXiaoTongXunDiZhi.getText().toString().trim());
            /*10*/
            touBaoRenXinXi.put("投保人与被保人关系", tvTouBaoRenYuBeiBaoRenDeGuanXi.getText().toString().trim());
            // The relationship label is stored with the applicant, not with the insured, even
            // though it describes both people.
            root.put("投保人信息", touBaoRenXinXi);

            //被保人信息
            JSONObject beiBaoRenXinXi = new JSONObject();
            /*1*/
            beiBaoRenXinXi.put("被保人姓名", etBeiBaoRenXingMing.getText().toString().trim());
            /*2*/
            beiBaoRenXinXi.put("被保人证件类型", tvBeiBaoRenZhengJianLeiXing.getText().toString().trim());
            /*3*/
            beiBaoRenXinXi.put("被保人证件号码", etBeiBaoRenZhengJianHaoMa.getText().toString().trim());
            /*4*/
            beiBaoRenXinXi.put("被保人年龄", etBeiBaoRenNianLing.getText().toString().trim());
            /*5*/
            beiBaoRenXinXi.put("被保人性别", etBeiBaoRenXingBie.getText().toString().trim());
            /*6*/
            beiBaoRenXinXi.put("被保人生日", etBeiBaoRenShengRi.getText().toString().trim());
            /*7*/
            beiBaoRenXinXi.put("被保人职业", etBeiBaoRenZhiYe.getText().toString().trim());
            /*8*/
            beiBaoRenXinXi.put("被保人电话", etBeiBaoRenDianHua.getText().toString().trim());
            /*9*/
            beiBaoRenXinXi.put("被保人有效通讯地址", etBeiBaoRenYouXiaoTongXunDiZhi.getText().toString().trim());
            // The insured object mirrors the applicant object key for key, with 被保人 in place of
            // 投保人, except that it has no relationship entry.
            root.put("被保人信息", beiBaoRenXinXi);

            // toString produces compact JSON without indentation, and that string is what
            // createAiOrder receives.
            ret = root.toString();
        } catch (JSONException e) {
            // The exception is only printed. The method still returns normally, with ret left
            // null.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 创建纸质保单双录任务
     */

    private void createAiOrder(String orderInfo) {
        // Sends orderInfo through AiOrderCreateHelper and reacts to its callbacks. onStart shows
        // the loading dialog. Each of the three end callbacks closes that dialog before doing
        // anything else, so every result path removes the spinner first.
        AiOrderCreateHelper.config(this)
                .addListener(new IAiOrderCreateListener() {
                    @Override
                    public void onStart() {
                        // The loading text comes from the string resources of the com.galravo.asr
                        // module, not from this app's R.
                        showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
                    }

                    @Override
                    public void onSuccess(boolean isExist, final Order order) {
                        closeLoadingDialog();
                        // The dialog text marks isExist as the case where the task already exists,
                        // and the user then chooses. The listener paired with the cancel label
                        // calls coverOrCancelCreateAiOrder with type 2, and the one paired with
                        // the confirm label calls it with type 1. Both pass along the order
                        // returned in this callback.
                        if (isExist) {
                            showTwoChoiceDialog(getString(com.galravo.asr.R.string.tip), "任务已存在,继续创建任务会覆盖当前信息,您确定要覆盖吗?", getString(com.galravo.asr.R.string.cancel), getString(com.galravo.asr.R.string.confirm), new OnNonDoubleClickListener() {
                                @Override
                                public void onNonDoubleClick(View v) {
                                    //取消创建
                                    coverOrCancelCreateAiOrder(order, 2);
                                }
                            }, new OnNonDoubleClickListener() {
                                @Override
                                public void onNonDoubleClick(View v) {
                                    coverOrCancelCreateAiOrder(order, 1);
                                }
                            });
                        } else {
                            // A newly created task goes straight to the success dialog with the
                            // returned order.
                            showCreateSuccessDialog(order);
                        }
                    }

                    @Override
                    public void onFailure(long errorCode, String msg) {
                        closeLoadingDialog();
                        // The server message is shown as given; errorCode is not displayed. The
                        // form keeps its values, so the user can submit again.
                        StToastUtil.showShort(PaperAiOrderCreateDetailActivity.this, msg);
                    }

                    @Override
                    public void onLoginTimeout() {
                        closeLoadingDialog();
                        // A login timeout shows the timeout dialog instead of a toast.
                        showLoginTimeoutDialog();
                    }
                })
                .createAiOrder(orderInfo);
    }

    /**
     * 覆盖创建
     *
     * @param type 1:覆盖创建 2:取消创建
     */
    private void coverOrCancelCreateAiOrder(final Order order, final int type) {



        // Settles a duplicate task: type 1 overwrites it and type 2 cancels the creation. The
        // request carries only order.getOrderRecordId() and type, and it uses the same
        // loading-dialog pattern as createAiOrder.
        AiOrderCoverOrCancelCreateHelper.config(this)
                .addListener(new IAiOrderCoverOrCancelCreateListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));

                    }

                    @Override
                    public void onSuccess() {

                        //关闭
                        closeLoadingDialog();
                        // Any type other than 1 takes the cancel branch. Only the overwrite path
                        // continues to the success dialog, using the order from the first request.
                        if (type == 1) {
                            showCreateSuccessDialog(order);
                        } else {
                            // After a cancel, the user stays on this form with all entered values
                            // intact and can edit and submit again.
                            StToastUtil.showShort(PaperAiOrderCreateDetailActivity.this, "已取消成功");
                        }
                    }

                    @Override
                    public void onFailure(long errorCode, String msg) {

                        //关闭
                        closeLoadingDialog();
                        // A failure in either mode leaves the form as it was; only the message is
                        // shown.
                        StToastUtil.showShort(PaperAiOrderCreateDetailActivity.this, msg);
                    }

                    @Override
                    public void onLoginTimeout() {

                        //关闭
                        closeLoadingDialog();
                        showLoginTimeoutDialog();
                    }
                })
                .coverOrCancelCreateAiOrder(order.getOrderRecordId(), type);
    }

    /**
     * 显示任务创建成功弹窗
     */
    private void showCreateSuccessDialog(final Order order) {
        // Offers two ways forward once the task exists, and both finish this activity so Back does
        // not return to the filled form. The first listener, paired with 返回列表, opens the
        // waiting-to-record list. The second, paired with 确定, saves the order locally and opens
        // recording preparation.
        showTwoChoiceDialog("创建成功", "是否立即开始录制？", "返回列表", "确定", new OnNonDoubleClickListener() {
            @Override
            public void onNonDoubleClick(View v) {
                AiOrderListWait2RecordActivity.startActivity(PaperAiOrderCreateDetailActivity.this);
                finish();
            }
        }, new OnNonDoubleClickListener() {
            // The order is first written to a task file under username, keyed by the record id
            // converted to a string with + "". Only after that call is the preparation screen
            // started with the same id.
            @Override
            public void onNonDoubleClick(View v) {

                //写入任务文件
                AiOrderFileManager.getInstance().write2AiOrderTxtFile(username, order.getOrderRecordId() + "", order);
                //跳转到录制准备界面
                AiOrderPrepareRecordActivity.startActivity(PaperAiOrderCreateDetailActivity.this, order.getOrderRecordId());
                finish();
            }
        });
    }

    /**
     * Handles every click on this screen by view id. Each of the four choice groups follows one
     * pattern: clicking its header shows the option panel and turns the arrow down, and clicking
     * an option hides the panel, turns the arrow right and writes the option's label into the
     * header. Clicking the header while its panel is open leaves it open, because there is no
     * toggle.
     */
    private OnNonDoubleClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
        @Override
        public void onNonDoubleClick(View v) {
            switch (v.getId()) {
                //缴费方式
                case R.id.tv_jiaoFeiFangShi: {
                    // Opening the panel only changes its visibility. The header keeps its previous
                    // text until an option is chosen.
                    llytJiaoFeiFangShi.setVisibility(View.VISIBLE);
                    ivJiaoFeiFangShi.setImageResource(R.drawable.ic_arrow_down);
                    break;
                }
                //缴费方式-趸缴
                case R.id.tv_dunJiao: {
                    llytJiaoFeiFangShi.setVisibility(View.GONE);
                    ivJiaoFeiFangShi.setImageResource(R.drawable.ic_arrow_right);
                    // The label text itself is the value sent as 缴费方式, so changing this literal
                    // changes the submitted data.
                    tvJiaoFeiFangShi.setText("趸缴");
                    break;
                }
                //缴费方式-年缴
                case R.id.tv_nianJiao: {
                    llytJiaoFeiFangShi.setVisibility(View.GONE);
                    ivJiaoFeiFangShi.setImageResource(R.drawable.ic_arrow_right);
                    tvJiaoFeiFangShi.setText("年缴");
                    break;
                }
                //缴费方式-半年缴
                case R.id.tv_banNianJiao: {
                    llytJiaoFeiFangShi.setVisibility(View.GONE);
                    ivJiaoFeiFangShi.setImageResource(R.drawable.ic_arrow_right);
                    tvJiaoFeiFangShi.setText("半年缴");
                    break;
                }
                //缴费方式-季缴
                case R.id.tv_jiJiao: {
                    llytJiaoFeiFangShi.setVisibility(View.GONE);
                    ivJiaoFeiFangShi.setImageResource(R.drawable.ic_arrow_right);
                    tvJiaoFeiFangShi.setText("季缴");
                    break;
                }
                //缴费方式-月缴
                case R.id.tv_yueJiao: {
                    llytJiaoFeiFangShi.setVisibility(View.GONE);
                    ivJiaoFeiFangShi.setImageResource(R.drawable.ic_arrow_right);
                    tvJiaoFeiFangShi.setText("月缴");
                    break;
                }
                //投保人证件类型
                case R.id.tv_touBaoRenZhengJianLeiXing: {
                    llytTouBaoRenZhengJianLeiXing.setVisibility(View.VISIBLE);
                    ivTouBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_down);
                    break;
                }
                //投保人证件类型-身份证
                case R.id.tv_shenFenZheng: {
                    llytTouBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivTouBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenZhengJianLeiXing.setText("身份证");
                    break;
                }
                //投保人证件类型-户口本
                case R.id.tv_huKouBen: {
                    llytTouBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivTouBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenZhengJianLeiXing.setText("户口本");
                    break;
                }
                //投保人证件类型-护照
                case R.id.tv_huZhao: {
                    llytTouBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivTouBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenZhengJianLeiXing.setText("护照");
                    break;
                }
                //投保人证件类型-其他证件
                case R.id.tv_qiTaZhengJian: {
                    llytTouBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivTouBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenZhengJianLeiXing.setText("其他");
                    break;
                }
                //投保人与被保人的关系
                case R.id.tv_touBaoRenYuBeiBaoRenDeGuanXi: {
                    llytTouBaoRenYuBeiBaoRenDeGuanXi.setVisibility(View.VISIBLE);
                    ivTouBaoRenYuBeiBaoRenDeGuanXi.setImageResource(R.drawable.ic_arrow_down);
                    break;
                }
                //投保人与被保人的关系-本人
                case R.id.tv_benRen: {
                    llytTouBaoRenYuBeiBaoRenDeGuanXi.setVisibility(View.GONE);
                    ivTouBaoRenYuBeiBaoRenDeGuanXi.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenYuBeiBaoRenDeGuanXi.setText("本人");
                    break;
                }
                //投保人与被保人的关系-配偶
                case R.id.tv_peiOu: {
                    llytTouBaoRenYuBeiBaoRenDeGuanXi.setVisibility(View.GONE);
                    ivTouBaoRenYuBeiBaoRenDeGuanXi.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenYuBeiBaoRenDeGuanXi.setText("配偶");
                    break;
                }
                //投保人与被保人的关系-父母
                case R.id.tv_fuMu: {
                    llytTouBaoRenYuBeiBaoRenDeGuanXi.setVisibility(View.GONE);
                    ivTouBaoRenYuBeiBaoRenDeGuanXi.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenYuBeiBaoRenDeGuanXi.setText("父母");
                    break;
                }
                //投保人与被保人的关系-子女
                case R.id.tv_ziNv: {
                    llytTouBaoRenYuBeiBaoRenDeGuanXi.setVisibility(View.GONE);
                    ivTouBaoRenYuBeiBaoRenDeGuanXi.setImageResource(R.drawable.ic_arrow_right);
                    tvTouBaoRenYuBeiBaoRenDeGuanXi.setText("子女");
                    break;
                }
                //投保人与被保人的关系-其他关系
                case R.id.tv_qiTaGuanXi: {
                    llytTouBaoRenYuBeiBaoRenDeGuanXi.setVisibility(View.GONE);
                    ivTouBaoRenYuBeiBaoRenDeGuanXi.setImageResource(R.drawable.ic_arrow_right);
                    // Same pattern as the ID-type groups. This label is sent under 投保人与被保人关系.
                    tvTouBaoRenYuBeiBaoRenDeGuanXi.setText("其他");
                    break;
                }
                //被保人证件类型
                case R.id.tv_beiBaoRenZhengJianLeiXing: {
                    llytBeiBaoRenZhengJianLeiXing.setVisibility(View.VISIBLE);
                    ivBeiBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_down);
                    break;
                }
                //被保人证件类型-身份证
                case R.id.tv_shenFenZhengB: {
                    llytBeiBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivBeiBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvBeiBaoRenZhengJianLeiXing.setText("身份证");
                    break;
                }
                //被保人证件类型-户口本
                case R.id.tv_huKouBenB: {
                    llytBeiBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivBeiBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvBeiBaoRenZhengJianLeiXing.setText("户口本");
                    break;
                }
                //被保人证件类型-护照
                case R.id.tv_huZhaoB: {
                    llytBeiBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivBeiBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvBeiBaoRenZhengJianLeiXing.setText("护照");
                    break;
                }
                //被保人证件类型-其他证件
                case R.id.tv_qiTaZhengJianB: {
                    llytBeiBaoRenZhengJianLeiXing.setVisibility(View.GONE);
                    ivBeiBaoRenZhengJianLeiXing.setImageResource(R.drawable.ic_arrow_right);
                    tvBeiBaoRenZhengJianLeiXing.setText("其他");
                    break;
                }
                // Submit runs validation, builds the JSON and then starts the request. When
                // preCheckInput returns false, nothing is sent and its toast has already told the
                // user why.
                case R.id.btn_createAiOrder: {
                    if (preCheckInput()) {
                        //组建任务数据
                        String orderInfo = createOrderInfoJson();
                        createAiOrder(orderInfo);
                    }
                    break;
                }
                // Each view registered in initView has its own case, so this branch only handles
                // ids that have none.
                default:
                    break;
            }
        }
    };
}
