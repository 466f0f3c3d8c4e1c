/*
 * Builds the pay list from the channel in the "taocan" extra or, without one, from a single item
 * made from the pending PayArgs in PayUtils. A tap posts the pay args to payOrder, together with
 * the login token, the chosen item id and the channel's payurl. The post runs on a worker thread
 * and hands the body to a main-thread Handler. The Handler closes the loading dialog, reports to
 * mPayCallbackInterface and finishes the page.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeren.com.kingnet.fbsdk.bean.PayArgs;
import com.dalmeren.com.kingnet.fbsdk.bean.PayChannelInfo;
import com.dalmeren.com.kingnet.fbsdk.inters.PayCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.utils.DialogUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.HttpUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.PayUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.ResourceUtil;
import com.dalmeren.com.kingnet.fbsdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The SDK's own pay page: lists what can be bought (the taocan of the channel in the "taocan"
 * extra, or else the product of the pay args), orders the chosen one from the pay server and
 * reports the answer to the static mPayCallbackInterface.
 */
public class SDKPayActivity extends Activity {

	/**
	 * Static, so it is shared by every pay page; while it is null, orders still run but nobody
	 * hears the outcome.
	 */
	public static PayCallbackInterface mPayCallbackInterface;
	private Dialog httpLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "com_kingnet_fbsdk_pay_channel"));
		final PayArgs args = PayUtils.getInstance().getArgs();
		// Null when the caller passed no channel; the click handler then sends an empty pay_type.
		final PayChannelInfo channel = (PayChannelInfo) getIntent().getSerializableExtra("taocan");

		final ArrayList<PayChannelInfo.Taocan> items;
		if (channel != null) {
			items = channel.taocan;
		} else {
			// Without a channel, the single item is the pay args' resource: its id and name are
			// resource_id.
			PayChannelInfo.Taocan product = new PayChannelInfo.Taocan();
			product.id = args.resource_id;
			product.name = args.resource_id;
			// Shows the multiple in the money column; for example, a charge_multiple of 3 shows as
			// x3.
			product.money = "x" + args.charge_multiple;
			items = new ArrayList<PayChannelInfo.Taocan>();
			items.add(product);
		}
		TextView user_name_tv = (TextView) findViewById(ResourceUtil.getId(this, "user_name_tv"));
		user_name_tv.setText(StringUtils.getLocalizedString(this, "com_kingnet_fbsdk_your_user_id_text") + ":" + args.uid);
		ListView listView = (ListView) findViewById(ResourceUtil.getId(this, "paychannel_listview"));
		listView.setAdapter(new ArrayAdapter<PayChannelInfo.Taocan>(this, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// toParams returns a new HashMap on each tap, so the puts below never accumulate
				// across taps.
				Map<String, String> params = args.toParams();
				params.put("token", LoginUtils.getInstance().currToken);
				params.put("taocan_id", items.get(position).id);
				params.put("pay_type", channel != null ? channel.payurl : "");
				// The server url comes from the LoginUtils config, which has to be loaded before
				// the user taps.
				order(LoginUtils.getInstance().mConfigBean.url + "/m/mapp/payOrder", params);
			}
		});
	}

	private void order(final String path, final Map<String, String> params) {
		// Without a connection, only a toast appears and the page stays open for another try.
		if (!HttpUtils.isNetworkAvailable(this)) {
			DialogUtils.showToast(this, StringUtils.getLocalizedString(this, "com_kingnet_fbsdk_no_network_text"));
			return;
		}
		httpLoadingDialog = DialogUtils.getLoadingDialog(this, httpLoadingDialog,
				StringUtils.getLocalizedString(this, "com_kingnet_fbsdk_paying_text"));
		httpLoadingDialog.show();
		// Created on the main thread, so handleMessage runs there and can close the dialog and
		// finish the activity.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				httpLoadingDialog.dismiss();
				JSONObject answer = null;
				try {
					// If the body cannot be parsed, answer stays null and the order is reported as
					// a failure.
					answer = new JSONObject((String) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mPayCallbackInterface != null) {
					// Only ret equal to 0 counts as success, and a missing ret reads as -1. For
					// example, {"ret":0,"msg":{"pay_site":2,"order_id":51}} leads to
					// onPaySuccess(2, 51).
					if (answer != null && answer.optInt("ret", -1) == 0) {
						JSONObject order = answer.optJSONObject("msg");
						mPayCallbackInterface.onPaySuccess(order.optInt("pay_site"), order.optInt("order_id"));
					} else {
						mPayCallbackInterface.onPayFailure();
					}
				}
				// Runs whether or not a callback is set, so every answered order closes the page.
				finish();
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain(handler);
				msg.obj = HttpUtils.doPost(path, params);
				msg.sendToTarget();
			}
		}.start();
	}
}
