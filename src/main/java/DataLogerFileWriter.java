/*
 * Records samples to a .dtl file as semicolon-separated lines while a recording is on.
 * StartCollectingData toggles recording: it stops one in progress, or else asks for a file,
 * confirms any overwrite and turns recording on. CreateLog formats one sample and WriteLog appends
 * it, reopening the file in append mode for each line.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DataLogerFileWriter {

	app parent;
	String CurrentLogFile;
	private final int MAX_LINES = 200000;
	private int CurrentLine;
	/**
	 * Guards WriteLog; lines are written only while this is true.
	 */
	private boolean RecordOngoing = false;
	
	public DataLogerFileWriter(app p) {
		parent = p;
	}
	
	public boolean isRecording() {
		return RecordOngoing;
	}
	
	
	public void StartCollectingData() {
		// A second call while recording acts as a stop button.
		if(RecordOngoing) {
			RecordOngoing = false;
			return;
		}
		System.out.println("Start data loging");
		
		JFileChooser chooser = new JFileChooser(parent.SettingsFolderPath);
		chooser.setDialogTitle(parent.getString_My("DataLoggerFileWriter.chooser_RecordLogs"));    
		FileNameExtensionFilter filterHex = new FileNameExtensionFilter("Logger (dtl)", "dtl", "dtl");
		chooser.setFileFilter(filterHex);
				
		if (chooser.showSaveDialog(parent.AppWindow) == JFileChooser.APPROVE_OPTION) {
			//If exist ask for overwrite?
			CurrentLogFile = chooser.getSelectedFile().toString();
			// A name that already contains .dtl anywhere is kept as typed, while report becomes
			// report.dtl.
			if(!CurrentLogFile.contains(".dtl")) CurrentLogFile+=".dtl";
					
			System.out.println("Create file: "+CurrentLogFile);
			
			if(new File(CurrentLogFile).exists()) {
				Object[] possibleValues = { "YES", "NO" };
				 JOptionPane pane = new JOptionPane(parent.getString_My("DataLoggerFileWriter.pane_OverWriteExistingFile"),
						 JOptionPane.WARNING_MESSAGE,  
						 JOptionPane.YES_NO_OPTION,null,
								                      possibleValues);
				 		 
				 JDialog LogDialog = pane.createDialog(parent.AppWindow, parent.getString_My("DataLoggerFileWriter.pane_Logger"));
				 // The close box is disabled; Escape still closes the prompt without a button, and
				 // only YES overwrites.
				 LogDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				 LogDialog.setVisible(true);

				// Pressing NO or closing the prompt leaves recording off and the file untouched.
				if (!"YES".equals(pane.getValue())) {
					RecordOngoing = false;
					return;
				}
				else {
					// truncate the existing file
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(CurrentLogFile, false))) {
					} catch (IOException e) {e.printStackTrace();}
				}
			}
			
	
			// The line limit counts from zero again for each new file.
			CurrentLine = 0;	
			
			
			RecordOngoing = true;
		}
	}
	
	public void StopLoggong() {
		RecordOngoing = false;
	}
	
	public void CreateLog(Integer RPM, Integer RealAngle, Integer ReqAngle, Integer TPS, Integer MAP, Integer REP ) {
		
		// At 200000 written lines the recording ends, and later calls return here until a new
		// recording resets the count.
		if(CurrentLine>=MAX_LINES) {
			StopLoggong();
			return;
		}
		
		StringBuilder log = new StringBuilder();
		// Field order and count match what the viewer reads: time in milliseconds, then six
		// values, each followed by a semicolon.
		log.append(System.currentTimeMillis());
		log.append(";");
		log.append(RPM.toString());
		log.append(";");
		log.append(RealAngle.toString());
		log.append(";");
		log.append(ReqAngle.toString());
		log.append(";");
		log.append(TPS.toString());
		log.append(";");
		log.append(MAP.toString());
		log.append(";");
		log.append(REP.toString());
		log.append(";");
		
		WriteLog(log.toString());
	}
	
	
	public void WriteLog(String LodData) {
		
		if(RecordOngoing) {
		
		
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(CurrentLogFile, true))) {
				// Counts a line only once the file is open, so calls made while recording is off
				// add nothing to the count.
				CurrentLine++;
				writer.write(LodData);
				writer.newLine();
				writer.flush();
			} catch (IOException e) {e.printStackTrace();}	
		}
	}		
}
