/*
 * Requests a single location fix and stores latitude, longitude, city code and city name in
 * PrefStore. The constructor creates the client. startLocation registers a listener that, on its
 * first callback, saves the result if it succeeded and then stops and destroys the client. After
 * that the instance holds no client, so a later startLocation call returns without doing anything.
 */
package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;

/**
 * One-shot location fetch through the AMap client. Coordinates and city are saved with PrefStore.
 */
public class LocationHelper {
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption clientOption = null;

    public LocationHelper() {
        try {
            // If creation fails, the client stays null and startLocation returns early without
            // registering anything.
            locationClient = new AMapLocationClient(Tao800Application.getInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startLocation() {
        //声明定位回调监听器
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only error code 0 counts as a usable fix; any other code skips saving but still
                // stops the client below.
                if (aMapLocation.getErrorCode() == 0) {
                    //保存定位结果
                    PrefStore.putString2("lat_history", String.valueOf(aMapLocation.getLatitude()));
                    PrefStore.putString2("lng_history", String.valueOf(aMapLocation.getLongitude()));
					PrefStore.putString2("cityid", aMapLocation.getCityCode());
                    PrefStore.putString2("cityname", aMapLocation.getCity());
                    String strLocaltion, strLongitude, strLatitude, strCity, strCityCode;
                    strLongitude = "经    度    : " + aMapLocation.getLongitude() + "\n";
                    strLatitude = "纬    度    : " + aMapLocation.getLatitude() + "\n";
                    strCity = "市            : " + aMapLocation.getCity() + "\n";
                    strCityCode = "城市编码 : " + aMapLocation.getCityCode() + "\n";
                    strLocaltion = strLongitude + strLatitude + strCity + strCityCode;
                    // The built text is only written to the debug log and is not stored.
                    LogUtil.d("====120location:" + strLocaltion);
                }
                // Stopping after the first callback, whether or not it succeeded, is what limits
                // each helper to one request.
                LocationHelper.this.stopLocation();
            }
        };
        if (locationClient == null) {
            return;
        }
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // The client is destroyed and then nulled, so a repeated stopLocation call finds null
            // and does nothing.
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
