/*
 * Builds the pipe-separated device header that ReportQueue sends with each upload. The constructor
 * fixes a device id once, from the telephony device id when the phone-state permission is granted
 * and otherwise from DeviceInfo's MAC address. getHeaderInfo then joins the time, that id, the
 * network, app and OS versions, subclass-supplied values, operator, phone number, MAC, model and
 * screen size into one line. Subclasses supply the abstract values, which are read again on every
 * call.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DeviceInfoBase implements DeviceInfoProvider {
    Context context;
    private String deviceId;

    @SuppressLint({"MissingPermission"})
    DeviceInfoBase(Context context) {
        this.context = context;
        if (hasPhonePermission()) {
            this.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        // This also covers a granted permission that still yields a null or empty id.
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = DeviceInfo.getMacAddress2();
        }
    }

    private boolean hasPhonePermission() {
        // Below API 23 permissions are granted at install, so no runtime check is needed.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String getHeaderInfo() {
        TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder sb = new StringBuilder();
        // The first field is always empty, so the header starts with a pipe.
        sb.append("");
        sb.append("|");
        sb.append(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        sb.append("|");
        sb.append(this.deviceId);
        sb.append("|");
        // Network failures, including a null active network when offline, are swallowed and leave
        // this field empty; the separators are still appended, so later fields keep their
        // positions.
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            String connType = networkInfo.getTypeName().toLowerCase();
            // Wi-Fi is written as just wifi; any other type adds the subtype and extra info, for
            // example mobile-LTE-<extra>, and a null part appears as the text null.
            if ("wifi".equalsIgnoreCase(connType)) {
                sb.append(connType);
            } else {
                sb.append(connType).append("-").append(networkInfo.getSubtypeName()).append("-").append(networkInfo.getExtraInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append("|");
        sb.append(Tao800Application.getInstance().getVersionName());
        sb.append("|");
        sb.append(Build.VERSION.RELEASE);
        sb.append("|");
        sb.append(getAppChannel());
        sb.append("|");
        sb.append(getLngHistory());
        sb.append("|");
        sb.append(getLatHistory());
        sb.append("|");
        sb.append("sampleapp");
        sb.append("|");
        sb.append(ChannelHelper.channelId);
        sb.append("|");
        sb.append(getCityId());
        sb.append("|");
        sb.append(telManager.getNetworkOperator());
        sb.append("|");
        String phoneNum = getPhoneNumber();
        // A null number leaves the field empty instead of writing the word null.
        if (phoneNum != null) {
            sb.append(phoneNum);
        }
        sb.append("|");
        sb.append(DeviceInfo.getMacAddress2());
        sb.append("|");
        sb.append("android");
        sb.append("|");
        sb.append(DeviceInfo.getDeviceModel());
        sb.append("|");
        // Screen size is written as width x height in pixels, e.g. 1080x1920; on failure the field
        // is empty and, being last, has no separator after it.
        try {
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            sb.append(displayMetrics.widthPixels).append("x").append(displayMetrics.heightPixels);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return sb.toString();
    }

    protected abstract String getAppChannel();

    protected abstract String getCityId();

    protected abstract String getLatHistory();

    protected abstract String getLngHistory();

    protected abstract String getPhoneNumber();
}
