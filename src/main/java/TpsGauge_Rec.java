/*
 * A horizontal bar gauge: a grey track filled green in proportion to Value as a percentage, with
 * the current voltage and percentage centred on it and the minimum and maximum voltages printed at
 * its left and right ends. Each setter stores its value and calls repaint, and paintComponent
 * redraws everything from the stored fields at the panel's current size.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

import javax.swing.JPanel;

public class TpsGauge_Rec extends JPanel {
    
    int w, h;
    Dimension CompDim;
    
    Arc2D Arc;
    
    int Value;
    int MaxVal = 100;
    int V = 65;
    Font ArialBoldFont, ArialBoldFont_12;
    Float UnitVolt_min, UnitVolt_max, CurrentVolt;
    
    public TpsGauge_Rec() {
        
        w = 200;
        h = 50;
        
        CompDim = new Dimension(w+50, h+50);
        
        Value = 0;
        ArialBoldFont = new Font("Arial",Font.BOLD,16);
        ArialBoldFont_12 = new Font("Arial",Font.BOLD,12);
        UnitVolt_max = 0f;
        UnitVolt_min = 0f;
        CurrentVolt = 0f;
    }
    
    @Override
    public Dimension getPreferredSize() {
        return CompDim;
    }
    
    @Override
    protected void paintComponent(Graphics gr) {
        super.paintComponent(gr);
        Graphics2D g2 = (Graphics2D)gr;
        
        w = getWidth();
        h = getHeight();
        
        // paint gray background
        g2.setColor(Color.GRAY);
        g2.fillRect(10, 30, w-20, 30);
        g2.setColor(Color.GREEN);
        // Fill width inside the 2-pixel inset: width 250 and Value 40 give 226*40/100 = 90 pixels;
        // multiplying before dividing keeps integer precision.
        int Len = (w-24)*Value/100;
        
        g2.setFont(ArialBoldFont);
        
        g2.fillRect(12, 32, Len, 26);
        
        g2.setColor(Color.BLACK);
        String Current_Volt_Val = String.format("%.1fV", (CurrentVolt));
        String CenterProcStr = Current_Volt_Val+" - "+Value+"%";
        
        int CenterProcStr_Len = g2.getFontMetrics().stringWidth(CenterProcStr);
        // Centred by subtracting half the measured text width from the panel's midpoint.
        g2.drawString( CenterProcStr , (w/2)-(CenterProcStr_Len/2),50);
        
        g2.setFont(ArialBoldFont_12);
        
        g2.drawString( String.format("%.1f V", (UnitVolt_min)),0,28);
        
        String VmaxStr = String.format("%.1f V", (UnitVolt_max));
        int VmaxStr_Len = g2.getFontMetrics().stringWidth(VmaxStr);      
        // Right-aligned by starting the text at the panel width minus its measured width.
        g2.drawString( VmaxStr,w-VmaxStr_Len,28);
    }
    
    public void SetMinVal(Float min) {
        UnitVolt_min = min;
        repaint();
    }
    public void StrCurrVolt(Float Volt) {
        CurrentVolt = Volt;
        repaint();
    }
    
    public void SetMaxVal(Float max) {
        UnitVolt_max = max;
        repaint();
    }
    
    public void SetValue(int inVal){
        Value = inVal;
        repaint();
    }
    
    
}
