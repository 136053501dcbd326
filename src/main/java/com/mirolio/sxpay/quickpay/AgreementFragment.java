/*
 * Shows the static quick-pay agreement page, setting its title and routing the title bar's back
 * area to GoBackListener.
 */
package com.mirolio.sxpay.quickpay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirolio.sxpay.R;

/**
 * 快捷支付服务协议
 */
public class AgreementFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the XML root are not applied against
		// the container.
		View rootView = inflater.inflate(R.layout.sx_plug_fragment_agreement, null);
		rootView.findViewById(R.id.all_title_goback_linlay).setOnClickListener(new GoBackListener(this));
		((TextView) rootView.findViewById(R.id.all_title_name)).setText("快捷支付服务协议");
		return rootView;
	}
}
