import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Logo panel under the cam gauges. It draws the TAPO icon from the class path, scaled to the
 * bounds the parent sets.
 */
public class KmeLogo extends JPanel {

	private static final long serialVersionUID = 1L;
	Image LogoImage;
	
	public KmeLogo(){
		LogoImage = new ImageIcon(getClass().getResource("/img/ikona_TAPO_1.png")).getImage();
		setOpaque(false);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(LogoImage, 0, 0, getWidth(), getHeight(), this);
	}
}
