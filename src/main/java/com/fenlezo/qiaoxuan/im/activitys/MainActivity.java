/*
 * Shows an entry screen whose service button opens the records screen through ImNavigator; the
 * seller button's branch does nothing. On create it also fills the shared
 * Tao800Application.appConfig with the app name, platform, version, device id and login state.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import com.fenlezo.qiaoxuan.R;
import unnamed.DeviceInfo;
import unnamed.ImNavigator;

public class MainActivity extends Activity implements View.OnClickListener {

    private TextView id_to_seller, id_to_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_main);
        bindViews();
        initSellerEntry();
        initAppInfo();
    }

    private void bindViews() {
        id_to_service = (TextView) findViewById(R.id.id_to_service);
        id_to_service.setOnClickListener(this);

        id_to_seller = (TextView) findViewById(R.id.id_to_seller);
        id_to_seller.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_to_service) {
            // Opens the records screen with an empty string and false as its arguments.
            ImNavigator.startRecordsActivity(this, "", false);
        } else if (id == R.id.id_to_seller) {
        }

    }

    private void initSellerEntry() {
    }

    private void initAppInfo() {
        Tao800Application.appConfig.appName = "shop_app";
        Tao800Application.appConfig.platform = "android";
        Tao800Application.appConfig.versionName = Tao800Application.getInstance().getVersionName();
        Tao800Application.appConfig.deviceId = DeviceInfo.getDeviceId2();
        // userId is the current user's id when a user is logged in, and an empty string otherwise;
        // extraInfo is always cleared.
        Tao800Application.appConfig.loggedIn = Tao800Application.getCurrentUser() != null;
        if (Tao800Application.getCurrentUser() != null && Tao800Application.appConfig.loggedIn) {
            Tao800Application.appConfig.userId = Tao800Application.getCurrentUser().getId();
        } else {
            Tao800Application.appConfig.userId = "";
        }
        Tao800Application.appConfig.extraInfo = "";
    }
}
