/*
 * Checks a web endpoint for a newer application version and, when one exists, offers it in a small
 * dialog that can download the file and open its folder. The constructor builds hidden, absolutely
 * positioned widgets and then runs CheckForUpdate. CheckForUpdate fetches JSON, stores the offered
 * version and URL in fields, and shows the dialog only if the online version compares higher than
 * parent.AppVer_string. The Download button starts downloadFileAsync on a worker thread. That
 * thread streams the file into the settings folder, posts the percent to the progress bar through
 * SwingUtilities.invokeLater and records parentDir for the Open Folder button.
 */
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class OnlineUpdate extends JDialog implements ActionListener{

	/**
	 * Owning application, which supplies the owner window, localized strings via getString_My, the
	 * running version string and the settings folder path.
	 */
	app parent;
	
	JLabel InfoLabel;
	JButton DownloadButton;
	JButton AbortButton;
	JButton OpenFolder;
	JProgressBar DownloadProgress;
	/**
	 * VersionOnline and DownloadUrl are filled by CheckForUpdate from the JSON keys Ver and URL.
	 * They are later reused as the download's file name and address, and VersionOnline also
	 * appears in the offer text.
	 */
	String VersionOnline;
	/**
	 * Folder of the last saved download. It is set on the worker thread by
	 * downloadFileWithProgress, read by the Open Folder button, and null until a download has
	 * begun.
	 */
	File parentDir;
	String DownloadUrl;
	
	final int ButtonWidth=100;
	final int ButtonHeight=30;
	
	
	public OnlineUpdate(app owner)
	{
		super(owner.AppWindow);
		
		parent=owner;

		setPreferredSize(new Dimension(400, 200));
		// setSize must come before the button bounds because they read getWidth(). With width 400,
		// the Download button lands at (200-40)-100 = 60 and Abort at 200+20 = 220.
		setSize(new Dimension(400, 200)); // Set the specific size

		// Create the info label
		Font InfoLabelFont = new  Font ("SansSerif",Font.BOLD,16);
		InfoLabel = new JLabel();
		InfoLabel.setFont(InfoLabelFont);
		InfoLabel.setBounds(0,20,360,40);
		InfoLabel.setHorizontalAlignment(JLabel.CENTER);
			
		DownloadButton = new JButton(parent.getString_My("OnlineUpdate.DownloadButton"));   
		DownloadButton.setBounds((getWidth()/2-40)-100,100,ButtonWidth,ButtonHeight);
		DownloadButton.addActionListener(this);
		
		AbortButton = new JButton(parent.getString_My("OnlineUpdate.AbortButton")); 
		AbortButton.setBounds((getWidth()/2)+20,100,ButtonWidth,ButtonHeight);
		AbortButton.addActionListener(this);
		
		OpenFolder= new JButton(parent.getString_My("OnlineUpdate.OpenFolder"));
		// Open Folder shares the Download button's position and starts hidden. It only appears
		// after a successful download, when the Download button is already hidden, so the two take
		// turns in one spot.
		OpenFolder.setBounds((getWidth()/2-40)-100,100,ButtonWidth,ButtonHeight);
		OpenFolder.addActionListener(this);
		OpenFolder.setVisible(false);
		
		
		DownloadProgress = new JProgressBar(0, 100);
		DownloadProgress.setBounds((20),100,340,30);
		DownloadProgress.setVisible(false);
		
        DownloadProgress.setStringPainted(true);
		
		add(DownloadProgress);
		// With a null layout every child, including the progress bar added just before, keeps
		// exactly the bounds set above.
		setLayout(null);
		add(InfoLabel);
		add(OpenFolder);
		add(DownloadButton);
		add(AbortButton);
		
		setTitle(parent.getString_My("OnlineUpdate.Tittle_AppUpdate"));
		setLocationRelativeTo(parent.AppWindow);
        // The dialog stays hidden here, and CheckForUpdate reveals it only when a newer version is
        // found.
        setVisible(false);
		
		// The network check runs synchronously, so the constructor does not return until the
		// request finishes or fails.
		CheckForUpdate();
	}
	
	void CheckForUpdate()
	{
		String Url = "http://update.example/SUPPORT/update/WARIATOR/update.php";
        try {
            // Download the text file content
            String jsonText = downloadTextFile(Url);

            // Parse JSON
            JSONParser parser = new JSONParser();
            try {
                Object obj = parser.parse(jsonText);

                // Cast to JSONObject
                JSONObject jObj = (JSONObject) obj;

                // Expects a top-level JSON object. Both values are read via toString, so a number
                // or a string is accepted.
                VersionOnline=jObj.get("Ver").toString();
                DownloadUrl= jObj.get("URL").toString();
                
                // Access and print the JSON data
                System.out.println("Ver:" + VersionOnline);
                System.out.println("URL:" + DownloadUrl);
                
    			// The literal string NULL in Ver means no usable version, and the dialog stays
    			// hidden.
    			if (jObj.get("Ver").toString().equals("NULL"))
    			{
    				System.out.println("Błąd wersji");
    				
    			}
    			else
    			{
    				
    				// Both strings are first reduced to their first dotted number. For example,
    				// online "v2.1" against local "2.0.5" compares 2.1 with 2.0.5, the second part
    				// decides (1 > 0), and the offer is shown. An equal or older version leaves
    				// the dialog hidden.
    				if(compareVersions(extractVersion(VersionOnline),extractVersion(parent.AppVer_string))>0)
    				{
    					InfoLabel.setText((parent.getString_My("OnlineUpdate.InfoLabel_AvailableVer"))+VersionOnline);
    					setVisible(true);
    				}
    				
    			}

                
            } catch (ParseException e) {
                // A malformed response, like a network failure below, is only printed, and the
                // dialog stays hidden.
                e.printStackTrace();
            }

    	} catch (IOException e) {
    		e.printStackTrace();
    	}
       
		
	}
    private String downloadTextFile(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // readLine strips line terminators and the lines are appended with nothing between them,
        // so the returned text has no line breaks. The reader uses the platform default charset.
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(conn.getInputStream()))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
    }
    
    /**
     * Returns at once because the transfer runs on a new thread. Every widget change is posted to
     * the event dispatch thread with invokeLater, since Swing components are not thread-safe.
     */
    public void downloadFileAsync(String fileURL, String savePath) {
        new Thread(() -> {
            try {
                downloadFileWithProgress(fileURL, savePath);
                System.out.println("\nPobieranie zakończone.");
                SwingUtilities.invokeLater(() -> {
                    DownloadProgress.setVisible(false);
                    InfoLabel.setText(parent.getString_My("OnlineUpdate.InfoLabel_FileDownloaded"));
                    
                    // After success, Open Folder takes the Download button's place, and Abort
                    // returns so the dialog can be closed.
                    OpenFolder.setVisible(true);
                    AbortButton.setVisible(true);
                });
            } catch (IOException e) {
                System.err.println("Błąd podczas pobierania: " + e.getMessage());
                // The dialog goes back to its offer, so the user can try again or close it.
                SwingUtilities.invokeLater(() -> {
                    InfoLabel.setText(parent.getString_My("OnlineUpdate.InfoLabel_AvailableVer")+VersionOnline);
                    DownloadProgress.setVisible(false);
                    DownloadButton.setVisible(true);
                    AbortButton.setVisible(true);
                });
            }
        }).start();
    }
    
    private void downloadFileWithProgress(String fileURL, String saveFileName) throws IOException {
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        // Read from the response headers before streaming; it is -1 when the server sends no
        // length.
        int contentLength = httpConn.getContentLength();

        // Tworzenie ścieżki do pliku zapisu i upewnienie się, że folder istnieje
        // Only the last part of the offered name is used, so the file stays in the update folder.
        String savePath= parent.SettingsFolderPath+"\\AppUpdate\\"+new File(saveFileName).getName();
        // actionPerformed passes VersionOnline as the name, so the saved file is named after the
        // offered version string, e.g. a name of "2.1" becomes ...\AppUpdate\2.1.
        File file = new File(savePath);
        // Kept in a field so the Open Folder button can later open this folder.
        parentDir = file.getParentFile(); // Uzyskujemy folder nadrzędny
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs(); // Tworzymy folder i wszystkie brakujące foldery nadrzędne
        }

        // Both streams close when the block ends, even if a read or write throws; the exception
        // then reaches downloadFileAsync. An existing file with the same path is overwritten.
        try (InputStream in = httpConn.getInputStream();
             FileOutputStream out = new FileOutputStream(savePath)) {

            byte[] buffer = new byte[4096];
            int bytesRead;
            long totalBytesRead = 0;
            int lastPercent = -1;

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

                // Without a length (-1) or with none (0) the bar stays at 0.
                int percent = contentLength > 0 ? (int) ((totalBytesRead * 100) / contentLength) : 0;
                
                // Posting only when the whole percent changes limits UI updates to about 101 per
                // download instead of one per 4096-byte chunk. percent is a new local on each
                // pass, so each lambda captures that pass's value.
                if (percent != lastPercent) {
                    System.out.print("\rPobrano: " + percent + "%");
                    SwingUtilities.invokeLater(() -> DownloadProgress.setValue(percent));
                    lastPercent = percent;
                }
            }
        }
    }
    
    public String extractVersion(String input) {
        // Regex pattern: look for digits separated by dots
        Pattern pattern = Pattern.compile("(\\d+(\\.\\d+)+)");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return matcher.group(1); // Return the first matching version
        }

        return null; // If no version is found
    }
    
    public int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");

        // Parts are compared as integers, so 1.10 is newer than 1.9. Missing parts count as 0, so
        // 1.2 equals 1.2.0. A part too large for int makes parseInt throw NumberFormatException.
        int length = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < length; i++) {
            // Treat missing subversions as 0
            int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;

            if (num1 != num2) {
                return Integer.compare(num1, num2); // Returns -1, 0, or 1
            }
        }

        return 0; // Versions are equal
    }

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Download and Abort are hidden while the transfer runs, so neither can be clicked until
		// downloadFileAsync restores its buttons.
		if (e.getSource() == DownloadButton) 
		{
			InfoLabel.setText(parent.getString_My("OnlineUpdate.InfoLabel_Downloading"));
			DownloadProgress.setVisible(true);
			AbortButton.setVisible(false);
			DownloadButton.setVisible(false);
			downloadFileAsync(DownloadUrl,VersionOnline);
		}
		
		if (e.getSource() == AbortButton) 
		{
			// Only hides the dialog; it is not disposed.
			setVisible(false);
			
		}
		if (e.getSource() == OpenFolder) 
		{
			if (Desktop.isDesktopSupported()) 
			{
	            try {
	                // Otwórz folder w domyślnym menedżerze plików
	                Desktop.getDesktop().open(parentDir);
	            } catch (IOException ex) {
	                System.err.println("Błąd podczas otwierania folderu: " + ex.getMessage());
	            }
	        } 
			else 
	        {
	            System.err.println("Funkcja Desktop nie jest wspierana na tym systemie.");
	        }
			
			setVisible(false);
			
		}
		
		
	}

}
