/*
 * Shows a modal dialog for picking a rank type, group and start date, then loads that ranking from
 * the Obsavo database and merges it into the cage. Defaults come from the cage's ranking
 * identifier and the latest ranking date saved for it; a database error while gathering them
 * aborts with an error dialog. Load builds a RankingIdentifier from the controls, closes the
 * dialog, fetches the RankingInfo and passes it to IncorporatorUI.incorporate with confirmation
 * enabled.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.Group;
import obsavo.db.RankType;
import obsavo.db.RankingIdentifier;
import obsavo.db.RankingInfo;

import com.toedter.calendar.JDateChooser;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The UI for loading a ranking from the database.
 */
public class LoadUI {

    private final MainUI _mainUI;
    private final Obsavo _db;
    private final Cage _cage;
    private int[] _newRanks = null;

    public LoadUI(MainUI mainUI, Obsavo db, Cage cage) {
        _mainUI = mainUI;
        _db = db;
        _cage = cage;
    }

    /**
     * get ranks
     * @return array
     */
    public int[] getNewRanks() { return _newRanks; }

    /**
     * Shows the load dialog.
     */
    public void start(ActionListener l) {
        // Modal, so setVisible at the end blocks until one of the handlers disposes the dialog.
        final JDialog loadDlg =
                new JDialog(_mainUI, "Load/incorporate ranking from Obsavo", true);

        final JComboBox rankTypeComboBox;
        final JComboBox groupComboBox;
        final JDateChooser rankStartDateChooser;
        JLabel descLabel;
        JButton cancelButton, loadButton;

        Date defaultDate;

        {
            RankType[] rankTypeList = null;
            Group[] groupList = null;
            {
                Date latestDate = null;
                try {
                    // All three queries run before any control is built, so a failure leaves
                    // nothing on screen but the error dialog.
                    latestDate = _db.getLatestRankingDateSaved(_cage.rankingId);
                    rankTypeList = _db.getRankTypes();
                    groupList = _db.getGroups();
                } catch(SQLException e) {
                    Utils.showErrorDialog(_mainUI, "Obsavo connection problem: "+e.getMessage());
                    return;
                }
                final String desc;
                // The message depends on the returned date: null, equal to the cage's start date,
                // or any other date, which is then shown.
                if (latestDate == null)
                    desc = "No existing ranking for "+_cage.rankingId+ " or before.";
                else if (latestDate.equals(_cage.rankingId.startDate))
                    desc = "Existing ranking found for "+_cage.rankingId+".";
                else {
                    desc = "No existing ranking for "+_cage.rankingId+";<br>" +
                            "closest preceding one found on"+
                            Obsavo.dateToString(latestDate)+".";
                }
                defaultDate = latestDate;
                descLabel = new JLabel("<html>"+desc+
                        "<br>Specify the ranking to load:</html>");
            }

            rankTypeComboBox = new JComboBox(rankTypeList);
            rankTypeComboBox.setSelectedIndex(RankType.findRankType(rankTypeList, _cage.rankingId.rankType));
            groupComboBox = new JComboBox(groupList);
            groupComboBox.setSelectedIndex(Group.findGroup(groupList, _cage.rankingId.group));
            // Date format and matching input mask, with '_' filling digits not yet entered.
            rankStartDateChooser = new JDateChooser("yyyy-MM-dd", "####-##-##", '_');
            // Falls back to the cage's own start date when the query returned no date.
            rankStartDateChooser.setDate(defaultDate == null ? _cage.rankingId.startDate : defaultDate);

            cancelButton = new JButton("Cancel");
            cancelButton.setMnemonic(KeyEvent.VK_C);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    loadDlg.dispose();
                }
            });
            loadButton = new JButton("Load");
            loadButton.setMnemonic(KeyEvent.VK_L);
            loadButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The controls are read at click time, so the identifier reflects the user's
                    // last choices.
                    RankingIdentifier rId = new RankingIdentifier(
                            (Group)groupComboBox.getSelectedItem(),
                            (RankType)rankTypeComboBox.getSelectedItem(),
                            rankStartDateChooser.getDate());
                    // Closed before the query, so any error or confirmation dialog that follows
                    // appears on its own.
                    loadDlg.dispose();
                    RankingInfo rInfo = null;
                    try {
                        rInfo = _db.getRankingInfo(rId);
                    } catch(SQLException f) {
                        Utils.showErrorDialog(_mainUI, "Obsavo connection problem: "+f.getMessage());
                        return;
                    }
                    // A null result means nothing is stored for the chosen identifier, and this is
                    // reported instead of merged.
                    if (rInfo == null) {
                        Utils.showErrorDialog(_mainUI, "No existing ranking for "+rId+".");
                        return;
                    }
                    // Passing false means the confirmation dialog is shown even when every cage
                    // animal already has an Obsavo rank.
                    IncorporatorUI.incorporate(_mainUI, "Confirm changes to your ranking",
                            _cage, rInfo, false);

                }
            });
        }

        final double xMargin = 10;
        // 10-pixel margins surround two preferred-width columns, labels on the left and controls
        // on the right, and five preferred-height rows.
        final double size[][] =
                {{xMargin, TableLayout.PREFERRED, xMargin, TableLayout.PREFERRED, xMargin},
                        {xMargin, TableLayout.PREFERRED, xMargin,
                                TableLayout.PREFERRED, xMargin,
                                TableLayout.PREFERRED, xMargin,
                                TableLayout.PREFERRED, xMargin,
                                TableLayout.PREFERRED, xMargin}};
        Container pane = loadDlg.getContentPane();
        pane.setLayout(new TableLayout(size[0], size[1]));
        // Spans columns 1 to 3 so the description sits above both columns, centred and
        // top-aligned.
        pane.add(descLabel, "1, 1, 3, 1, c, t");
        pane.add(new JLabel("Rank type: "), "1, 3, r, c");
        pane.add(rankTypeComboBox, "3, 3, f, c");
        pane.add(new JLabel("Group: "), "1, 5, r, c");
        pane.add(groupComboBox, "3, 5, f, c");
        pane.add(new JLabel("Ranking start date: "), "1, 7, r, c");
        pane.add(rankStartDateChooser, "3, 7, f, c");
        pane.add(cancelButton, "1, 9, c, c");
        pane.add(loadButton, "3, 9, c, c");

        // Closing the window only disposes it, the same as Cancel, so no ranking is loaded.
        loadDlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        loadDlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                loadDlg.dispose();
            }
        });
        loadDlg.pack();
        // A null argument centres the dialog on the screen.
        loadDlg.setLocationRelativeTo(null);
        loadDlg.setVisible(true);
    }

}
