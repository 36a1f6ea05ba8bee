/*
 * One- and two-letter message codes; each also names a Packet class suffix.
 */
package com.valdanix.klt.v15.server.protocol;

public interface MsgCodes {
    String LOGIN = "R";
    String LOGIN_ACK = "RA";

    String POSITION_H = "H";
    String POSITION_S = "S";
}
