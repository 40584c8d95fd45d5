/*
 * Looks in a relative folder named Firmware for files whose names carry a version number, and
 * offers an update when one is newer than the device's. The constructor lists the folder once and
 * builds a dialog with update and abort buttons. CheckVersion compares that list with a device
 * version, fills the label and shows the dialog when a newer file of the same type exists. The
 * update button passes only the file name to the parent's StartUpdateProcess.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class FirmwareVersionCheck extends JDialog{

	app parent;
	String FirmwareLoctaion = "Firmware";
	
	/**
	 * Stays null when the folder is absent, and CheckVersion then offers nothing.
	 */
	File[] FirmwareFilesArray;
	JLabel InfoLabel;
	JButton AbortButton;
	JButton UpdateButton;
	String UpdateFileNAme;
	
	final int ButtonWidth = 170;
	final int ButtonHeight = 30;
	
	boolean OldVersionFlag;
		
	public FirmwareVersionCheck(app parentApp){
		super(parentApp.AppWindow);
		parent = parentApp;
		this.setPreferredSize(new Dimension (400,200));
		this.setSize(new Dimension (400,200));
		this.setLayout(null);
		Font InfoLabelFont = new Font("SansSerif", Font.BOLD, 16);
		this.setTitle(parent.getString_My("FirmwareVersionCheck.Tittle_FirmVerCheck"));
		this.setLocationRelativeTo(parent.AppWindow);
		
		InfoLabel = new JLabel();
		InfoLabel.setFont(InfoLabelFont);
		InfoLabel.setBounds(0, 20,360,40);
		InfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		AbortButton = new JButton(parent.getString_My("FirmwareVersionCheck.AbortButton"));
		// With the dialog width of 400, abort sits at x 200 and update at 200-20-170 = 10.
		AbortButton.setBounds(this.getWidth()/2, 100, ButtonWidth, ButtonHeight);
		AbortButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
				
			}
		});
		UpdateButton = new JButton(parent.getString_My("FirmwareVersionCheck.UpdateButton"));
		UpdateButton.setBounds(this.getWidth()/2 - 20 - ButtonWidth, 100, ButtonWidth, ButtonHeight);
		UpdateButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				parent.StartUpdateProcess(UpdateFileNAme);
				setVisible(false);
			}
		});
		this.add(UpdateButton);
		this.add(AbortButton);
		this.add(InfoLabel);
		this.setVisible(false);
		
		File Firm_folder = new File(FirmwareLoctaion);
		if(Firm_folder.exists()){
			FirmwareFilesArray = Firm_folder.listFiles();
			// Only prints the number found in each name; the result is not kept.
			for(int i=0;i<FirmwareFilesArray.length;i++)
			{
				extractVersion(FirmwareFilesArray[i].getName());		
			}
		}
	}
	
	/**
	 * Returns the first run of digits in the name: "fw_2017_b3.bin" gives 2017, and a name without
	 * digits gives 0.
	 */
	public int extractVersion(String FileName) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(FileName);
        int liczba = 0;
        if (matcher.find()) {
            String liczbaStr = matcher.group();
            liczba = Integer.parseInt(liczbaStr);
            System.out.println("Znaleziono liczbę: " + liczba);            
        } else {
            System.out.println("Nie znaleziono liczby.");
        }
        return liczba;
    }
	
	/**
	 * Splits a number into type (thousands) and version (remainder): 2015 is type 2, version 15.
	 * The newest same-type file above the device version is offered, once; the flag tells whether
	 * there is one. Returns 1 on every path.
	 */
	public int CheckVersion(int VerFromDev){
		
		int FirmType = VerFromDev/1000;
		int FirmVer = VerFromDev%1000;
		
		// No firmware folder found
		if(FirmwareFilesArray==null)
			return 1;
		
		// Starting from the device's own version means only strictly newer files count. With a
		// device at 2015 and files 2017 and 2020, the dialog ends up offering 2020 whatever the
		// listing order.
		int NewestVer = FirmVer;
		OldVersionFlag = false;
		for(int i=0;i<FirmwareFilesArray.length;i++)
		{
			int LocNum = extractVersion(FirmwareFilesArray[i].getName());
			int LocType = LocNum/1000;
			int LocVer = LocNum%1000;
			
			if(LocType==FirmType)
			{
				if(LocVer>NewestVer)
				{
					InfoLabel.setText(parent.getString_My("FirmwareVersionCheck.InfoLabel_NewFirmAvailabel") +" "+ LocNum);
					UpdateFileNAme = FirmwareFilesArray[i].getName();
					NewestVer = LocVer;
					OldVersionFlag = true;
				}
			}			
		}
		if(OldVersionFlag)
			this.setVisible(true);
		return 1;
	}
	
	/**
	 * Reports the result of the latest CheckVersion, and false before the first call.
	 */
	public boolean IsOldFirmwareInDevice(){
		return OldVersionFlag;
	}
	
	 public void centerOnParent() {
	        if (parent != null && parent.AppWindow != null) {
	            setLocationRelativeTo(parent.AppWindow);
	        }
	    }
}
