/*
 * Shows the order to be paid before card entry. onCreateView reads platTransNo from the arguments,
 * and initViews shows a progress dialog and posts an order query. OrderQueryCallback writes the
 * order fields and signals the Handler, and OrderMessageCallback fills the text views and copies
 * the fields into arguments. OrderPayListener then hands that same Bundle to a new
 * BankCardFragment.
 */
package com.mirolio.sxpay.quickpay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirolio.sxpay.R;
import com.mirolio.sxpay.http.JsonData;
import com.mirolio.sxpay.http.OKManager;
import com.mirolio.sxpay.http.ServiceCodeEnum;
import com.mirolio.sxpay.sxutil.SXUtil;

import org.json.JSONObject;

public class OrderFragment extends Fragment {

    private View rootView;

    private OKManager okManager;
    private Button payButton;

    Activity activity;
    TextView detailText, nameText, priceText;
    /**
     * Defaults kept until OrderQueryCallback overwrites them; a pay tap before the reply arrives
     * forwards these values to BankCardFragment.
     */
    String orderDetail = "我是详情", orderName = "我是名称", orderPrice = "10";
    Bundle arguments;
    private String platTransNo;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sx_plug_fragment_desk, null);
        activity = getActivity();

        arguments = new Bundle();
        // Replaces the new Bundle with the caller's own, so later putString calls on arguments
        // reach BankCardFragment; with no arguments set, the next line throws.
        arguments = getArguments();
        platTransNo = arguments.getString("platTransNo");

        okManager = new OKManager(activity);
        initViews();

        return rootView;
    }

    private void initViews() {
        nameText = (TextView) rootView.findViewById(R.id.sx_plug_order_name_tv);
        detailText = (TextView) rootView.findViewById(R.id.sx_plug_order_detail_tv);
        priceText = (TextView) rootView.findViewById(R.id.sx_plug_order_price_tv);

        payButton = (Button) rootView.findViewById(R.id.sx_plug_pay_btn);
        payButton.setOnClickListener(new OrderPayListener(this));

        LinearLayout rl_goback_back = (LinearLayout) rootView.findViewById(R.id.all_title_goback_linlay);
        // Hidden, so the OrderBackListener attached next cannot be reached by a tap.
        rl_goback_back.setVisibility(View.GONE);
        rl_goback_back.setOnClickListener(new OrderBackListener(this));
        TextView title = (TextView) rootView.findViewById(R.id.all_title_name);
        title.setText("银行卡快捷支付");

        // Built before the request goes out so both callback paths can post to it; the progress
        // dialog stays until a callback dismisses it.
        handler = new Handler(new OrderMessageCallback(this));
        SXUtil.showMyProgressDialog(activity, "正在加载", true);
        requestOrderInfo(platTransNo);
    }

    /**
     * @param transNo 交易流水号
     */
    private void requestOrderInfo(String transNo) {
        JSONObject reqObj = new JSONObject();
        try {
            // The request key is plateTransNo, while the Bundle key read in onCreateView is
            // platTransNo.
            reqObj.put("plateTransNo", transNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = JsonData.SetJsonHeadReqMsg(activity, reqObj, ServiceCodeEnum.PAYNOINFO, 1);

        // Passes memberBindRspMsg as the response key, the same outer object OrderQueryCallback
        // parses.
        okManager.sendStringByPostMethod(json.toString(), "memberBindRspMsg" , new OrderQueryCallback(this));
    }

}
