/*
 * Boots klt-v15-server once on a free port and checks what its frames produce.
 * RawTcpDevice.exchange writes chunks on one fresh connection and returns the reply.
 * RawTcpDevice.cloud reads back the messages CloudPlatform logged, filtered by device id so tests
 * sharing the server stay apart. Frames start with $ and a two-digit hex length, end with #, and
 * have comma-separated fields. The position helper builds such a frame with a chosen code, device
 * and status fields.
 */
package com.valdanix.klt.v15.server;

import static com.valdanix.das.RawTcpDevice.cloud;
import static com.valdanix.das.RawTcpDevice.exchange;
import static com.valdanix.das.RawTcpDevice.freePort;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** Starts klt-v15-server as its main does, writes frames from a plain socket and reads what reached the cloud. */
@ExtendWith(OutputCaptureExtension.class)
class KltV15ServerApplicationTest {

    /**
     * The answer to a login: its length 08 counts the 8 bytes of RA,0,1,# after "$08,", and the
     * newline lies outside that count.
     */
    private static final String ACK = "$08,RA,0,1,#\n";

    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        port = freePort();
        KltV15ServerApplication.main(new String[] {"--das.port=" + port});
    }

    @Test
    void loginConnectsTheDeviceOnceAndIsAnswered(CapturedOutput output) throws Exception {
        // Two logins on one connection give one connection message, two login DeviceMsg and two
        // ACKs.
        String reply = exchange(port, "$13,R,860000000000001,#", "$13,R,860000000000001,#");

        assertThat(reply).isEqualTo(ACK + ACK);
        List<JSONObject> msgs = cloud(output, "860000000000001");
        assertThat(msgs).extracting(m -> m.getString("type")).containsExactly("DeviceConnectionMsg", "DeviceMsg", "DeviceMsg");
        JSONObject connection = msgs.get(0);
        assertThat(connection.getBooleanValue("connected")).isTrue();
        assertThat(connection.getString("dasNodeId")).isEqualTo("klt-v15-das-001");
        assertThat(connection.getString("terminalIp")).isEqualTo("127.0.0.1");
        JSONObject login = msgs.get(1);
        assertThat(login.getString("sourceDeviceType")).isEqualTo("KLT4G");
        assertThat(login.getString("targetDeviceType")).isEqualTo("CLOUD");
        assertThat(login.getString("msgCode")).isEqualTo("R");
        JSONObject params = login.getJSONObject("params");
        // frameHead and frameTail are the hex ASCII codes of $ and #.
        assertThat(params.getString("frameHead")).isEqualTo("24");
        // The length 13 is read as hex: 19 is the byte count of R,860000000000001,# after "$13,".
        assertThat(params.getLongValue("frameLength")).isEqualTo(19);
        assertThat(params.getString("msgCode")).isEqualTo("R");
        assertThat(params.getString("deviceCode")).isEqualTo("860000000000001");
        assertThat(params.getString("frameTail")).isEqualTo("23");
    }

    @Test
    void positionCarriesSosAndLocationModeFromItsStatusBits(CapturedOutput output) throws Exception {
        // The status fields 8,1 are expected to give SOS and locationMode 1, and 0,2 no SOS and
        // locationMode 0; with no login, no connection message appears.
        exchange(port, position("S", "860000000000002", "8,1"), position("H", "860000000000002", "0,2"));

        List<JSONObject> msgs = cloud(output, "860000000000002");
        assertThat(msgs).extracting(m -> m.getString("msgCode")).containsExactly("S", "H");
        JSONObject params = msgs.get(0).getJSONObject("params");
        // 0x59 = 89, the bytes of a position frame after "$59,".
        assertThat(params.getLongValue("frameLength")).isEqualTo(0x59);
        assertThat(params.getString("latLocation")).isEqualTo("N");
        assertThat(params.getDoubleValue("lat")).isCloseTo(22.53539, within(1e-5));
        assertThat(params.getString("lngLocation")).isEqualTo("E");
        assertThat(params.getDoubleValue("lng")).isCloseTo(113.94280, within(1e-5));
        assertThat(params.getDoubleValue("gpsSpeed")).isCloseTo(0.926, within(1e-9));
        // The direction is kept as sent, decimals included.
        assertThat(params.getString("gpsDirection")).isEqualTo("90.00");
        // gpsNum 8 is the field after A, gsmSignalLevel 25 the one after the time, and battery 80
        // the last before #.
        assertThat(params.getIntValue("gpsNum")).isEqualTo(8);
        // 101226-083000 is expected as 16:30 on 10 December 2026 in the JVM's zone, eight hours
        // after the time sent.
        long expected = LocalDateTime.of(2026, 12, 10, 16, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertThat(params.getLongValue("worldSeconds")).isEqualTo(expected);
        assertThat(params.getIntValue("gsmSignalLevel")).isEqualTo(25);
        assertThat(params.getString("sosType")).isEqualTo("1");
        // Only the presence of these times is checked, not their values.
        assertThat(params).containsKeys("sosTime", "batteryTime");
        assertThat(params.getString("locationMode")).isEqualTo("1");
        assertThat(params.getIntValue("battery")).isEqualTo(80);
        // The tag joins the business data in BusinessDataEnum order.
        assertThat(msgs.get(0).getString("tag")).isEqualTo("STAFF_GPS,STAFF_SOS,STAFF_BATTERY");

        JSONObject withoutSos = msgs.get(1).getJSONObject("params");
        assertThat(withoutSos).doesNotContainKeys("sosType", "sosTime");
        assertThat(withoutSos.getString("locationMode")).isEqualTo("0");
        assertThat(msgs.get(1).getString("tag")).isEqualTo("STAFF_GPS,STAFF_BATTERY");
    }

    @Test
    void framesAreCutFromTheStream(CapturedOutput output) throws Exception {
        String s = position("S", "860000000000003", "0,2");
        // Noise and a cut-off $1 precede the login, and one ACK comes back; the second chunk holds
        // a position frame plus five bytes of the next, which the third completes.
        String reply = exchange(port, "noise#xx$1$13,R,860000000000003,#", s + s.substring(0, 5), s.substring(5));
        // On a new connection, a login followed by 1100 bytes with no # gives no message; the
        // reply is discarded.
        exchange(port, "$13,R,860000000000003,#" + "x".repeat(1100));

        assertThat(reply).isEqualTo(ACK);
        // The null is the connection message from the first login, which has no msgCode.
        assertThat(cloud(output, "860000000000003")).extracting(m -> m.getString("msgCode")).containsExactly(null, "R", "S", "S");
    }

    /**
     * The length $59 holds only for a one-letter code and a 15-digit device id, which give 89
     * bytes after "$59,"; statusAndState fills the two fields before ",0,80".
     */
    private static String position(String msgCode, String device, String statusAndState) {
        return "$59," + msgCode + "," + device + ",N,2232.1234,E,11356.5678,0.50,90.00,A,8,1.0,101226-083000,25," + statusAndState + ",0,80,#";
    }
}
