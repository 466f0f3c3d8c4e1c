/*
 * Builds its view in code instead of from a layout: the localized agreement string in a padded
 * TextView, inside a ScrollView so that long text can scroll.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalmeren.com.kingnet.fbsdk.utils.StringUtils;

/** Shows the user agreement that registering asks the user to accept. */
public class SDKProtocolActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		// These values are pixels, not dp.
		textView.setPadding(32, 32, 32, 32);
		textView.setText(StringUtils.getLocalizedString(this, "com_kingnet_fbsdk_protocol_text"));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
