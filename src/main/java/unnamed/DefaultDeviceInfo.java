/*
 * Concrete DeviceInfoBase that fills the header fields from stored preferences and the telephony
 * service: longitude, latitude and city id come from PrefStore keys, the channel field holds the
 * logged-in user id, and the phone number comes from the line number.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

public class DefaultDeviceInfo extends DeviceInfoBase {
    public DefaultDeviceInfo(Context context) {
        super(context);
    }

    @Override
    public String getHeaderInfo() {
        return super.getHeaderInfo();
    }

    @Override
    protected String getLngHistory() {
        return PrefStore.getString2("lng_history");
    }

    @Override
    protected String getLatHistory() {
        return PrefStore.getString2("lat_history");
    }

    @Override
    protected String getAppChannel() {
        // The value returned for the channel slot is the login user id, not a channel name.
        return Tao800Application.getLoginUserId();
    }

    @Override
    protected String getCityId() {
        return PrefStore.getString2("cityid");
    }

    @Override
    @SuppressLint({"MissingPermission"})
    protected String getPhoneNumber() {
        TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing method or a denied permission becomes an empty string, so the phone field of
        // the header is left blank.
        try {
            return telManager.getLine1Number();
        } catch (NoSuchMethodError | SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }
}
