/*
 * Serves as the bank-card form's handler callback and turns the codes posted by CardQueryCallback
 * and SendCodeCallback into UI changes. Code 1000 shows the card label and, for cardType "2", the
 * validity and CVV rows. Code 1001 toasts an error, 1002 clears and hides the label, and 1003
 * fills the shared arguments bundle and opens PayCodeFragment over the form. Every message, known
 * or not, ends by dismissing the progress dialog through SXUtil and is reported as handled.
 */
package com.mirolio.sxpay.quickpay;

import android.app.Fragment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.mirolio.sxpay.R;
import com.mirolio.sxpay.sxutil.SXUtil;

class PayMessageHandler implements Handler.Callback {
	final BankCardFragment fragment;

	PayMessageHandler(BankCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			String errorMsg = (String) msg.obj;
			SXUtil.ToastCenter(fragment.activity, "" + errorMsg);
			break;
		case 1002:
			fragment.cardTypeText.setText("");
			fragment.cardTypeText.setVisibility(View.GONE);
			break;
		case 1003:
			Fragment endFragment = new PayCodeFragment();
			fragment.arguments.putString("cardPhone", fragment.phone);
			fragment.arguments.putString("cardIDName", fragment.cardName);
			fragment.arguments.putString("cardIDNo", fragment.idCard);
			fragment.arguments.putString("cardNo", fragment.cardNo);
			// cardNo must have at least four characters or substring throws; e.g. a card number
			// ending 6789 with label L gives L（尾号6789）.
			String last = fragment.cardNo.substring(fragment.cardNo.length() - 4,
					fragment.cardNo.length());
			fragment.arguments.putString("cardInfo", fragment.cardLabel + "（尾号" + last
					+ "）");
			fragment.arguments.putString("subPhone", fragment.phone);
			fragment.arguments.putString("seqtokenStr", fragment.seqToken);
			fragment.arguments.putString("seqidStr", fragment.seqId);
			// The form's own bundle is reused, so keys not put here that PayCodeFragment still
			// reads, such as platTransNo and orderPrice, must already be in it.
			endFragment.setArguments(fragment.arguments);
			fragment.getFragmentManager().beginTransaction()
					.add(R.id.main_content, endFragment, "psdcode")
					.addToBackStack(null).commit();
			break;
		case 1000:
			Log.i("my", "***************" + fragment.cardType);
			String cardLabel = (String) msg.obj;
			fragment.cardTypeText.setText(cardLabel + "");
			fragment.cardTypeText.setVisibility(View.VISIBLE);
			if ("2".equals(fragment.cardType)) {
				fragment.validityLayout.setVisibility(View.VISIBLE);
				fragment.cvvLayout.setVisibility(View.VISIBLE);
				fragment.cvvValidityLine.setVisibility(View.VISIBLE);
				fragment.cvvLine.setVisibility(View.VISIBLE);
			}
			break;
		}
		SXUtil.DialogDismiss(fragment.activity);
		return true;
	}
}
