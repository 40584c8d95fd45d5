/*
 * Shows device information in a Swing panel with fixed positions: app version, firmware,
 * bootloader, serial number with date, hardware version, device type, a lock state label and a
 * 64-character user text area. Update methods receive values from outside, store them in the Tapo_
 * fields or HW_FloatVer and refresh the labels; serial number, hardware version and type are also
 * copied into parent.RelValPan.RealVals. When the production property matches a fixed number, the
 * serial field and OK button let the user enter a serial, hardware version and date and send them
 * through parent.SerialCommunication. User text travels to and from the device as four hex digits
 * per character, and the send button turns red while the text has unsent edits.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

public class DevInfo  extends JPanel implements ActionListener{

		  /**
		   * Supplies the translated strings, the app version text, the main window for dialogs,
		   * the serial link used for every send and the RelValPan values that some updates copy
		   * into.
		   */
		  app parent;
		   Font InfoLabelFont;
		   JLabel FirmVer;
		   JLabel BootloaderVer;
		   JLabel SerialNumber;
		   JLabel SerialDate;
		   JLabel AppVersion;
		   JLabel DevType;
		   JLabel HW_Lab;
		   JLabel JL_DeviceLocked;
		   JTextField InputSerialNumber;
		   JButton Subbmit;
		   /**
		    * Holds the last serial number parsed or sent; after a send, the OK button leaves it
		    * one above the number it sent.
		    */
		   int  CurrentNumber;
		   float HW_FloatVer;
		   /**
		    * The Tapo_ fields and HW_FloatVer keep the last values shown, so
		    * UpdateTextLabel_LangCahnge can rebuild the labels in a new language without asking
		    * the device again.
		    */
		   int Tapo_SerialNum; 
		   int Tapo_Frimware;
		   int Tapo_Type;
		   int Tapo_Bolo_ver;
		   int Tapo_SerialDate;
		   JButton SendTextButton;
		   JButton testAdd;

		   JPanel UserInfoPanel;
		   /**
		    * Used both for the document filter and for the remaining-characters counter, so the
		    * two agree on the limit.
		    */
		   final int MaxCharNumber=64;
		   JTextArea UserInfoField_text;
		   DocumentListener TextUpdateListener;
		   JLabel  AvailableCahrs;
		   /**
		    * Set by UpdateUserIfo_Text around its setText, so the document listener ignores
		    * changes made by code and does not mark the send button red.
		    */
		   boolean TextUpdateFlag=false;
		   
		   
		   
		   public void PrepareWindowAccordingToFirmwareVersion(int CurrentVer){
				//show or hide USER INFO FIELD
				if(CurrentVer % 100 < 48) {
					if(this.UserInfoPanel.isVisible())
						{
							UserInfoPanel.setVisible(false);
						}
				
				}
				else{
						if(!this.UserInfoPanel.isVisible())
						{
							UserInfoPanel.setVisible(true);
						}
						
					}
			}	
		   
		   
		   
			public DevInfo(app p){

					parent=p;
					CurrentNumber=0;
					InfoLabelFont= new Font("SansSerif", Font.BOLD, 20);
					// With no layout manager, each child is placed by its own setBounds call, so
					// any new component needs explicit bounds.
					setLayout(null);	
				
					AppVersion=new JLabel();
					AppVersion.setFont(InfoLabelFont);
					AppVersion.setBounds(20, 20, 500, 30);
					AppVersion.setText(parent.getString_My("DevInfo.AppVersion")+": "+parent.AppVer_string);
					
					setPreferredSize(new Dimension(550,710));
					
					FirmVer=new JLabel();	
					FirmVer.setFont(InfoLabelFont);
					FirmVer.setBounds(20,70 , 500, 30);
					FirmVer.setText(parent.getString_My("DevInfo.FirmVer")+":");
					
					BootloaderVer=new JLabel();
					BootloaderVer.setFont(InfoLabelFont);
					BootloaderVer.setBounds(20, 130, 500, 30);
					BootloaderVer.setText(parent.getString_My("DevInfo.BootloaderVer")+":");
					
					SerialNumber=new JLabel();
					SerialNumber.setFont(InfoLabelFont);
					SerialNumber.setBounds(20, 180, 250, 30);
					SerialNumber.setText(parent.getString_My("DevInfo.SerialNumber")+": ");
					
					SerialDate=new JLabel();
					SerialDate.setFont(InfoLabelFont);
					SerialDate.setBounds(235, 180, 60, 30);
					SerialDate.setText("");
					
					JL_DeviceLocked =new JLabel();
					JL_DeviceLocked .setBounds(20, 630, 300, 30);
					JL_DeviceLocked .setFont(InfoLabelFont);
					JL_DeviceLocked .setText("test");
									
					HW_Lab=new JLabel();
					HW_Lab.setFont(InfoLabelFont);
					HW_Lab.setBounds(20, 280, 300, 30);
					HW_Lab.setText(parent.getString_My("DevInfo.HW_Lab")+" : ");
					
					InputSerialNumber=new JTextField();
					InputSerialNumber.setBounds(300, 180, 200, 30);
					InputSerialNumber.addActionListener(this);
					InputSerialNumber.setFont(InfoLabelFont);
					
					Subbmit=new JButton("OK");
					Subbmit.setBounds(300, 220, 100, 30);
					Subbmit.addActionListener(this);
					// The serial entry controls and the lock label are shown only when the
					// production property equals this fixed number.
					if(parent.GetProdukcja_property()==11460325)
					{
						Subbmit.setVisible(true);
						InputSerialNumber.setVisible(true);
						JL_DeviceLocked .setVisible(true);							
					}
					else
					{
						Subbmit.setVisible(false);
						InputSerialNumber.setVisible(false);
						JL_DeviceLocked .setVisible(false);	
						
					}
					
					
					DevType=new JLabel();
					DevType.setFont(InfoLabelFont);
					DevType.setBounds(20, 230, 500, 30);
					DevType.setText(parent.getString_My("DevInfo.DevType")+": ");
					
					
					/////USER INFO/////
					
					
					UserInfoPanel=new JPanel();
					// The user info panel also has no layout manager; its children use coordinates
					// relative to the panel, which itself sits at y 350.
					UserInfoPanel.setLayout(null);
					UserInfoPanel.setBounds(0,350,550,270);
					UserInfoPanel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("DevInfo.UserInfoPanel")));			
										
					// All three callbacks do the same thing: show 64 minus the current length as
					// the remaining count (10 characters give 54) and paint the send button red to
					// flag unsent text, unless TextUpdateFlag is set.
					TextUpdateListener= new DocumentListener() {
						  @Override
						  public void changedUpdate(DocumentEvent e) {
							  if(!TextUpdateFlag)
							  {
							  AvailableCahrs.setText(String.valueOf(MaxCharNumber-UserInfoField_text.getDocument().getLength()));
							  
							  SendTextButton.setBackground(Color.RED);
							  }
						  }
						  @Override
						  public void insertUpdate(DocumentEvent e) {
							  if(!TextUpdateFlag)
							  {
							  AvailableCahrs.setText(String.valueOf(MaxCharNumber-UserInfoField_text.getDocument().getLength()));
							  
							  SendTextButton.setBackground(Color.RED);
							  }
						  }
						  @Override
						  public void removeUpdate(DocumentEvent e) {
							  if(!TextUpdateFlag)
							  {
							  AvailableCahrs.setText(String.valueOf(MaxCharNumber-UserInfoField_text.getDocument().getLength()));
							  
							  SendTextButton.setBackground(Color.RED);
							  }
						  }
						};  
						
						
						
					testAdd=new JButton("Add");
					testAdd.setBounds(130, 230, 100, 30);
					testAdd.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) {			                
			            	  UpdateUserIfo_Text("costam");
			            }
			        });
					
					UserInfoField_text=new JTextArea(30,5); 
									
					SendTextButton=new JButton(parent.getString_My("DevInfo.SendTextButton"));
					SendTextButton.setBounds(10, 230, 100, 30);
					SendTextButton.addActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) {
			            	  // Encodes the text, sends it, then decodes the same hex back into
			            	  // the field so the area shows exactly what was sent. Setting the
			            	  // background to null returns the button from red to its default
			            	  // look.
			            	  String AsciUni=convertToAsciiHex(UserInfoField_text.getText());
			            	  parent.SerialCommunication.SendUserInfo(AsciUni);
			            	  System.out.println(AsciUni);			            	  
			            	  System.out.println(convertToUnicode(AsciUni));
			            	  UpdateUserIfo_Text(convertToUnicode(AsciUni));
			            	  SendTextButton.setBackground(null);
			            }
			        });
					
					///
					AvailableCahrs=new JLabel(String.valueOf(MaxCharNumber));			
					AvailableCahrs.setFont(InfoLabelFont);
					AvailableCahrs.setBounds(500, 230, 50, 30);
					///
					
					
					UserInfoField_text.setLineWrap(true);
					UserInfoField_text.setWrapStyleWord(true);
					UserInfoField_text.setFont(InfoLabelFont);
									
					
					// Runs before the filter and the listener are attached, so it does not trigger
					// the red marking; the counter starts at 63 for the single space.
					UpdateUserIfo_Text(" ");
					JScrollPane UserInfoBar=new JScrollPane(UserInfoField_text,
							ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					UserInfoBar.setBounds(10, 20, 530, 200);
					/////
								  												
					UserInfoField_text.setBounds(10, 20, 510, 200);

					
					
					
					
					///add eleent to panel
					
					UserInfoPanel.add(AvailableCahrs);
					UserInfoPanel.add(SendTextButton);
					UserInfoPanel.add(UserInfoBar);									
					
					((AbstractDocument) UserInfoField_text.getDocument())
					.setDocumentFilter(new LimitDocumentFilter(MaxCharNumber));
									
					// The listener is attached last, after the initial text is in place, so only
					// later edits count as unsent.
					UserInfoField_text.getDocument().addDocumentListener(TextUpdateListener);
									
					////////
					add(SerialDate);
					add(UserInfoPanel);
					add(AppVersion);
					add(InputSerialNumber);
					add(Subbmit);
					add(FirmVer);
					add(BootloaderVer);
					add(SerialNumber);
					add(DevType);
					add(HW_Lab);
					add(JL_DeviceLocked );
					
							
			}
			
			
			
			/**
			 * Enter in the serial field and clicks on the OK button both arrive here, and the
			 * event source decides which branch runs.
			 */
			public void actionPerformed(ActionEvent e) {
				 if (e.getSource() == InputSerialNumber) 
		                {

							System.out.println(InputSerialNumber.getText());
							String RecivedText =InputSerialNumber.getText();
							// Fields are cut from the end of the text: for a 19-character input
							// such as 000042 + 1234 + abcde + 1.25, the serial is 000042, the date
							// is 1234, the five middle characters are skipped and the hardware
							// version is 1.25.
							String SerialNumberText=RecivedText.substring(RecivedText.length()-19, RecivedText.length()-13);
							
							String HW_Wer=RecivedText.substring(RecivedText.length()-4, RecivedText.length()); 
							
							String ProdDateText=RecivedText.substring(RecivedText.length()-13, RecivedText.length()-9); 
							
							// The field is cut down to the six serial characters, so it no longer
							// holds the full text that was entered.
							InputSerialNumber.setText(SerialNumberText);
							
							int ProdDate;
							try {
								CurrentNumber = Integer.parseInt(SerialNumberText);
								HW_FloatVer = Float.parseFloat(HW_Wer);
								// The date is checked too, before anything is sent.
								ProdDate = Integer.parseInt(ProdDateText);
							} catch (NumberFormatException e1) {
					            // If any of the three parts fails to parse, an error dialog
					            // appears and nothing is sent or shown.
					            JOptionPane.showMessageDialog( parent.AppWindow, "Wartość pola nie jest liczbą.",
					                    "Inane error", JOptionPane.ERROR_MESSAGE);
					            return;
							}
							
							
							Object[] possibleValues = { "TAK", "NIE"};
							// Asks for confirmation with two custom option strings; closing from
							// the title bar does nothing, and getValue returns the option string
							// that was picked.
							JOptionPane pane=new JOptionPane("Serial:"+SerialNumberText+"\nHW:"+HW_Wer+"\nDate:"+ProdDateText+"\nZapisać?",JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE,null, possibleValues);				
							JDialog UpdDialog = pane.createDialog(parent.AppWindow, "Info");
							UpdDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
							UpdDialog.setVisible(true);
							
							if(pane.getValue().equals("TAK"))
							{
							
								// Sends in the order serial, hardware version, date, with a 100 ms
								// pause between sends; each label is updated next to its send.
								parent.SerialCommunication.SendSerialNumber(Integer.parseInt(SerialNumberText));
								Update_serial_number(Integer.parseInt(SerialNumberText));
								try {
									Thread.sleep(100);
									// The label and the field keep the value as typed. The device
									// gets hundredths, rounded, for example 2.50 becomes 250 and
									// 1.15 becomes 115.
									Update_HW(HW_FloatVer);
									parent.SerialCommunication.SendHW_VER(Math.round(HW_FloatVer*100.0F));	
									Thread.sleep(100);
									Update_Date(ProdDate);
									parent.SerialCommunication.Send_Date(ProdDateText);
									
									
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							
							}
						
		                }
				 
				 if (e.getSource() == Subbmit) 
		                {
					 	// The field must hold a plain integer: for "41" this sends 41, shows
					 	// 000041 on the label and leaves 42 in the field, ready for the next
					 	// device.
					 	String SerNumStr=InputSerialNumber.getText();
							try {
								System.out.println(Integer.parseInt(SerNumStr));
								
								parent.SerialCommunication.SendSerialNumber(Integer.parseInt(SerNumStr));
								CurrentNumber = Integer.parseInt(SerNumStr);
								InputSerialNumber.setText(Integer.toString(++CurrentNumber));
								Update_serial_number(Integer.parseInt(SerNumStr));

							} catch (NumberFormatException e1) {
					            JOptionPane.showMessageDialog( parent.AppWindow, "Wartość pola nie jest liczbą.",
					                    "Inane error", JOptionPane.ERROR_MESSAGE);
					            
					        }
					 
		                }
			}
			
			/////User Info////
			public String convertToAsciiHex(String input) {
		        // Produces four uppercase hex digits for each UTF-16 char: 'A' gives 0041. The
		        // inner loop rewrites each digit of the %04X text as itself, so a 64-character
		        // text becomes 256 digits.
		        StringBuilder result = new StringBuilder();

		        for (int i = 0; i < input.length(); i++) {
		            char c = input.charAt(i);
		            String hexString = String.format("%04X", (int) c);
		           
		            for (int j = 0; j < hexString.length(); j++) {
		                result.append(String.format("%X", Integer.parseInt(String.valueOf(hexString.charAt(j)), 16)));
		            }
		        }
		        System.out.println("New string Len ="+result.length());
		        return result.toString();
		    }

			public String convertToUnicode(String input) {
			   StringBuilder result = new StringBuilder();

			   // Reads the input in groups of four hex digits, each becoming one char: 0041 gives
			   // 'A'. The length must be a multiple of four, because substring(i, i + 4) needs
			   // four characters left.
			   for (int i = 0; i < input.length(); i += 4) {
			        String hexUnicode = input.substring(i, i + 4);
			        int unicodeValue = Integer.parseInt(hexUnicode, 16);
			        result.append((char) unicodeValue);
			   }

			    return result.toString();
	
			}
			
			
			public void RestoreUserInfoFromDevice(String AsciString) {	

			    // Text restored from the device goes in without being marked unsent, and the red
			    // background is cleared.
			    UpdateUserIfo_Text(convertToUnicode(AsciString));
			    SendTextButton.setBackground(null);
			}
			
			
			public String GetUserInfoText(){			
				return UserInfoField_text.getText();										
			}
			
			
			public void  UpdateUserIfo_Text(String New_text){
			
			// Because the flag is raised only around setText, the listener stays silent, and the
			// counter is refreshed directly on the next line.
			TextUpdateFlag=true;		
			UserInfoField_text.setText(New_text);
			TextUpdateFlag=false;					

			AvailableCahrs.setText(String.valueOf(MaxCharNumber-UserInfoField_text.getDocument().getLength()));
			
			}
			
		
			public void UpdateLockState(boolean state){
			// true shows the green text and false the red text; invalidate marks the label for
			// relayout.
			if(state)
				JL_DeviceLocked .setText("<html>STM32: <font color='green'>ZABLOKOWANY</font></html>");
			else
				JL_DeviceLocked .setText("<html>STM32: <font color='red'>ODBLOKOWANY</font></html>");
			
			JL_DeviceLocked.invalidate();
  }
			
	
	public void Update_HW(float hw)
		{
		HW_FloatVer=hw;
		HW_Lab.setText(parent.getString_My("DevInfo.HW_Lab")+" : "+HW_FloatVer);
		HW_Lab.invalidate();
		// Besides the label, the value is copied into RealVals, so other panels read the same
		// hardware version.
		parent.RelValPan.RealVals.HW_Ver=hw;
		
}	

		public void Update_serial_number(int SerNum)
		{		
			Tapo_SerialNum=SerNum;
			// %06d pads to six digits, so 42 shows as 000042; the number is also copied into
			// RealVals.
			SerialNumber.setText(parent.getString_My("DevInfo.SerialNumber")+": "+String.format("%06d", SerNum));
			SerialNumber.invalidate();
			parent.RelValPan.RealVals.SerialNumber=Tapo_SerialNum;
		}
	
		public void Update_Bootloader_version(int BlVer)
			{
				  Tapo_Bolo_ver=BlVer;
				 BootloaderVer.setText(parent.getString_My("DevInfo.BootloaderVer")+": "+BlVer);
				 BootloaderVer.invalidate();
			}
		
		public void Update_Firmware_version(int Ver)
			{
				Tapo_Frimware=Ver;
				 FirmVer.setText(parent.getString_My("DevInfo.FirmVer")+": "+Ver);
				 FirmVer.invalidate();
			}
		
		public void Update_Date(int Date)
		{
			Tapo_SerialDate=Date;
			// Shown after a slash to the right of the serial label, so 1234 appears as /1234.
			SerialDate.setText("/"+Tapo_SerialDate);
			SerialDate.invalidate();
		}
		
		public void UpdateTypeOfDevice(int type)
		{
			Tapo_Type=type;
			// 0 gives the analog text and 'A' in RealVals; any other value gives the digital text
			// and 'D'.
			if(type==0)
			{
				DevType.setText(parent.getString_My("DevInfo.DevType")+": "+parent.getString_My("DevInfo.Analog"));
				parent.RelValPan.RealVals.DevType='A';
			}
			  else
			{
				  DevType.setText(parent.getString_My("DevInfo.DevType")+": "+parent.getString_My("DevInfo.Digital"));
				  parent.RelValPan.RealVals.DevType='D';
			}
			DevType.invalidate();
			
		}
	
	
	
	/**
	 * Re-runs the update methods with the stored values so each label picks up the strings for the
	 * current language; nothing is sent to the device. The date label has no translated text and
	 * is left as it is.
	 */
	public void UpdateTextLabel_LangCahnge(){
		
		 UpdateTypeOfDevice(Tapo_Type);
		 Update_Firmware_version(Tapo_Frimware);
		 Update_Bootloader_version(Tapo_Bolo_ver);
		 Update_serial_number(Tapo_SerialNum);
		 Update_HW(HW_FloatVer);
		 SendTextButton.setText(parent.getString_My("DevInfo.SendTextButton"));
		 UserInfoPanel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("DevInfo.UserInfoPanel")));
		 AppVersion.setText(parent.getString_My("DevInfo.AppVersion")+": "+parent.AppVer_string);
		 		
	}
	
		
	
	
}
