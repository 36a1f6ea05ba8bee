/*
 * Frame delimiter bytes used by Decoder, and the keys under which frame fields and results are
 * stored in message params.
 */
package com.valdanix.klt.v15.server.protocol;

public interface MsgParams {
    byte START = '$';
    byte END = '#';

    String FRAME_HEAD = "frameHead";
    String FRAME_TAIL = "frameTail";

    String FRAME_LENGTH = "frameLength";
    String MSG_CODE = "msgCode";
    String DEVICE_CODE = "deviceCode";


    String RESULT_CODE = "resultCode";

    String ALARM = "alarm";
    String STATE = "state";
}
