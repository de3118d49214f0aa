package unnamed;

/**
 * 提供上报用的设备头信息。
 */
public interface DeviceInfoProvider {

    /**
     * 以 "|" 分隔的设备头，字段顺序固定。
     */
    String getHeaderInfo();
}
