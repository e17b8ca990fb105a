/*
 * Main window for one ranking held in a Cage. It shows the interaction matrix between two
 * reorderable headers with rank numbers, Stats and History tabs, and a message panel, and it
 * offers menus to save, auto-rank, resize fonts and close. Actions that need the database check
 * whether it is connected and, if not, run the shared LoginUI with a callback that continues the
 * action once login succeeds. A saved flag is set after a database save or XML dump and cleared by
 * a one-shot listener on the next ranking change; while it is false, closing asks for
 * confirmation. Close, Exit, About and title-bar closing are handed to the listener and window
 * listener passed to the constructor.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.RankingInfo;
import obsavo.ranker.auto.AlphabeticalAutoRanker;
import obsavo.ranker.auto.DefaultAutoRanker;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class MainUI extends JFrame
{
    private static final long serialVersionUID = -1020260228492294181L;

    /**
     * Lets anonymous listeners use this window as the parent of their dialogs, since `this` inside
     * them is the listener.
     */
    private final MainUI frame = this;
    private final Obsavo _db;
    private final Cage _cage;
    /**
     * Both choosers come from the caller, so the last directory and file selected carry over
     * between uses.
     */
    private final JFileChooser _textFileChooser;
    private final JFileChooser _xmlFileChooser;
    private final WindowListener _windowListener;
    /**
     * Receives the Close, Exit and About menu events; Close and Exit reach it only after
     * confirmClosing agrees.
     */
    private final ActionListener _actionListener;
    private final LoginUI _loginUI;
    private final LoadUI _loadUI;

    /**
     * Starts false, so closing a freshly opened ranking always asks first.
     */
    private boolean _ranksSaved = false;
    /**
     * Sets the flag and registers a listener that clears it on the next ranking change and then
     * removes itself. Each call adds one such listener, so two saves with no change in between
     * leave two listeners, and the first change clears the flag through both.
     */
    public void ranksSaved()
    {
        _ranksSaved = true;
        _cage.ranks.addChangedListener(new RankingChangedListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void rankingChanged(RankingChangeEvent e)
            {
                _ranksSaved = false;
                _cage.ranks.removeChangedListener(this); // ...is this okay?! (to remove this listener while it is being invoked)
            }
        });
    }
    /**
     * Returns true at once when the ranking is saved. Otherwise "No" is the default button, and
     * dismissing the dialog yields CLOSED_OPTION, which is not YES_OPTION, so only an explicit
     * "Yes" allows closing.
     */
    private boolean confirmClosing()
    {
        if (!_ranksSaved) {
            final String[] options = new String[]{"Yes", "No"};
            final int n = JOptionPane.showOptionDialog(
                this,
                "This ranking has not been saved.\nAre you sure you want to close it?",
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]
            );
            return n == JOptionPane.YES_OPTION;
        }
        return true;
    }

    /**
     * Number of font steps away from the defaults; each step scales by 1.1, so -2 gives 1/1.21,
     * about 0.826, and a 12-point default becomes about 9.9 points.
     */
    private int _fontSizeDelta = 0;

    private final InteractionMatrixDisplay _interactionMatrixDisplay;
    private final SlidableHeader _slidableHeader;
    private final SwappableHeader _swappableHeader;
    private final StatsPanel _statsPanel;
    private final HistoryPanel _historyPanel;
    /**
     * Print stream of the message panel, given to both headers and the history panel so their
     * messages appear at the bottom of the window.
     */
    private final PrintStream _out;

    private void saveToDatabase()
    {
        // Obsavo accepts only a ranking that covers one whole calendar month, as the message below
        // states. Other ranges can still go to XML or to text.
        final boolean dateReady = Obsavo.isStartOfMonth(_cage.rankingId.startDate) && Obsavo.isEndOfMonth(_cage.rankingId.endDate)
            && Obsavo.isInSameMonth(_cage.rankingId.startDate, _cage.rankingId.endDate);
        if (!dateReady) {
            JOptionPane.showMessageDialog(
                this,
                "Cannot save to Obsavo: ranking does not start and end on\n"
                    + "the first and the last days of the same month!\n"
                    + "(You can still save it in XML or print as text.)"
            );
        } else {
            // Set only when the user answers "Yes" in whichever confirmation dialog appears.
            boolean doTheSaveToDB = false;
            try {
                // A null result is taken to mean no ranking is stored yet for this id, which leads
                // to the simpler confirmation dialog.
                final RankingInfo existingRankingInfo = _db.getRankingInfo(_cage.rankingId);
                if (existingRankingInfo != null) {
                    final StringBuffer confirmationPrompt = new StringBuffer();
                    confirmationPrompt.append("Existing ranking found for " + _cage.rankingId.toString() + ":\n");
                    // ranks.get(i) is the index of the individual at position i, so the names come
                    // out in rank order: with snames A, B, C and ranks 2, 0, 1 the line reads "C A
                    // B".
                    for (int i = 0; i < existingRankingInfo.snames.size(); i++) {
                        confirmationPrompt.append(existingRankingInfo.snames.get(existingRankingInfo.ranks.get(i)));
                        if (i < existingRankingInfo.snames.size() - 1) {
                            confirmationPrompt.append(" ");
                        }
                    }
                    confirmationPrompt.append("\nYour ranking:\n");
                    // The current ranking is listed the same way, so the user can compare the two
                    // orders line by line.
                    for (int i = 0; i < _cage.individuals.length; i++) {
                        confirmationPrompt.append(_cage.individuals[_cage.ranks.get(i)].sname);
                        if (i < _cage.individuals.length - 1) {
                            confirmationPrompt.append(" ");
                        }
                    }
                    confirmationPrompt.append("\nDo you want to overwrite the existing ranking?");
                    final String[] options = new String[]{"Yes", "No"};
                    final int n = JOptionPane.showOptionDialog(
                        this,
                        confirmationPrompt.toString(),
                        "Saving to Obsavo",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[1]
                    );
                    if (n == JOptionPane.YES_OPTION) {
                        doTheSaveToDB = true;
                    }
                } else {
                    final String[] options = new String[]{"Yes", "No"};
                    final int n = JOptionPane.showOptionDialog(
                        this,
                        "Are you sure you want to save it to the database?",
                        "Saving to Obsavo",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[1]
                    );
                    if (n == JOptionPane.YES_OPTION) {
                        doTheSaveToDB = true;
                    }
                }
                if (doTheSaveToDB) {
                    // ranksSaved runs only after the write returns. An SQLException from the
                    // lookup or the write shows its message and leaves the saved flag as it was.
                    _db.writeRankingInfo(_cage.rankingId, _cage.individuals, _cage.ranks.get());
                    ranksSaved();
                    Utils.showMessageDialog(frame, "Ranking saved to Obsavo!");
                }
            } catch (SQLException ex) {
                Utils.showErrorDialog(frame, ex.getMessage());
            }
        }
    }

    /**
     * Builds the File/Database menu. Save, XML dump and text print act here, while Close and Exit
     * go through confirmClosing to the external listener.
     */
    private JMenu setupFileDatabaseMenu()
    {
        final JMenu fileDatabase = new JMenu("File/Database");
        fileDatabase.setMnemonic(KeyEvent.VK_F);
        
        JMenuItem saveToDB = new JMenuItem("Save Ranking to Obsavo");
        saveToDB.setMnemonic(KeyEvent.VK_S);
        saveToDB.addActionListener(new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // When not connected the save runs from the login callback instead. The abort
                // callback is empty, so cancelling the login drops the save.
                if (!_db.isConnected()) {
                    // Log in first, then save once connected.
                    _loginUI.start(
                        new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e1) {
                                saveToDatabase();
                            }
                        },
                        new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e1) {}
                        }
                    );
                } else {
                    saveToDatabase();
                }
            }
        });
        fileDatabase.add(saveToDB);
        
        JMenuItem dumpToXML = new JMenuItem("Dump Ranker State to XML File");
        dumpToXML.setMnemonic(KeyEvent.VK_D);
        dumpToXML.addActionListener(new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                final int returnVal = _xmlFileChooser.showOpenDialog(frame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // An existing file is replaced only after an explicit "Yes"; "No" or closing
                    // the dialog returns without writing.
                    if (_xmlFileChooser.getSelectedFile().exists()) {
                        final String[] options = new String[]{"Yes", "No"};
                        final int n = JOptionPane.showOptionDialog(
                            frame,
                            "Overwrite the existing file?",
                            "Warning",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]
                        );
                        if (n != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    try {
                        _cage.dumpToXML(_xmlFileChooser.getSelectedFile());
                        // A successful dump counts as saving, so closing afterwards does not ask
                        // until the ranking changes again.
                        ranksSaved();
                        Utils.showMessageDialog(frame, "Ranker state successfully dumped.");
                    } catch (Obsavo.DumpToXMLException ex) {
                        Utils.showErrorDialog(frame, ex.getMessage());
                    }
                }
            }
        });
        fileDatabase.add(dumpToXML);

        JMenuItem print = new JMenuItem("Print Ranker State to Text File");
        print.setMnemonic(KeyEvent.VK_P);
        print.addActionListener(new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int returnVal = _textFileChooser.showSaveDialog(frame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    if (_textFileChooser.getSelectedFile().exists()) {
                        final String[] options = new String[]{"Yes", "No"};
                        final int n = JOptionPane.showOptionDialog(
                            frame,
                            "Overwrite the existing file?",
                            "Warning",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]
                        );
                        if (n != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    // The stream is opened with append set to false, so an existing file is
                    // truncated. If it cannot be opened, an error is shown and nothing is written.
                    PrintStream out = null;
                    try {
                        out = new PrintStream(new FileOutputStream(_textFileChooser.getSelectedFile(), false));
                    } catch (FileNotFoundException ex) {
                        Utils.showErrorDialog(frame, "Error printing to file: " + ex.getMessage());
                        return;
                    }
                    // Cage state and then the stats are written to the same file. Printing does
                    // not call ranksSaved, so the close prompt still appears.
                    _cage.print(out);
                    _statsPanel.print(out);
                    out.close();
                    Utils.showMessageDialog(frame, "File successfully printed.");
                }
            }
        });
        fileDatabase.add(print);

        final JMenuItem close = new JMenuItem("Close Current Ranking");
        close.setMnemonic(KeyEvent.VK_C);
        // The action command lets the shared listener tell Close apart from Exit, which uses
        // "exit".
        close.setActionCommand("main.close");
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (confirmClosing())
                    _actionListener.actionPerformed(e);
            }
        });
        fileDatabase.add(close);

        final JMenuItem exit = new JMenuItem("Exit");
        exit.setMnemonic(KeyEvent.VK_E);
        exit.setActionCommand("exit");
        exit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (confirmClosing())
                    _actionListener.actionPerformed(e);
            }
        });
        fileDatabase.add(exit);
        
        return fileDatabase;
    }

    /**
     * Label showing a 1-based rank number: index 0 shows "1". Its font is read from the UIManager
     * key made of the class name plus ".font", the key that updateUI rewrites when the font size
     * changes.
     */
    public static class RankLabel extends JLabel
    {
        private static final long serialVersionUID = 1L;
        public RankLabel(int i)
        {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setFont((Font)UIManager.get(this.getClass().getName() + ".font"));
            setOpaque(true);
            setBackground(Color.DARK_GRAY);
            setForeground(Color.LIGHT_GRAY);
            setText(Integer.toString(i + 1));
            setToolTipText(Integer.toString(i + 1));
        }

        /**
         * Re-reads the font whenever the component tree is refreshed, so a font-size change also
         * reaches labels that already exist.
         */
        @Override
        public void updateUI()
        {
            super.updateUI();
            setFont((Font)UIManager.get(this.getClass().getName() + ".font"));
        }
    }

    /**
     * Hides the window, rewrites each listed class's ".font" key from its ".font.default" key
     * scaled by 1.1 to the power of the delta, refreshes every component, re-packs and shows the
     * window again. Scaling always starts from the default font, so repeated steps do not pile up
     * rounding. Each class in the list needs a ".font.default" entry for this to work.
     */
    private void updateUI()
    {
        setVisible(false); // avoid being updated on the fly
        final float scale = (float)Math.pow(1.1, _fontSizeDelta);
        for (Class<?> c : Main.CLASSES_WITH_CHANGABLE_FONT_SIZES) {
            final Font font = (Font)UIManager.get(c.getName() + ".font.default");
            UIManager.put(c.getName() + ".font", new FontUIResource(font.deriveFont(font.getSize() * scale)));
        }
        SwingUtilities.updateComponentTreeUI(frame);
        pack();
        setVisible(true);
    }

    /**
     * Builds the Rank menu: loading from the database, plus two automatic rankers that each
     * compute a new order from the cage and apply it to the shared ranking.
     */
    private JMenu setupRankMenu()
    {
        final JMenu rank = new JMenu("Rank");
        rank.setMnemonic(KeyEvent.VK_R);
        
        JMenuItem load = new JMenuItem("Load/Incorporate from Obsavo");
        load.setMnemonic(KeyEvent.VK_L);
        load.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e1)
            {
                // Nothing needs to happen after a load, so the callback given to LoadUI is empty.
                final ActionListener loadedActionListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                    }
                };
                // Same pattern as saving: log in first when needed and open the load dialog from
                // the connected callback; aborting the login does nothing.
                if (!_db.isConnected()) {
                    // Log in first, then open the load dialog once connected.
                    _loginUI.start(
                        new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                _loadUI.start(loadedActionListener);
                            }
                        },
                        new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {}
                        }
                    );
                } else {
                    _loadUI.start(loadedActionListener);
                }
            }
        });
        rank.add(load);

        JMenuItem autoAlpha = new JMenuItem("Alphabetical");
        autoAlpha.setMnemonic(KeyEvent.VK_A);
        autoAlpha.addActionListener(new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The ranker returns an int array computed from the cage, which permute applies to
                // the current order.
                final int[] newRanks = AlphabeticalAutoRanker.rank(_cage);
                _cage.ranks.permute(newRanks, null);
            }
        });
        rank.add(autoAlpha);

        JMenuItem autoDefault = new JMenuItem("Default Rules");
        autoDefault.setMnemonic(KeyEvent.VK_D);
        autoDefault.addActionListener(new ActionListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                final int[] newRanks = DefaultAutoRanker.rank(_cage);
                _cage.ranks.permute(newRanks, null);
            }
        });
        rank.add(autoDefault);

        return rank;
    }

    /**
     * Each item changes the step count by one, or sets it back to zero for Reset, and then
     * rebuilds all fonts. The count has no bound in either direction.
     */
    private JMenu setupViewMenu()
    {
        final JMenu view = new JMenu("View");
        view.setMnemonic(KeyEvent.VK_V);
        
        JMenuItem decreaseFontItem = new JMenuItem("Decrease Font Size");
        decreaseFontItem.setMnemonic(KeyEvent.VK_D);
        decreaseFontItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _fontSizeDelta--;
                updateUI();
            }
        });
        view.add(decreaseFontItem);
        
        JMenuItem resetFontItem = new JMenuItem("Reset Font Size");
        resetFontItem.setMnemonic(KeyEvent.VK_R);
        resetFontItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _fontSizeDelta = 0;
                updateUI();
            }
        });
        view.add(resetFontItem);

        JMenuItem increaseFontItem = new JMenuItem("Increase Font Size");
        increaseFontItem.setMnemonic(KeyEvent.VK_I);
        increaseFontItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _fontSizeDelta++;
                updateUI();
            }
        });
        view.add(increaseFontItem);

        return view;
    }

    private JMenu setupHelpMenu()
    {
        final JMenu help = new JMenu("Help");
        help.setMnemonic(KeyEvent.VK_H);
        
        final JMenuItem about = new JMenuItem("About");
        about.setMnemonic(KeyEvent.VK_A);
        // About goes straight to the external listener under the "about" command, with no
        // confirmation, since it does not close anything.
        about.setActionCommand("about");
        about.addActionListener(_actionListener);
        help.add(about);
        
        return help;
    }

    /**
     * Builds the whole window and shows it before returning, so creating a MainUI is enough to
     * display it. The load dialog shares the same database object and cage.
     */
    public MainUI(
        WindowListener windowListener,
        ActionListener actionListener,
        Obsavo db,
        final Cage cage,
        JFileChooser textFileChooser,
        JFileChooser xmlFileChooser, LoginUI loginUI
    )
    {
        super();
        setTitle(cage.rankingId.toString() + "; " + cage.interactionSpec.toString());
        int nCornerCells = 1; // the top-left corner cells
        boolean includeRankLabels = true;
        _db = db;
        _cage = cage;
        _textFileChooser = textFileChooser;
        _xmlFileChooser = xmlFileChooser;
        _windowListener = windowListener;
        _actionListener = actionListener;
        _loginUI = loginUI;
        _loadUI = new LoadUI(this, db, cage);
        
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // handled by window listener
        // Title-bar closing reaches the external window listener only after the user confirms an
        // unsaved ranking.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
                if (confirmClosing())
                    _windowListener.windowClosing(e);
            }
        });
        
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(setupFileDatabaseMenu());
        menuBar.add(setupRankMenu());
        menuBar.add(setupViewMenu());
        menuBar.add(setupHelpMenu());
        setJMenuBar(menuBar);
        
        // The interaction matrix and slidable/swappable headers
        JPanel p = new JPanel();
        _slidableHeader = new SlidableHeader(_cage.ranks, _cage.individuals);
        _swappableHeader = new SwappableHeader(_cage.ranks, _cage.individuals);
        _interactionMatrixDisplay = new InteractionMatrixDisplay(_cage.ranks, _cage.matrix);
        // Column 0 holds the swappable header, column 1 the rank labels and the remaining columns
        // the matrix, and rows follow the same plan. With 5 individuals that gives 7 columns and 7
        // rows: the slidable header spans columns 2 to 6 of row 0, and the matrix spans columns
        // and rows 2 to 6.
        final int ncols = 1 + (includeRankLabels ? 1 : 0) + _cage.ranks.size();
        final int nrows = 1 + (includeRankLabels ? 1 : 0) + _cage.ranks.size();
        final double columnSizes[] = new double[ncols];
        final double rowSizes[] = new double[nrows];
        for (int i = 0; i < ncols; i++) {
            columnSizes[i] = TableLayout.PREFERRED;
        }
        for (int i = 0; i < nrows; i++) {
            rowSizes[i] = TableLayout.PREFERRED;
        }
        // Every column and row uses its component's preferred size, so the matrix cells and labels
        // set the grid dimensions.
        columnSizes[0] = TableLayout.PREFERRED;
        rowSizes[0] = TableLayout.PREFERRED;
        if (includeRankLabels) {
            columnSizes[1] = TableLayout.PREFERRED;
            rowSizes[1] = TableLayout.PREFERRED;
        }
        p.setLayout(new TableLayout(columnSizes, rowSizes));
        // The four-argument constraints give first column, first row, last column and last row;
        // the offset of 2 skips the header cell and the rank-label cell.
        p.add(_slidableHeader, new TableLayoutConstraints(nCornerCells + (includeRankLabels ? 1 : 0), 0, ncols - 1, 0));
        p.add(_swappableHeader, new TableLayoutConstraints(0, nCornerCells + (includeRankLabels ? 1 : 0), 0, nrows - 1));
        p.add(_interactionMatrixDisplay, new TableLayoutConstraints(nCornerCells + (includeRankLabels ? 1 : 0), nCornerCells + (includeRankLabels ? 1 : 0), ncols - 1, nrows - 1));
        if (includeRankLabels) {
            for (int i = 0; i < _cage.ranks.size(); i++) {
                // Two labels per rank: one above matrix column i in row 1, and one beside matrix
                // row i in column 1.
                p.add(new RankLabel(i), new TableLayoutConstraints(2 + i, 1));
                p.add(new RankLabel(i), new TableLayoutConstraints(1, 2 + i));
            }
        }
        JScrollPane matrixSP = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The scroll pane asks for half the screen width and three quarters of its height, for
        // example 960 by 810 on a 1920 by 1080 screen.
        matrixSP.setPreferredSize(new Dimension(
            Toolkit.getDefaultToolkit().getScreenSize().width / 2,
            (Toolkit.getDefaultToolkit().getScreenSize().height * 3) / 4
        ));

        // The stats panel
        _statsPanel = new StatsPanel(_interactionMatrixDisplay, _cage.ranks, _cage.individuals, _cage.matrix);

        // The History panel
        _historyPanel = new HistoryPanel(_cage.ranks);
        
        // The JTabbedPane with the Stats and History panels
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Stats", null, _statsPanel, "Show stats about the current ranking");
        tabbedPane.addTab("History", null, _historyPanel, "Show/undo history of reordering operations");
        tabbedPane.setSelectedIndex(0);
        tabbedPane.setMinimumSize(new Dimension(20, 20));
        // The tab area starts at the stats panel's preferred size, while the small minimum still
        // lets the split divider shrink it.
        tabbedPane.setPreferredSize(_statsPanel.getPreferredSize());
        
        // The message panel
        MessagePanel messagePanel = new MessagePanel(500);
        _out = messagePanel.getPrintStream();
        
        // These three components send their messages to the message panel through the shared
        // stream.
        _slidableHeader.setOut(_out);
        _swappableHeader.setOut(_out);
        _historyPanel.setOut(_out);

        // Matrix on the left, tabs on the right, and the message panel below both.
        JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, matrixSP, tabbedPane);
        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topSplit, messagePanel);
        getContentPane().add(mainSplit);
        pack();
        setLocationRelativeTo(null); // position the JFrame at the center of the screen
        setVisible(true);
    } 

    /**
     * Redraws the matrix, both headers and the stats from the current cage data.
     */
    public void refresh()
    {
        _interactionMatrixDisplay.refresh();
        _swappableHeader.refresh();
        _slidableHeader.refresh();
        _statsPanel.redisplay();
    }
}
