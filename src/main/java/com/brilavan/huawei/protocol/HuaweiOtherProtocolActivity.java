/*
 * Page that shows the bundled agreement.html asset in a WebView, in the orientation set in the app
 * config, with a title back button that closes it. The consent dialog opens it from its clickable
 * link.
 */
package com.brilavan.huawei.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.huawei.openalliance.ad.R;
import com.brilavan.core.kinetic.config.ConfigVigame;

public class HuaweiOtherProtocolActivity extends Activity implements View.OnClickListener {
    private Button titleBackBtn;
    private WebView protocolContentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());

        setContentView(R.layout.activity_other_protocol);

        protocolContentWebView = findViewById(R.id.tv_msg);
        protocolContentWebView.loadUrl("file:///android_asset/agreement.html");
        titleBackBtn = findViewById(R.id.btn_title_back);
        titleBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view with this listener, so any click here closes the page.
        finish();
    }
}
