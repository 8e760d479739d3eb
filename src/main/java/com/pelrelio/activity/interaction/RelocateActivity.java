/*
 * Lists country codes from a resource array and saves the tapped code in shared preferences, with
 * RESULT_OK set before the screen closes. When the "relocate" extra is true, it also asks the SDK
 * to relocate to that country. A loading state then shows until the SDK answers or declines to
 * start.
 */
package com.pelrelio.activity.interaction;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.puwell.util.log.LogUtil;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 选择国家/地区：保存到 "curkeyCountryPolitical"，需要时让 SDK 按所选国家重新定位服务器
 */
public class RelocateActivity extends BaseActivity {
    public static final String KEY_COUNTRY = "curkeyCountryPolitical";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_country);
        final String[] codes = getResources().getStringArray(R.array.country_codes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codes));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(codes[position]);
            }
        });
        setContentView(list);
    }

    public void choose(String countryCode) {
        // The code is saved and RESULT_OK is set before any relocation, so the caller sees OK even
        // when relocation later fails.
        saveStringInSharedPreferences(KEY_COUNTRY, countryCode);
        setResult(RESULT_OK);
        if (!getIntent().getBooleanExtra("relocate", false)) {
            finish();
            return;
        }
        showLoading();
        boolean started = pelrelioSystem.xmReLocateCountry(countryCode, new OnXmListener<String>() {
            @Override
            public void onSuc(String serverCode) {
                LogUtil.i("[RelocateActivity]relocated, serverCode:" + serverCode);
                done();
            }

            @Override
            public void onErr(XmErrInfo info) {
                LogUtil.e("[RelocateActivity]relocate failed:" + info);
                done();
            }
        });
        // A false return means the request was not started, so done is called here to let the
        // screen still close.
        if (!started) {
            done();
        }
    }

    private void done() {
        // runOnUiThread lets done be called both from the SDK callbacks and from choose on the UI
        // thread. Success and error end the same way: the loading state is dismissed and the
        // screen finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                finish();
            }
        });
    }
}
