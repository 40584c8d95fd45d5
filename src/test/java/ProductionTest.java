import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 21: in production mode a scanned label programs serial number, hardware and date. */
public class ProductionTest extends TapoTestSupport {

	static final String LINK = "/dev/ttyTAPOprod";

	@AfterClass
	public static void Stop() {
		StopDevice();
	}

	@Test
	public void ScannedLabelProgramsTheDevice() throws Exception {
		StartDevice(LINK);
		app a = StartApp("Lang=en\nProdukcja=11460325\n");
		ConnectByMenu(a, LINK);
		DevInfo d = a.DevInfo_Tab;
		assertSame(d, OnEdt(() -> d.Subbmit.getParent()));
		assertTrue(OnEdt(() -> d.Subbmit.isVisible() && d.InputSerialNumber.isVisible()));

		OnEdt(() -> d.InputSerialNumber.setText("LBL0004561234ABCDE2.50"));
		SwingUtilities.invokeLater(d.InputSerialNumber::postActionEvent);
		JDialog ask = WaitDialog("Serial:000456", 5000);
		Press(ask, "TAK");
		// The hardware version stays as typed after it is sent in hundredths.
		WaitFor("date on the device", 3000, () -> LogText(a).contains("RX DAT:1234"));
		assertEquals(2.5f, d.HW_FloatVer, 0.001f);
		OnEdt(() -> { d.Update_serial_number(0); d.Update_Date(0); a.SerialCommunication.SendInitialMessage(); });
		// The date is read after the serial number and the hardware version in the same INIT.
		WaitFor("identity from the device", 5000, () -> d.Tapo_SerialDate == 1234);
		assertEquals(456, d.Tapo_SerialNum);
		assertEquals(2.5f, d.HW_FloatVer, 0.001f);

		OnEdt(() -> { d.InputSerialNumber.setText("457"); d.Subbmit.doClick(); });
		assertEquals("458", OnEdt(() -> d.InputSerialNumber.getText()));
		WaitFor("serial on the device", 3000, () -> LogText(a).contains("RX SER:457"));
	}
}
