import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Desktop;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 25 against the update server stand-in, and job 23: the documents menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateDocsTest extends TapoTestSupport {

	static final File DIR = new File("target/upd").getAbsoluteFile();
	static final File OPENED = new File("target/opened.txt").getAbsoluteFile();
	static final List<Process> Servers = new ArrayList<>();
	static app a;

	/** Starts the update stand-in offering this file, and points the JVM's HTTP proxy at it. */
	static void Offer(int port, File file) throws Exception {
		Servers.add(new ProcessBuilder("java", "stubs/UpdateServer.java", "" + port, file.getPath())
				.redirectErrorStream(true).redirectOutput(new File(DIR, port + ".log")).start());
		// Tries to connect for up to 100 × 100 ms, about 10 s, and goes on after the first
		// connection that succeeds.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) { break; } catch (java.io.IOException e) { Thread.sleep(100); }
		}
		// Overwrites the port, so after B's Offer the proxy points at 18087 rather than 18086.
		System.setProperty("http.proxyPort", "" + port);
	}

	@BeforeClass
	public static void Start() throws Exception {
		DeleteTree(DIR);
		DIR.mkdirs();
		File apps = new File("target/xdg/data/applications"), config = new File("target/xdg/config");
		apps.mkdirs();
		config.mkdirs();
		OPENED.delete();
		// %u hands the file or URL to sh as $1, which is appended as one line to OPENED for each
		// open.
		Files.writeString(new File(apps, "tapo-test-open.desktop").toPath(), "[Desktop Entry]\nType=Application\nName=Record\n"
				+ "Exec=sh -c 'echo \"$1\" >> \"" + OPENED + "\"' sh %u\nMimeType=application/pdf;text/plain;inode/directory;x-scheme-handler/http;\n");
		Files.writeString(new File(config, "mimeapps.list").toPath(), "[Default Applications]\n"
				+ "application/pdf=tapo-test-open.desktop\ntext/plain=tapo-test-open.desktop\n"
				+ "inode/directory=tapo-test-open.desktop\nx-scheme-handler/http=tapo-test-open.desktop\n");
		// The fixed seed 7 gives the same 70000 bytes on every run, and A compares the download
		// byte for byte against this file.
		byte[] bytes = new byte[70000];
		new Random(7).nextBytes(bytes);
		Files.write(new File(DIR, "Acme TAPO-1.34.zip").toPath(), bytes);
		// Must come before StartApp, because A expects the update window to be showing already
		// when the program has started.
		Offer(18086, new File(DIR, "Acme TAPO-1.34.zip"));
		a = StartApp();
	}

	@AfterClass
	public static void Stop() {
		// Only the server processes are stopped here; the program instance stays up.
		for (Process p : Servers) p.destroy();
	}

	@Test
	public void A_NewerVersionIsOfferedAndDownloaded() throws Exception {
		OnlineUpdate u = a.OTA_Update;
		assertTrue(OnEdt(() -> u.isVisible()));
		assertEquals("New version: Acme TAPO-1.34.zip", OnEdt(() -> u.InfoLabel.getText()));
		OnEdt(() -> u.DownloadButton.doClick());
		WaitFor("download", 10000, () -> u.OpenFolder.isVisible());
		// The path is built the way the program builds it, with backslashes, which on a Unix file
		// system are part of the name.
		File got = new File(a.SettingsFolderPath + "\\AppUpdate\\Acme TAPO-1.34.zip");
		assertArrayEquals(Files.readAllBytes(new File(DIR, "Acme TAPO-1.34.zip").toPath()), Files.readAllBytes(got.toPath()));
		OnEdt(() -> u.OpenFolder.doClick());
		WaitFor("folder handed to the desktop", 5000, () -> Opened().contains(got.getParentFile().getName()));
	}

	@Test
	public void B_SameVersionIsNotOffered() throws Exception {
		File f = new File(DIR, "Acme TAPO-1.33.zip");
		Files.writeString(f.toPath(), f.getName());
		Offer(18087, f);
		// Built on the event thread after the proxy points at 18087, so it asks the server that
		// offers 1.33.
		OnlineUpdate u = OnEdt(() -> new OnlineUpdate(a));
		assertEquals("Acme TAPO-1.33.zip", u.VersionOnline);
		assertFalse(OnEdt(() -> u.isVisible()));
	}

	static String Opened() {
		try {
			// A missing or unreadable file counts as empty, so WaitFor keeps polling.
			return OPENED.exists() ? Files.readString(OPENED.toPath()) : "";
		} catch (java.io.IOException e) {
			return "";
		}
	}

	@Test
	public void C_EveryDocumentEntryOpensItsFile() throws Exception {
		List<JMenuItem> items = OnEdt(() -> {
			List<JMenuItem> l = new ArrayList<>();
			// Takes only DoscMenu entries, and two items from each, so seven entries give the 14
			// asserted below.
			for (int i = 0; i < a.ConnectionDiagrams_menu.getItemCount(); i++) {
				JMenuItem m = a.ConnectionDiagrams_menu.getItem(i);
				if (m instanceof DoscMenu) { l.add(((DoscMenu) m).SchItem); l.add(((DoscMenu) m).InfoItem); }
			}
			return l;
		});
		assertEquals(14, items.size());
		for (JMenuItem i : items) OnEdt(() -> i.doClick());
		OnEdt(() -> a.Item_LicChanges.doClick());
		// 15 is the 14 document files plus the folder that the licence-changes item opens.
		WaitFor("all handed to the desktop", 10000, () -> Opened().lines().filter(l -> l.contains("/Docs")).count() == 15);
		String opened = Opened();
		for (String l : new String[] { "PL", "EN", "ES", "IT", "RU", "ZH", "UZ" })
			assertTrue(opened, opened.contains("/Docs/" + l + "/_" + l + "_schema_TAPO.pdf") && opened.contains("/Docs/" + l + "/_" + l + "_info_TAPO.txt"));
		// This relies on the licence item being clicked last, so its /Docs line comes last.
		assertTrue(opened, opened.trim().endsWith("/Docs"));
	}

	/** Java's desktop can browse only where GIO serves http (gvfs); elsewhere this is skipped. */
	@Test
	public void E_OnlineEntryOpensTheAddressInTheBrowser() throws Exception {
		Assume.assumeTrue(OnEdt(() -> Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)));
		OnEdt(() -> a.Item_TAPO_ONLINE.doClick());
		WaitFor("address handed to the browser", 5000, () -> Opened().contains("http://docs.example/online-docs"));
	}

	@Test
	public void D_MissingDocumentGivesTheProgramsMessage() throws Exception {
		// Language XX has no files under Docs. Clicking later keeps this thread free while the
		// modal message is open, and pressing OK closes it.
		DoscMenu missing = OnEdt(() -> new DoscMenu(a, "TAPO (XX)", "XX/_XX_schema_TAPO.pdf", "XX/_XX_info_TAPO.txt"));
		ClickLater(missing.SchItem);
		Press(WaitDialog("The file does not exist.", 3000), "OK");
	}
}
