/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.staff.common.protocol;

/** The packets send the ordinal: GPS is 0, STATION is 1. */
public enum LocationModeEnum {
    GPS, STATION
}
