/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.das.msg;

import java.util.Map;

/** A message between a device and the cloud. */
public interface IMsg {

    String getMsgCode();

    String getSourceDeviceType();

    String getSourceDeviceId();

    String getTargetDeviceType();

    String getTargetDeviceId();

    Map<String, Object> getParams();

    Object get(String key);
}
