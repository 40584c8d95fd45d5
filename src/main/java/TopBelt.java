/*
 * A 30-pixel strip holding one Clear button that empties the app's log panel through RemoveLogs
 * when pressed.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class TopBelt extends JPanel implements ActionListener {
    
    app parent;
    JButton ClearLogBtn;
    
    public TopBelt (app p) {
        parent = p;
        setSize(200, 30);
        ClearLogBtn = new JButton("Clear");
        ClearLogBtn.setBounds(5,5,100,20);
        ClearLogBtn.addActionListener(this);
        // With no layout manager, the button keeps the bounds set above.
        setLayout(null);
        add(ClearLogBtn);
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if( e.getSource() == ClearLogBtn)
        {
            parent.LogPanel.RemoveLogs();
        }
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(200,30);
    }
}
