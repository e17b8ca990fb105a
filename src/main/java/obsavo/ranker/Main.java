/*
 * Starts the ranker on the Swing event thread and gives the rescalable label classes their
 * UIManager fonts. It then moves between windows on the string action commands they send. Opening
 * a chooser or a main window hides the welcome window, and closing either shows it again. The
 * database is logged in through the login dialog the first time a ranking is created without a
 * connection.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

/**
 * The program's start. It holds the database and the windows, and answers the action commands and
 * window closings that they hand to it. The welcome window is hidden while a chooser or a main
 * window is open.
 */
public class Main extends WindowAdapter implements ActionListener
{
    /**
     * For each class listed, main stores the Label font under both "<class name>.font" and "<class
     * name>.font.default". The header cells look up "<class name>.font" by their runtime class, so
     * SwappableHeader.Cell needs its own entry.
     */
    public static final Class<?>[] CLASSES_WITH_CHANGABLE_FONT_SIZES = {
        MainUI.RankLabel.class,
        InteractionMatrixDisplay.DisplayEntry.class,
        SlidableHeader.Cell.class,
        SwappableHeader.Cell.class
    };

    private final Obsavo _db;
    private final LoginUI _loginUI;
    private final AboutUI _aboutUI = new AboutUI();
    /**
     * The choosers live as long as Main and are handed to every MainUI, so each keeps its current
     * directory from one window to the next.
     */
    private final JFileChooser _textFileChooser = new JFileChooser();
    private final JFileChooser _xmlFileChooser = new JFileChooser();
    private final WelcomeUI _welcomeUI;
    /**
     * Set by openChooser and set back to null when the chooser ranks or is cancelled.
     */
    private ChooserUI _chooserUI = null;
    private MainUI _mainUI = null;

    private Main(Obsavo db)
    {
        _db = db;
        _loginUI = new LoginUI(db);
        _textFileChooser.setFileFilter(new FileNameExtensionFilter("Text files", "txt"));
        _xmlFileChooser.setFileFilter(new FileNameExtensionFilter("XML files", "xml"));
        _welcomeUI = new WelcomeUI(this, this);
        _welcomeUI.setVisible(true);
    }

    public static void main(String[] args)
    {
        // The windows and the UIManager settings are built on the event thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                final Font font = new FontUIResource(UIManager.getFont("Label.font"));
                for (Class<?> c : CLASSES_WITH_CHANGABLE_FONT_SIZES) {
                    UIManager.put(c.getName() + ".font.default", font);
                    UIManager.put(c.getName() + ".font", font);
                }
                try {
                    new Main(new Obsavo());
                } catch (ClassNotFoundException e) {
                    // new Obsavo() throws ClassNotFoundException when the driver class cannot be
                    // loaded; with no database the program ends with status 1.
                    Utils.showErrorDialog(null, "The PostgreSQL driver is missing: " + e.getMessage());
                    System.exit(1);
                }
            }
        });
    }

    private void openChooser()
    {
        try {
            // If the constructor throws, the field is never assigned and the welcome window stays
            // visible with the error shown over it.
            _chooserUI = new ChooserUI(_db, this, this);
            _welcomeUI.setVisible(false);
            _chooserUI.setVisible(true);
        } catch (SQLException e) {
            Utils.showErrorDialog(_welcomeUI, e.getMessage());
        }
    }

    private void closeChooser()
    {
        _chooserUI.dispose();
        _chooserUI = null;
        _welcomeUI.setVisible(true);
    }

    private void openMainUI(Cage cage)
    {
        _welcomeUI.setVisible(false);
        _mainUI = new MainUI(this, this, _db, cage, _textFileChooser, _xmlFileChooser, _loginUI);
    }

    private void closeMainUI()
    {
        _mainUI.dispose();
        _mainUI = null;
        _welcomeUI.setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        final String command = e.getActionCommand();
        if (command.equals("welcome.create")) {
            // Without a connection, LoginUI.start is given two listeners: the first opens the
            // chooser and the second does nothing.
            if (_db.isConnected()) {
                openChooser();
            } else {
                _loginUI.start(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e1) {
                            openChooser();
                        }
                    },
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e1) {}
                    }
                );
            }
        } else if (command.equals("chooser.rank")) {
            // A null cage leaves the chooser open: createCage has told the user why.
            final Cage cage = _chooserUI.createCage(_db);
            if (cage != null) {
                // The chooser is disposed here rather than through closeChooser, so the welcome
                // window is not shown again between the chooser and the main window.
                _chooserUI.dispose();
                _chooserUI = null;
                openMainUI(cage);
            }
        } else if (command.equals("chooser.cancel")) {
            closeChooser();
        } else if (command.equals("welcome.restore")) {
            // A cancelled dialog does nothing, and a file that fails to load leaves the welcome
            // window up with the message.
            if (_xmlFileChooser.showOpenDialog(_welcomeUI) == JFileChooser.APPROVE_OPTION) {
                try {
                    openMainUI(Cage.loadFromXML(_xmlFileChooser.getSelectedFile()));
                } catch (Obsavo.LoadFromXMLException ex) {
                    Utils.showErrorDialog(_welcomeUI, ex.getMessage());
                }
            }
        } else if (command.equals("main.close")) {
            closeMainUI();
        } else if (command.equals("about")) {
            _aboutUI.setVisible(true);
        } else if (command.equals("exit")) {
            System.exit(0);
        }
    }

    /**
     * Windows are told apart by identity, so a closing from a window whose field is already null
     * matches no branch and is ignored.
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
        // MainUI has asked for confirmation before it hands its closing on.
        if (e.getWindow() == _welcomeUI)
            System.exit(0);
        else if (e.getWindow() == _chooserUI)
            closeChooser();
        else if (e.getWindow() == _mainUI)
            closeMainUI();
    }
}
