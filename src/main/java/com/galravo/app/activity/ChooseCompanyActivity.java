/*
 * Fetches the company list through QueryCompanyListHelper when the activity is created, shows it
 * as a vertical list, and returns the tapped company to the caller. The helper's listener drives
 * the loading dialog: onStart opens it, and each of the other three callbacks closes it before
 * showing the list, an error message or the login-timeout dialog. Choosing an item puts its
 * CompanyInfo under the "companyInfo" extra, sets the result and finishes.
 */
package com.galravo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.app.adapter.CompanyListAdapter;
import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.sdk.business.constant.Constant;
import com.galravo.sdk.business.entity.CompanyInfo;
import com.galravo.sdk.business.helper.QueryCompanyListHelper;
import com.galravo.sdk.business.listener.IQueryCompanyListListener;

import java.util.List;

/**
 * Lets the user pick a company and returns it to the caller with RESULT_CODE_CHOOSE_COMPANY.
 */
public class ChooseCompanyActivity extends BaseActivity {

    /**
     * Bound in bindViews and used by onSuccess, so it must be set before the query returns.
     */
    private RecyclerView rvChooseCompany;
    /**
     * Created only when the query succeeds, so it stays null after a failure or a login timeout.
     */
    private CompanyListAdapter mCompanyListAdapter;

    @Override
    protected int getLayoutId() {
        return com.galravo.bainian.R.layout.activity_bn_choose_company;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        setTitleText("选择公司");
        showBackIcon();
        setLeftClickListener(mOnNonDoubleClickListener);
        hideRightImage();
    }

    @Override
    protected void bindViews() {
        initTitleViews();
        rvChooseCompany = findViewById(com.galravo.bainian.R.id.rv_choose_company);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query starts after super.onCreate, so its callbacks, which touch rvChooseCompany and
        // the dialogs, begin only once the base setup has run.
        initData();
    }

    private void initData() {
        QueryCompanyListHelper.config(this).addListener(new IQueryCompanyListListener() {
            @Override
            public void onStart() {
                showLoadingDialog(getString(R.string.msg_loading));
            }

            @Override
            public void onSuccess(List<CompanyInfo> companyInfos) {
                closeLoadingDialog();
                mCompanyListAdapter = new CompanyListAdapter(ChooseCompanyActivity.this, companyInfos);
                // Each item tap passes that item's CompanyInfo to returnCompanyResult, which ends
                // this screen.
                mCompanyListAdapter.setItemOperationListener(info -> returnCompanyResult(info));
                rvChooseCompany.setLayoutManager(new LinearLayoutManager(ChooseCompanyActivity.this, RecyclerView.VERTICAL, false));
                rvChooseCompany.setAdapter(mCompanyListAdapter);
            }

            @Override
            public void onFailure(long code, String msg) {
                closeLoadingDialog();
                // No list is built here, so the screen stays empty behind the message dialog.
                showMessageDialog(msg, null);
            }

            @Override
            public void onLoginTimeout() {
                closeLoadingDialog();
                showLoginTimeoutDialog();
            }
        }).queryCompanyList();
    }

    private void returnCompanyResult(CompanyInfo info) {
        Intent data = new Intent();
        // The caller must read the company back under this same key.
        data.putExtra("companyInfo", info);
        // A selection and a back press share this result code, so the data Intent is what tells
        // them apart.
        setResult(Constant.RESULT_CODE_CHOOSE_COMPANY, data);
        finish();
    }

    /**
     * A debounced click handler; in this class it is set only on the title's left icon.
     */
    private OnNonDoubleClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
        @Override
        public void onNonDoubleClick(View view) {
            // The back icon sets the result with no data before onBackPressed. The caller must
            // handle it without a "companyInfo" extra.
            if (view.getId() == R.id.iv_title_left) {
                setResult(Constant.RESULT_CODE_CHOOSE_COMPANY, null);
                onBackPressed();
            }
        }
    };
}
