/*
 * Boots the klt-das server once on a free port and drives it from plain sockets while
 * OutputCaptureExtension records stdout. RawTcpDevice.exchange writes chunks on one fresh
 * connection and returns the reply. RawTcpDevice.cloud then parses the "cloud <- " lines that
 * CloudPlatform logs into JSON, each tagged with its type. All tests share one running server, so
 * each uses its own device id and filters by it. The bad-input test, which reads every device's
 * messages, keeps only alarm messages.
 */
package com.valdanix.klt.server;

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

/** Starts klt-das as its main does, writes frames from a plain socket and reads what reached the cloud. */
@ExtendWith(OutputCaptureExtension.class)
class KltDasApplicationTest {

	/**
	 * Latitude in degrees and minutes, N, longitude in degrees and minutes, E, speed and
	 * direction; assertPosition checks what these decode to.
	 */
	private static final String POSITION = "2232.1234,N,11356.5678,E,0.50,90";

	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		port = freePort();
		// main reads --das.port as a Spring Boot command-line property; nothing here stops the
		// server, so it serves every test of this class.
		KltDasApplication.main(new String[] {"--das.port=" + port});
	}

	@Test
	void heartbeatConnectsTheDeviceOnceAndIsAnsweredWithInfo(CapturedOutput output) throws Exception {
		// Both heartbeats use one connection; the first connects the device, so one
		// DeviceConnectionMsg appears, and each heartbeat gets its own INFO frame.
		String reply = exchange(port, "*hq,4209917481,XT,1,0#", "*hq,4209917481,XT,1,0#");

		assertThat(reply).isEqualTo("*hq,4209917481,INFO#*hq,4209917481,INFO#");
		List<JSONObject> msgs = cloud(output, "4209917481");
		assertThat(msgs).extracting(m -> m.getString("type")).containsExactly("DeviceConnectionMsg", "DeviceMsg", "DeviceMsg");
		JSONObject connection = msgs.get(0);
		assertThat(connection.getBooleanValue("connected")).isTrue();
		assertThat(connection.getString("dasNodeId")).isEqualTo("klt-das-001");
		assertThat(connection.getString("terminalIp")).isEqualTo("127.0.0.1");
		JSONObject heartbeat = msgs.get(1);
		assertThat(heartbeat.getString("sourceDeviceType")).isEqualTo("KLTXK");
		assertThat(heartbeat.getString("targetDeviceType")).isEqualTo("CLOUD");
		assertThat(heartbeat.getString("msgCode")).isEqualTo("XT");
		assertThat(heartbeat.getJSONObject("params").getString("status")).isEqualTo("1");
	}

	@Test
	void gpsFrameCarriesThePositionOnlyWhenValid(CapturedOutput output) throws Exception {
		// A valid (A) and an invalid (V) frame, both timed 083000 on date 101226.
		exchange(port, "*hq,4209917482,H,083000,A," + POSITION + ",101226#", "*hq,4209917482,H,083000,V," + POSITION + ",101226#");

		List<JSONObject> msgs = cloud(output, "4209917482");
		// Two messages only: an H frame does not connect the device, unlike a heartbeat or a VP1
		// frame.
		assertThat(msgs).hasSize(2);
		JSONObject params = assertPosition(msgs.get(0), "H");
		// 08:30 on 101226, read as day, month, year, is expected as 16:30 on 10 December 2026 in
		// the JVM's zone, eight hours later, in epoch milliseconds.
		long expected = LocalDateTime.of(2026, 12, 10, 16, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertThat(params.getLongValue("worldSeconds")).isEqualTo(expected);
		assertThat(msgs.get(0).getString("tag")).isEqualTo("STAFF_GPS");
		// The invalid frame still goes up, with empty params.
		assertThat(msgs.get(1).getJSONObject("params")).isEmpty();
	}

	@Test
	void gpsAndStationFrameIsTimedOnReceipt(CapturedOutput output) throws Exception {
		// A VP1 frame has no time field, so worldSeconds must be the receipt time, between this
		// reading and the one taken after the exchange.
		long before = System.currentTimeMillis();
		exchange(port, "*hq,4209917483,VP1,A," + POSITION + "#");

		List<JSONObject> msgs = cloud(output, "4209917483");
		assertThat(msgs).extracting(m -> m.getString("type")).containsExactly("DeviceConnectionMsg", "DeviceMsg");
		JSONObject params = assertPosition(msgs.get(1), "VP1");
		assertThat(params.getLongValue("worldSeconds")).isBetween(before, System.currentTimeMillis());
	}

	@Test
	void positionWithBatteryAndSos(CapturedOutput output) throws Exception {
		// With 8 and 80 after the date, the test expects sosType 1 and battery 80.
		exchange(port, "*hq,4209917484,V1,083000,A," + POSITION + ",101226,8,80#");

		JSONObject msg = lastOf(cloud(output, "4209917484"));
		JSONObject params = assertPosition(msg, "V1");
		assertThat(params.getString("battery")).isEqualTo("80");
		assertThat(params.getString("sosType")).isEqualTo("1");
		// The tag joins the business data in BusinessDataEnum order.
		assertThat(msg.getString("tag")).isEqualTo("STAFF_GPS,STAFF_SOS,STAFF_BATTERY");
	}

	@Test
	void batteryFrame(CapturedOutput output) throws Exception {
		exchange(port, "*hq,4209917485,V4,1,75#");

		JSONObject msg = lastOf(cloud(output, "4209917485"));
		assertThat(msg.getJSONObject("params").getString("battery")).isEqualTo("75");
		assertThat(msg.getString("tag")).isEqualTo("STAFF_BATTERY");
	}

	@Test
	void sosOnlyWhenTheAlarmIsOn(CapturedOutput output) throws Exception {
		exchange(port, "*hq,4209917486,ALRM,1#", "*hq,4209917486,ALRM,0#");

		// Filtering by msgCode drops any connection message, so only the two ALRM frames are
		// compared.
		List<JSONObject> msgs = cloud(output, "4209917486").stream().filter(m -> "ALRM".equals(m.getString("msgCode"))).collect(Collectors.toList());
		assertThat(msgs).hasSize(2);
		assertThat(msgs.get(0).getJSONObject("params")).containsKeys("sosType", "sosTime");
		assertThat(msgs.get(0).getString("tag")).isEqualTo("STAFF_SOS");
		assertThat(msgs.get(1).getJSONObject("params")).doesNotContainKeys("sosType", "sosTime");
	}

	@Test
	void badInputOfAConnectedDeviceGoesUpAsAlarmsAndIsDroppedBeforeConnection(CapturedOutput output) throws Exception {
		String[] badInput = {"abc*hq,4209917487,ZZ,1#", "*hq,42099174870000000#"};
		// The device on this connection is not yet connected, so this bad input yields no alarm at
		// all.
		exchange(port, badInput);
		// The heartbeat connects the device first, so the same bad input now goes up as alarms.
		exchange(port, "*hq,4209917487,XT,1,0#", badInput[0], badInput[1]);

		List<JSONObject> alarms = cloud(output, null).stream().filter(m -> "DeviceAlarmMsg".equals(m.getString("type"))).collect(Collectors.toList());
		// Three alarms in input order: the bytes before *hq, the frame with the unknown code ZZ,
		// and the frame with no commas.
		assertThat(alarms).extracting(m -> m.getString("alarmCode")).containsExactly("0", "2", "1");
		assertThat(alarms).allSatisfy(m -> {
			assertThat(m.getString("msgCode")).isEqualTo("9999");
			assertThat(m.getString("sourceDeviceType")).isEqualTo("KLTXK");
			assertThat(m.getString("sourceDeviceId")).isEqualTo("4209917487");
		});
		assertThat(alarms).extracting(m -> m.getString("alarmDescription")).containsExactly("abc", "*hq,4209917487,ZZ,1", "*hq,42099174870000000");
	}

	@Test
	void framesAreCutFromTheStream(CapturedOutput output) throws Exception {
		// Two frames share the first chunk and the H frame spans the last two, so frames must be
		// cut from the byte stream, not taken one per read.
		exchange(port, "*hq,4209917488,XT,1,0#*hq,4209917488,V4,1,75#", "*hq,4209917488,H", ",083000,A," + POSITION + ",101226#");
		// On a new connection, an ALRM frame followed by 1100 bytes with no # gives no message,
		// not even a connection message.
		exchange(port, "*hq,4209917488,ALRM,1#" + "x".repeat(1100));

		// The null is the connection message from the heartbeat, which has no msgCode.
		assertThat(cloud(output, "4209917488")).extracting(m -> m.getString("msgCode")).containsExactly(null, "XT", "V4", "H");
	}

	private static JSONObject assertPosition(JSONObject msg, String msgCode) {
		assertThat(msg.getString("msgCode")).isEqualTo(msgCode);
		JSONObject params = msg.getJSONObject("params");
		// 22 + 32.1234/60 = 22.53539 and 113 + 56.5678/60 ≈ 113.94280: degrees and decimal minutes
		// become decimal degrees.
		assertThat(params.getDoubleValue("lat")).isCloseTo(22.53539, within(1e-5));
		assertThat(params.getDoubleValue("lng")).isCloseTo(113.94280, within(1e-5));
		assertThat(params.getString("latLocation")).isEqualTo("N");
		assertThat(params.getString("lngLocation")).isEqualTo("E");
		// 0.50 × 1.852 = 0.926, a speed in knots turned into km/h.
		assertThat(params.getDoubleValue("gpsSpeed")).isCloseTo(0.926, within(1e-9));
		assertThat(params.getString("gpsDirection")).isEqualTo("90");
		// 0 is the ordinal of LocationModeEnum.GPS.
		assertThat(params.getString("locationMode")).isEqualTo("0");
		return params;
	}

	private static JSONObject lastOf(List<JSONObject> msgs) {
		// The last message is used, since a connection message may come first.
		return msgs.get(msgs.size() - 1);
	}
}
