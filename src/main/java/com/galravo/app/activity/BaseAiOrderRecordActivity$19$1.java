package com.galravo.app.activity;

import android.view.View;

import com.galravo.base.log.CLog;

/**
 * The step is only finished once the success toast leaves the window, so the toast stays visible
 * before the screen moves on.
 */
class BaseAiOrderRecordActivity$19$1 implements View.OnAttachStateChangeListener {
    final BaseAiOrderRecordActivity$19 this$1;
    final int val$code;
    final String val$msg;

    BaseAiOrderRecordActivity$19$1(BaseAiOrderRecordActivity$19 this$1, int i, String str) {
        this.this$1 = this$1;
        this.val$code = i;
        this.val$msg = str;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        CLog.e("asr检测成功 toast出现");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        CLog.e("asr检测成功 toast消失");
        this.this$1.this$0.currentLittlePhase.setLittlePhaseResultCode(this.val$code);
        this.this$1.this$0.currentLittlePhase.setLittlePhaseResultMsg(this.val$msg);
        this.this$1.this$0.setAiOrFaceDistinguishPassed();
        this.this$1.this$0.finishCurrentStep(this.this$1.val$code);
    }
}
