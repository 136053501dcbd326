/*
 * Shows the SMS-code step of bank-card quick pay. It reads order and card details from its
 * arguments, shows the card label, order amount and phone hint, and starts a 60-second lockout on
 * the resend link. requestSendCode asks for a new code and verifyPayCode checks a typed one; both
 * post through OKManager and hand the reply to listener classes that report back through the
 * handler built on PayCodeHandlerCallback. The countdown is cancelled in onPause and rebuilt from
 * resendAt in onResume, so the lockout keeps its real length across a pause.
 */
package com.mirolio.sxpay.quickpay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class PayCodeFragment extends Fragment {

	/**
	 * The current lockout timer; onResume replaces it with a shorter one, and onPause and
	 * onDestroy cancel whichever one is current.
	 */
	CodeCountDownTimer countDownTimer;
	// When the running countdown ends (SystemClock.elapsedRealtime), so onResume can run it on.
	private long resendAt;
	EditText codeInput;
	private View rootView;
	Button nextButton;
	ImageView deleteView;
	TextView sendCodeView;
	private TextView phoneHintView, orderNameView, orderPriceView;
	Activity activity;
	Handler handler;
	private OKManager httpClient;
	/**
	 * SendCodeClickListener reads platTransNo and reqWay for a resend; seqToken and seqId come
	 * from the bank-card screen's send-code reply.
	 */
	String platTransNo, reqWay, seqToken, seqId;
	private String orderName, cardPhone, cardIdName, cardIdNo, cardNo, cardInfo;
	private String subPhone, bankNo;
	/**
	 * Overwritten in onCreateView from the arguments; the price view shows it with 元 appended.
	 */
	private String orderPrice = "0";
	Bundle arguments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sx_plug_fragment_pay_psd_code,
				null);
		activity = getActivity();
		httpClient = new OKManager(activity);
		arguments = new Bundle();
		arguments = getArguments();
		// The caller must have set the arguments; PayMessageHandler passes the bank-card form's
		// bundle, and the keys cardIDName, cardIDNo, seqidStr and seqtokenStr match what it puts
		// there.
		platTransNo = arguments.getString("platTransNo");
		orderPrice = arguments.getString("orderPrice");
		orderName = arguments.getString("orderName");
		cardPhone = arguments.getString("cardPhone");
		cardIdName = arguments.getString("cardIDName");
		cardInfo = arguments.getString("cardInfo");
		cardIdNo = arguments.getString("cardIDNo");
		cardNo = arguments.getString("cardNo");
		reqWay = arguments.getString("reqWay");
		bankNo = arguments.getString("bankNo");
		seqId = arguments.getString("seqidStr");
		subPhone = arguments.getString("subPhone");
		seqToken = arguments.getString("seqtokenStr");
		initViews();
		return rootView;
	}

	/*
	 * 界面初始化
	 */
	private void initViews() {

		RelativeLayout relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.sx_plug_psd_code_rellay);
		// An empty listener on the root layout consumes taps, so taps on empty space don't fall
		// through to the bank-card screen, which stays underneath because this fragment is added
		// rather than swapped in.
		relativeLayout.setOnClickListener(new RootClickListener(this));

		deleteView = (ImageView) rootView
				.findViewById(R.id.sx_plug_code_delete_iv);
		deleteView.setOnClickListener(new ClearCodeListener(this));
		orderNameView = (TextView) rootView
				.findViewById(R.id.sx_plug_order_name_tv);
		orderPriceView = (TextView) rootView
				.findViewById(R.id.sx_plug_order_price_tv);
		// cardInfo is the bank label plus the last four card digits, built by PayMessageHandler,
		// e.g. a label followed by （尾号1234）.
		orderNameView.setText(cardInfo + "");
		orderPriceView.setText(orderPrice + "元");
		LinearLayout linearLayout = (LinearLayout) rootView
				.findViewById(R.id.all_title_goback_linlay);
		linearLayout.setOnClickListener(new BackClickListener(this));
		TextView textView = (TextView) rootView
				.findViewById(R.id.all_title_name);
		textView.setText("银行卡快捷支付");
		nextButton = (Button) rootView.findViewById(R.id.sx_plug_code_next_btn);
		phoneHintView = (TextView) rootView
				.findViewById(R.id.sx_plug_code_phone_hint_tv);
		phoneHintView.setText(SXUtil.PhoneSub(subPhone) + "");
		sendCodeView = (TextView) rootView
				.findViewById(R.id.sx_plug_code_send_tv);
		codeInput = (EditText) rootView.findViewById(R.id.sx_plug_code_et);
		// Next starts disabled with the gray background, before any code has been typed.
		nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.gray_round_shap);
		sendCodeView.setOnClickListener(new SendCodeClickListener(this));
		codeInput.addTextChangedListener(new CodeInputWatcher(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		// Built before any request goes out, because every reply listener reports back through
		// this handler.
		handler = new Handler(new PayCodeHandlerCallback(this));

		// 倒计时1分钟
		countDownTimer = new CodeCountDownTimer(60000, 1000);
		// The previous screen has already sent a code, so resend is locked for 60000 ms, ticking
		// every 1000 ms.
		countDownTimer.start();
		// Stays disabled until onFinish; onResume reads this flag to tell whether a lockout is
		// still running.
		sendCodeView.setEnabled(false);
	}

	/**
	 * 发送短信
	 */
	final void requestSendCode(String orderId, String mode) {

		// Builds the body from the card-holder details stored in onCreateView; a put that throws
		// is only logged, so the request still goes out with whatever fields were added.
		JSONObject bodyJson = new JSONObject();
		try {
			bodyJson.put("platTransNo", orderId);
			bodyJson.put("debitCardNo", cardNo);
			bodyJson.put("idCard", cardIdNo);
			bodyJson.put("name", cardIdName);
			bodyJson.put("phone", cardPhone);
			bodyJson.put("cardtype", "0");
			// Empty and null values both become "", so both keys are always present.
			bodyJson.put("seqToken", "" + (TextUtils.isEmpty(seqToken) ? "" : seqToken));
			bodyJson.put("seqid", "" + (TextUtils.isEmpty(seqId) ? "" : seqId));
			// mode is used only when there is no seqToken; with a token from the earlier send,
			// reqWay is fixed at 4.
			if (!TextUtils.isEmpty(seqToken)) {
				bodyJson.put("reqWay", 4);
			} else {
				bodyJson.put("reqWay", mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Wrapped with the PAYSENDCODE service header by JsonData; the reply is requested under
		// the quickPaySendCodeRspMsg key and goes to SendCodeResponseListener.
		String body = JsonData.SetJsonHeadReqMsg(activity, bodyJson,
				ServiceCodeEnum.PAYSENDCODE, 1);
		httpClient.sendStringByPostMethod(body.toString(),
				"quickPaySendCodeRspMsg", new SendCodeResponseListener(this));
	}

	/**
	 * 验证验证码
	 */
	final void verifyPayCode(String orderId, String code) {
		// Sends the typed code for this order together with the seqToken and seqId from the send
		// step. Unlike requestSendCode, these are put as given, and org.json's put with a null
		// value removes the key.
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("msgCode", code);
			paramsJson.put("platTransNo", orderId);
			paramsJson.put("seqToken", seqToken);
			paramsJson.put("seqid", seqId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Uses the PAYCODE service header; VerifyCodeResponseListener handles the reply.
		String body = JsonData.SetJsonHeadReqMsg(activity, paramsJson,
				ServiceCodeEnum.PAYCODE, 1);

		httpClient.sendStringByPostMethod(body.toString(), "checkPayCodeRspMsg",
				new VerifyCodeResponseListener(this));
	}

	// 倒计时控件
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Records the absolute end time on every tick so onResume can rebuild the timer; e.g.
			// 42000 ms left at elapsedRealtime 100000 gives resendAt 142000.
			resendAt = SystemClock.elapsedRealtime() + millisUntilFinished;
			// Integer division truncates, so 42999 ms shows 42s后重新获取.
			sendCodeView.setText(millisUntilFinished / 1000 + "s后重新获取");
			sendCodeView.setTextColor(getResources().getColor(
					R.color.main_font_999));
		}

		@Override
		public void onFinish() {
			// Re-enables resend; onResume then sees the enabled view and leaves the timer alone.
			sendCodeView.setEnabled(true);
			sendCodeView.setText("获取短信验证码");
			sendCodeView.setTextColor(getResources().getColor(
					R.color.all_title_bg));
			// Cancels through the field, which points at this timer unless onResume has replaced
			// it.
			countDownTimer.cancel();
		}
	}

	@Override
	public void onPause() {
		// The timer is null if initViews never ran.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause cancelled the countdown: run it on for the time left. With none left, start()
		// calls onFinish at once, which re-enables resend.
		if (resendAt > 0 && !sendCodeView.isEnabled()) {
			// e.g. resendAt 142000 and elapsedRealtime 130000 restart the lockout with 12000 ms
			// left.
			countDownTimer = new CodeCountDownTimer(resendAt - SystemClock.elapsedRealtime(), 1000);
			countDownTimer.start();
		}
	}

	@Override
	public void onDestroy() {
		// Stops ticks that would otherwise touch sendCodeView and getResources after the fragment
		// is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
