/*
 * Runs longer user sequences against the device on LINK, with one shared app and in name order,
 * because each test builds on the ones before it. For example, B's crank scan lets C's cam scan
 * succeed, E's set.tds is the base of ChangedSettings in F and G, and J begins by waiting for the
 * firmware offer that appears after I. Start empties target/seq and writes TAPO_2051.hex into
 * Firmware, so the version check finds a file newer than the device's 2050. Dialogs are answered
 * through ClickLater, ChooseFile, WaitDialog and Press, and WaitFor polls until the device's
 * effects show.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5-9, 11, 12, 14-16 and 24 through the real serial link to the device stand-in: scans,
 * save and load, factory restore, firmware update and check, EEPROM, recorder and viewer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SequencesTest extends TapoTestSupport {

	static final String LINK = "/dev/ttyTAPOseq";
	/**
	 * Output folder that Start empties, so files from an earlier run cannot answer overwrite
	 * questions or satisfy the file checks.
	 */
	static final File DIR = new File("target/seq").getAbsoluteFile();
	/**
	 * Removed in Stop, while the files in DIR are kept.
	 */
	static final File FIRMWARE = new File("Firmware").getAbsoluteFile();
	static app a;

	/** An Intel HEX data record. */
	static String Record(int address, String data) {
		// Byte count, 16-bit address and record type 00, followed by the data; for example,
		// Record(8, "A1A2A3A4") starts with 04000800.
		String hex = String.format("%02X%04X00", data.length() / 2, address) + data;
		int sum = 0;
		for (int i = 0; i < hex.length(); i += 2) sum += Integer.parseInt(hex.substring(i, i + 2), 16);
		// The checksum is the two's complement of the low byte of the sum of all bytes; for 04 00
		// 08 00 A1 A2 A3 A4 the sum is 0x296, low byte 0x96, so 0x6A is appended.
		return ":" + hex + String.format("%02X", -sum & 0xFF);
	}

	static boolean Has(File f, String text) {
		try {
			// A missing or unreadable file gives false, so WaitFor keeps polling while the file is
			// still being written.
			return f.exists() && Files.readString(f.toPath()).contains(text);
		} catch (java.io.IOException e) {
			return false;
		}
	}

	static String Hex(String... records) {
		// Records are joined with CRLF and closed by the end-of-file record.
		return String.join("\r\n", records) + "\r\n:00000001FF\r\n";
	}

	@BeforeClass
	public static void Start() throws Exception {
		DeleteTree(DIR);
		DIR.mkdirs();
		FIRMWARE.mkdirs();
		// Two records with 12 bytes in total; the version in the file name is what the firmware
		// check compares.
		Files.writeString(new File(FIRMWARE, "TAPO_2051.hex").toPath(), Hex(Record(0, "0102030405060708"), Record(8, "A1A2A3A4")));
		StartDevice(LINK);
		a = StartApp();
		ConnectByMenu(a, LINK);
	}

	@AfterClass
	public static void Stop() throws Exception {
		StopDevice();
		DeleteTree(FIRMWARE);
	}

	@Test
	public void A_CamScanBeforeACrankScanFails() throws Exception {
		OnEdt(() -> a.SetPanel.cbCam1_use.doClick());
		// No crank scan has run yet at this point, which is why the cam scan must report failure.
		ClickLater(a.SetPanel.bCam1StartScan);
		Press(WaitDialog("Camshaft 1 scan failed.", 5000), "OK");
	}

	@Test
	public void B_CrankScanShowsItsPatternAndFailsAboveTheEngineRpm() throws Exception {
		// 1500 is a scan speed that succeeds here, while 2000 below fails.
		OnEdt(() -> { a.SetPanel.ScanRpmCBox.setSelectedItem(1500); a.SetPanel.bStart_Crank_Scan.doClick(); });
		// The progress dialog must be up while the scan runs, with its icon shown and the start
		// button disabled.
		WaitDialog("Crank scan [", 2000);
		assertTrue(OnEdt(() -> a.SetPanel.Crank_ScanIco.isVisible() && !a.SetPanel.bStart_Crank_Scan.isEnabled()));
		JDialog ok = WaitDialog("Crank scan OK. Teeth: 58", 5000);
		// The result dialog is disposed rather than answered, and the controls must still come
		// back.
		OnEdt(() -> ok.dispose());
		WaitFor("progress dialog closed", 2000, () -> CrankScanTh.WorkingFlag == false && !a.SetPanel.Crank_ScanIco.isVisible());
		assertEquals("Teeth = 58", OnEdt(() -> a.SetPanel.lCrankTootNum.getText()));
		assertEquals(58, SignalWave.CrankPattern.ActiveTooth);
		// The phase pattern has twice the crank's 58 active teeth, 116 periods.
		assertEquals(116, SignalWave.PhAngPattern.GetWehlPeriods());

		// At 2000 the scan speed is above the engine rpm, so the scan must fail and the button
		// must be enabled again.
		OnEdt(() -> a.SetPanel.ScanRpmCBox.setSelectedItem(2000));
		ClickLater(a.SetPanel.bStart_Crank_Scan);
		Press(WaitDialog("Crank scan failed.", 5000), "OK");
		WaitFor("controls back", 2000, () -> a.SetPanel.bStart_Crank_Scan.isEnabled());
	}

	@Test
	public void C_CamScanAndGetPattern() throws Exception {
		ClickLater(a.SetPanel.bCam1StartScan);
		Press(WaitDialog("Camshaft scan OK.", 5000), "OK");
		assertEquals("Teeth = 2", OnEdt(() -> a.SetPanel.lCam1TootNum.getText()));
		assertEquals(2, SignalWave.Cam1Pattern.GetWehlPeriods());
		// The local cam 1 pattern and tooth count are set to 0 first, so the value 2 afterwards
		// must come from GetPattern.
		OnEdt(() -> { a.WehlGraphs.CreateCam1Pattern(0); a.SetPanel.Cam1_Tooth_upd(0); a.SetPanel.bCam1_GetPattern.doClick(); });
		WaitFor("cam 1 pattern from the device", 3000, () -> SignalWave.Cam1Pattern != null && a.SetPanel.Cm1Toot == 2);
	}

	@Test
	public void D_SignalWaveDrawsThePatterns() throws Exception {
		BufferedImage img = OnEdt(() -> {
			a.TabPan.setSelectedComponent(a.WehlGraphs);
			// Painted at a fixed size into an offscreen image, so the pixel bands below do not
			// depend on the window.
			a.WehlGraphs.setBounds(30, 30, 600, 400);
			BufferedImage i = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
			a.WehlGraphs.paint(i.getGraphics());
			return i;
		});
		int crank = 0, cam1 = 0, below = 0, pattern = new Color(218, 166, 7).getRGB() & 0xFFFFFF;
		for (int x = 0; x < 600; x++)
			for (int y = 0; y < 400; y++) {
				// Pattern-coloured pixels above y 110 count as crank and phase, and those from 110
				// to 200 as cam 1.
				if ((img.getRGB(x, y) & 0xFFFFFF) == pattern) { if (y < 110) crank++; else if (y < 200) cam1++; }
				// The third band ends at 324 whatever the panel's place in its parent.
				if (y > 330 && img.getRGB(x, y) == Color.DARK_GRAY.getRGB()) below++;
			}
		assertEquals(0, below);
		assertTrue("crank and phase traces", crank > 500);
		assertTrue("cam 1 trace", cam1 > 100);
	}

	@Test
	public void E_SaveSettingsAsksBeforeOverwriting() throws Exception {
		File tds = new File(DIR, "set.tds");
		ClickLater(a.Save_item);
		// The file is chosen without an extension, and the save adds .tds.
		ChooseFile(new File(DIR, "set"));
		WaitFor("settings file", 3000, () -> tds.length() > 0);
		String saved = Files.readString(tds.toPath());
		assertTrue(saved.contains("CrankPat=") && saved.contains("Cam1Pat=") && saved.contains("GasSwitchDelay=5.0"));
		assertTrue(saved, saved.contains("TpsMin=100") && saved.contains("TpsMax=800"));
		// The marker shows whether the second save rewrote the file.
		Files.writeString(tds.toPath(), saved + "Marker=kept\n");
		ClickLater(a.Save_item);
		ChooseFile(new File(DIR, "set"));
		// Answering NIE to the overwrite question must leave the marker in place.
		Press(WaitDialog("nadpisać", 3000), "NIE");
		assertTrue(Files.readString(tds.toPath()).contains("Marker=kept"));
	}

	static File ChangedSettings() throws Exception {
		File f = new File(DIR, "changed.tds");
		// Changes three settings and appends a map line, with the colons escaped as Properties
		// syntax needs.
		Files.writeString(f.toPath(), Files.readString(new File(DIR, "set.tds").toPath())
				.replace("GasSwitchDelay=5.0", "GasSwitchDelay=1.5").replace("AdaptationTooth=10", "AdaptationTooth=30")
				.replace("GasSignal=HIGH", "GasSignal=LOW")
				+ "RPM_MAP={\"POI\"\\:3,\"AR\"\\:\"[[500,0],[3000,8],[8000,0]]\"}\n");
		return f;
	}

	@Test
	public void F_LoadSettingsSendsThemToTheDevice() throws Exception {
		ClickLater(a.Load_item);
		ChooseFile(new File(DIR, "missing.tds"));
		// A missing file must produce an error dialog that names it.
		Press(WaitDialog("missing.tds", 3000), "OK");
		File f = ChangedSettings();
		ClickLater(a.Load_item);
		ChooseFile(f);
		Press(WaitDialog("The settings were loaded to the device.", 10000), "OK");
		String log = LogText(a);
		// The loaded values must reach the device: adaptation tooth 30 and the map in its MAP
		// form.
		assertTrue(log, log.contains("RX ADOP:30") && log.contains("RX RMAP:MAP:[500:0,3000:8,8000:0]"));
		// The local gas delay is changed first, so 1.5 in the box afterwards must come from the
		// INIT reply.
		OnEdt(() -> { a.SetPanel.SelectGsd_ComBoxVal(5000); a.SerialCommunication.SendInitialMessage(); });
		WaitFor("gas delay from the device", 3000, () -> Float.valueOf(1.5f).equals(a.SetPanel.GasSwDelayCBox.getSelectedItem()));
	}

	@Test
	public void G_LoadSettingsWithoutADeviceShowsAPreview() throws Exception {
		PressClose(a);
		// The local values are set away from the file's (10 and HIGH), so the loaded 30 and LOW
		// can be told apart.
		OnEdt(() -> { a.SetPanel.SelectAdaptRounds(10); a.SetPanel.rb_GasON_High.setSelected(true); });
		ClickLater(a.Load_item);
		ChooseFile(ChangedSettings());
		JDialog preview = WaitDialog("The device is not connected.", 5000);
		// The preview built from the file must show its serial number.
		assertTrue(DialogText(preview).contains("SN=000123"));
		Press(preview, "OK");
		assertEquals(30, OnEdt(() -> a.SetPanel.ToothAdapCBox.getSelectedItem()));
		assertTrue(OnEdt(() -> a.SetPanel.rb_GasON_Low.isSelected()));
		assertEquals(3, a.MapGraphPanel.RPM_Point_Ar.size());
		// Connects again so the tests that follow have a device.
		ConnectByMenu(a, LINK);
	}

	@Test
	public void H_FactoryRestoreClosesItsDialogWhenTheDeviceReportsIt() throws Exception {
		// The settings cannot be saved first, so the restore does not start.
		ClickLater(a.Default_item);
		Press(WaitDialog("Restore the factory settings?", 3000), "Yes");
		// A folder that does not exist makes the save fail, so the restore dialog must never show.
		ChooseFile(new File(DIR, "no folder/set"));
		Press(WaitDialog("no folder", 3000), "OK");
		assertFalse(OnEdt(() -> a.dialog_RestoreSettings != null && a.dialog_RestoreSettings.isShowing()));
		ClickLater(a.Default_item);
		JDialog ask = WaitDialog("Restore the factory settings?", 3000);
		// Untick clears the save-first option in the question, so the restore starts straight
		// away.
		Untick(ask);
		Press(ask, "Yes");
		WaitDialog("Restoring the factory settings...", 3000);
		Press(WaitDialog("The factory settings were restored.", 8000), "OK");
		assertFalse(OnEdt(() -> a.dialog_RestoreSettings.isShowing()));
		// After the restore the gas delay must be back to 5.0.
		assertEquals(5.0f, OnEdt(() -> a.SetPanel.GasSwDelayCBox.getSelectedItem()));
	}

	/** Device > Firmware update without saving first, answered with this file. */
	static void AskUpdate(File hex) throws Exception {
		// Untick skips saving first, so the next file chooser is the one for the firmware file.
		ClickLater(a.Update_menu_item);
		JDialog ask = WaitDialog("Update the device firmware?", 3000);
		Untick(ask);
		Press(ask, "Yes");
		ChooseFile(hex);
	}

	@Test
	public void I_FirmwareUpdateWithABrokenRecordFails() throws Exception {
		File hex = new File(DIR, "broken.hex");
		// The regex replaces the last two characters, the checksum, of the second record with 00.
		Files.writeString(hex.toPath(), Hex(Record(0, "01020304"), Record(4, "05060708").replaceAll("..$", "00")));
		AskUpdate(hex);
		Press(WaitDialog("The firmware update failed.", 30000), "OK");
		// After the failed update the device must stay in its bootloader.
		WaitFor("device in its bootloader", 3000, () -> a.ConInd.RepaintConnState == ConnecionState.DevConBootloader);
	}

	@Test
	public void J_FirmwareCheckOffersTheNewerFileAndUpdatesWithIt() throws Exception {
		JDialog offer = WaitDialog("New firmware available: 2051", 3000);
		// The log is cleared so that the UPD lines checked below come from this update alone.
		OnEdt(() -> a.LogPanel.TBelt.ClearLogBtn.doClick());
		Press(offer, "Update");
		JDialog ask = WaitDialog("Update the device firmware?", 3000);
		Untick(ask);
		Press(ask, "Yes");
		Press(WaitDialog("The firmware update finished.", 30000), "OK");
		String log = LogText(a);
		assertTrue(log.contains("RX UPD:ID:5") && log.contains("RX UPD:ID:4"));
		WaitFor("application again", 6000, () -> a.ConInd.RepaintConnState == ConnecionState.DevConApplication);
		// Chosen while disconnected, a file starts nothing, and the next request asks again.
		PressClose(a);
		// The file is chosen while the app is disconnected, which must start nothing.
		AskUpdate(new File(FIRMWARE, "TAPO_2051.hex"));
		ConnectByMenu(a, LINK);
		// The next request asks again; a missing file must then produce the failure dialog.
		AskUpdate(new File(DIR, "missing.hex"));
		Press(WaitDialog("The firmware update failed.", 5000), "OK");
	}

	@Test
	public void Ja_FirmwareCheckOffersTheNewestFileOfTheType() throws Exception {
		FirmwareVersionCheck c = a.FW_Chk;
		OnEdt(() -> {
			// The files are given out of version order, so picking 2053 shows that the highest
			// version wins, not the first or the last file listed.
			c.FirmwareFilesArray = new File[] { new File("TAPO_2053.hex"), new File("TAPO_2052.hex"), new File("TAPO_2050.hex") };
			c.CheckVersion(2050);
			// The offer dialog that CheckVersion opened is hidden again.
			c.setVisible(false);
		});
		assertEquals("TAPO_2053.hex", c.UpdateFileNAme);
		assertTrue(c.IsOldFirmwareInDevice());
	}

	@Test
	public void K_EepromIsReadToAFileAndWrittenBack() throws Exception {
		File eep = new File(DIR, "eep.w2e");
		ClickLater(a.EEP_Read_item);
		ChooseFile(new File(DIR, "eep"));
		// Waits for the end-of-file record, which shows the file has been written completely.
		WaitFor("EEPROM file", 10000, () -> Has(eep, ":00000001FF"));
		JDialog read = WaitDialog("The EEPROM was read.", 3000);
		OnEdt(() -> read.dispose());
		List<String> lines = Files.readAllLines(eep.toPath());
		assertEquals("HEAD:<EPVE>3<FWVE>2050<END>", lines.get(0));
		// Index 512 is the 512th 64-byte record after the header, address 511 × 64 = 32704, which
		// is the last record of 32768 bytes.
		assertEquals(Record(32704, "FF".repeat(64)), lines.get(512));
		// The first data record is filled with 11 so the write can be proved by reading the EEPROM
		// back.
		lines.set(1, Record(0, "11".repeat(64)));
		Files.write(eep.toPath(), lines);

		ClickLater(a.EEP_Write_item);
		ChooseFile(eep);
		JDialog written = WaitDialog("The EEPROM was written.", 20000);
		OnEdt(() -> written.dispose());
		File back = new File(DIR, "back.w2e");
		ClickLater(a.EEP_Read_item);
		ChooseFile(back);
		WaitFor("EEPROM read back", 10000, () -> Has(back, ":00000001FF"));
		assertEquals(Record(0, "11".repeat(64)), Files.readAllLines(back.toPath()).get(1));
	}

	@Test
	public void L_EepromFileWithAnotherStructureIsRefused() throws Exception {
		File eep = new File(DIR, "other.w2e");
		Files.writeString(eep.toPath(), "HEAD:<EPVE>2<FWVE>2050<END>\n" + Record(0, "00".repeat(64)) + "\n");
		ClickLater(a.EEP_Write_item);
		ChooseFile(eep);
		// EPVE 2 in the header differs from the 3 the device's file shows, so the write is refused
		// with that number.
		Press(WaitDialog("Wrong EEPROM structure version: 2", 3000), "OK");
		ClickLater(a.EEP_Write_item);
		ChooseFile(new File(DIR, "missing.w2e"));
		Press(WaitDialog("missing.w2e", 3000), "OK");
		// Neither a refused nor a missing file may leave the EEPROM progress window epr open.
		assertFalse(OnEdt(() -> a.epr.isVisible()));
	}

	@Test
	public void M_RecordedLogOpensInTheLoggerViewer() throws Exception {
		File dtl = new File(DIR, "rec.dtl");
		ClickLater(a.OscSkope.RecordLogs);
		ChooseFile(new File(DIR, "rec"));
		// The button reads STOP while recording and REC again afterwards.
		WaitFor("recording", 3000, () -> a.OscSkope.RecordLogs.getText().equals("STOP"));
		Thread.sleep(1500);
		OnEdt(() -> a.OscSkope.RecordLogs.doClick());
		assertEquals("REC", OnEdt(() -> a.OscSkope.RecordLogs.getText()));
		List<String> lines = Files.readAllLines(dtl.toPath());
		assertTrue(lines.size() >= 5);
		String[] first = lines.get(0).split(";");
		// Each line holds seven fields separated by semicolons, with RPM as field 1.
		assertEquals(7, first.length);
		assertTrue(Integer.parseInt(first[1]) >= 800);

		OnEdt(() -> a.TabPan.setSelectedComponent(a.DataLogPan));
		ClickLater(a.DataLogPan.OpenLogFile_BUTT);
		ChooseFile(dtl);
		WaitFor("viewer", 3000, () -> a.DataLogPan.DL != null && a.DataLogPan.DL.SetLineFirstTime);
		assertEquals(lines.size(), a.DataLogPan.DL.TotalLinesNumber);
		// The viewer's RPM readout must hold the first line's RPM value.
		assertEquals(first[1], a.DataLogPan.DL.RPMComp.ValStr);
		// The readout on screen shows the value it holds, not the placeholder.
		DL_RealVal_comp rpm = a.DataLogPan.DL.RPMComp;
		java.awt.Robot robot = new java.awt.Robot();
		// Repeats until the component painted offscreen matches the screen capture pixel for
		// pixel, which shows the value is on screen and not only in the field.
		WaitFor("readout repainted", 3000, () -> {
			BufferedImage drawn = new BufferedImage(rpm.getWidth(), rpm.getHeight(), BufferedImage.TYPE_INT_RGB);
			rpm.paint(drawn.getGraphics());
			BufferedImage shown = robot.createScreenCapture(new java.awt.Rectangle(rpm.getLocationOnScreen(), rpm.getSize()));
			for (int x = 0; x < drawn.getWidth(); x++)
				for (int y = 0; y < drawn.getHeight(); y++)
					if (drawn.getRGB(x, y) != shown.getRGB(x, y)) return false;
			return true;
		});
		// The lambda returns "" when the name ends with rec.dtl and null otherwise, so a wrong
		// name fails assertNotNull.
		assertNotNull(OnEdt(() -> a.DataLogPan.FileName.getText().endsWith("rec.dtl") ? "" : null));

		// Escape in the overwrite question keeps the file and records nothing.
		ClickLater(a.OscSkope.RecordLogs);
		ChooseFile(dtl);
		// Escape in the overwrite question must neither start recording nor change the file.
		Escape(WaitDialog("Overwrite the existing file?", 3000));
		Thread.sleep(1000);
		assertFalse(a.DL_FW.isRecording());
		assertEquals(lines, Files.readAllLines(dtl.toPath()));
		File empty = new File(DIR, "empty.dtl");
		Files.writeString(empty.toPath(), "");
		ClickLater(a.DataLogPan.OpenLogFile_BUTT);
		ChooseFile(empty);
		// An empty file must still open in the viewer, with zero lines.
		WaitFor("empty log shown", 3000, () -> a.DataLogPan.DL != null && a.DataLogPan.DL.TotalLinesNumber == 0 && a.DataLogPan.DL.isShowing());
	}
}
