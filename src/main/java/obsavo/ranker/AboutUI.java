/*
 * Builds a fixed-size credits window: a text area of credit lines above an OK button, packed and
 * centred on screen. Pressing OK or closing the window only hides the frame, so the same instance
 * can be shown again with setVisible(true).
 */
package obsavo.ranker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class AboutUI extends JFrame
{
    private static final long serialVersionUID = 1L;

    public AboutUI() {
	setTitle("About Obsavo Ranker");
	
	// Hide rather than dispose, the same as the OK button does.
	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	
        JTextArea area = new JTextArea();

	area.append("Obsavo Ranker v1.0\n");
	area.append("v1.0 by Alex Carter\n");
	area.append("v0.9 by Sam Morgan and Alex Carter\n");
	area.append("Initial Java version by Alex Carter\n");
	area.append("Original FoxPro version by Chris Lane\n");
	
	JButton button = new JButton("OK");
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    setVisible(false);
		}
	    });
	
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(area, BorderLayout.CENTER);
	getContentPane().add(button, BorderLayout.SOUTH);
	
	setResizable(false);
	pack();
	setLocationRelativeTo(null);
    }
}
