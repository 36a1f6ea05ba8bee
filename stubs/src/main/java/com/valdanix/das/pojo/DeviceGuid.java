/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.das.pojo;

/** Device addresses; the cloud platform's is a fixed one. */
public final class DeviceGuid {

    private static final String CLOUD_TYPE = "CLOUD";
    private static final String CLOUD_NUM = "0";

    private DeviceGuid() {
    }

    public static String getCloudType() {
        return CLOUD_TYPE;
    }

    public static String getCloudNum() {
        return CLOUD_NUM;
    }
}
