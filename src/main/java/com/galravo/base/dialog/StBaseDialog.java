package com.galravo.base.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.StyleRes;

/**
 * 对话框基类：构造时即加载布局并调用 initView，所以子类的设置方法在 show 之前就可以使用
 */
public abstract class StBaseDialog extends Dialog {

    public StBaseDialog(Context context, @StyleRes int theme) {
        super(context, theme);
        setContentView(getLayoutId());
        initView();
        setCancelable(false);
    }

    /**
     * 对话框布局
     */
    protected abstract int getLayoutId();

    /**
     * 绑定视图
     */
    public abstract void initView();
}
