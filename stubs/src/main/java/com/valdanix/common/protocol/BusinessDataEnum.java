/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.common.protocol;

public enum BusinessDataEnum {
    STAFF_GPS, STAFF_SOS, STAFF_BATTERY
}
