package unnamed;

/**
 * 升级信息：服务器返回的升级参数，以及下载通知和安装包所用的资源与文件名
 */
public class UpdateInfo {
    /**
     * Parsed from /config/update. Null until setParams is called; callers treat a null value as
     * "no update information".
     */
    public UpdateParams params;

    public int layoutRes;           // 下载通知布局
    public int notificationId;      // 下载通知id
    public int progressTextId;      // 进度文字
    public int progressImageId;     // 进度图标

    public int largeIconRes;        // 通知大图标
    public int smallIconRes;        // 通知小图标
    public String title;            // 下载中标题
    public String failureText;      // 下载失败标题
    public String successText;      // 下载成功标题

    public String fileName;         // 安装包文件名

    public void setParams(UpdateParams params) {
        this.params = params;
    }

    /**
     * 升级参数
     */
    public static class UpdateParams {
        public String source;
        public String url;                  // 安装包下载地址
        public int versionCode;             // 最新版本号
        public int minVersionCode;          // 最低支持版本号
        public String description;          // 升级描述
        public boolean forceUpdate;         // 是否强制升级
        public String minSystemVersion;     // 最低系统版本
    }
}
