/*
 * Drives the running application against a device on the serial link LINK, with one app instance
 * that every test shares, so the NAME_ASCENDING order matters: connection state, settings and map
 * values left by one test are where the next one starts. Each test acts on Swing controls on the
 * event thread through OnEdt, then polls with WaitFor until app fields or the log text show the
 * device's reply. B and C cut the link and connect again before they end. Z runs last because
 * closing the window is expected to end the program.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JDialog;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2, 3, 10, 13, 17, 18, 20 through the real serial link to the device stand-in, and the rules
 * they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest extends TapoTestSupport {

	/**
	 * Path of the serial device that both the device end and the app use; C compares only its file
	 * name with the Port menu entries.
	 */
	static final String LINK = "/dev/ttyTAPOdev";
	/**
	 * Created once in Start and used by every test, so each test sees the state left by the tests
	 * before it.
	 */
	static app a;

	@BeforeClass
	public static void Start() throws Exception {
		// The device is started first so that LINK exists when the app connects through the Port
		// menu.
		StartDevice(LINK);
		a = StartApp();
		ConnectByMenu(a, LINK);
	}

	@AfterClass
	public static void Stop() {
		// Only the device is stopped here; the window itself is closed by Z.
		StopDevice();
	}

	@Test
	public void A_ConnectionFillsSettingsAndDeviceInfo() throws Exception {
		// After connecting, the indicator must show the device running its application, and the
		// first data must have filled the firmware version, the serial number and both combo
		// boxes.
		assertEquals(ConnecionState.DevConApplication, a.ConInd.RepaintConnState);
		assertTrue(OnEdt(() -> a.DevInfo_Tab.FirmVer.getText()).endsWith("2050"));
		assertTrue(OnEdt(() -> a.DevInfo_Tab.SerialNumber.getText()).endsWith("000123"));
		assertEquals(5.0f, OnEdt(() -> a.SetPanel.GasSwDelayCBox.getSelectedItem()));
		assertEquals(5.0f, OnEdt(() -> a.SetPanel.AngleMaxChangeCBox.getSelectedItem()));
		assertTrue(OnEdt(() -> a.EEP_Read_item.isEnabled()));
	}

	@Test
	public void B_ReconnectClosesThePortThenFindsTheDeviceAgain() throws Exception {
		// PressClose closes the port, which the next line checks through the PortIsOpen flag
		// before reconnecting.
		PressClose(a);
		assertFalse(a.SerialCommunication.PortIsOpen);
		OnEdt(() -> a.bComReconnect.doClick());
		// The search is done when the indicator reports a connection and the search dialog Sc is
		// hidden; 30 s leaves time to try the listed ports.
		WaitFor("device found again", 30000, () -> a.ConInd.IsConnected() && !a.Sc.isVisible());
		// The port found again must be LINK.
		assertTrue(a.SerialCommunication.LastOpenPortDescriptor.endsWith("ttyTAPOdev"));
	}

	@Test
	public void C_ConnectWithNoDeviceAnsweringSaysSo() throws Exception {
		PressClose(a);
		// Closing the port and then stopping the device leaves no port that can answer the search.
		StopDevice();
		// The search tries the ports of the last 2 s rescan, which the Port menu shows.
		WaitFor("port gone from the Port menu", 6000, () -> a.SerialPortItems.stream().noneMatch(i -> i.getText().equals(new File(LINK).getName())));
		OnEdt(() -> a.bComReconnect.doClick());
		// ExitButton becoming visible marks the end of the search; the label then must report that
		// no device was found.
		WaitFor("search ended", 60000, () -> a.Sc.ExitButton.isVisible());
		assertEquals("No device found.", OnEdt(() -> a.Sc.TestingComLabel.getText()));
		OnEdt(() -> a.Sc.ExitButton.doClick());
		// The device is brought back and connected again so that the following tests start
		// connected.
		StartDevice(LINK);
		ConnectByMenu(a, LINK);
	}

	@Test
	public void D_SettingsControlsReachTheDeviceAndComeBackWithoutEcho() throws Exception {
		Settings s = a.SetPanel;
		// Eight controls are changed the way a user would change them, and each change is expected
		// to send a command to the device.
		OnEdt(() -> {
			s.GasSwDelayCBox.setSelectedItem(2.5f);
			s.AngleMaxChangeCBox.setSelectedItem(3.0f);
			s.ToothAdapCBox.setSelectedItem(25);
			s.rb_Hall_4V.doClick();
			s.rb_GasON_Low.doClick();
			s.cbCrankAdaptation.doClick();
			s.cbCam1_use.doClick();
			s.CB_StartStop.doClick();
		});
		// The start-stop checkbox is the last control changed, so its limit of 15 arriving as
		// SAS:15 means the earlier commands have been sent too.
		WaitFor("start-stop limit sent", 5000, () -> LogText(a).contains("RX SAS:15"));
		// Set locally the way device data does, then ask the device for its settings.
		OnEdt(() -> {
			// These setters change the controls to values different from those sent above, so the
			// INIT reply must bring the sent values back.
			s.SelectGsd_ComBoxVal(0);
			s.SelectAdapSpeed(1);
			s.SelectAdaptRounds(10);
			s.rb_Hall_5V.setSelected(true);
			s.rb_GasON_High.setSelected(true);
			s.cbCrankAdaptation.setSelected(false);
			s.Cam1_MarkCheckBox(false);
			s.Set_SandS_Rpm_limit(0, false);
			a.SerialCommunication.SendInitialMessage();
		});
		// A gas delay of 2.5 back in the box shows that the INIT reply has arrived; the extra
		// second lets the rest of the reply be applied before the checks.
		WaitFor("INIT with the new settings", 5000, () -> Float.valueOf(2.5f).equals(s.GasSwDelayCBox.getSelectedItem()));
		Thread.sleep(1000);
		OnEdt(() -> {
			assertEquals(3.0f, s.AngleMaxChangeCBox.getSelectedItem());
			assertEquals(25, s.ToothAdapCBox.getSelectedItem());
			assertTrue(s.rb_Hall_4V.isSelected() && s.rb_GasON_Low.isSelected() && s.cbCrankAdaptation.isSelected());
			assertTrue(s.cbCam1_use.isSelected() && s.bCam1StartScan.isEnabled());
			assertTrue(s.CB_StartStop.isSelected() && s.RPM_Down_limit.getValue() == 15);
		});
		// None of the six commands may appear as received by the device (RX) in this log, which
		// shows that values applied from device data are not sent back.
		String since = LogSinceStart(a);
		for (String cmd : new String[] { "GSD", "ASPD", "ADOP", "SAS", "ANGL", "MOVE" })
			assertFalse(cmd + " was echoed to the device: " + since, since.contains("RX " + cmd));
		// Ticked again while the slider still holds 15, the limit is sent again.
		OnEdt(() -> { s.CB_StartStop.doClick(); a.LogPanel.TBelt.ClearLogBtn.doClick(); s.CB_StartStop.doClick(); });
		// Both clicks run in one event-thread task and the log is cleared between them, so SAS:15
		// in the log can only come from the second tick.
		WaitFor("start-stop limit sent again", 3000, () -> LogText(a).contains("RX SAS:15"));
	}

	@Test
	public void E_UseMapAndEmulationFollowTheDevice() throws Exception {
		Settings s = a.SetPanel;
		// Switching the map off reveals the fixed-angle combo, which is where the angle of 15 is
		// chosen.
		OnEdt(() -> s.cb_UseMapBut.doClick());
		WaitFor("map switched off", 3000, () -> !s.GetMapButtonState() && s.MoveAngleCB.isVisible());
		OnEdt(() -> s.MoveAngleCB.setSelectedItem(15));
		// The fixed angle must then appear as RequestedAngle 15 in the live values Rv.
		WaitFor("fixed angle in use", 3000, () -> a.Rv.RequestedAngle == 15.0f);
		OnEdt(() -> s.JB_EmulOnOff.doClick());
		WaitFor("emulation off", 3000, () -> a.Rv.MovTurnState == ENUM_MoveTurnState.Move_turn_off && !s.JB_EmulOnOff.getText().endsWith("ON"));
		// Emulation and the map are switched back on so that F and G start with both active.
		OnEdt(() -> { s.JB_EmulOnOff.doClick(); s.cb_UseMapBut.doClick(); });
		WaitFor("map and emulation back on", 3000, () -> s.GetMapButtonState() && s.JB_EmulOnOff.getText().endsWith("ON"));
	}

	@Test
	public void F_LiveValuesShowInPanelAndOscilloscope() throws Exception {
		// Every live value must pass its threshold before the test goes on, which shows that the
		// device is sending data.
		WaitFor("live values", 3000, () -> a.Rv.RPM >= 800 && a.Rv.Vbatt_volt > 13 && a.Rv.TPS_Adc_V > 0 && a.Rv.Map_kPa >= 30);
		int rpm = a.Rv.RPM;
		WaitFor("RPM moving", 3000, () -> a.Rv.RPM != rpm);
		// The oscilloscope's first RPM sample must lie above half of its vertical range YR.
		assertTrue(a.OscSkope.RPMSampleArray[0] > a.OscSkope.YR / 2);
		// The TPS limits are set here only after manual TPS mode has been clicked.
		OnEdt(() -> a.SetPanel.TpsManual_CheckBox.doClick());
		OnEdt(() -> { a.SetPanel.TpsMinSel_CBox.setSelectedItem(0.5f); a.SetPanel.bSetMinTPS.doClick(); });
		OnEdt(() -> { a.SetPanel.TpsMaxSel_CBox.setSelectedItem(4.5f); a.SetPanel.bSetMaxTPS.doClick(); });
		// The maximum is the last limit set, so TPMAX:789 in the log means both button clicks
		// reached the device.
		WaitFor("TPS limits on the device", 3000, () -> LogText(a).contains("RX TPMAX:789"));
		// Cam 1 is unticked first so that doClick always ticks it, whatever earlier tests left;
		// phase shift is then clicked on, and a gauge value of at least 500 in hundredths of a
		// degree is 5°.
		OnEdt(() -> { a.SetPanel.cbCam1_use.setSelected(false); a.SetPanel.cbCam1_use.doClick(); a.SetPanel.cbCam1_PhaseShift.doClick(); });
		WaitFor("cam 1 gauge, in 1/100 degree", 3000, () -> a.RelValPan.Cam1_Angle.Value >= 500);
		assertTrue(a.OscSkope.isAncestorOf(a.OscSkope.ZoomSlider));
		OnEdt(() -> a.OscSkope.ZoomSlider.setValue(5));
		// Zoom step 5 must set the range YR to 15000.
		assertEquals(15000, a.OscSkope.YR);
	}

	static void Mouse(MapGraph g, int id, int x, int y, int clicks, int button) throws Exception {
		// The event carries no modifiers and is dispatched on the event thread, so the graph's
		// mouse listeners handle it like a real click, press, drag or release.
		OnEdt(() -> g.dispatchEvent(new MouseEvent(g, id, System.currentTimeMillis(), 0, x, y, clicks, false, button)));
	}

	@Test
	public void G_MapEditedWithTheMouseSentAndReadBack() throws Exception {
		MapGraph g = a.MapGraphPanel;
		OnEdt(() -> a.TabPan.setSelectedComponent(a.MapsPanel));
		WaitFor("map drawn", 3000, () -> g.RectangleWidth > 0);
		// After a reset the map holds two points, as the later check of three points shows.
		OnEdt(() -> g.ResetMap.doClick());
		// Double-click adds a point at 3000 RPM (stored 500 lower), 10°.
		int x = (int) (g.RectangleX + 2500 * g.RectangleWidth / g.MaximumRPM);
		int y = (int) (g.RectangleY + g.RectangleHeight / 2);
		Mouse(g, MouseEvent.MOUSE_CLICKED, x, y, 2, MouseEvent.BUTTON1);
		// The double click adds one point to the two left by the reset, and the new point sits at
		// index 1, between them.
		assertEquals(3, g.RPM_Point_Ar.size());
		// The drag below starts from the point's centre, so it waits until the point has been
		// placed inside the plot.
		WaitFor("new point drawn", 3000, () -> g.RPM_Point_Ar.get(1).getCenterX() > g.RectangleX);
		// Drag it to 3570 RPM: the drop rounds to the nearest 100.
		int cx = (int) g.RPM_Point_Ar.get(1).getCenterX(), cy = (int) g.RPM_Point_Ar.get(1).getCenterY();
		// 3070 on the axis plus the 500 offset is 3570, which rounds to 3600; ceil keeps the pixel
		// from falling just below 3070. The point's RPM field keeps the value 500 lower, 3100,
		// while the map string shows 3600.
		int x2 = (int) Math.ceil(g.RectangleX + 3070 * g.RectangleWidth / g.MaximumRPM);
		Mouse(g, MouseEvent.MOUSE_PRESSED, cx, cy, 1, MouseEvent.BUTTON1);
		Mouse(g, MouseEvent.MOUSE_DRAGGED, x2, y, 1, MouseEvent.BUTTON1);
		Mouse(g, MouseEvent.MOUSE_RELEASED, x2, y, 1, MouseEvent.BUTTON1);
		assertEquals(3100.0, g.RPM_Point_Ar.get(1).RPM, 0);
		OnEdt(() -> g.SendMap.doClick());
		// The point is removed before ReadMap, so the three points found afterwards must come from
		// the device.
		OnEdt(() -> { g.RPM_Point_Ar.remove(1); g.ReadMap.doClick(); });
		WaitFor("map read back", 3000, () -> g.RPM_Point_Ar.size() == 3);
		assertEquals("{\"POI\":3,\"AR\":\"[[500,0],[3600,10],[8000,0]]\"}", g.GetRPM_map_String());
		WaitFor("requested angle from the map", 3000, () -> a.Rv.RequestedAngle > 0);
		// Right-click deletes the point; LPG loads and sends the preset curves.
		Mouse(g, MouseEvent.MOUSE_PRESSED, (int) g.RPM_Point_Ar.get(1).getCenterX(), (int) g.RPM_Point_Ar.get(1).getCenterY(), 1, MouseEvent.BUTTON3);
		assertEquals(2, g.RPM_Point_Ar.size());
		// The local list is cleared before reading, so the five points must be the preset curve
		// that DefLPG sent to the device.
		OnEdt(() -> { g.DefLPG.doClick(); g.RPM_Point_Ar.clear(); g.ReadMap.doClick(); });
		WaitFor("LPG map read back", 3000, () -> g.RPM_Point_Ar.size() == 5);
	}

	static void Key(MapGraph g, int code) throws Exception {
		// Calls the graph's keyPressed handler directly, so the test does not depend on keyboard
		// focus.
		OnEdt(() -> g.keyPressed(new KeyEvent(g, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void Ga_MapClicksAndKeysKeepTheCurvesInRange() throws Exception {
		MapGraph g = a.MapGraphPanel;
		OnEdt(() -> { a.TabPan.setSelectedComponent(a.MapsPanel); g.DefLPG.doClick(); });
		// MapBackground must exist before the clicks below can be placed against the plot.
		WaitFor("map drawn", 3000, () -> g.MapBackground != null);
		// A double click left of the plot adds no point.
		Mouse(g, MouseEvent.MOUSE_CLICKED, g.RectangleX - 5, g.RectangleY + g.RectangleHeight / 2, 2, MouseEvent.BUTTON1);
		// The five points are the ones DefLPG set up.
		assertEquals(5, g.RPM_Point_Ar.size());
		// Ctrl+Left selects the last point; after Reset the keys act on the two-point curve.
		Key(g, KeyEvent.VK_CONTROL);
		Key(g, KeyEvent.VK_LEFT);
		// Ctrl is released before the reset so that the following keys act without it.
		OnEdt(() -> { g.keyReleased(new KeyEvent(g, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)); g.ResetMap.doClick(); });
		Key(g, KeyEvent.VK_UP);
		// Insert stops at 15 points.
		for (int i = 0; i < 14; i++) Key(g, KeyEvent.VK_INSERT);
		// The reset leaves two points; 14 presses of Insert would make 16, so a count of 15 shows
		// the cap.
		assertEquals(15, g.RPM_Point_Ar.size());
	}

	@Test
	public void H_MapStringFormsRoundTripWithNegativeAngles() throws Exception {
		String map = "{\"POI\":3,\"AR\":\"[[500,-5],[3000,12],[8000,0]]\"}";
		String back = OnEdt(() -> {
			// Parsing, drawing and serialising again must reproduce the input exactly, including
			// the angle of -5.
			a.MapGraphPanel.DrawRPM_Map_From_array(a.UartParser.Parse_Map(map));
			return a.MapGraphPanel.GetRPM_map_String();
		});
		assertEquals(map, back);
		// A negative angle in the map must show the NegativeAngle checkbox and tick it.
		assertTrue(a.MapGraphPanel.NegativeAngle_CheckBox.isVisible() && a.MapGraphPanel.NegativeAngle_CheckBox.isSelected());
	}

	@Test
	public void I_UserInfoIsCappedSentAndShownAgain() throws Exception {
		DevInfo d = a.DevInfo_Tab;
		OnEdt(() -> {
			d.UserInfoField_text.setText("");
			// Seven characters typed and 57 left point to a cap of 64, so the 60 further
			// characters (67 in all) are refused whole rather than cut.
			d.UserInfoField_text.insert("Żółw 42", 0);
			d.UserInfoField_text.insert("x".repeat(60), 0);
		});
		assertEquals("Żółw 42", OnEdt(() -> d.UserInfoField_text.getText()));
		assertEquals("57", OnEdt(() -> d.AvailableCahrs.getText()));
		OnEdt(() -> d.SendTextButton.doClick());
		// The local text is cleared before the INIT request, so the text shown afterwards must
		// come from the device.
		OnEdt(() -> { d.UpdateUserIfo_Text(""); a.SerialCommunication.SendInitialMessage(); });
		WaitFor("user text from the device", 3000, () -> d.GetUserInfoText().equals("Żółw 42"));
	}

	@Test
	public void J_BadChecksumIsReportedAsNotTransferred() throws Exception {
		byte[] frame = "&START<CRC>1#".getBytes();
		// The frame goes out on the app's open port, and the resulting report must appear as the
		// DATA NOT TRANSFERED dialog, which is then confirmed.
		a.SerialCommunication.ActivePort.writeBytes(frame, frame.length);
		JDialog d = WaitDialog("DATA NOT TRANSFERED", 3000);
		Press(d, "OK");
	}

	@Test
	public void K_LogShowsDeviceLinesAndClears() throws Exception {
		// Earlier traffic must have been logged, for example the START line.
		assertTrue(LogText(a).contains("RX START"));
		// A device line with an empty text is read too.
		a.SerialCommunication.serialEvent(new SerialPortEvent(a.SerialCommunication.ActivePort, SerialPort.LISTENING_EVENT_DATA_RECEIVED, "LOG=@#".getBytes()));
		OnEdt(() -> a.LogPanel.TBelt.ClearLogBtn.doClick());
		assertEquals("", LogText(a));
	}

	@Test
	@SuppressWarnings("removal")
	public void Z_ClosingTheWindowClosesThePortAndEndsTheProgram() throws Exception {
		// Starts at -1, so a value left unchanged shows that System.exit was never called.
		java.util.concurrent.atomic.AtomicInteger status = new java.util.concurrent.atomic.AtomicInteger(-1);
		// Every permission is allowed, but exit is turned into a SecurityException that records
		// the code, which keeps the JVM, and with it the test run, alive.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) { }
			@Override public void checkExit(int code) { status.set(code); throw new SecurityException("exit"); }
		});
		try {
			javax.swing.SwingUtilities.invokeAndWait(() -> a.AppWindow.dispatchEvent(new java.awt.event.WindowEvent(a.AppWindow, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		} catch (java.lang.reflect.InvocationTargetException e) {
			// invokeAndWait wraps the exception thrown on the event thread in an
			// InvocationTargetException.
			assertTrue(e.getCause() instanceof SecurityException);
		} finally {
			// Removed in finally so that nothing after this test runs under the manager.
			System.setSecurityManager(null);
		}
		assertEquals(0, status.get());
		// The port must already be closed when exit is called.
		assertFalse(a.SerialCommunication.ActivePort.isOpen());
	}
}
