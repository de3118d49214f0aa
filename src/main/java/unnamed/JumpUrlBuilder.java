/*
 * Builds a jump link on the outer host that wraps a target url as a query value. It adds device,
 * user, app version, channel, role and current page-position parameters, so the receiving side can
 * attribute the click.
 */
package unnamed;

import android.net.Uri;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

public class JumpUrlBuilder {
    public static String buildJumpUrl(String url, String zid, String sourcetype, String productgroupId) {
        String urlPrefix = "https://" + ServerConfig.outHost + "/jump";
        // Each appendQueryParameter call encodes its value and keeps call order, so the target url
        // travels as one encoded value rather than being merged into this link's path.
        Uri uri = Uri.parse(urlPrefix);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("url", url);
        builder.appendQueryParameter("deviceId", DeviceInfo.getDeviceId2());
        builder.appendQueryParameter("userId", Tao800Application.getLoginUserId());
        builder.appendQueryParameter("source", "qiaoxuan");
        builder.appendQueryParameter("jump_source", "8");
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("version", Tao800Application.getInstance().getVersionName());
        builder.appendQueryParameter("channel", Tao800Application.getChannel());
        builder.appendQueryParameter("userrank", Tao800Application.getRoleId());
        // When no page is current, these two parameters are sent as empty strings.
        builder.appendQueryParameter("pos_type", PagePosManager.getCurrentPosType());
        builder.appendQueryParameter("pos_value", PagePosManager.getCurrentPosValue());
        builder.appendQueryParameter("model_name", "deallist");
        builder.appendQueryParameter("sourcetype", sourcetype);
        builder.appendQueryParameter("zid", zid);
        builder.appendQueryParameter("sortId", productgroupId);
        // These two parameters are always present, each with an empty value.
        builder.appendQueryParameter("listVersion", "");
        builder.appendQueryParameter("refer", "");

        return builder.build().toString();
    }
}
