/*
 * Entry point and dialog helpers for the payment flow. GoPayMapPlugin stores the mode, endpoint,
 * callback and keys in SXAppClient and starts the payment screen. Screens then use FragmentGoBack
 * to report a result or ask before cancelling, the Pay, Toast and show dialog methods for prompts,
 * and showMyProgressDialog with DialogDismiss around slow work. The loading dialog lives in the
 * static dialog field, so a show must come before its dismiss, and only the latest one can be
 * closed. Each prompt is an AlertDialog whose custom layout is installed after show(), and the
 * small listener classes wire its buttons.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sxpjnilib.SxpJniUtils;
import com.mirolio.sxpay.MainFragment;
import com.mirolio.sxpay.R;

import java.util.List;
import java.util.Map;

/**
 * 跳转支付的工具类，以及错误提示框
 *
 */
public class SXUtil {
	/**
	 * Holds the latest loading dialog; both showMyProgressDialog overloads write it and
	 * DialogDismiss reads it.
	 */
	public static Dialog dialog = null;
	public static LinearLayout.LayoutParams params;// 对话框布局
	public static LayoutInflater inflater;
	
	/**
	 * Asks the user to confirm leaving payment: OK reports "cancel" and finishes the activity, and
	 * the other button only closes the prompt. The back key can also close it, with no callback,
	 * while taps outside are ignored.
	 */
	public static void PayDialogCancel(Activity context,String msg){
		Dialog dialogCache = new AlertDialog.Builder(context).create();
		dialogCache.setCancelable(true);
		dialogCache.setCanceledOnTouchOutside(false);
		if (!dialogCache.isShowing()) {
			dialogCache.show();
		}
		// The layout is set after show() because the AlertDialog installs its own content when
		// first shown and would replace a layout set earlier.
		Window window = dialogCache.getWindow();
		window.setContentView(R.layout.clear_cache_dialog);
		TextView tv_dialog_cache_cancel = (TextView) window.findViewById(R.id.cache_dialog_cancel_tv);
		TextView tv_dialog_cache_title = (TextView) window.findViewById(R.id.dialog_cache_title_tv);
		TextView tv_dialog_cache_clear = (TextView) window.findViewById(R.id.cache_dialog_ok_tv);
		
		// Appending an empty string makes a null msg appear as the text "null".
		tv_dialog_cache_title.setText(msg+"");
		tv_dialog_cache_clear.setOnClickListener(new PayCancelOkListener(context, dialogCache));
		tv_dialog_cache_cancel.setOnClickListener(new PayCancelDismissListener(dialogCache));
	}

	 /**
	  * Back-navigation rule for the payment screens. Once a fragment tagged "payresult" exists,
	  * back reports the outcome and closes the activity. Otherwise one back-stack entry brings up
	  * the cancel prompt and any other count pops. Example: 3 entries pop to 2, and 1 entry shows
	  * the prompt.
	  */
	 public static void FragmentGoBack(Activity mContext){
	    	int backStackEntryCount = mContext.getFragmentManager().getBackStackEntryCount();
	    	if(null!=mContext.getFragmentManager().findFragmentByTag("payresult")){
	    		/**
	    		 * 前提保证fragment设置了标签tag
	    		 */
	    		if(SXAppClient.isSuc){
	    			// SXAppClient.isSuc picks the code: true sends "success" and false sends
	    			// "fail"; mCallback must have been set by GoPayMapPlugin.
	    			SXAppClient.mCallback.payResult("success");//付款成功
	    		}else{
	    			SXAppClient.mCallback.payResult("fail");//付款失败
	    		}
	    		mContext.finish();
	    		// Returning here keeps the back-stack handling below from running after the
	    		// activity is finishing.
	    		return;
	    	}
			if(backStackEntryCount==1){
				//显示取消支付的提示框
				PayDialogCancel(mContext, "确定要取消支付吗？");
			}else{
				// Zero entries also reach this branch, where popping has nothing to remove.
				mContext.getFragmentManager().popBackStack();
			}
	    }
	 
	/**
	 * Shows a one-button message with a caller-chosen title and button text. With finishOnClick
	 * true, back and outside taps are ignored and both the icon and the button finish the
	 * activity; with false it can be dismissed freely and the buttons only close it.
	 */
	public static void PayshowDialogView(final Activity context,String title , String msg ,String ok,final boolean finishOnClick){
		Dialog dialogBind = new AlertDialog.Builder(context).create();
		if(finishOnClick){
			dialogBind.setCancelable(false);
			dialogBind.setCanceledOnTouchOutside(false);
		}else{
			dialogBind.setCancelable(true);
			dialogBind.setCanceledOnTouchOutside(true);
		}
		
		if (!dialogBind.isShowing()) {
			dialogBind.show();
		}
		
		Window window = dialogBind.getWindow();
		window.setContentView(R.layout.fragment_my_mybankcard_addbankcard_dialog);
		LinearLayout layout = (LinearLayout) window.findViewById(R.id.addbankcard_dialog_cancel);
		TextView tv = (TextView) window.findViewById(R.id.addbankcard_dialog_content);
		TextView tv_title = (TextView) window.findViewById(R.id.dialog_title_tv);
		TextView tv_ok = (TextView) window.findViewById(R.id.pay_dialog_error_btn);
		tv_ok.setText(ok);
		tv_title.setText(title);
		ImageView iv_close = (ImageView) window.findViewById(R.id.dialog_close_iv);
		iv_close.setOnClickListener(new PayDialogCloseListener(finishOnClick, context, dialogBind));
		tv.setText(msg);
		layout.setOnClickListener(new PayDialogConfirmListener(finishOnClick, context, dialogBind));
	}

	/**
	 * 各种错误提醒调用
	 * @param context
	 * @param msg
	 */
	public static void ToastCenter(Context context,String msg) {
		// The context must be an Activity, or the cast throws ClassCastException; a null msg
		// appears as "null".
		ToastshowDialogView((Activity) context, "温馨提示", msg + "");
	}

	/**
	 * 优化通用的Toast
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void ToastshowDialogView(Activity context ,String title , String msg) {
		// A new dialog is made on each call and kept only in a local variable, so only its own
		// controls or the back key close it.
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing() && dialog != null) {
			dialog.show();
		}
		
		Window window = dialog.getWindow();
		window.setContentView(R.layout.fragment_my_mybankcard_addbankcard_dialog);
		LinearLayout layout = (LinearLayout) window.findViewById(R.id.addbankcard_dialog_cancel);
		TextView tv = (TextView) window.findViewById(R.id.addbankcard_dialog_content);
		TextView tv_title = (TextView) window.findViewById(R.id.dialog_title_tv);
		TextView tv_ok = (TextView) window.findViewById(R.id.pay_dialog_error_btn);
		View view = window.findViewById(R.id.add_bank_dialog_view);
		view.setVisibility(View.GONE);
		view.setPadding(0, 2, 0, 2);
		
		// The button text is fixed here, whereas PayshowDialogView lets the caller supply it.
		tv_ok.setText("确定");
		tv_title.setText(title);
		ImageView iv_close = (ImageView) window.findViewById(R.id.dialog_close_iv);
		// The close icon only dismisses, leaving the activity and callback untouched.
		iv_close.setOnClickListener(new ToastDismissListener(dialog));
		tv.setText(msg);
		layout.setOnClickListener(new ToastConfirmListener(dialog));
	}
	
	/**
	 * 显示加载框
	 */
	public static void showMyProgressDialog(Context context,String promptStr) {
		// Builds a loading dialog from common_loading, shows promptStr with "..." appended
		// ("Loading" becomes "Loading..."), and stores it in dialog, replacing any earlier
		// reference. Back cancels it, and outside taps do not.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		inflater = LayoutInflater.from(context);
		// Inflated with no parent; only the inner progressdialog_view layout becomes the dialog
		// content, and params make it fill the dialog.
		View layoutView = inflater.inflate(R.layout.common_loading, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) layoutView
				.findViewById(R.id.progressdialog_view);// 加载布局
		TextView tv_msg = (TextView) layoutView.findViewById(R.id.tv_dialog_text);
		tv_msg.setText(promptStr+"...");
		dialog = new Dialog(context, R.style.common_progressloading_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout, params);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	 /**
	 * 显示加载框
	 * @param context
	 * @param promptStr
	 * @param flag 为true时不可取消
	 */
	public static void showMyProgressDialog(Context context,String promptStr,boolean flag) {
		// Same as the two-argument version except that flag true also blocks the back key, leaving
		// DialogDismiss as the way to close it.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		inflater = LayoutInflater.from(context);
		View layoutView = inflater.inflate(R.layout.common_loading, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) layoutView
				.findViewById(R.id.progressdialog_view);// 加载布局
		TextView tv_msg = (TextView) layoutView.findViewById(R.id.tv_dialog_text);
		tv_msg.setText(promptStr+"...");
		dialog = new Dialog(context, R.style.common_progressloading_dialog);
		if(flag){
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}else{
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setContentView(layout, params);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Masks the middle of a phone number and keeps the first three and last four characters, so
	 * "12345678901" becomes "123****8901". Null or empty input returns an empty string, and a
	 * non-empty value shorter than four characters makes substring throw.
	 */
	public static String PhoneSub(String phone){
		String result="";
		
		if(TextUtils.isEmpty(phone)){
			return "";
		}else{
			result = phone.substring(0,3)+"****"+phone.substring(phone.length()-4);
		}
		
		return result;
	}
	
	/**
	 * Returns true when some process at foreground importance has the same name as the package of
	 * the top task's activity, found through getAppPackageName.
	 */
	public static boolean isTopActivity(Context context){
		String packageName = getAppPackageName(context);
		ActivityManager manager = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
		
		// An empty process list skips the loop and yields false.
		if (appProcesses.size() != 0) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			    //如果应用程序的UI正在与用户进行交互 即在最前端
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * 获得最前端任务的应用程序包名
	 */
	public static String getAppPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        // Asks for at most one task, the top one; get(0) throws if the list comes back empty.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0); 
        return cinfo.topActivity.getPackageName();
	}
	
	/**
	 * 显示dialog的具体内容
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showDialogView(Activity context ,String title , String msg,String showIclickTips) {
		// Information prompt with no outcome: the close icon and the confirm area only dismiss it,
		// and the back key can too.
		Dialog dialogBind = new AlertDialog.Builder(context).create();
		dialogBind.setCancelable(true);
		dialogBind.setCanceledOnTouchOutside(false);
		if (!dialogBind.isShowing() && dialogBind != null) {
			dialogBind.show();
		}
		
		Window window = dialogBind.getWindow();
		window.setContentView(R.layout.fragment_my_mybankcard_addbankcard_dialog);
		LinearLayout layout = (LinearLayout) window.findViewById(R.id.addbankcard_dialog_cancel);
		TextView tv = (TextView) window.findViewById(R.id.addbankcard_dialog_content);
		TextView tv_title = (TextView) window.findViewById(R.id.dialog_title_tv);
		ImageView iv = (ImageView) window.findViewById(R.id.add_bank_dialog_iv);
		// Putting the constant first lets a null showIclickTips through; any value other than "1"
		// leaves the image as the layout defines it.
		if("1".equals(showIclickTips)){
			iv.setVisibility(View.VISIBLE);
		}
		tv_title.setText(title);
		ImageView iv_close = (ImageView) window.findViewById(R.id.dialog_close_iv);
		iv_close.setOnClickListener(new ShowDialogCloseListener(dialogBind));
		tv.setText(msg);
		layout.setOnClickListener(new ShowDialogConfirmListener(dialogBind));
	}
	
	/**
	 * 对参数进行设置,初始化,然后跳转到mainFragment
	 * @param context
	 * @param map
	 */
	public static void GoPayMapPlugin(Activity context,Map<String, String> map,PayResultCallback iCallback){
		// map must contain "mode", or equals throws NullPointerException. "00", "01" and "02" each
		// pick a different endpoint, and any other value leaves httpUrl as it was.
		String useMode = map.get("mode");
		if(useMode.equals("00")){
			SXAppClient.httpUrl = "https://www.payservice.example/wscommon/ESB/DBF/COMMONFRONT/common";
		}else if(useMode.equals("01")){
			SXAppClient.httpUrl = "http://203.0.113.14:8082/wscommon/ESB/DBF/COMMONFRONT/common";
		}else if(useMode.equals("02")){
			SXAppClient.httpUrl="http://10.64.2.88:9080/wscommon/ESB/DBF/COMMONFRONT/common";
		}
		// The callback is stored before the screen starts, so FragmentGoBack and the cancel
		// listener have something to report to.
		SXAppClient.mCallback = iCallback;
		//从jni中获取参数
		SXAppClient.iv=SxpJniUtils.getIVFromSxpJni();
		SXAppClient.SecretKey = SxpJniUtils.getSecretKeyFromSxpJni();
		SXAppClient.custNo = map.get("CustNo");
		SXAppClient.mode=map.get("mode");
				
		Intent intent = new Intent(context,
				MainFragment.class);
		// The bundle takes its values straight from the caller's map, and a missing key puts null.
		// Its httpUrl, iv and SecretKey entries come from map keys, not from the SXAppClient
		// fields set above, and outTradeNo is always empty.
		Bundle bundle = new Bundle();
		bundle.putString("memberNo", map.get("MemberNo"));
		bundle.putString("bankName", map.get("BankName"));
		bundle.putString("outTradeNo", "");
		bundle.putString("platTransNo", map.get("PlatTransNo"));
		bundle.putString("totalFee", map.get("TotalFee"));
		bundle.putString("pointRate", map.get("PointRate"));
		bundle.putString("custNo", map.get("CustNo"));
		bundle.putString("modeType", map.get("ModeType"));
		bundle.putString("httpUrl", map.get("HttpUrl"));
		bundle.putString("iv", map.get("Iv"));
		bundle.putString("SecretKey", map.get("SecretKey"));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * 关闭加载框
	 * @param context
	 */
	public static void DialogDismiss(Activity context){
		// Closes the latest loading dialog only if one exists and is showing, otherwise it does
		// nothing. The reference stays set afterwards, so repeated calls are harmless.
		if (null != dialog) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

}
