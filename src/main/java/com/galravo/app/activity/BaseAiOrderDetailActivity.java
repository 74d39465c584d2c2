/*
 * Builds an order-detail screen at runtime from JSON: subclasses pass JSON text to
 * addObjectSections or addArraySections, which append a title row per section and a disabled
 * label/value row per entry into contentLayout. The confirm button hands off to onConfirmClick,
 * which subclasses implement.
 */
package com.galravo.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI订单详情
 */
public abstract class BaseAiOrderDetailActivity extends BaseActivity {

  protected LinearLayout contentLayout;
  protected Button confirmButton;

  private final View.OnClickListener mOnNonDoubleClickListener =
      new OnNonDoubleClickListener() {
        @Override
        public void onNonDoubleClick(View v) {
          onConfirmClick();
        }
      };

  /**
   * 添加内容项
   *
   * @param labelText 标签内容
   * @param value     值
   * @param enabled   控件是否可操作
   * @return 返回的EditText可能用来获取用户输入值
   */
  protected EditText addContentItem(String labelText, String value, boolean enabled) {
    View item = getLayoutInflater().inflate(R.layout.listitem_ai_order_detail_content, null);
    TextView labelTextView = item.findViewById(R.id.tv_key);
    EditText valueEditText = item.findViewById(R.id.et_value);

    labelTextView.setText(labelText);
    valueEditText.setText(value);
    valueEditText.setEnabled(enabled);

    // Rows are appended, so they appear in call order below any added earlier.
    contentLayout.addView(item);

    // Returned so rows built with enabled true can be read later; both section builders pass
    // false.
    return valueEditText;
  }

  /**
   * 添加标题项
   *
   * @param titleText 标题内容
   */
  protected void addTitleItem(String titleText) {
    View item = getLayoutInflater().inflate(R.layout.listitem_ai_order_detail_title, null);
    TextView titleTextView = item.findViewById(com.galravo.asr.R.id.tv_title);

    titleTextView.setText(titleText);

    contentLayout.addView(item);
  }

  /**
   * 添加对象类型节点
   *
   * @param objectSectionsJsonString 对象类型节点
   */
  protected void addObjectSections(String objectSectionsJsonString) {
    try {
      // Expects an object whose values are objects, e.g. {"Buyer":{"Name":"A"}} gives a "Buyer"
      // title and a disabled Name row holding A. getString turns each nested object into its JSON
      // text, which is parsed again below.
      JSONObject objectSections = new JSONObject(objectSectionsJsonString);
      Iterator<String> itr = objectSections.keys();
      while (itr.hasNext()) {
        String nodeName = itr.next();
        String nodeValue = objectSections.getString(nodeName);
        //添加标题项
        addTitleItem(nodeName);

        JSONObject subInfo = new JSONObject(nodeValue);
        Iterator<String> subInfoItr = subInfo.keys();
        while (subInfoItr.hasNext()) {
          String subInfoKey = subInfoItr.next();
          String subInfoValue = subInfo.getString(subInfoKey);

          //添加内容项
          addContentItem(subInfoKey, subInfoValue, false);
        }
      }
    } catch (JSONException e) {
      // A parse error stops processing at that point; rows added before it stay in the layout.
      e.printStackTrace();
    }
  }

  /**
   * 添加数组类型节点
   *
   * @param jsonStr 数组类型节点
   */
  protected void addArraySections(String jsonStr) {
    try {
      // Expects an array of objects each with a "title" string and a "subInfo" object, e.g.
      // [{"title":"Parts","subInfo":{"No":"1"}}] gives a "Parts" title and a disabled No row; a
      // missing key throws and ends processing.
      JSONArray partSections = new JSONArray(jsonStr);
      for (int i = 0; i < partSections.length(); i++) {
        JSONObject partSection = partSections.getJSONObject(i);
        String title = partSection.getString("title");
        //添加标题项
        addTitleItem(title);

        JSONObject subInfo = partSection.getJSONObject("subInfo");
        Iterator<String> subInfoItr = subInfo.keys();
        while (subInfoItr.hasNext()) {
          String key = subInfoItr.next();
          String value = subInfo.getString(key);

          //添加内容项
          addContentItem(key, value, false);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 确定点击执行的操作
   */
  protected abstract void onConfirmClick();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_ai_order_detail;
  }

  @Override
  protected void initView() {
    confirmButton.setOnClickListener(mOnNonDoubleClickListener);
  }

  @Override
  protected void initTitleViews() {
    super.initTitleViews();
    showBackIcon();
    setLeftClickListener(null);
    hideRightImage();
  }

  @Override
  protected void bindViews() {
    initTitleViews();

    contentLayout = findViewById(R.id.llyt_content);
    confirmButton = findViewById(com.galravo.asr.R.id.btn_confirm);
  }
}
