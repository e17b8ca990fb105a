/*
 * Shows a fixed-size login window that collects host, port, an SSL flag, user name, password and
 * one of three database names, and passes them to the shared Obsavo object's connect call. The
 * constructor builds the form once, and start stores the two callbacks and shows the window. Both
 * buttons invoke those stored callbacks, so start has to run before the window is used. On a
 * successful connect the window hides and the connected callback receives the button's event. On
 * SQLException the message is shown and the window stays open for another try. Abort hides the
 * window and calls the aborted callback.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LoginUI extends JFrame
{
    private static final long serialVersionUID = 1L;

    /**
     * Connection holder shared with the caller; the Connect button calls connect on it and nothing
     * else here reads it.
     */
    private final Obsavo _db;

    /**
     * Both callbacks stay null until start sets them, and each call to start replaces them.
     */
    private ActionListener _connectedActionListener = null;
    private ActionListener _abortedActionListener = null;
    
    /**
     * Inside the anonymous listeners `this` is the listener, so this field gives them the window
     * to use as the error dialog's parent.
     */
    private final LoginUI frame = this;

    public LoginUI(Obsavo db)
    {
        super();
        _db = db;
        // Setup the elements of the form.
        setTitle("Obsavo Login");
        // Closing from the title bar only hides the frame and calls neither callback, so a later
        // start can show the same window again.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      
        // One constraints object is reused for all three panels. GridBagLayout copies the
        // constraints on each add, so later changes do not move earlier components. Any field not
        // set again, such as insets or anchor, carries over to the next add.
        GridBagConstraints gbc = new GridBagConstraints();
        
        // The header.
        JPanel header = new JPanel();
        header.setLayout(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(10, 10, 10, 10); // top, left, bottom, right
        header.add(new JLabel("Database Login", SwingConstants.CENTER), gbc);

        // The body.
        JPanel body = new JPanel();
        body.setLayout(new GridBagLayout());
        // Insets go back to zero so the body rows sit close together; otherwise the header's
        // 10-pixel margins would carry over.
        gbc.insets = new Insets(0, 0, 0, 0); // top, left, bottom, right
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Each row puts a label in column 0 anchored to its trailing edge and the input in column
        // 1 anchored to its leading edge, so label text sits right against its field.
        gbc.anchor = GridBagConstraints.LINE_END;
        body.add(new JLabel("Host: ", SwingConstants.RIGHT), gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        final JTextField hostInput = new JTextField("db-host.example", 15);
        body.add(hostInput, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.LINE_END;
        body.add(new JLabel("Port: ", SwingConstants.RIGHT), gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        final JTextField portInput = new JTextField("5432", 5);
        body.add(portInput, gbc);
        // The checkbox has no label cell; it goes in column 1 under the port field.
        gbc.gridx = 1;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.LINE_START;
        final JCheckBox sslInput = new JCheckBox("Use SSL?");
        body.add(sslInput, gbc);
        sslInput.setSelected(false);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.LINE_END;
        body.add(new JLabel("User Name: ", SwingConstants.RIGHT), gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        final JTextField usernameInput = new JTextField(15);
        body.add(usernameInput, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.LINE_END;
        body.add(new JLabel("Password: ", SwingConstants.RIGHT), gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        final JPasswordField passwordInput = new JPasswordField(15);
        body.add(passwordInput, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.LINE_END;
        body.add(new JLabel("Database: ", SwingConstants.RIGHT), gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        // The database can only be one of these names, and the selected string goes to connect
        // unchanged.
        final String databases[] = new String[] {
                "obsavo",
                "obsavo_copy",
                "obsavo_test"
        };
        final JComboBox<String> databaseInput = new JComboBox<>(databases);
        body.add(databaseInput, gbc);
        
        // The footer with Connect and Cancel buttons.
        JPanel footer = new JPanel();
        footer.setLayout(new GridBagLayout());
        // The footer's gridx and gridy are set again below before any add, so only the later
        // values apply: Connect spans two cells from column 1 and Abort sits in column 0, to its
        // left.
        gbc.insets = new Insets(10, 10, 10, 10); // top, left, bottom, right
        gbc.gridx = 1;
        gbc.gridy = 0;

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        final JButton connectButton = new JButton("Connect");
        connectButton.setMnemonic(KeyEvent.VK_C);
        connectButton.addActionListener(new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                final String host = hostInput.getText();
                final String portS = portInput.getText();
                final Boolean ssl = sslInput.isSelected();
                final String userName = usernameInput.getText();
                // getPassword returns a char array, which is turned into a String because connect
                // takes one.
                final String password = new String(passwordInput.getPassword());
                final String database = (String)databaseInput.getSelectedItem();
                try {
                    // The window hides and the connected callback runs only after connect returns
                    // without throwing; a failed connect leaves the form open with what the user
                    // typed.
                    _db.connect(host, portS, userName, password, database, ssl);
                    setVisible(false);
                    _connectedActionListener.actionPerformed(e);
                } catch (SQLException ex) {
                    Utils.showErrorDialog(frame, ex.getMessage());
                }
            }
        });
        // Pressing Enter in any field of the window triggers Connect.
        getRootPane().setDefaultButton(connectButton);
        footer.add(connectButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        // The width goes back to one cell, since Connect set it to two.
        gbc.gridwidth = 1;
        final JButton cancelButton = new JButton("Abort");
        cancelButton.setMnemonic(KeyEvent.VK_A);
        cancelButton.addActionListener(new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                _abortedActionListener.actionPerformed(e);
            }
        });
        footer.add(cancelButton, gbc);
        
        // Assemble the window.
        getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().add(header, java.awt.BorderLayout.PAGE_START);
        getContentPane().add(body, java.awt.BorderLayout.CENTER);
        getContentPane().add(footer, java.awt.BorderLayout.PAGE_END);

        setResizable(false);
        pack();
        // A null reference component centers the window on the screen.
        setLocationRelativeTo(null); // position the JFrame at the center of the screen
    }
    
    /**
     * The form is built only once, so each later call shows the values entered last time; only the
     * callbacks change.
     */
    public void start(final ActionListener connectedActionListener, final ActionListener abortedActionListener)
    {
        _connectedActionListener = connectedActionListener;
        _abortedActionListener = abortedActionListener;
        setVisible(true);
    }
}
