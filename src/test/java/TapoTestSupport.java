import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Test helpers: starts the program as its main does, in a settings folder of its own, and answers
 * the modal dialogs and file choosers a user would.
 */
class TapoTestSupport {

	static final File HOME = new File("target/home").getAbsoluteFile();

	/** A fresh user.home for this test JVM, then app.main as the start command runs it. */
	static app StartApp() throws Exception {
		return StartApp(null);
	}

	/** The same, with the program's props file written beforehand when props is given. */
	static app StartApp(String props) throws Exception {
		DeleteTree(HOME);
		HOME.mkdirs();
		if (props != null) {
			File f = new File(HOME.getPath() + "\\Acme TAPO Data\\App/props.properties");
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), props);
		}
		System.setProperty("user.home", HOME.getPath());
		app.main(new String[0]);
		return app.aplik;
	}

	static Process Device;

	/** Starts the device stand-in on its own link, as the README does, and waits for the link. */
	static void StartDevice(String link) throws Exception {
		new File(link).delete();
		Device = new ProcessBuilder("bash", "stubs/tapo-device.sh", link)
				.redirectErrorStream(true).redirectOutput(new File("target/device-" + new File(link).getName() + ".log")).start();
		long end = System.currentTimeMillis() + 30000;
		while (!new File(link).exists() && System.currentTimeMillis() < end) Thread.sleep(100);
		Thread.sleep(2000);
	}

	static void StopDevice() {
		if (Device == null) return;
		Device.descendants().forEach(ProcessHandle::destroy);
		Device.destroy();
	}

	/**
	 * Chooses the port in the Port menu, as a user does, and waits for the device's INIT to be
	 * read: the RPM map, emptied here, comes back right after it, also on a reconnect.
	 */
	static void ConnectByMenu(app a, String link) throws Exception {
		String name = new File(link).getName();
		WaitFor("port " + name + " in the Port menu", 10000, () -> a.SerialPortItems.stream().anyMatch(i -> i.getText().equals(name)));
		OnEdt(() -> {
			a.MapGraphPanel.RPM_Point_Ar.clear();
			a.SerialPortItems.stream().filter(i -> i.getText().equals(name)).findFirst().get().doClick();
		});
		WaitFor("connection", 10000, () -> a.ConInd.IsConnected());
		WaitFor("INIT and the RPM map after it", 10000, () -> !a.MapGraphPanel.RPM_Point_Ar.isEmpty());
	}

	/**
	 * Presses Close once the indicator reads connected, then waits for it to read disconnected.
	 * The indicator samples every 2 s; pressed while it reads disconnected, the button searches.
	 */
	static void PressClose(app a) throws Exception {
		WaitFor("connected, to press Close", 6000, () -> {
			if (!a.ConInd.IsConnected()) return false;
			a.bComReconnect.doClick();
			return true;
		});
		WaitFor("disconnected", 6000, () -> !a.ConInd.IsConnected());
	}

	static String LogText(app a) {
		try {
			return a.LogPanel.doc.getText(0, a.LogPanel.doc.getLength());
		} catch (javax.swing.text.BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The log after the last START the device received, to see what reached it since. */
	static String LogSinceStart(app a) {
		String log = LogText(a);
		return log.substring(Math.max(0, log.lastIndexOf("RX START")));
	}

	static void DeleteTree(File f) throws IOException {
		if (!f.exists()) return;
		try (var walk = Files.walk(f.toPath())) {
			for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
		}
		// user.home's settings folders sit beside it, named from it with a backslash.
		File[] siblings = f.getParentFile().listFiles((d, n) -> n.startsWith(f.getName() + "\\"));
		if (siblings != null) for (File s : siblings) DeleteTree(s);
	}

	static <T> T OnEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception ex) { e.set(ex); }
		});
		if (e.get() != null) throw e.get();
		return r.get();
	}

	static void OnEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks later on the event thread, for actions that open a modal dialog. */
	static void ClickLater(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	static void WaitFor(String what, long ms, BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (OnEdt(() -> cond.getAsBoolean())) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static List<Component> All(Container c) {
		List<Component> out = new ArrayList<>();
		for (Component k : c.getComponents()) {
			out.add(k);
			if (k instanceof Container) out.addAll(All((Container) k));
		}
		return out;
	}

	/** The texts a dialog shows: its option-pane message and its labels. */
	static String DialogText(JDialog d) {
		StringBuilder sb = new StringBuilder(d.getTitle()).append('\n');
		for (Component k : All(d.getContentPane())) {
			if (k instanceof JOptionPane) sb.append(((JOptionPane) k).getMessage()).append('\n');
			if (k instanceof JLabel) sb.append(((JLabel) k).getText()).append('\n');
		}
		return sb.toString();
	}

	/** Waits for a showing dialog whose title or text holds the given text. */
	static JDialog WaitDialog(String text, long ms) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<>();
		WaitFor("dialog with \"" + text + "\"", ms, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && DialogText((JDialog) w).contains(text)) {
					found.set((JDialog) w);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** Presses the dialog's option (or any button) with this text; later, as it may open a modal dialog. */
	static void Press(JDialog d, String text) throws Exception {
		ClickLater(OnEdt(() -> {
			for (Component k : All(d.getContentPane()))
				if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			throw new AssertionError("no button " + text + " in " + DialogText(d));
		}));
	}

	/** Presses Escape in the dialog's option pane, through the key binding the pane has for it. */
	static void Escape(JDialog d) {
		SwingUtilities.invokeLater(() -> {
			for (Component k : All(d.getContentPane())) {
				if (!(k instanceof JOptionPane)) continue;
				JOptionPane p = (JOptionPane) k;
				Object name = p.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ESCAPE"));
				p.getActionMap().get(name).actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, null));
				return;
			}
		});
	}

	/** Unticks the option pane's check box (the "save settings first" choice). */
	static void Untick(JDialog d) throws Exception {
		OnEdt(() -> {
			for (Component k : All(d.getContentPane()))
				if (k instanceof javax.swing.JCheckBox) ((javax.swing.JCheckBox) k).setSelected(false);
		});
	}

	/** Answers the showing file chooser with this file. */
	static void ChooseFile(File f) throws Exception {
		AtomicReference<JFileChooser> found = new AtomicReference<>();
		WaitFor("file chooser", 10000, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					for (Component k : All(((JDialog) w).getContentPane())) {
						if (k instanceof JFileChooser) { found.set((JFileChooser) k); return true; }
					}
				}
			}
			return false;
		});
		OnEdt(() -> {
			found.get().setSelectedFile(f);
			found.get().approveSelection();
		});
	}
}
