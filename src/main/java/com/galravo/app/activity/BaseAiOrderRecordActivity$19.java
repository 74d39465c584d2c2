package com.galravo.app.activity;

import com.situdata.asr.IAsrResultListener;
import com.galravo.bainian.R;

/**
 * ASR result listener for the current little phase. A positive answer passes the step; a negative
 * answer stays on it and shows a hint.
 */
class BaseAiOrderRecordActivity$19 implements IAsrResultListener {
    final BaseAiOrderRecordActivity this$0;
    final int val$code;

    BaseAiOrderRecordActivity$19(BaseAiOrderRecordActivity this$0, int i) {
        this.this$0 = this$0;
        this.val$code = i;
    }

    @Override
    public void isAsrPositive(int code, String message) {
        this.this$0.btnNextStep.setEnabled(false);
        this.this$0.showClassifySuccessToast("识别通过", new BaseAiOrderRecordActivity$19$1(this, code, message));
    }

    @Override
    public void isAsrNegative(int code, String message) {
        this.this$0.currentLittlePhase.setLittlePhaseResultCode(code);
        this.this$0.currentLittlePhase.setLittlePhaseResultMsg(message);
        this.this$0.tvClassifyHintAndResult.setVisibility(0);
        this.this$0.tvClassifyHintAndResult.setCompoundDrawablesRelativeWithIntrinsicBounds(null, this.this$0.getDrawable(R.drawable.ic_ai_record_classify_failure), null, null);
        this.this$0.tvClassifyHintAndResult.setText("检测到否定答复\n请销售人员核实");
    }

    @Override
    public void onError() {
    }

    @Override
    public void isOutOfTime() {
    }
}
