/*
 * Main window of a desktop configurator for a serial-connected device. It builds the Swing frame,
 * menus and tabs, loads app preferences and a translation bundle from disk, and sends every menu
 * and button event through one actionPerformed. Device settings pass through the shared
 * WariatorSettings_prop in both directions. SaveWariatorSettings gathers panel values, live
 * readings, parser patterns and maps into a .tds file. LoadSettingsToDevice reads a file back and
 * either previews it or, when connected, applies each value and sends it over the serial link with
 * pauses. main sets the static MaxWindowHeight before the constructor sizes the frame.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Registers itself on every menu item and on the reconnect button, so actionPerformed tells events
 * apart by comparing the source with the stored fields.
 */
public class app implements ActionListener{
	
	SerialComm SerialCommunication;
	/**
	 * Holds the one instance that main creates.
	 */
	static app aplik;
	MapGraph MapGraphPanel;
	JFrame AppWindow;
	ConnectionIndicator ConInd;
	
	JMenuBar menuBar;
	JMenu menuPort,language_menu,Device_menu,ConnectionDiagrams_menu;
	
	JTabbedPane MainTabPanel;
	JPanel MapsPanel;
	JScrollPane ScrSettingsPane,ScrDevInfoPane;
	
	DL_Panel DataLogPan;
	
	/**
	 * Port items in the order the port menu shows them; actionPerformed scans this list to turn a
	 * click into a port name to open.
	 */
	ArrayList<JMenuItem> SerialPortItems = new ArrayList<>();
	/**
	 * One item per translation file found in the lang folder, each titled with the code taken from
	 * the file name.
	 */
	ArrayList<JMenuItem> LangItems = new ArrayList<>();
	JMenuItem Update_menu_item,SerialRefresh_item,Save_item,Load_item,Default_item,SchAnalog_item,SchDigital_item,EEP_Read_item,EEP_Write_item,OpenLogerFile;
	JMenuItem Item_TAPO_PL,Item_TAPO_EN,Item_TAPO_ES,Item_TAPO_IT,Item_TAPO_RU,Item_TAPO_ZH,Item_TAPO_ONLINE,Item_LicChanges;
	
	JButton jbtest;
	
	RxMsgParser UartParser;
	
	Osc OscSkope;
	
	RealValuesPanel RelValPan;
	RealValues Rv;
	
	Settings SetPanel;
	Update upd=null;
	
	SignalWave WehlGraphs;
	
	JTabbedPane TabPan;
	
	Log LogPanel;
	
	ResourceBundle MyBoundle;
	Locale locale;
	/**
	 * properties holds app preferences (Lang, Produkcja, SettingsBrowPath); WariatorSettings_prop
	 * holds the device settings exchanged with .tds files.
	 */
	Properties properties,WariatorSettings_prop;
	

	JDialog dialog_RestoreSettings;
	
	DevInfo DevInfo_Tab;
	
	boolean bCtrlFlag = false;
	ImageIcon ActiveUartIcon;
	
public String AppVer_string = "Acme TAPO-1.33";
public final String TapoSettingsFolderName = "Acme TAPO Data";

	/**
	 * Set in the constructor; the save and load choosers start here, and its App subfolder holds
	 * props.properties.
	 */
	String SettingsFolderPath;
	SerialCommSelector Sc;
	JButton bComReconnect;
	
	/**
	 * UpdatePortsList compares each new scan against this copy and skips the rebuild when nothing
	 * changed.
	 */
	String[] KnownComports;//zapamiętywanie listy portów z menu
	
	/**
	 * Written by main before the window is built; the constructor caps the minimum frame height
	 * with it.
	 */
	static int MaxWindowHeight;
	
	EepromReader epr;

	ImageIcon TapoIcon ;
	
	OnlineUpdate OTA_Update;
	
	FirmwareVersionCheck FW_Chk;
	
	DataLogerFileWriter DL_FW;
	
/**
 * Writes data/props.properties relative to the working directory, not the props.properties in the
 * settings folder that the constructor reads; a failed write is only printed.
 */
public void StoreTapoSettinsBrowsePath(String Path)
{
    properties.setProperty("SettingsBrowPath",Path);
    
    try (FileWriter output = new FileWriter("data/props.properties"))
        {
            properties.store(output, "These are properties");
        } catch (IOException excep) {
            excep.printStackTrace();
        }

}
/**
 * Takes each character of the bundle value as one ISO-8859-1 byte and decodes those bytes as
 * UTF-8, so UTF-8 text read one byte per character comes back intact; both charsets always exist,
 * so the fallback only returns the raw value.
 */
public String getString_My(String key) {
    String value = MyBoundle.getString(key);
    try {
        return new String( value.getBytes( "ISO-8859-1" ), "UTF-8" );
    } catch (UnsupportedEncodingException e) {
        return value;
    }
}
	
/**
 * The same Properties object is reused between save and load. Keys not written in this call keep
 * what the last load put there; for example Cam1Pat survives when the parser holds no Cam1
 * pattern. Returns false only when the chosen file could not be written, so a caller about to
 * erase the device settings can stop.
 */
public boolean SaveWariatorSettings() {
	
	// The combo item's text is stored as it is; the loader parses it as an integer and multiplies
	// by 100, so "5" is shown again as 500.
	WariatorSettings_prop.setProperty("FixedAngle",SetPanel.MoveAngleCB.getSelectedItem()+"");
	// Stored as an index; the connected load uses it to pick an entry of SetPanel.MoveSelect, so
	// it must stay within that array.
	WariatorSettings_prop.setProperty("MoveSelect",Rv.MoveSelect_int+"");
	WariatorSettings_prop.setProperty("Cam1Enable",SetPanel.cbCam1_use.isSelected()+"");
	WariatorSettings_prop.setProperty("Cam1PhaseShift",SetPanel.cbCam1_PhaseShift.isSelected()+"");
	WariatorSettings_prop.setProperty("Cam1_FastPhase",SetPanel.cbCam1_FastPhase.isSelected()+"");
	WariatorSettings_prop.setProperty("Cam2Enable",SetPanel.cbCam2_use.isSelected()+"");
	WariatorSettings_prop.setProperty("Cam2PhaseShift",SetPanel.cbCam2_PhaseShift.isSelected()+"");
	WariatorSettings_prop.setProperty("Cam2_FastPhase",SetPanel.cbCam2_FastPhase.isSelected()+"");
	
/*
 * Zapisywana wartość:
 * value = (SetPanel.TpsMin/5.7) *1000;
 */
	WariatorSettings_prop.setProperty("TpsMin",Math.round((SetPanel.TpsMin/5.7) *1000) +"");
	// Both TPS limits use the same scaling: 2.85 / 5.7 * 1000 rounds to a stored 500, and the
	// loader turns 500 back into 500 * 5.7 / 1000 = 2.85 before sending it.
	WariatorSettings_prop.setProperty("TpsMax",Math.round((SetPanel.TpsMax/5.7) *1000)+"");
	
	WariatorSettings_prop.setProperty("GasSwitchDelay",SetPanel.GasSwDelayCBox.getSelectedItem()+"");
	// A stored 0 means start-stop is off; any other value is the slider's RPM limit.
	int StartStopRpm;
	if(SetPanel.CB_StartStop.isSelected()==true)
	{
		StartStopRpm = SetPanel.RPM_Down_limit.getValue();
	}
	else
	{
		StartStopRpm = 0;	
	}
	WariatorSettings_prop.setProperty("StartStopRpm",StartStopRpm+"");
	
	// Saved as ASCII hex; the connected load sends the hex as stored and shows its
	// convertToUnicode form, while the preview passes it to RestoreUserInfoFromDevice.
	WariatorSettings_prop.setProperty("UserInfo",DevInfo_Tab.convertToAsciiHex(DevInfo_Tab.GetUserInfoText()));
	
	WariatorSettings_prop.setProperty("UseMap",SetPanel.GetMapButtonState()+"");
	// Identity values come from the latest live readings, so a file saved while disconnected
	// carries whatever RealVals holds at that moment.
	WariatorSettings_prop.setProperty("FirmVersion",RelValPan.RealVals.SoftwareVersion+"");
	WariatorSettings_prop.setProperty("HardVersion",RelValPan.RealVals.HW_Ver+"");
	WariatorSettings_prop.setProperty("SerNumber",RelValPan.RealVals.SerialNumber+"");
	WariatorSettings_prop.setProperty("SerDate",DevInfo_Tab.Tapo_SerialDate+"");
	
	if(UartParser.Cam1_wehl_pattern != null)WariatorSettings_prop.setProperty("Cam1Pat",UartParser.Cam1_wehl_pattern);
	if(UartParser.Cam2_wehl_pattern != null)WariatorSettings_prop.setProperty("Cam2Pat",UartParser.Cam2_wehl_pattern);
	if(UartParser.Crank_wehl_pattern != null)WariatorSettings_prop.setProperty("CrankPat",UartParser.Crank_wehl_pattern);
	
	// Written as HIGH or LOW; on load any value other than HIGH selects the low radio button.
	if(SetPanel.rb_GasON_High.isSelected() == true)
	{
		WariatorSettings_prop.setProperty("GasSignal","HIGH");
	}
	else
	{
		WariatorSettings_prop.setProperty("GasSignal","LOW");
	}
	WariatorSettings_prop.setProperty("AdaptationSpeed",SetPanel.AngleMaxChangeCBox.getSelectedItem()+"");
	WariatorSettings_prop.setProperty("AdaptationTooth",SetPanel.ToothAdapCBox.getSelectedItem()+"");//how many rounds
	WariatorSettings_prop.setProperty("BL_version",RelValPan.RealVals.BoloVersion+"");
	
	// Stored as 1 when the device type character is 'D' and as 0 otherwise; a file without the key
	// loads as 1.
	WariatorSettings_prop.setProperty("DevType",(RelValPan.RealVals.DevType=='D'?1:0) +"");
	// Written as "4" or "5"; on load anything other than "5" selects 4 V.
	if(SetPanel.rb_Hall_4V.isSelected() == true)
	{
		WariatorSettings_prop.setProperty("HallVoltage","4");
	}
	else
	{
		WariatorSettings_prop.setProperty("HallVoltage","5");
	}
	
	
	// Each map is saved as the string MapGraph builds; the loader reads it back through
	// UartParser.Parse_Map.
	WariatorSettings_prop.setProperty("RPM_MAP", MapGraphPanel.GetRPM_map_String());
	WariatorSettings_prop.setProperty("TPS_MAP", MapGraphPanel.GetTPS_map_String());
	WariatorSettings_prop.setProperty("MAP_MAP", MapGraphPanel.GetMAP_map_String());

	
	// The chooser is built on each call, so it picks up the UIManager texts that
	// UpdateFileChooserLanguage last set.
	JFileChooser chooser =  new JFileChooser(SettingsFolderPath);
	
	// The filter only limits what the dialog lists; the name itself gets the extension a few lines
	// below.
	FileNameExtensionFilter filterHex = new FileNameExtensionFilter("Tapo device settings",  "tds","tds");
	chooser.setFileFilter(filterHex);
		
	chooser.setDialogTitle(getString_My("App.FileChooser_saveTittle"));
	
	if(chooser.showSaveDialog(AppWindow) == JFileChooser.APPROVE_OPTION) 
	{
		String StoreFile = chooser.getSelectedFile().toString();
		// Any name containing ".tds" anywhere is kept as it is; the existence check sees the
		// name with the extension.
		if(!(StoreFile.contains(".tds")))
		{
			StoreFile +=".tds";
		}
		File file = new File(StoreFile);
		if(file.exists())
		{
			// The options are plain strings, so pane.getValue() returns the chosen string, or
			// something else when the prompt is closed without a button.
			Object[] possibleValues = { "TAK","NIE"};
	           
	        JOptionPane pane = new JOptionPane("Czy chcesz nadpisać istniejący plik?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,possibleValues);
	    
	        JDialog UpdDialog = pane.createDialog(AppWindow, "Uwaga!");
	        // The close box is disabled; Escape still closes the prompt without a button, and only
	        // TAK overwrites.
	        UpdDialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
	            
	        UpdDialog.setVisible(true);
		      
			// Declining returns true, the same as a finished save, so callers such as the factory
			// reset and the update go on.
			if(!"TAK".equals(pane.getValue()))
			{
				return true;
			}
		}
		// store writes every key in the object, including keys left over from an earlier load that
		// this call did not set.
		try (FileWriter SetupFile = new FileWriter(StoreFile))
        {
			WariatorSettings_prop.store(SetupFile, "These are properties");
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(AppWindow,ex.getMessage(),getString_My("App.FileChooser_saveTittle"),JOptionPane.ERROR_MESSAGE);
            // This is the only path that returns false, and only after the error has been shown.
            return false;
        }
	}
	
	// Cancelling the chooser also returns true.
	return true;
}

/**
 * Red and enabled while Active, default background and disabled otherwise; the text shows the port
 * name in brackets, e.g. "(COM3)".
 */
public void UpdateReconnectButton(String PortName,boolean Active)
{
	bComReconnect.setEnabled(Active);
	if(Active) 
	{
		bComReconnect.setBackground(Color.RED);
	}
	else
	{
		bComReconnect.setBackground(null);
	}
	bComReconnect.setText(getString_My("App.bComReconnect") + ": " + "(" +PortName + ")");
}

/**
 * Reads a .tds file into WariatorSettings_prop and applies it in one of two ways. Without a
 * connection it only fills the panels and device info as a preview. With a connection it also
 * sends every value over the serial link. Missing keys fall back to the defaults given in each
 * getProperty call, and a key with a non-numeric value throws from the parse calls.
 */
public void LoadSettingsToDevice()
{
	JFileChooser chooser =  new JFileChooser(SettingsFolderPath);
	
	FileNameExtensionFilter filterHex = new FileNameExtensionFilter("Tapo device settings",  "tds","tds");
	chooser.setFileFilter(filterHex);
		
	chooser.setDialogTitle(getString_My("App.FileChooser_openTittle"));
	
	// The clear runs before the dialog, so cancelling also empties the settings. A read failure is
	// reported, and nothing is shown or sent.
	WariatorSettings_prop.clear();
	
	if(chooser.showOpenDialog(AppWindow) == JFileChooser.APPROVE_OPTION)
	{
		 try (FileReader SetupFile = new FileReader(chooser.getSelectedFile()))
        {
			 WariatorSettings_prop.load(SetupFile);
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(AppWindow,ex.getMessage(),getString_My("App.FileChooser_openTittle"),JOptionPane.ERROR_MESSAGE);
            return;
        }
	} 
	else
	{
		return;
	}
	
	// Preview branch: only this branch redraws wheel patterns and shows the file's versions and
	// serial data; nothing is sent.
	if(!ConInd.IsConnected())
	{
		// A stored "5" selects the combo value 500.
		SetPanel.SelectFixAngle_ComBoxVal(Integer.parseInt(WariatorSettings_prop.getProperty("FixedAngle","0"))*100);
		SetPanel.SelectMoveMode(Integer.parseInt(WariatorSettings_prop.getProperty("MoveSelect","0")));
		SetPanel.Cam1_MarkCheckBox(WariatorSettings_prop.getProperty("Cam1Enable","false").equals("true"));
		SetPanel.cbCam1_PhaseShift.setSelected(WariatorSettings_prop.getProperty("Cam1PhaseShift","false").equals("true"));
		SetPanel.cbCam1_FastPhase.setSelected(WariatorSettings_prop.getProperty("Cam1_FastPhase","false").equals("true"));
		SetPanel.Cam2_MarkCheckBox(WariatorSettings_prop.getProperty("Cam2Enable","false").equals("true"));
		SetPanel.cbCam2_PhaseShift.setSelected(WariatorSettings_prop.getProperty("Cam2PhaseShift","false").equals("true"));
		SetPanel.cbCam2_FastPhase.setSelected(WariatorSettings_prop.getProperty("Cam2_FastPhase","false").equals("true"));
		
		/*
		 * value = (SetPanel.TpsMin/5.7) *1000;
		 */
		SetPanel.SetTpsMin(Integer.parseInt(WariatorSettings_prop.getProperty("TpsMin","0")));
		// The TPS limits reach the panel as the stored scaled integers, e.g. 500, not the 2.85
		// they stand for.
		SetPanel.SetTpsMax(Integer.parseInt(WariatorSettings_prop.getProperty("TpsMax","0")));
		
		// Seconds become milliseconds for the combo: "5.0" gives 5000 and "0.5" gives 500.
		SetPanel.SelectGsd_ComBoxVal((int)(Float.parseFloat(WariatorSettings_prop.getProperty("GasSwitchDelay","5.0")) *1000));

		(WariatorSettings_prop.getProperty("GasSignal","HIGH").equals("HIGH") ? SetPanel.rb_GasON_High : SetPanel.rb_GasON_Low).setSelected(true);
		
		// The cast truncates, so "5.0" selects 5 and "5.9" would also select 5.
		SetPanel.SelectAdapSpeed((int)Float.parseFloat(WariatorSettings_prop.getProperty("AdaptationSpeed","5.0")));
		SetPanel.SelectAdaptRounds(Integer.parseInt(WariatorSettings_prop.getProperty("AdaptationTooth","10")));
		
		SetPanel.Set_SandS_Rpm_limit(Integer.parseInt(WariatorSettings_prop.getProperty("StartStopRpm","0")), false);
		
		// The parser's first argument is 1 for the crank pattern, 0 for Cam1 and 2 for Cam2, as
		// these calls pass it.
		String CrankPat = WariatorSettings_prop.getProperty("CrankPat");
		if(CrankPat != null)
		{
			UartParser.parseCam_wehl(1, CrankPat);
		}
		else
		{		
			// When a pattern is absent, an empty pattern is drawn and the matching scan indicator
			// is set to not-ok, so an earlier scan does not stay visible.
			WehlGraphs.CreatePhAngPattern(0);
			SetPanel.CrankScanOk(0,false);
		}
		
		String Cam1kPat = WariatorSettings_prop.getProperty("Cam1Pat");
		if(Cam1kPat != null)
		{
			UartParser.parseCam_wehl(0, Cam1kPat);
		}
		else
		{
			WehlGraphs.CreateCam1Pattern(0);
			SetPanel.CamScanOk(1,0, false);
		}
		
		String Cam2kPat = WariatorSettings_prop.getProperty("Cam2Pat");
		if(Cam2kPat != null)
		{
			UartParser.parseCam_wehl(2, Cam2kPat);
		}
		else
		{
			WehlGraphs.CreateCam2Pattern(0);
			SetPanel.CamScanOk(2,0, false);
		}
		WehlGraphs.repaint();
	
		// An absent UserInfo key is passed on as an empty string.
		DevInfo_Tab.RestoreUserInfoFromDevice(WariatorSettings_prop.getProperty("UserInfo",""));
		
		if(WariatorSettings_prop.getProperty("HallVoltage","5").equals("5"))
		{		
			SetPanel.rb_Hall_5V.setSelected(true);
		}
		else
		{
			 SetPanel.rb_Hall_4V.setSelected(true);
		}
		if(WariatorSettings_prop.getProperty("UseMap","true").equals("true"))
		{
			SetPanel.UpdateUseMapButton(true);
		}
		else
		{
			SetPanel.UpdateUseMapButton(false);
		}
		
		
		// The defaults are two-point flat maps: RPM at 0 from 500 to 8000, TPS at 100 from 0 to
		// 1000, MAP at 100 from 0 to 4000.
		MapGraphPanel.DrawRPM_Map_From_array(UartParser.Parse_Map(WariatorSettings_prop.getProperty("RPM_MAP", "{\"POI\":2,\"AR\":\"[[500,0],[8000,0]]\"}")));
		MapGraphPanel.DrawTPS_Map_From_array(UartParser.Parse_Map(WariatorSettings_prop.getProperty("TPS_MAP", "{\"POI\":2,\"AR\":\"[[0,100],[1000,100]]\"}")));
		MapGraphPanel.DrawMAP_Map_From_array(UartParser.Parse_Map(WariatorSettings_prop.getProperty("MAP_MAP", "{\"POI\":2,\"AR\":\"[[0,100],[4000,100]]\"}")));
		
		// The hardware version is parsed as a float and the others as integers; missing keys show
		// as 0.
		float HW_Ver = Float.parseFloat(WariatorSettings_prop.getProperty("HardVersion","0"));
		int Firm_Ver =  Integer.parseInt(WariatorSettings_prop.getProperty("FirmVersion","0"));
		int SerNum =  Integer.parseInt(WariatorSettings_prop.getProperty("SerNumber","0"));
		int SerDate =  Integer.parseInt(WariatorSettings_prop.getProperty("SerDate","0"));
		
		DevInfo_Tab.Update_HW(HW_Ver);
		DevInfo_Tab.Update_Firmware_version(Firm_Ver);
		// Writes the file's firmware number into the live readings so that RelValPan shows it
		// after the repaint.
		RelValPan.RealVals.SoftwareVersion = Firm_Ver; 
		
		DevInfo_Tab.Update_serial_number(SerNum);
		DevInfo_Tab.Update_Date(SerDate);
		
		RelValPan.repaint();
		
		// The serial number is zero-padded to six digits, e.g. 42 becomes 000042.
		String WeInfo = new String("HW="+HW_Ver+"   FW="+Firm_Ver+  "   SN="+	String.format("%06d", SerNum));
		
		// A missing bootloader key gives -1, which is also stored into the live readings.
		int BoloV = Integer.parseInt(WariatorSettings_prop.getProperty("BL_version","-1"));
		RelValPan.RealVals.BoloVersion = BoloV;
		DevInfo_Tab.Update_Bootloader_version(BoloV);
		
		DevInfo_Tab.UpdateTypeOfDevice(Integer.parseInt(WariatorSettings_prop.getProperty("DevType","1")));
		
		JOptionPane.showMessageDialog(AppWindow, getString_My("App.MessageDialog_DevNotConnected")+
				"\n" + getString_My("App.MessageDialog_SettingsPreview") + "\n" +
				WeInfo +   "   BL="+BoloV
				,getString_My("App.MessageDialog_SettingsPreview"),JOptionPane.INFORMATION_MESSAGE);

		RelValPan.repaint();
	}
	else
	{
		// Connected branch: each value is set on the panel and then sent. There are 21 pauses of
		// 100 ms, so the calling thread is blocked for at least 2.1 seconds. From the menu that
		// thread is the Swing event thread.
		try 
		{
			int FixAngle = Integer.parseInt(WariatorSettings_prop.getProperty("FixedAngle","0"));
			SetPanel.SelectFixAngle_ComBoxVal(FixAngle*100);
			System.out.println("FixedAngle = " + FixAngle);
			// The stored value goes to the device as it is, while the combo receives it multiplied
			// by 100.
			SerialCommunication.ComSendFixedAngle(FixAngle);
			Thread.sleep(100);
			int MoveSelect = Integer.parseInt(WariatorSettings_prop.getProperty("MoveSelect","0"));
			SetPanel.SelectMoveMode(MoveSelect);
			System.out.println("Move select = " + MoveSelect);			
			// The stored index picks the command value from SetPanel.MoveSelect rather than being
			// sent directly.
			SerialCommunication.ComSendMoveSignalStatte(SetPanel.MoveSelect[MoveSelect]);
			Thread.sleep(100);
			if(WariatorSettings_prop.getProperty("Cam1Enable","false").equals("true"))
			{
				SetPanel.Cam1_MarkCheckBox(true);
				SerialCommunication.SendCam1_en_dis(true);
			}
			else
			{
				SetPanel.Cam1_MarkCheckBox(false);
				SerialCommunication.SendCam1_en_dis(false);
			}
			Thread.sleep(100);
			if(WariatorSettings_prop.getProperty("Cam1PhaseShift","false").equals("true"))
			{
				SetPanel.cbCam1_PhaseShift.setSelected(true);
				SerialCommunication.SendCam1_PHASE_SHIFT_en_dis(true);
			}
			else
			{
				SetPanel.cbCam1_PhaseShift.setSelected(false);
				SerialCommunication.SendCam1_PHASE_SHIFT_en_dis(false);
			}
			Thread.sleep(100);
			if(WariatorSettings_prop.getProperty("Cam1_FastPhase","false").equals("true"))
			{
				SetPanel.cbCam1_FastPhase.setSelected(true);
				SerialCommunication.SendCam_FastPhase(1,true);
			}
			else
			{
				SetPanel.cbCam1_FastPhase.setSelected(false);
				SerialCommunication.SendCam_FastPhase(1,false);
			}
			Thread.sleep(100);
			if(WariatorSettings_prop.getProperty("Cam2Enable","false").equals("true"))
			{
				SetPanel.Cam2_MarkCheckBox(true);
				SerialCommunication.SendCam2_en_dis(true);
			}
			else
			{
				SetPanel.Cam2_MarkCheckBox(false);
				SerialCommunication.SendCam2_en_dis(false);
			}
			Thread.sleep(100);
			if(WariatorSettings_prop.getProperty("Cam2PhaseShift","false").equals("true"))
			{
				SetPanel.cbCam2_PhaseShift.setSelected(true);
				SerialCommunication.SendCam2_PHASE_SHIFT_en_dis(true);
			}
			else
			{
				SetPanel.cbCam2_PhaseShift.setSelected(false);
				SerialCommunication.SendCam2_PHASE_SHIFT_en_dis(false);
			}
			Thread.sleep(100);
			if(WariatorSettings_prop.getProperty("Cam2_FastPhase","false").equals("true"))
			{
				SetPanel.cbCam2_FastPhase.setSelected(true);
				SerialCommunication.SendCam_FastPhase(2,true);
			}
			else
			{
				SetPanel.cbCam2_FastPhase.setSelected(false);
				SerialCommunication.SendCam_FastPhase(2,false);
			}
			Thread.sleep(100);
			// The panel gets the decoded text and the device gets the hex string exactly as stored
			// in the file.
			DevInfo_Tab.UpdateUserIfo_Text(DevInfo_Tab.convertToUnicode(WariatorSettings_prop.getProperty("UserInfo","")));
			SerialCommunication.SendUserInfo(WariatorSettings_prop.getProperty("UserInfo",""));
			Thread.sleep(100);
			
			int SAS_RPM_limit = Integer.parseInt(WariatorSettings_prop.getProperty("StartStopRpm","0"));
			// Same limit as the preview, but with the flag true here and false in the preview.
			SetPanel.Set_SandS_Rpm_limit(SAS_RPM_limit,true);
			SerialCommunication.Send_SartAndStop_limit(SAS_RPM_limit);
			Thread.sleep(100);

			/*
			 * value = (SetPanel.TpsMin/5.7) *1000;
			 */

			int TpsMin = Integer.parseInt(WariatorSettings_prop.getProperty("TpsMin","0"));
			SetPanel.SetTpsMin(TpsMin);
			System.out.println("TpsMin = " + TpsMin);
			// Undoes the save scaling, e.g. a stored 500 is sent as 500 * 5.7 / 1000 = 2.85.
			SerialCommunication.SendTPS_SetMin_Manual(TpsMin*5.7f/1000f);
			Thread.sleep(100);
			int TpsMax = Integer.parseInt(WariatorSettings_prop.getProperty("TpsMax","0"));
			SetPanel.SetTpsMax(TpsMax);
			System.out.println("TpsMax = " + TpsMax);
			SerialCommunication.SendTPS_SetMax_Manual(TpsMax*5.7f/1000f);
			Thread.sleep(100);

			float GasSwDelay = Float.parseFloat(WariatorSettings_prop.getProperty("GasSwitchDelay","5.0"));
			SetPanel.SelectGsd_ComBoxVal((int)(GasSwDelay *1000));
			// The float from the file is sent unchanged; only the combo gets the value times 1000.
			SerialCommunication.Send_Gas_switch_delay(GasSwDelay);
			System.out.println("GasSwitchDelay =" + GasSwDelay);
			Thread.sleep(100);
			
			if(WariatorSettings_prop.getProperty("GasSignal","HIGH").equals("HIGH"))
			{
				SetPanel.rb_GasON_High.setSelected(true);
				SerialCommunication.SenGasActiveHigh();
			}
			else
			{
				SetPanel.rb_GasON_Low.setSelected(true);
				SerialCommunication.SenGasActiveLow();
			}
			Thread.sleep(100);
			float AdapSpeed = Float.parseFloat(WariatorSettings_prop.getProperty("AdaptationSpeed","5.0"));
			SetPanel.SelectAdapSpeed((int)AdapSpeed);
			SerialCommunication.Send_Angle_Adaptation_Speed(AdapSpeed);
			System.out.println("Adaptation speed =" + AdapSpeed);
			Thread.sleep(100);
			int ToothAdapt = Integer.parseInt(WariatorSettings_prop.getProperty("AdaptationTooth","10"));
			SetPanel.SelectAdaptRounds(ToothAdapt);
			SerialCommunication.ComSendAdaptationRounds(ToothAdapt);
			System.out.println("Tooth Adap = " + ToothAdapt);
			Thread.sleep(100);

			// Any value other than "5" selects 4 V and sends 4.
			if(WariatorSettings_prop.getProperty("HallVoltage","5").equals("5"))
			{		
				SetPanel.rb_Hall_5V.setSelected(true);
				SerialCommunication.SendHallSensorOutputVoltage(5);
			}
			else
			{
				 SetPanel.rb_Hall_4V.setSelected(true);
				 SerialCommunication.SendHallSensorOutputVoltage(4);
			}
			Thread.sleep(100);
			if(WariatorSettings_prop.getProperty("UseMap","true").equals("true"))
			{
				SetPanel.UpdateUseMapButton(true);
				SerialCommunication.SendMapUse_ON();
			}
			else
			{
				SetPanel.UpdateUseMapButton(false);
				SerialCommunication.SendMapUse_OFF();
			}
			Thread.sleep(100);

			// Each map is drawn from the file before its send call, in the order RPM, TPS, MAP,
			// with a pause after each.
			MapGraphPanel.DrawRPM_Map_From_array(UartParser.Parse_Map(WariatorSettings_prop.getProperty("RPM_MAP", "{\"POI\":2,\"AR\":\"[[500,0],[8000,0]]\"}")));
			MapGraphPanel.RPM_SendMap();		
			Thread.sleep(100);
			MapGraphPanel.DrawTPS_Map_From_array(UartParser.Parse_Map(WariatorSettings_prop.getProperty("TPS_MAP", "{\"POI\":2,\"AR\":\"[[0,100],[1000,100]]\"}")));
			MapGraphPanel.TPS_SendMap();
			Thread.sleep(100);
			MapGraphPanel.DrawMAP_Map_From_array(UartParser.Parse_Map(WariatorSettings_prop.getProperty("MAP_MAP", "{\"POI\":2,\"AR\":\"[[0,100],[4000,100]]\"}")));
			MapGraphPanel.MAP_SendMap();
			Thread.sleep(100);
			
			JOptionPane.showMessageDialog(AppWindow, getString_My("App.MessageDialog_DataLoaded"));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}

/**
 * The constructor seeds Produkcja with "0" and loading only overwrites keys, so the key is
 * present; a non-numeric value in the file throws NumberFormatException.
 */
int GetProdukcja_property()
{
	return Integer.parseInt(properties.getProperty("Produkcja"));
}

	/**
	 * Construction order: preferences and the language bundle first, because nearly every label
	 * calls getString_My. Then the serial link and parser, then the panels, menus and frame.
	 * Objects that take this, such as EepromReader, OnlineUpdate and DataLogerFileWriter, are
	 * created after the frame is visible. The language menu is built last from the lang folder.
	 */
	public app()
	{
	boolean ReadFail = false;
		properties = new Properties();
		WariatorSettings_prop = new Properties();
		
		File langsFiles = new File("lang");
		
		// Defaults are set before the file is read, so they stay in place when the file is missing
		// either key or cannot be read.
		properties.setProperty("Lang", "angielski");
		properties.setProperty("Produkcja", "0");
		//Foldery aplikacji
		
		SettingsFolderPath = FileSystemView.getFileSystemView().getDefaultDirectory() +"\\" + TapoSettingsFolderName;
		System.out.println("Settings location =" + SettingsFolderPath);
		// The folder path is the platform's default user directory, a backslash, and the folder
		// name; App below it holds props.properties.
		File TapoFolder = new File(SettingsFolderPath);
		File TapopAppSetingsFolder = new File(SettingsFolderPath + "\\App");

		// A failed mkdirs is only printed; construction continues and the reads below fail
		// instead.
		if(TapoFolder.exists() == false)
		{
			if(TapoFolder.mkdirs())
			{
				
			}
			else
			{
				System.out.println("nie ma foldera");
			}
		}		
	
		/**
		 * Tworze folder jesli go jeszcze nie ma
		 */
		if(TapopAppSetingsFolder.exists() == false)
		{
			// The defaults file is written only when the App folder is newly created; an existing
			// folder without the file leaves the read below failing and the defaults in use.
			if(TapopAppSetingsFolder.mkdirs())
			{
				try(FileWriter output = new FileWriter(SettingsFolderPath+"\\App"+"/props.properties"))
				{
					properties.store(output, "These are properties");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// load adds the file's keys on top of the defaults; a failure is printed and sets
		// ReadFail.
		try(FileReader fileReader = new FileReader(SettingsFolderPath+"\\App"+"/props.properties"))
		   {			
		      // Load properties from the file
		      properties.load(fileReader);
		   
		   } catch (IOException ex) {
			   ReadFail = true;
		       ex.printStackTrace();
		   }

		//load selected language
		locale = new Locale(properties.getProperty("Lang"));
		System.out.println("Lang = " + locale.getLanguage() + "Contry =" + locale.getCountry());
		System.out.println(properties.getProperty("Produkcja"));
		// The bundle comes from the lang folder relative to the working directory; getBundle looks
		// for lang_<code>.properties for the locale and falls back to lang.properties.
		try {
		    // Convert the folder path to a URL
		    URL[] urls = {langsFiles.toURI().toURL()};

		    // Create a class loader for the folder
		    ClassLoader loader = new URLClassLoader(urls);

		    // Load the resource bundle
		    MyBoundle = ResourceBundle.getBundle("lang", locale,loader);
		  
		    
		} catch (MalformedURLException ex) {
		    ex.printStackTrace();
		}
		
		String imgLocation = "/img/ikona_TAPO_1.png";

		URL imageURL = this.getClass().getResource(imgLocation);
		TapoIcon = new ImageIcon(imageURL);
		
		String UartimgLocation = "/img/Zegar_20pix.png";

		URL UartimageURL = this.getClass().getResource(UartimgLocation);
		
		ActiveUartIcon = new ImageIcon(UartimageURL);
		
		// The serial link and parser are created before any panel and are handed this object.
		SerialCommunication = SerialComm.GetInstance(this);
		UartParser = new RxMsgParser(this);
		
		/*
		 * 
		 * Obiekty elementów GUI
		 */
		MapGraphPanel = new MapGraph(this);
		AppWindow = new JFrame(AppVer_string + "  Copyright © 2024-2025, Acme Corp.");
		// The minimum height is the smaller of 865 and MaxWindowHeight, e.g. 832 on a screen whose
		// usable height works out to 832.
		AppWindow.setMinimumSize(new Dimension(865, (MaxWindowHeight<865)?MaxWindowHeight:865));
		AppWindow.setLayout(new BorderLayout());
		AppWindow.setIconImage(TapoIcon.getImage());
		
		
		menuBar = new JMenuBar();
		
		menuPort = new JMenu(getString_My("app.menuPort"));
		WehlGraphs = new SignalWave(this);

		FW_Chk = new FirmwareVersionCheck(this);
		
		Rv = new RealValues();
		RelValPan = new RealValuesPanel(0,0, 230, 700, Rv, this);
		JScrollPane RV_SCR_panel = new JScrollPane(RelValPan,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		LogPanel = new Log(this);
		jbtest = new JButton("TEST");
		
		
		language_menu = new JMenu(getString_My("app.language_menu"));
		
		AppWindow.setFocusable(true);
		
		Device_menu = new JMenu(getString_My("app.Device_menu"));
		Update_menu_item = new JMenuItem(getString_My("app.Update_menu_item"));
		Save_item=new JMenuItem(getString_My("app.Save_item"));
		EEP_Read_item=new JMenuItem(getString_My("app.EEP_Read_item"));
		EEP_Write_item=new JMenuItem(getString_My("app.EEP_Write_item"));
		OpenLogerFile=new JMenuItem(getString_My("app.OpenLogerFile"));
		
		// Ctrl+S saves and Ctrl+O loads settings; both run through actionPerformed like a click.
		Save_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_DOWN_MASK));
		
		Load_item = new JMenuItem(getString_My("app.Load_item"));
		Load_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_DOWN_MASK));
		Load_item.addActionListener(this);
		
		Default_item=new JMenuItem(getString_My("App.Default_item"));
		Default_item.addActionListener(this);
		
		SerialRefresh_item=new JMenuItem(getString_My("app.SerialRefresh_item"));
		SerialRefresh_item.addActionListener(this);
		Update_menu_item.addActionListener(this);
		Save_item.addActionListener(this);
		EEP_Read_item.addActionListener(this);
		// Both EEPROM items start disabled and are still registered with the listener.
		EEP_Read_item.setEnabled(false);
		EEP_Write_item.addActionListener(this);
		OpenLogerFile.addActionListener(this);
		EEP_Write_item.setEnabled(false);
		Device_menu.add(Update_menu_item);
		Device_menu.add(Default_item);
		Device_menu.add(Save_item);
		Device_menu.add(Load_item);
		Device_menu.add(EEP_Read_item);
		Device_menu.add(EEP_Write_item);
		
		ConnectionDiagrams_menu = new JMenu(getString_My("app.ConnectionDiagrams_menu"));
		Item_TAPO_ONLINE = new JMenuItem("TAPO (ONLINE)");
		Item_LicChanges = new JMenuItem(getString_My("App.Item_LicChanges"));
		
		Item_TAPO_ONLINE.addActionListener(this);
		Item_LicChanges.addActionListener(this);
		
		// Each entry gets a menu title, a PDF path and a text file path inside that language's
		// folder.
		ConnectionDiagrams_menu.add(new DoscMenu(this, "TAPO (PL)", "PL/_PL_schema_TAPO.pdf" ,"PL/_PL_info_TAPO.txt"));
		ConnectionDiagrams_menu.add(new DoscMenu(this, "TAPO (EN)", "EN/_EN_schema_TAPO.pdf" ,"EN/_EN_info_TAPO.txt"));
		ConnectionDiagrams_menu.add(new DoscMenu(this, "TAPO (ES)", "ES/_ES_schema_TAPO.pdf" ,"ES/_ES_info_TAPO.txt"));
		ConnectionDiagrams_menu.add(new DoscMenu(this, "TAPO (IT)", "IT/_IT_schema_TAPO.pdf" ,"IT/_IT_info_TAPO.txt"));
		ConnectionDiagrams_menu.add(new DoscMenu(this, "TAPO (RU)", "RU/_RU_schema_TAPO.pdf" ,"RU/_RU_info_TAPO.txt"));
		ConnectionDiagrams_menu.add(new DoscMenu(this, "TAPO (ZH)", "ZH/_ZH_schema_TAPO.pdf" ,"ZH/_ZH_info_TAPO.txt"));
		ConnectionDiagrams_menu.add(new DoscMenu(this, "TAPO (UZ)", "UZ/_UZ_schema_TAPO.pdf" ,"UZ/_UZ_info_TAPO.txt"));
		ConnectionDiagrams_menu.add(Item_TAPO_ONLINE);
		ConnectionDiagrams_menu.add(Item_LicChanges);
		
		ConInd = new ConnectionIndicator(this);
		menuBar.add(Device_menu);
		menuBar.add(menuPort);
		menuBar.add(language_menu);
		menuBar.add(ConnectionDiagrams_menu);
		
		// The first port list comes from the scan; when the scan returns null only the refresh
		// item is added.
		KnownComports = SerialCommunication.GetComPortsNames();
		if(KnownComports != null)
		{
			for(String itm : KnownComports)
			{
				JMenuItem Temp = new JMenuItem(itm);
				if(!isPortAlreadyInMenu(itm))
				{
					Temp.addActionListener(this);
					SerialPortItems.add(Temp);
				}
			}
			for (int i = 0; i < SerialPortItems.size(); i++) 
			{
				menuPort.add(SerialPortItems.get(i));
			}    
		}
		
		menuPort.add(SerialRefresh_item);
		
		// Closing the window closes the active port and then ends the whole process.
		AppWindow.addWindowListener(new WindowAdapter()
		{
		    @Override
		    public void windowClosing(WindowEvent e)
		    { 
		    	System.out.println("Exit app");
		    	SerialCommunication.CloseActivePort();
		        System.exit(0);
		   }
		});
		
		OscSkope = new Osc(new Color(245,209,101), 10, this);
		
		
		
		TabPan = new JTabbedPane();
		 MapsPanel = new JPanel();
		 DevInfo_Tab = new DevInfo(this);
		
		MapsPanel.setLayout(new GridLayout(0, 1));

		jbtest.setPreferredSize(new Dimension(200, 200));
		MapsPanel.setPreferredSize(new Dimension(200, 200));
		
		//Dodawanie elementów na panele				
		MapsPanel.add(MapGraphPanel);
		SetPanel = new Settings(this);	
						
		
		DataLogPan = new DL_Panel(this);
		
		ScrSettingsPane = new JScrollPane(SetPanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		ScrDevInfoPane = new JScrollPane(DevInfo_Tab,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new BorderLayout());
		MainPanel.add(TabPan,BorderLayout.CENTER);
		
		JPanel TopShortCutPanel = new JPanel();
		TopShortCutPanel.setPreferredSize(new Dimension(400, 30));
		// Null layout: the reconnect button and connection indicator are placed at fixed pixel
		// bounds.
		TopShortCutPanel.setLayout(null);
		bComReconnect = new JButton(getString_My("App.bComReconnect") );
		bComReconnect.setBounds(10, 5, 100, 30);
		
		// Must run before any file chooser or option pane is built, since those read the UIManager
		// texts when they are created.
		UpdateFileChooserLanguage();
		bComReconnect.addActionListener(this);

		
		// UpdateLanguage rebuilds the tabs in this same order, so both lists must be changed
		// together.
		TabPan.add(getString_My("app.TabPanSettings"), ScrSettingsPane);
		TabPan.add(getString_My("app.TabPanOsc"),OscSkope);
		TabPan.add(getString_My("app.TabPanMap"),MapsPanel);		
		TabPan.add(getString_My("app.TabPanSigWav"),WehlGraphs);
		TabPan.add(getString_My("app.DevInfo_Tab"),ScrDevInfoPane);
		TabPan.add(getString_My("app.TabPan_LoggerViewer"),DataLogPan);
		TabPan.add(getString_My("app.TabPanLog"),LogPanel);
		AppWindow.add(RV_SCR_panel,BorderLayout.EAST);
		AppWindow.add(MainPanel,BorderLayout.CENTER);
		JPanel BottomPan= new JPanel();
		BottomPan.setPreferredSize(new Dimension(800,40));
		BottomPan.setLayout(null);
		BottomPan.setBackground(Color.LIGHT_GRAY);
		ConInd.setBounds(120, 10, 700, 40);
		
		BottomPan.add(ConInd);
		BottomPan.add(bComReconnect);
		
		AppWindow.add(BottomPan,BorderLayout.PAGE_END);
		AppWindow.add(menuBar,BorderLayout.PAGE_START);
		AppWindow.setVisible(true);
		epr = new EepromReader(this);
		
		
		OTA_Update = new OnlineUpdate(this);
		
		FW_Chk.centerOnParent();
		
		DL_FW = new DataLogerFileWriter(this);
		
		TabPan.setFocusable(false);
		
		// listFiles is read relative to the working directory.
		File folder = new File("lang");
		File[] listOfFiles = folder.listFiles();

		for (File file : listOfFiles) 
		{
		    if (file.isFile()) 
		    {
		      String FileName = file.getName();
		      System.out.println(FileName);
		      // Only names with an underscore become menu entries, so lang_pl.properties becomes
		      // "pl" and the base lang.properties is skipped.
		      if(FileName.contains("_"))
		      {
		    	  JMenuItem Temp = new JMenuItem(getNameWithoutExtension(FileName));
		    	  Temp.addActionListener(this);
		    	  LangItems.add(Temp);
		      }
		    }
		}
		
		for (JMenuItem i : LangItems)
		{
			language_menu.add(i);
		}
	}
	
	
	/**
	 * Computes the usable screen height in unscaled units before building the window, e.g. 1040
	 * pixels at scale 1.25 give 832.
	 */
	public static void main(String[] args)
	{
		 GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	        GraphicsDevice gd = ge.getDefaultScreenDevice();
	        GraphicsConfiguration gc = gd.getDefaultConfiguration();

	        // Pobierz skalowanie DPI
	        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	        double scaleY = gc.getDefaultTransform().getScaleY();


	        // Uwzględnij skalowanie DPI
	         MaxWindowHeight = (int) (bounds.height / scaleY);

	        System.out.println("Dostępna wysokość okna (uwzględniając skalowanie DPI): " + MaxWindowHeight);
		 aplik = new app();
	}
	
	/**
	 * Matches by exact item text against whatever the port menu holds at the moment of the call.
	 */
	private boolean isPortAlreadyInMenu(String portName) 
	{
        for (int i = 0; i < menuPort.getItemCount(); i++) 
        {
            JMenuItem item = menuPort.getItem(i);
            if (item != null && item.getText().equals(portName)) 
            {
                return true;
            }
        }
        return false;
    }

	/**
	 * Rebuilds the port menu only when a scan differs from KnownComports. The item for the last
	 * opened port is marked with an icon, and the refresh item always goes last.
	 */
	void UpdatePortsList() 
	{
		if (menuPort == null) 
		{
		    System.err.println("menuPort is null!");
		    return; 
		}

		// Nothing is changed while the port menu is selected, so its items are not replaced under
		// the pointer.
		if(menuPort.isSelected()) 
		{
			System.out.println("Dont update port list");
			return;
		}

	    String[] CurrentComScan = SerialCommunication.GetComPortsNames();

	    if (CurrentComScan == null) 
	    {
	        menuPort.removeAll();
	        SerialPortItems.clear();
	        // Forgotten with the menu, so the ports are listed again when they come back.
	        KnownComports = null;
	        menuPort.add(SerialRefresh_item); 
	        return; 
	    }
		
		// Arrays.equals is order-sensitive, so the same ports reported in a new order still cause
		// a rebuild.
		if (KnownComports != null && Arrays.equals(CurrentComScan, KnownComports)) 
		{
	        return; 
	    }
		
		// A copy is kept so that later changes to the scan array cannot alter the stored list.
		KnownComports = Arrays.copyOf(CurrentComScan, CurrentComScan.length);
		
	    menuPort.removeAll();
	    SerialPortItems.clear();

	    for (String itm : KnownComports) 
	    {
	        JMenuItem Temp = new JMenuItem(itm);
	        // The icon shows which port was opened last, by exact match with SerialComm's
	        // descriptor.
	        if(itm.equals(SerialCommunication.LastOpenPortDescriptor))
	        {
	        	Temp.setIcon(ActiveUartIcon);
	        }
	        else
	        {
	        	Temp.setIcon(null);
	        }
	        if (!isPortAlreadyInMenu(itm)) 
	        {
	            Temp.addActionListener(this);
	            SerialPortItems.add(Temp);
	        }
	    }

	    for (int j = 0; j < SerialPortItems.size(); j++) 
	    {
	        menuPort.add(SerialPortItems.get(j));
	    }
		
		    if (SerialRefresh_item == null) 
		    {
		        System.err.println("SerialRefresh_item is null!");
		        return; 
		    }
		    
		    menuPort.add(SerialRefresh_item);
	}
	/**
	 * Each if compares against one source, so an event runs at most one branch. A successful port
	 * open returns early, before the later checks.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Toggles: while connected the button closes the port; otherwise it opens a new port
		// selector.
		if(e.getSource() == bComReconnect)
		{
			if(ConInd.IsConnected())
			{
				SerialCommunication.CloseActivePort();
			}
			else
			{
				Sc = new SerialCommSelector(this);
			}
			
		}
		// The item's text is the port name passed to OpenPort; a failed open is only printed.
		for(int i = 0;i<SerialPortItems.size();i++)
		{
			if(e.getSource() == SerialPortItems.get(i))
			{
				
				System.out.println(SerialPortItems.get(i).getText());
				if(SerialCommunication.OpenPort(SerialPortItems.get(i).getText()) == true)
				{
					System.out.println("Com:" + SerialPortItems.get(i).getText() +   " open succesfull");
					return;
				}
				else
				{
					System.out.println("Com:" + SerialPortItems.get(i).getText() + " open FAIL");
				}
				
			}
		}
		
		for(int LangIt = 0; LangIt < LangItems.size() ;LangIt++)
		{
			if(e.getSource() == LangItems.get(LangIt))
			{
				// A menu item's action command defaults to its text, i.e. the code from
				// getNameWithoutExtension, such as "pl", which then becomes the new locale.
				String Lang = e.getActionCommand();
		        properties.setProperty("Lang", Lang);

		        // The choice is saved to the settings-folder props.properties, which the next
		        // start reads, before the UI is relabelled.
		        try (FileWriter output = new FileWriter(SettingsFolderPath+"\\App"+"/props.properties")) {
		            properties.store(output, "These are properties");
		        } catch (IOException excep) {
		            excep.printStackTrace();
		        }
		        System.out.println("Set language =" + Lang);
		        UpdateLanguage(Lang);
			}
		}
	
		if(e.getSource() == EEP_Read_item)
		{
			epr.StartReadingEEPROM();
		}
		if(e.getSource() == EEP_Write_item)
		{
			epr.StartWritingEEPROM();
		}
		if(e.getSource() == OpenLogerFile)
		{
		}
		if(e.getSource()==Save_item)
		{
			SaveWariatorSettings();
		}
		if(e.getSource() == Load_item)
		{
			LoadSettingsToDevice();
		}
		
		if(e.getSource() == Update_menu_item)
		{
			StartUpdateProcess(null);
		}
		// Factory reset: confirm, optionally save the current settings, send the reset command,
		// then block for 20 seconds.
		if(e.getSource() == Default_item)
		{
			JCheckBox SaveSettingsCB = new JCheckBox(this.getString_My("App.FileChooser_saveTittle"));
			SaveSettingsCB.setSelected(true);
			// Yes sits in the second place here, unlike the update prompt; the checkbox rides
			// along as an extra option component.
			Object[] possibleValues = { getString_My("App.paneNo"),getString_My("App.paneYes"),SaveSettingsCB};
	           
	        JOptionPane pane = new JOptionPane(getString_My("App.paneQuestionRestoreDef"),JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,possibleValues);
	        
	        JDialog dialog1 = pane.createDialog(AppWindow, getString_My("App.paneWatchOut"));
	        dialog1.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
	            
	        dialog1.setVisible(true);
	        
	        if(pane.getValue().equals(getString_My("App.paneYes")))
	        {
	        	if(SaveSettingsCB.isSelected() == true)
	        	{
	        		// Only a failed file write stops the reset; cancelling the chooser or
	        		// declining the overwrite still continues.
	        		if(!SaveWariatorSettings()) return;
	        	}
	        	if(SerialCommunication.Send_Set_FactorySettings())
	        	{
	        		JOptionPane optionPane = new JOptionPane(getString_My("App.paneRetoringDefault"), JOptionPane.INFORMATION_MESSAGE,JOptionPane.DEFAULT_OPTION, null, new Object[] {},null);
	        		dialog_RestoreSettings = optionPane.createDialog(AppWindow, getString_My("App.paneWatchOut"));
	        		dialog_RestoreSettings.setModal(true);
	        		dialog_RestoreSettings.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE );
	        		dialog_RestoreSettings.pack();
	        		
	        		// The one-shot timer must start before setVisible, because a modal dialog
	        		// blocks this thread until it is disposed.
	        		Timer timer = new Timer(20 * 1000, new AbstractAction() {
	        	        @Override
	        	        public void actionPerformed(ActionEvent ae) {
	        	        	dialog_RestoreSettings.dispose();
	        	        }
	        	    } );
	        		
	        		timer.setRepeats(false);
	        		timer.start();
	        		dialog_RestoreSettings.setVisible(true);
	        	}
	        	
	        }
		}
		
		// Opens the Docs folder relative to the working directory in the system file browser.
		if(e.getSource()==Item_LicChanges)
		{
			if (Desktop.isDesktopSupported()) 
			{
		        Desktop desktop = Desktop.getDesktop();
				try {
					desktop.open(new File("Docs/"));
				} catch (IOException exp) {
			        System.out.println("Błąd podczas otwierania eksploratora plików: " + exp.getMessage());
				}
		    } 
			else 
			{
		        System.out.println("Funkcja Desktop nie jest obsługiwana na tym systemie.");
		    }
		}
		
		// Opens the online documentation in the default browser when the desktop supports it;
		// errors are printed.
		if(e.getSource() == Item_TAPO_ONLINE)
		{
			String url = "http://docs.example/online-docs";

	        if (Desktop.isDesktopSupported()) 
	        {
	            Desktop desktop = Desktop.getDesktop();
	            try 
	            {
	                URI uri = new URI(url);
	                desktop.browse(uri);
	            } catch (IOException | URISyntaxException excep) 
	            {
	                // Obsłuż błąd związany z otwieraniem linka
	                excep.printStackTrace();
	            }
	        } else {
	            // Obsłuż sytuację, gdy otwieranie linków nie jest obsługiwane
	            System.out.println("Otwieranie linków nie jest obsługiwane na tym systemie.");
	        }
		}
		
		// Refreshes SerialComm's port list, clears the shown port name to "-", and rebuilds the
		// menu directly without going through UpdatePortsList.
		if(e.getSource() == SerialRefresh_item)
		{
			SerialCommunication.ProtsRefresh();
			ConInd.SetOpenPortName("-");
			menuPort.removeAll();
			SerialPortItems.clear();
			if(SerialCommunication.GetComPortsNames() != null)
			{
				for(String itm : SerialCommunication.GetComPortsNames())
				{
					JMenuItem Temp = new JMenuItem(itm);
					
					if(!isPortAlreadyInMenu(itm))
					{
						Temp.addActionListener(this);
						SerialPortItems.add(Temp);
					}
				}
				
				for (int i = 0; i < SerialPortItems.size(); i++) 
				{
					menuPort.add(SerialPortItems.get(i));
				} 
			}
			menuPort.add(SerialRefresh_item);
		}		
	}
	
	/**
	 * The name is resolved under Docs relative to the working directory; a missing file gets a
	 * message and nothing is opened.
	 */
	void OpenConnection_Diagram_file(String Fname)
	{
		 if (Desktop.isDesktopSupported()) 
		 {
			 System.out.println("Desktop is supported");
		     try 
		     {
		    	File SchFile = new File("Docs/"+Fname);
		    	if(SchFile.exists() == false)
				{
					JOptionPane.showMessageDialog(AppWindow,getString_My("App.MessageDialog_FileDontExist"),"Inane error",JOptionPane.ERROR_MESSAGE);
					return;
				}
				Desktop.getDesktop().open(SchFile);
		     } 
		     catch (IOException ex) 
		     {
		    	System.out.println("No file");
		        ex.printStackTrace();
		     }
		 }
		 else
		 {
			 JOptionPane.showMessageDialog(AppWindow,getString_My("App.MessageDialog_FileOpenError"),"Inane error",JOptionPane.ERROR_MESSAGE);
		 }
	}
	
	/**
	 * Confirms a firmware update; with the checkbox ticked the settings are saved first and a
	 * failed write aborts. ExtFile is passed on to Update unchanged and is null from the menu.
	 */
	public void StartUpdateProcess(String ExtFile)
	{
		JCheckBox DefaultSettingsCB = new JCheckBox(getString_My("App.paneDefaultSettings"));
		DefaultSettingsCB.setSelected(true);
		Object[] possibleValues = { getString_My("App.paneYes"),getString_My("App.paneNo"),DefaultSettingsCB};
           
        JOptionPane pane = new JOptionPane(getString_My("App.paneMakeUpdate"),JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,possibleValues);
    
        JDialog UpdDialog = pane.createDialog(AppWindow, getString_My("App.paneWatchOut"));
        UpdDialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
            
        UpdDialog.setVisible(true);
      
        // Yes is the first option here; the answer is matched against its translated text.
        if(pane.getValue().equals(getString_My("App.paneYes")))
        {
        	if(DefaultSettingsCB.isSelected() == true)
        	{
        		if(!SaveWariatorSettings()) return;
        	}
        	upd = Update.GetInstance(this,DefaultSettingsCB.isSelected(),RelValPan.RealVals.BoloVersion,ExtFile);
        }
	}
	
	/**
	 * Keeps the part between the last underscore and the last dot, e.g. lang_pl.properties gives
	 * "pl"; a name without an underscore loses only its extension.
	 */
	String getNameWithoutExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        int index = fileName.lastIndexOf('_');
        String fileWitOutEx = (dotIndex == -1) ? fileName : fileName.substring(0, dotIndex);
        return (index == -1) ? fileWitOutEx : fileWitOutEx.substring(index+1);
    }
	
	/**
	 * Sets the UIManager texts for file choosers and the OK button; only panes created afterwards
	 * show them.
	 */
	private void UpdateFileChooserLanguage()
	{
		UIManager.put(  "FileChooser.openDialogTitleText"      , getString_My("App.FileChooser_openDialogTitleText"));
		UIManager.put(  "FileChooser.openButtonText"           , getString_My("App.FileChooser_openButtonText") );
		UIManager.put(  "FileChooser.cancelButtonText"         , getString_My("App.FileChooser_cancelButtonText") ); 
		UIManager.put(  "FileChooser.saveButtonText"           , getString_My("App.FileChooser_saveButtonText") );
		UIManager.put(  "FileChooser.saveInLabelText"          , getString_My("App.FileChooser_saveInLabelText") );
		UIManager.put(  "FileChooser.lookInLabelText"          , getString_My("App.FileChooser_lookInLabelText") );
		UIManager.put(  "FileChooser.fileNameLabelText"        , getString_My("App.FileChooser_fileNameLabelText") );
		UIManager.put(  "FileChooser.filesOfTypeLabelText"     , getString_My("App.FileChooser_filesOfTypeLabelText") );
		
		UIManager.put("OptionPane.okButtonText", getString_My("App.MessageDialog_OkButt"));
	}
	
	/**
	 * Called when the port connects, so the button offers disconnect.
	 */
	public void Connected_CB()
	{
		bComReconnect.setText(getString_My("app.bComReconnect_Disconnect"));
	}
	
	/**
	 * Called when the port disconnects, so the button offers connect.
	 */
	public void Disconnected_CB()
	{
		bComReconnect.setText(getString_My("app.bComReconnect_Connect"));
	}
	
	/**
	 * Loads the bundle for the new locale the same way the constructor does, then relabels the
	 * menus, rebuilds the tabs, and asks each panel to update its own texts.
	 */
	void UpdateLanguage(String Lang_in) {
        locale = new Locale(Lang_in);
        File langsFiles = new File("lang");
		
		try {
		    // Convert the folder path to a URL
		    URL[] urls = {langsFiles.toURI().toURL()};

		    // Create a class loader for the folder
		    ClassLoader loader = new URLClassLoader(urls);

		    // Load the resource bundle
		    MyBoundle = ResourceBundle.getBundle("lang", locale,loader);
		  
		    
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		}
        // Update UI components with the new language resources
        Device_menu.setText(getString_My("app.Device_menu"));
        Update_menu_item.setText(getString_My("app.Update_menu_item"));
        SerialRefresh_item.setText(getString_My("app.SerialRefresh_item"));
        menuPort.setText(getString_My("app.menuPort"));
        language_menu.setText(getString_My("app.language_menu"));
        Save_item.setText(getString_My("app.Save_item"));
        Load_item.setText(getString_My("app.Load_item"));
        Default_item.setText(getString_My("App.Default_item"));
        Item_LicChanges.setText(getString_My("App.Item_LicChanges"));
        EEP_Read_item.setText(getString_My("app.EEP_Read_item"));
        EEP_Write_item.setText(getString_My("app.EEP_Write_item"));
        ConnectionDiagrams_menu.setText(getString_My("app.ConnectionDiagrams_menu"));
        // Resets the button to its generic label, not the connect or disconnect text set by the
        // callbacks.
        bComReconnect.setText(getString_My("App.bComReconnect"));
        
		// Tab titles are fixed when a tab is added, so all tabs are removed and re-added with the
		// new texts.
		TabPan.removeAll();
		
		TabPan.add(getString_My("app.TabPanSettings"), ScrSettingsPane);
		TabPan.add(getString_My("app.TabPanOsc"),OscSkope);
		TabPan.add(getString_My("app.TabPanMap"),MapsPanel);		
		TabPan.add(getString_My("app.TabPanSigWav"),WehlGraphs);
		TabPan.add(getString_My("app.DevInfo_Tab"),ScrDevInfoPane);
		TabPan.add(getString_My("app.TabPan_LoggerViewer"),DataLogPan);
		TabPan.add(getString_My("app.TabPanLog"),LogPanel);
        
		SetPanel.updateLanguage();
		MapGraphPanel.updateLanguage();
		RelValPan.updateLanguage();
		DevInfo_Tab.UpdateTextLabel_LangCahnge();
		RelValPan.repaint();
		ConInd.UpdateLang();
		// The viewer inside DataLogPan may not exist yet, so it is relabelled only when present.
		if(DataLogPan.DL != null) {DataLogPan.DL.UpdateLanugage();}
		DataLogPan.UpdateLanguage();
		UpdateFileChooserLanguage();
	}
	

	
}
