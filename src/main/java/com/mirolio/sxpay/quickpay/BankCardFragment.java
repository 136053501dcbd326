/*
 * Collects bank card details for a quick payment and asks the server to send an SMS code.
 * onCreateView reads the order text and transaction number from the fragment arguments, then
 * initViews binds the views and attaches a separate watcher or listener object to each input.
 * Those objects reach back into the package-private fields here, so the fields act as shared state
 * between them. The watchers decide whether the next button is enabled, onClick validates the
 * inputs, and sendSmsCode posts them, with replies going to callback objects and a Handler built
 * in initViews.
 */
package com.mirolio.sxpay.quickpay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirolio.sxpay.R;
import com.mirolio.sxpay.http.JsonData;
import com.mirolio.sxpay.http.OKManager;
import com.mirolio.sxpay.http.ServiceCodeEnum;
import com.mirolio.sxpay.sxutil.SXUtil;

import org.json.JSONObject;

public class BankCardFragment extends Fragment implements View.OnClickListener{

    /**
     * cardNo, cardName, idCard and phone hold the last trimmed input values; isAllFieldsFilled,
     * isBasicFieldsFilled and the next-button branch of onClick refresh them, and sendSmsCode
     * sends whatever they hold. Only cardType has an initializer here, and "2" switches
     * sendSmsCode and PhoneWatcher to the variant that also needs validity and CVV.
     */
    String cardNo, cardName, idCard, phone, cardType = "";
    String cardLabel = "示例储蓄卡";
    private String orderDetail, orderName, orderPrice;
    private String cvvValue,validityValue, platTransNo;
    /**
     * Not assigned in this class; sendSmsCode sends an empty string for either one while it is
     * null or empty.
     */
    String seqToken, seqId;
    private TextView detailText, nameText, priceText;
    Button nextButton;
    TextView cardTypeText;
    EditText cardNoEdit, cardNameEdit, idNoEdit, phoneEdit, validityEdit, cvvEdit;
    ImageView cardNoDeleteIcon, cardNameDeleteIcon, idNoDeleteIcon, phoneDeleteIcon, validityDeleteIcon, cvvDeleteIcon;
    private ImageView validityTipIcon, cvvTipIcon, phoneTipIcon;
    RelativeLayout validityLayout, cvvLayout;
    View cvvValidityLine, cvvLine;

    private View rootView;

    Activity activity;
    public Bundle arguments;
    /**
     * Created in initViews with PayMessageHandler as its callback, so it uses the Looper of the
     * thread that runs initViews.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters from the layout file are not
        // resolved against the container.
        rootView = inflater.inflate(R.layout.sx_plug_fragment_pay_bank_info, null);
        activity = getActivity();

        arguments = new Bundle();
        // getArguments replaces the new Bundle, so arguments is the very Bundle the caller set; if
        // none was set it is null and the getString calls below throw.
        arguments = getArguments();
        // OrderPayListener puts these three keys before adding this fragment, and platTransNo
        // arrives in the same Bundle that OrderFragment was given.
        orderDetail = arguments.getString("orderDetail");
        orderName = arguments.getString("orderName");
        orderPrice = arguments.getString("orderPrice");
        platTransNo = arguments.getString("platTransNo");

        initViews();

        return rootView;
    }

    /**
     * 先获取控件实例
     */
    private void initViews() {
        cvvLine = rootView.findViewById(R.id.pay_info_cvv_line);
        cvvValidityLine = rootView.findViewById(R.id.pay_info_cvv_validity_lines);
        validityLayout = (RelativeLayout) rootView.findViewById(R.id.pay_info_validity_layout);
        cvvLayout = (RelativeLayout) rootView.findViewById(R.id.pay_info_cvv_layout);

        validityEdit = (EditText) rootView.findViewById(R.id.sx_plug_bank_validity_et);
        cvvEdit = (EditText) rootView.findViewById(R.id.sx_plug_bank_cvv_et);

        validityTipIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_validity_tip_iv);
        validityTipIcon.setOnClickListener(this);
        cvvTipIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_cvv_tip_iv);
        cvvTipIcon.setOnClickListener(this);
        validityDeleteIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_validity_delete_iv);
        validityDeleteIcon.setOnClickListener(this);
        cvvDeleteIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_cvv_delete_iv);
        cvvDeleteIcon.setOnClickListener(this);

        // Validity and CVV text changes go to their own watchers, while their tip and delete icons
        // are handled in onClick.
        validityEdit.addTextChangedListener(new ValidityWatcher(this));
        cvvEdit.addTextChangedListener(new CvvWatcher(this));

        cardTypeText = (TextView) rootView.findViewById(R.id.sx_plug_bank_type_tv);

        nextButton = (Button) rootView.findViewById(R.id.sx_plug_bank_next_btn);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        nameText = (TextView) rootView.findViewById(R.id.sx_plug_order_name_tv);
        detailText = (TextView) rootView.findViewById(R.id.sx_plug_order_detail_tv);
        priceText = (TextView) rootView.findViewById(R.id.sx_plug_order_price_tv);

        // Concatenation turns a missing value into the text "null" instead of failing; the price
        // gets the yuan suffix, so "10" shows as 10元.
        detailText.setText("" + orderDetail);
        nameText.setText("" + orderName);
        priceText.setText(orderPrice + "元");

        phoneTipIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_phone_tip_iv);
        phoneTipIcon.setOnClickListener(this);

        cardNameEdit = (EditText) rootView.findViewById(R.id.sx_plug_card_name_et);
        idNoEdit = (EditText) rootView.findViewById(R.id.sx_plug_bank_idno_et);
        phoneEdit = (EditText) rootView.findViewById(R.id.sx_plug_bank_phone_et);
        cardNoEdit = (EditText) rootView.findViewById(R.id.sx_plug_bank_code_et);

        cardNoDeleteIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_code_delete_iv);
        // The other four inputs get their clear actions from separate listener objects, while
        // validity and CVV are cleared in onClick.
        cardNoDeleteIcon.setOnClickListener(new ClearCardNoListener(this));

        cardNameDeleteIcon = (ImageView) rootView.findViewById(R.id.sx_plug_card_name_delete_iv);
        cardNameDeleteIcon.setOnClickListener(new ClearCardNameListener(this));

        idNoDeleteIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_idno_delete_iv);
        idNoDeleteIcon.setOnClickListener(new ClearIdNoListener(this));

        phoneDeleteIcon = (ImageView) rootView.findViewById(R.id.sx_plug_bank_phone_delete_iv);
        phoneDeleteIcon.setOnClickListener(new ClearPhoneListener(this));

        TextView agreementView = (TextView) rootView.findViewById(R.id.sx_plug_bank_agreem_tv);
        agreementView.setOnClickListener(new AgreementClickListener(this));

        // The card number has two watchers, CardBinWatcher and CardNoWatcher, and both run on
        // each change in the order they were added.
        cardNoEdit.setOnFocusChangeListener(new NoOpFocusListener(this));
        cardNoEdit.addTextChangedListener(new CardBinWatcher(this));
        phoneEdit.addTextChangedListener(new PhoneWatcher(this));
        idNoEdit.addTextChangedListener(new IdNoWatcher(this));
        cardNameEdit.addTextChangedListener(new CardNameWatcher(this));
        cardNoEdit.addTextChangedListener(new CardNoWatcher(this));

        CheckBox agreementCheckbox = (CheckBox) rootView.findViewById(R.id.sx_plug_bank_agreem_ck);
        // Checked before the listener is attached, so this first check does not run
        // AgreementCheckListener and the button stays disabled.
        agreementCheckbox.setChecked(true);
        agreementCheckbox.setOnCheckedChangeListener(new AgreementCheckListener(this));

        LinearLayout rl_goback_back = (LinearLayout) rootView.findViewById(R.id.all_title_goback_linlay);
        rl_goback_back.setOnClickListener(new CardBackListener(this));
        TextView title = (TextView) rootView.findViewById(R.id.all_title_name);
        title.setText("银行卡快捷支付");

        handler = new Handler(new PayMessageHandler(this));
    }

    /**
     * Reads all six inputs, trimmed, into the shared fields and returns true only when none is
     * empty; input of only spaces counts as empty. The watchers call it on each change, so every
     * keystroke also refreshes cardNo, cardName, idCard and phone.
     */
    final boolean isAllFieldsFilled() {
        phone = phoneEdit.getText().toString().trim();
        cardName = cardNameEdit.getText().toString().trim();
        cardNo = cardNoEdit.getText().toString().trim();
        idCard = idNoEdit.getText().toString().trim();

        validityValue = validityEdit.getText().toString().trim();
        cvvValue = cvvEdit.getText().toString().trim();

        return !TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(validityValue) && !TextUtils.isEmpty(cvvValue);
    }

    /**
     * Like isAllFieldsFilled but ignores validity and CVV and leaves validityValue and cvvValue
     * untouched; PhoneWatcher uses it when cardType is not "2".
     */
    final boolean isBasicFieldsFilled() {
        phone = phoneEdit.getText().toString().trim();
        cardName = cardNameEdit.getText().toString().trim();
        cardNo = cardNoEdit.getText().toString().trim();
        idCard = idNoEdit.getText().toString().trim();

        return !TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(phone);
    }

    /**
     * 卡的bin值的查询
     */
    final void queryCardBin(String card) {
        OKManager okManager = new OKManager(activity);
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("cardNo", card);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = JsonData.SetJsonHeadReqMsg(activity, reqObj, ServiceCodeEnum.CARDBINSELECT, 1);
        okManager.sendStringByPostMethod(json.toString(), "cabinQryRspMsg" , new CardQueryCallback(this));
    }

    @Override
    public void onClick(View v) {
        // The phone, validity and CVV tip icons, the validity and CVV delete icons and the next
        // button all route here by view id.
        int id = v.getId();
        if (id == R.id.sx_plug_bank_phone_tip_iv) {// 手机号提示信息
            SXUtil.showDialogView(activity, "手机号说明", "银行预留的手机号是办理该银行卡时所填写的手机号码。没有预留，手机号忘记或者已停用，请联系银行客服更新处理。", "1");
        } else if (id == R.id.sx_plug_bank_next_btn) {
            // Refreshed here because sendSmsCode reads these fields directly.
            phone = phoneEdit.getText().toString().trim();
            cardName = cardNameEdit.getText().toString().trim();
            cardNo = cardNoEdit.getText().toString().trim();
            idCard = idNoEdit.getText().toString().trim();

            // Checks run in order and stop at the first failure with one toast: empty card, card
            // length outside 16 to 19, empty name, empty ID, empty phone, phone not 11 characters.
            // A 15-digit card number, for example, fails the second check even when every other
            // input is empty. Validity and CVV are not checked here.
            if (TextUtils.isEmpty(cardNo)) {
                SXUtil.ToastCenter(activity, "请输入银行卡号");
            } else if ((cardNo.length() < 16 || cardNo.length() > 19)) {
                SXUtil.ToastCenter(activity, "请输入正确的银行卡号");
            } else if (TextUtils.isEmpty(cardName)){
                SXUtil.ToastCenter(activity, "请输入持卡人姓名");
            } else if (TextUtils.isEmpty(idCard)){
                SXUtil.ToastCenter(activity, "请输入身份证号");
            } else if (TextUtils.isEmpty(phone)) {
                SXUtil.ToastCenter(activity, "请输入银行预留手机号");
            } else if (phone.length() != 11) {
                SXUtil.ToastCenter(activity, "请输入正确的手机号");
            } else {
                SXUtil.showMyProgressDialog(activity, "正在加载");
                sendSmsCode(platTransNo);
            }
        } else if (id == R.id.sx_plug_bank_validity_tip_iv) {//有效期
            SXUtil.showDialogView(activity, "有效期说明", "有效期是打印在信用卡正面卡号下方，标准格式为月份在前，年份在后的一串数字", "0");
        } else if (id == R.id.sx_plug_bank_cvv_tip_iv) {//CVV
            SXUtil.showDialogView(activity, "CVV2说明", "签名栏上，紧跟在卡号末3位数字，用作安全认证", "0");
        } else if (id == R.id.sx_plug_bank_validity_delete_iv) {//删除有效期
            // setText fires ValidityWatcher, which hides the delete icon and disables the next
            // button because validity is now empty.
            validityEdit.setText("");
        } else if (id == R.id.sx_plug_bank_cvv_delete_iv) {//删除CVV
            cvvEdit.setText("");
        }
    }

    /**
     *
     *发送短信验证码
     * @param transNo 交易流水号
     */
    private void sendSmsCode(String transNo) {
        // The request carries the transaction number, the shared card, ID, name and phone fields,
        // a fixed cardtype of "0", reqWay 3, and the sequence values as empty strings when unset.
        OKManager okManager = new OKManager(activity);
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("platTransNo", transNo);
            reqObj.put("debitCardNo", cardNo);//储蓄卡号
            reqObj.put("idCard", idCard);
            reqObj.put("name", cardName);
            reqObj.put("phone", phone);
            reqObj.put("cardtype", "0");
            reqObj.put("seqToken", TextUtils.isEmpty(seqToken) ? "" : seqToken);
            reqObj.put("seqid", TextUtils.isEmpty(seqId) ? "" : seqId);
            reqObj.put("reqWay", 3); // 固定为 3

            // For cardType "2" the raw validity text is split after two characters with a slash,
            // so "1234" becomes "12/34" and any characters past the fourth are dropped. Text
            // shorter than four characters makes substring throw; the catch below only prints it,
            // and the request is still sent without cvn and validDate.
            if ("2".equals(cardType)) {
                String validity = validityEdit.getText().toString();
                validity = validity.substring(0, 2) + "/" + validity.substring(2, 4);
                String cvv = cvvEdit.getText().toString();
                reqObj.put("cvn", cvv);
                reqObj.put("validDate", validity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wrapped with the PAYSENDCODE service code; SendCodeCallback gets the reply, with
        // quickPaySendCodeRspMsg passed as the response key.
        String json = JsonData.SetJsonHeadReqMsg(activity, reqObj, ServiceCodeEnum.PAYSENDCODE, 1);

        okManager.sendStringByPostMethod(json.toString(), "quickPaySendCodeRspMsg", new SendCodeCallback(this));
    }
}
