/*
 * Shows the agreement page bundled in the app's assets in a WebView, with a back button that
 * finishes the activity.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.libVigame.VigameLoader;

public class HuaweiOtherProtocolActivity extends Activity implements View.OnClickListener {
	private WebView protocolContentWebView;
	private Button titleBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is taken from a static field of VigameLoader and applied before the layout
		// is set.
		setRequestedOrientation(VigameLoader.mScreenOrientation);
		setContentView(com.huawei.openalliance.ad.R.layout.activity_other_protocol);

		protocolContentWebView = (WebView) this.findViewById(com.huawei.openalliance.ad.R.id.tv_msg);

		protocolContentWebView.loadUrl("file:///android_asset/agreement.html");
		titleBackBtn = (Button) this.findViewById(com.huawei.openalliance.ad.R.id.btn_title_back);
		titleBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, so any click closes the page.
		finish();
	}

}
