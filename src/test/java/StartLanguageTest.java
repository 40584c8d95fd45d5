/*
 * Starts the app, gathers every visible text with Texts and checks that it is English, with no raw
 * key from lang/lang.properties left in it. It then picks pl in the Language menu, checks the
 * Polish labels and reads props.properties to see that the choice was stored, so a fresh app
 * starts in Polish. It also checks that the settings panel can be built without img/CamScan.png,
 * moving the file away and then back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.border.TitledBorder;
import javax.swing.JComponent;

import org.junit.Test;

/** Jobs 1 and 22: the window opens with texts from lang/, and the Language menu relabels it. */
public class StartLanguageTest extends TapoTestSupport {

	/** Every text a user reads in the window: menus, tabs, buttons, labels and panel titles. */
	static List<String> Texts(app a) throws Exception {
		return OnEdt(() -> {
			List<String> t = new ArrayList<>();
			for (int i = 0; i < a.menuBar.getMenuCount(); i++) {
				t.add(a.menuBar.getMenu(i).getText());
				for (Component k : a.menuBar.getMenu(i).getMenuComponents())
					if (k instanceof JMenuItem) t.add(((JMenuItem) k).getText());
			}
			for (int i = 0; i < a.TabPan.getTabCount(); i++) t.add(a.TabPan.getTitleAt(i));
			// All walks the content pane's component tree; a text may be null, which is why the
			// key check skips null.
			for (Component k : All(a.AppWindow.getContentPane())) {
				if (k instanceof AbstractButton) t.add(((AbstractButton) k).getText());
				if (k instanceof JLabel) t.add(((JLabel) k).getText());
				if (k instanceof JComponent && ((JComponent) k).getBorder() instanceof TitledBorder)
					t.add(((TitledBorder) ((JComponent) k).getBorder()).getTitle());
			}
			return t;
		});
	}

	@Test
	public void WindowStartsInEnglishAndSwitchesToPolishForTheNextStart() throws Exception {
		app a = StartApp();
		assertTrue(OnEdt(() -> a.AppWindow.isShowing()));
		List<String> en = Texts(a);
		// indexOf finds the first Settings, and the seven tab titles must follow it in this order.
		assertEquals(List.of("Settings", "Oscilloscope", "Map", "Signal wave", "Device info", "Logger viewer", "Log"),
				en.subList(en.indexOf("Settings"), en.indexOf("Settings") + 7));
		assertTrue(en.containsAll(List.of("Device", "Port", "Language", "Connection diagrams", "Use camshaft 1")));
		Properties keys = new Properties();
		try (FileReader r = new FileReader("lang/lang.properties")) { keys.load(r); }
		// Any text that contains any key from the key file counts as an untranslated label.
		for (String s : en) for (Object k : keys.keySet()) assertFalse("raw key shown: " + s, s != null && s.contains((String) k));
		assertNotNull(OnEdt(() -> a.RelValPan.TapoLogo.LogoImage));
		assertTrue(OnEdt(() -> a.SetPanel.Cam1_Wykrzyknik != null));
		// Without the scan image the settings panel is still built.
		Path icon = Path.of("img/CamScan.png"), away = Path.of("target/CamScan.png");
		// The image is moved under target and put back in finally, even if building the panel
		// throws.
		Files.move(icon, away, StandardCopyOption.REPLACE_EXISTING);
		try {
			assertNotNull(OnEdt(() -> new Settings(a)));
		} finally {
			Files.move(away, icon);
		}

		JMenuItem pl = OnEdt(() -> {
			for (JMenuItem i : a.LangItems) if (i.getText().equals("pl")) return i;
			return null;
		});
		OnEdt(() -> pl.doClick());
		List<String> polish = Texts(a);
		assertTrue(polish.containsAll(List.of("Urządzenie", "Język", "Schematy połączeń", "Ustawienia",
				"Oscyloskop", "Przeglądarka zapisów", "Użyj wałka rozrządu 1", "Wał korbowy", "Zapisz ustawienia")));
		// Relabelling must keep the signal wave panel as the fourth tab.
		assertSame(a.WehlGraphs, OnEdt(() -> a.TabPan.getComponentAt(3)));

		Properties props = new Properties();
		// The language file is read from the settings folder with this separator, and must now
		// name pl.
		try (FileReader r = new FileReader(a.SettingsFolderPath + "\\App/props.properties")) { props.load(r); }
		assertEquals("pl", props.getProperty("Lang"));
		// A second app reads the stored language when it starts.
		app next = OnEdt(() -> new app());
		assertTrue(Texts(next).contains("Przeglądarka zapisów"));
	}
}
