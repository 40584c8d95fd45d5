/*
 * Copies a device's EEPROM to and from .w2e files, showing progress in this dialog. For a read, it
 * writes a header line and asks the device to start sending. WriteDataToFile then checks each
 * incoming hex record and appends it, and at the final address it saves everything to the chosen
 * file; a 2-second timer reports a stall. For a write, it checks the file header against the
 * device versions. A background thread then sends records one at a time, waiting on a latch that
 * SendConfirmed releases, and a second timer sends the initial message again once the write ends.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class EepromReader extends JDialog implements ActionListener{

	app parent;
	/**
	 * Target path of a read, with ".w2e" appended when the chosen name lacks it.
	 */
	String EErpomStoreFileName;
	BlockingQueue<String> queue;
	JProgressBar ReadStatusBar;
	JLabel InfoLabel;
	/**
	 * Header line plus every accepted record, each followed by a newline; written to the file in
	 * one go once the last record arrives.
	 */
	String HexReadData;
	/**
	 * Restarted by every received record, so it fires only after 2 seconds without one;
	 * actionPerformed stops it on its first expiry.
	 */
	Timer ReadTimeout_timer;
	/**
	 * Started when a write finishes; its single expiry triggers SendInitialMessage.
	 */
	Timer RefreshSettings;
	
	/**
	 * A fresh latch for each written line: the writing thread waits on it and SendConfirmed counts
	 * it down.
	 */
	private CountDownLatch confirmationLatch;
    
    /**
     * Left open after the header check, so the writing thread continues with the lines that follow
     * the header.
     */
    BufferedReader EEP_FileReader;
    
    Thread sendingThread;
	
	/**
	 * Uses absolute bounds (null layout). Both timers report to this dialog's actionPerformed,
	 * which tells them apart by event source.
	 */
	public EepromReader(app parentApp){
		super(parentApp.AppWindow);
		parent = parentApp;
		queue = new LinkedBlockingQueue<>();
		InfoLabel = new JLabel();
		InfoLabel.setBounds(20, 20, 360,20);
		Font InfoLabelFont = new Font("SansSerif", Font.BOLD, 20);
		InfoLabel.setFont(InfoLabelFont);
		
		this.setPreferredSize(new Dimension (400,150));
		this.setSize(new Dimension (400,150));
		this.setLayout(null);
		this.setTitle(parent.getString_My("EepromReader.tittle_EEPROMread"));
		// This range matches the address that ends a read; StartWritingEEPROM narrows it to 511
		// and StartReadingEEPROM restores it.
		ReadStatusBar = new JProgressBar(0,32704);
		ReadStatusBar.setBounds(20, 60, 340,30);
		this.add(ReadStatusBar);
		InfoLabel.setText("");
		InfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.add(InfoLabel);
		HexReadData = "";
		this.setVisible(false);
		this.setLocationRelativeTo(parent.AppWindow);
		this.setIconImage(parent.AppWindow.getIconImage());
		ReadTimeout_timer = new Timer(2000, this);
		RefreshSettings = new Timer(2000, this);
		
		// Closing the dialog interrupts a running write, stops the read timeout and sends the
		// abort request, whichever transfer was active.
		this.addWindowListener(new WindowAdapter() {
			
			
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("Close Dialog");
				if(sendingThread!=null){
					sendingThread.interrupt();
				}
				ReadTimeout_timer.stop();
				parent.SerialCommunication.Send_StartEepromReading_Abort();
			}
			
			@Override
			public void windowClosed(WindowEvent e) {	
				System.out.println("Close Dialog2");	
			}
			
		});
	}
	
	/**
	 * Asks for a target file and confirms any overwrite before starting the read; if the chooser
	 * or the prompt is cancelled, nothing is sent to the device.
	 */
	public void StartReadingEEPROM(){
		System.out.println("StartReading eeprom");
		JFileChooser chooser = new JFileChooser (parent.SettingsFolderPath);
		chooser.setDialogTitle(parent.getString_My("EepromReader.chooser_SaveEEPROM"));
		FileNameExtensionFilter filterHex = new FileNameExtensionFilter("EEP (w2e)", "w2e","w2e");
		chooser.setFileFilter(filterHex);
		
		int ret = chooser.showSaveDialog(parent.AppWindow);
		if (ret == JFileChooser.APPROVE_OPTION) {
			
			EErpomStoreFileName =  chooser.getSelectedFile().toString();
			
			// Only checks that ".w2e" occurs somewhere: "dump" becomes "dump.w2e", while
			// "dump.w2e.old" is kept as it is.
			if(!EErpomStoreFileName.contains(".w2e"))
				EErpomStoreFileName +=".w2e";
			
			System.out.println("Create file: "+EErpomStoreFileName);
			
			if(new File(EErpomStoreFileName).exists()){
				Object[] possibleValues = { "YES", "NO"};
				JOptionPane pane = new JOptionPane(parent.getString_My("EepromReader.pane_OverWriteExisting"),JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION,null,possibleValues);
				JDialog EepDialog =  pane.createDialog(parent.AppWindow, "EEPROM");
				// The close box is disabled; Escape still closes the prompt without a button, and
				// only YES goes on.
				EepDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				EepDialog.setVisible(true);
				
				if(!"YES".equals(pane.getValue()))
					return;
				
			}
			
		// Header line, e.g. "HEAD:<EPVE>3<FWVE>2015<END>"; StartWritingEEPROM reads EPVE and FWVE
		// back from it. It is set before the request, so the first records are not lost.
		HexReadData = "HEAD:<EPVE>"+parent.RelValPan.RealVals.EEPROM_Struct_Version+"<FWVE>"+parent.RelValPan.RealVals.SoftwareVersion+"<END>\n";
		parent.SerialCommunication.Send_StartEepromReading();	
		// Started right after the request, so a device that never answers is reported after 2
		// seconds.
		ReadTimeout_timer.start();
		ReadStatusBar.setValue(0);
		this.setLocationRelativeTo(parent.AppWindow);
		this.setVisible(true);
		this.setTitle(parent.getString_My("EepromReader.tittle_EEPROMread"));
		// Restored here because a write sets the maximum to 511.
		ReadStatusBar.setMaximum(32704);
		}
			
		}
	/**
	 * Set after a line went unconfirmed once, so that the next pass resends that same line instead
	 * of reading a new one.
	 */
	boolean Repeat = false;
	
	/**
	 * Opens a file and checks its header, then sends its next 512 lines on a separate thread; each
	 * line waits for the device's confirmation before the next.
	 */
	public void StartWritingEEPROM(){
		System.out.println("Start Writnig eeprom");
		JFileChooser chooser = new JFileChooser (parent.SettingsFolderPath);
		FileNameExtensionFilter filterHex = new FileNameExtensionFilter("EEP (w2e)", "w2e","w2e");
		chooser.setFileFilter(filterHex);
		chooser.setDialogTitle(parent.getString_My("EepromReader.chooser_OpenEEPRM"));
		int ret = chooser.showOpenDialog(parent.AppWindow);
		
		if (ret == JFileChooser.APPROVE_OPTION) {
			try {
				EEP_FileReader = new BufferedReader(new FileReader(chooser.getSelectedFile().toString()));
				
	            String FileHeader = EEP_FileReader.readLine();
	            System.out.println(FileHeader);
	            Pattern pattern = Pattern.compile("<EPVE>(\\d+)<FWVE>(\\d+)");
	            // An empty file has no header line; "null" does not match.
	            Matcher matcher = pattern.matcher(String.valueOf(FileHeader));
	            
	            if (matcher.find()) {
	            	int epve = Integer.parseInt(matcher.group(1));
	                int fwve = Integer.parseInt(matcher.group(2));

	                System.out.println("EPVE: " + epve);
	                System.out.println("FWVE: " + fwve);
	                
	                // The structure version must match exactly, but the firmware only by
	                // thousands: a file with 2015 passes on a 2040 device (2 = 2), while 3001 does
	                // not.
	                if(epve!=parent.RelValPan.RealVals.EEPROM_Struct_Version)
	                {
	                	JOptionPane.showMessageDialog(parent.AppWindow,  parent.getString_My("EepromReader.MsgDialog_IncorrectEepFile")+epve + parent.getString_My("EepromReader.MsgDialog_Supported") + parent.RelValPan.RealVals.EEPROM_Struct_Version,"EEPROM Error", JOptionPane.ERROR_MESSAGE);
	                	return;
	                }
	                if((fwve/1000)!=(parent.RelValPan.RealVals.SoftwareVersion/1000))
	                {
	                	JOptionPane.showMessageDialog(parent.AppWindow,  parent.getString_My("EepromReader.MsgDialog_IncorrectFrimVer"), parent.getString_My("EepromReader.MsgDialog_EEpromError"), JOptionPane.ERROR_MESSAGE);
	                	return;
	                }
	                
	            } 
	            else{
	                System.out.println("Nie udało się dopasować wzorca.");
	                JOptionPane.showMessageDialog(parent.AppWindow,  parent.getString_My("EepromReader.MsgDialog_EepromFileerror"), parent.getString_My("EepromReader.MsgDialog_EEpromError"), JOptionPane.ERROR_MESSAGE);
	                return;
	            }
				
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(parent.AppWindow,  e.getMessage(), parent.getString_My("EepromReader.MsgDialog_EEpromError"), JOptionPane.ERROR_MESSAGE);
				return;
			}		
			
			// A repeat left over from an earlier failed write does not carry into this one.
			Repeat = false;
			sendingThread= new Thread(()->{
				
				// Steps through line numbers 0 to 511, and a line counts only once it is
				// confirmed.
				int lineNum = 0;
                String currentLine = null;
                boolean EpError = false;
				while(lineNum<512){
					InfoLabel.setText( parent.getString_My("EepromReader.InfoLabel_Transfer")+"("+" "+((100*lineNum/511) )+"% )");
					ReadStatusBar.setValue(lineNum);
					// Created before the send, so a confirmation that arrives during SendEEP_Line
					// is not lost.
					confirmationLatch = new CountDownLatch(1);
					try {
		               if(!Repeat||currentLine==null)
		            	   currentLine = EEP_FileReader.readLine();
		                
		                parent.SerialCommunication.SendEEP_Line(currentLine);
		                
		                // Each line gets 100 ms. The first timeout resends it, and a second one
		                // ends the write with an error.
		                boolean confirmed = confirmationLatch.await(100, TimeUnit.MILLISECONDS);
		                if (confirmed) {
		                	Repeat = false;
		                	currentLine = null;
		                	lineNum++;
		                    continue; // Send next line
		                } else {
		                	if(!Repeat){
		                		Repeat = true;
		                		System.out.println("REPEAT!!!!!");
		                		continue;
		                	}
		                    setVisible(false);
		                    JOptionPane.showMessageDialog(parent.AppWindow,  "Write process interrupted", "EEPROM Error", JOptionPane.ERROR_MESSAGE);
		                    EpError = true;
		                    break; 
		                }
		            } catch (InterruptedException | IOException e1) {
		            	JOptionPane.showMessageDialog(parent.AppWindow,  "Write process interrupted", "EEPROM Error", JOptionPane.ERROR_MESSAGE);
		                Thread.currentThread().interrupt();
		                EpError = true;
		                break;
		            }
				}
				
				// The dialog is hidden on every exit path. The success message appears only
				// without an error, and the settings refresh starts either way.
				this.setLocationRelativeTo(parent.AppWindow);
				setVisible(false);		
				if(!EpError){
					ShowInfoDialog( parent.getString_My("EepromReader.Dialog_EEPromWrite"),  parent.getString_My("EepromReader.Dialog_WriteOK"));
				}
				RefreshSettings.start();
			});
			
			
			this.setTitle(parent.getString_My("EepromReader.tittle_EEPROMWrite"));
			sendingThread .start();
			ReadStatusBar.setMaximum(511);
			ReadStatusBar.setValue(0);
			this.setVisible(true);
					
			}
		
	}
	
	
	/**
	 * Called when the device acknowledges a line; it releases the thread waiting in the write
	 * loop.
	 */
	public void SendConfirmed() {
        confirmationLatch.countDown(); // Potwierdzenie wiadomości
    }
	
	/**
	 * Handles one record received during a read, shaped as :LLAAAATT<data>CC in hex: LL data
	 * bytes, a four-digit address, a type and a checksum.
	 */
	public void WriteDataToFile(String line) {
		// Every record, including a rejected one, restarts the 2-second timeout.
		ReadTimeout_timer.restart();
        // A record without the leading colon, like one with a bad checksum, is not stored and
        // makes the device abort the whole read.
        if (!line.startsWith(":")) {
            System.out.println("Niepoprawny format HEX.");
            parent.SerialCommunication.Send_StartEepromReading_Abort();
            return;
        }

        // Usuń separator ":" i wyodrębnij dane
        String hex = line.substring(1);
        int length = Integer.parseInt(hex.substring(0, 2), 16); // DŁ
        int address = Integer.parseInt(hex.substring(2, 6), 16); // ADRES
        int type = Integer.parseInt(hex.substring(6, 8), 16);    // TYP
        String data = hex.substring(8, 8 + length * 2);          // DANE (X bajtów)
        String checksumStr = hex.substring(8 + length * 2, 8 + length * 2 + 2); // SUMA KONTR.
        int checksum = Integer.parseInt(checksumStr, 16);

        // Oblicz sumę kontrolną dla weryfikacji
        int sum = 0;
        // Adds every byte except the trailing checksum. For :0100000041BE the bytes 01+00+00+00+41
        // give 0x42, and (~0x42+1)&0xFF is 0xBE, which matches.
        for (int i = 0; i < hex.length() - 2; i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        ReadStatusBar.setValue(address);
        int calculatedChecksum = (~sum + 1) & 0xFF; // Dopełnienie do dwóch
        if (checksum != calculatedChecksum) {
            System.out.println("Niepoprawna suma kontrolna HEX.");
            parent.SerialCommunication.Send_StartEepromReading_Abort();
            return;
        }
        
        // Shows progress as the address's share of 32704: address 16352 shows 50 %.
        InfoLabel.setText( parent.getString_My("EepromReader.InfoLabel_Transfer")+"("+" "+(Integer.toString(100*address/(32704)) )+"% )");
        InfoLabel.invalidate();
        
        HexReadData+=line;
        HexReadData+='\n';
        
        
        // Only a record at exactly this address ends the read. It is kept, and a closing
        // :00000001FF record is added before saving.
        if(address==32704){
        	ReadTimeout_timer.stop();
        	HexReadData+=":00000001FF";
            HexReadData+='\n';
        	setVisible(false);
        	ShowInfoDialog( parent.getString_My("EepromReader.Dialog_EEPROMRead"),  parent.getString_My("EepromReader.Dialog_ReadOK"));
        	
        	
        	// The file is written off the calling thread, replacing any existing content with the
        	// whole buffer in a single write.
        	Thread thread = new Thread(() -> 
            {
            	try (BufferedWriter writer = new BufferedWriter(new FileWriter(EErpomStoreFileName, false))) {
        	        // Zapisz całą treść od razu (jedno wywołanie write)
        	        writer.write(HexReadData);
        	        writer.newLine();
        	        writer.flush(); // Opróżnij bufor zapisu
        	    } catch (IOException e) {
        	        e.printStackTrace();
        	    }
            });  
            
            thread .start();
        	
        }
        
    }
	
	/**
	 * The read timeout only reports; it neither hides the dialog nor tells the device to stop.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==ReadTimeout_timer)
		{
			ReadTimeout_timer.stop();
			JOptionPane.showMessageDialog(parent.AppWindow,  "Read process interrupted", "EEPROM Error", JOptionPane.ERROR_MESSAGE);
		}
		
		if(e.getSource()==RefreshSettings)
		{
			parent.SerialCommunication.SendInitialMessage();
			RefreshSettings.stop();
		}
		
	}
	
	/**
	 * Non-modal, so the caller goes on at once: a finished read starts saving, and a finished
	 * write starts the refresh timer while the message is still shown.
	 */
	public void ShowInfoDialog(String Tittle, String Msg){
		JOptionPane ScnMsg  = new JOptionPane(Msg,JOptionPane.INFORMATION_MESSAGE);
		JDialog dialog  = ScnMsg.createDialog(parent.AppWindow, Tittle);
		dialog.setModal(false);
		dialog.setVisible(true);
	}

}
