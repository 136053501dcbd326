/*
 * Reads the static SXAppClient.isSuc and the arguments bundle when the view is built, so both must
 * be set before the page is added.
 */
package com.mirolio.sxpay.quickpay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirolio.sxpay.MainFragment;
import com.mirolio.sxpay.R;
import com.mirolio.sxpay.sxutil.SXAppClient;
import com.mirolio.sxpay.sxutil.SXUtil;

/**
 * 支付结果页（标签 "payresult"），按 SXAppClient.isSuc 显示成功或失败，返回和完成都结束插件
 */
public class PayResultFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sx_plug_fragment_pay_result, null);
		Bundle arguments = getArguments();
		((TextView) rootView.findViewById(R.id.all_title_name)).setText("支付结果");
		((TextView) rootView.findViewById(R.id.sx_plug_result_state_tv)).setText(SXAppClient.isSuc ? "支付成功" : "支付失败");
		((TextView) rootView.findViewById(R.id.sx_plug_result_msg_tv)).setText(SXAppClient.isSuc
				? arguments.getString("orderPrice") + "元" : arguments.getString("resultMsg"));
		rootView.findViewById(R.id.sx_plug_result_icon_iv).setBackgroundResource(SXAppClient.isSuc
				? R.drawable.sx_plug_result_success : R.drawable.sx_plug_result_fail);
		rootView.findViewById(R.id.all_title_goback_linlay).setOnClickListener(this);
		rootView.findViewById(R.id.sx_plug_result_done_btn).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Uses the static host activity, not getActivity(), so both the back area and the done
		// button act on the latest MainFragment.
		SXUtil.FragmentGoBack(MainFragment.activity);
	}
}
