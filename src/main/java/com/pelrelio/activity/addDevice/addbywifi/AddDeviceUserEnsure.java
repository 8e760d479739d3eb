/*
 * Confirmation step in the Wi-Fi add-device flow. It closes at once when no current account
 * exists; otherwise it shows an underlined help link and a next button, both handled by this
 * activity's own click listener. The next button passes the incoming "uuid" extra on to
 * AddDeviceSetNetworkActivity and closes this screen. The help link opens
 * AddDeviceWithoutTipActivity on top of this screen.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.addprog.PwAddProgView;

public class AddDeviceUserEnsure extends BaseActivity implements View.OnClickListener {

    private TextView canNotGetTipView;
    private PwAddProgView progLogoView;
    private Button nextButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_user_ensure);
        // Returning right after finish keeps initViews from running, so the view fields stay null
        // on this path.
        if (pelrelioSystem.xmGetCurAccount() == null) {
            this.finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        this.setBarTitle(R.string.add_camera);
        bindClick(R.id.btn_bar_back);

        canNotGetTipView = (TextView) findViewById(R.id.add_device_ensure_can_not_get_tip);
        canNotGetTipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        canNotGetTipView.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.btn_user_sure_next);
        nextButton.setOnClickListener(this);

        progLogoView = (PwAddProgView) findViewById(R.id.add_device_prog_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_user_sure_next:
                Intent intent = new Intent(this, AddDeviceSetNetworkActivity.class);
                // Passes on the uuid received from the caller; if the caller gave none, the extra
                // is put as null.
                intent.putExtra("uuid", this.getIntent().getStringExtra("uuid"));
                startActivity(intent);
                playEnterAnim();
                // Finishing here drops this screen from the back stack, so going back from the
                // network step does not return to it.
                finish();
                break;
            case R.id.add_device_ensure_can_not_get_tip:
                Intent withoutTipIntent = new Intent(this,AddDeviceWithoutTipActivity.class);
                withoutTipIntent.putExtra("Reset",false);
                // Unlike the next button, this branch does not finish, so pressing back in the tip
                // screen comes back here.
                this.startActivity(withoutTipIntent);
                playEnterAnim();
                break;
            default:
                break;
        }
    }

}
