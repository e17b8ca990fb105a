/*
 * Builds the startup frame: a title label above a column of four buttons, each tagged with an
 * action command and wired to one shared listener, which tells the buttons apart by that command.
 * What happens when the window is closed is left to the supplied window listener.
 */
package obsavo.ranker;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WelcomeUI extends JFrame{

	private static final long serialVersionUID = 1L;

	public WelcomeUI(WindowListener windowListener, ActionListener buttonListener)
	{
		// Configure the frame:
		setTitle("Welcome");
		// Closing does nothing by itself; any response to the close button has to come from
		// windowListener.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(windowListener);
		
		// Configure elements:
		JLabel title=new JLabel("Obsavo Ranker v1.0");
		title.setAlignmentX(CENTER_ALIGNMENT);
		// GridLayout(0,1) gives one column with as many rows as buttons, each the same size.
		Container buttons=new JPanel(new GridLayout(0,1));
		JButton buttonCreate=new JButton("Create/load ranking from Obsavo");
		buttonCreate.setMnemonic('C');
		// The shared buttonListener tells the buttons apart by these command strings, so they must
		// match what it checks.
		buttonCreate.setActionCommand("welcome.create");
		buttonCreate.addActionListener(buttonListener);
		buttons.add(buttonCreate);
		JButton buttonRestore=new JButton("Restore ranker state from XML file");
		buttonRestore.setMnemonic('R');
		buttonRestore.setActionCommand("welcome.restore");
		buttonRestore.addActionListener(buttonListener);
		buttonRestore.setAlignmentX(CENTER_ALIGNMENT);
		buttons.add(buttonRestore);
		JButton buttonAbout=new JButton("About");
		buttonAbout.setMnemonic('A');
		buttonAbout.setActionCommand("about");
		buttonAbout.addActionListener(buttonListener);
		buttonAbout.setAlignmentX(CENTER_ALIGNMENT);
		buttons.add(buttonAbout);
		JButton buttonExit=new JButton("Exit");
		buttonExit.setMnemonic('E');
		buttonExit.setActionCommand("exit");
		buttonExit.addActionListener(buttonListener);
		buttonExit.setAlignmentX(CENTER_ALIGNMENT);
		buttons.add(buttonExit);

		// Add elements:
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		getContentPane().add(title);
		getContentPane().add(buttons);

		// Configure the frame more:
		setResizable(false);
		// Packing first fixes the frame's size, so centering on screen uses the real dimensions.
		pack();
		setLocationRelativeTo(null); // centers on screen
		
	}
	
}
