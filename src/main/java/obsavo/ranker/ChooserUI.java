/*
 * Shows a form for picking rank type, group, ranking date range, interaction class and interaction
 * date range, then turns those choices into a Cage. The constructor only builds the form. Its
 * Cancel and Rank buttons just fire action commands at the caller's listener, so whatever handles
 * Rank has to call createCage itself. createCage checks the dates, loads individuals and
 * interactions from the database, applies an automatic first ranking, and then asks the user how
 * to treat any ranking already saved.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.Group;
import obsavo.db.Individual;
import obsavo.db.InteractionSpec;
import obsavo.db.RankType;
import obsavo.db.RankingIdentifier;
import obsavo.ranker.auto.DefaultAutoRanker;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ChooserUI extends JFrame
{
    private static final long serialVersionUID = 1L;

    private JComboBox rankTypeBox;
    private JComboBox groupBox;
    private JDateChooser rankStartDateChooser; 
    private JDateChooser rankEndDateChooser; 
    private JComboBox interactionClassChooser;
    private JDateChooser interactionStartDateChooser; 
    private JDateChooser interactionEndDateChooser; 

    /**
     * The combo-box contents are queried from obsavo here, and any SQLException from those queries
     * goes to the caller.
     */
    public ChooserUI(Obsavo obsavo, WindowListener windowListener, ActionListener actionListener) throws SQLException
    {
	setTitle("Ranking from database");
	
	// Closing does nothing by itself; the supplied WindowListener decides what closing the window
	// means.
	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	
	addWindowListener(windowListener);
        
	rankTypeBox = new JComboBox(obsavo.getRankTypes());
	groupBox = new JComboBox(obsavo.getGroups());
	// Dates are typed as yyyy-MM-dd through an input mask that uses '_' as the placeholder.
	rankStartDateChooser = new JDateChooser("yyyy-MM-dd", "####-##-##", '_');
	rankEndDateChooser = new JDateChooser("yyyy-MM-dd", "####-##-##", '_');
	interactionClassChooser = new JComboBox(obsavo.getInteractionClasses());
	interactionStartDateChooser = new JDateChooser("yyyy-MM-dd", "####-##-##", '_');
	interactionEndDateChooser = new JDateChooser("yyyy-MM-dd", "####-##-##", '_');
	
	JPanel panel = new JPanel(new GridBagLayout());
	JPanel panel2 = new JPanel(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets(10, 0, 5, 0);

	// panel2 holds only this prompt and sits at NORTH, while panel holds the label/field grid and
	// the buttons at SOUTH.
	panel2.add(new JLabel("Please specify the following information:"), c);
	
	//
	// Rank type stuff
	// 
	
	c.gridwidth = 1;

	// Each row puts its label in column 0 with a left inset and its field in column 1; gridy is
	// advanced before each new row.
	c.gridy = 0;
	c.gridx = 0;
	c.insets = new Insets(10, 10, 0, 10);
	
	panel.add(new JLabel("Rank type: "), c);
	
	c.gridx = 1;
	c.insets = new Insets(10, 0, 0, 10);
	
	panel.add(rankTypeBox, c);

	//
	// Group stuff
	// 
	
	c.gridy++;
	c.gridx = 0;
	c.insets = new Insets(10, 10, 0, 10);
	
	panel.add(new JLabel("Group: "), c);
	
	c.gridx = 1;
	c.insets = new Insets(10, 0, 0, 10);
	
	panel.add(groupBox, c);
	
	//	
	// Ranking start/end stuff
	// 
	
	c.gridy++;
	c.gridx = 0;
	c.insets = new Insets(10, 10, 0, 0);
	c.gridwidth = 1;
	panel.add(new JLabel("Ranking start date: "), c);
	
	c.gridx = 1;
	c.insets = new Insets(10, 0, 0, 10);
	panel.add(rankStartDateChooser, c);
	
	c.gridy++;
	c.gridx = 0;
	c.insets = new Insets(10, 10, 0, 0);
	panel.add(new JLabel("Ranking end date: "), c);
	
	c.gridx = 1;
	c.insets = new Insets(10, 0, 0, 10);
	panel.add(rankEndDateChooser, c);
	
	//	
	// Interaction matrix start/end stuff
	// 
	
	c.gridy++;
	c.gridx = 0;
	c.insets = new Insets(10, 10, 0, 0);
	c.gridwidth = 1;
	panel.add(new JLabel("Interaction class: "), c);

	c.gridx = 1;
	c.insets = new Insets(10, 0, 0, 10);
	panel.add(interactionClassChooser, c);

	c.gridy++;
	c.gridx = 0;
	c.insets = new Insets(10, 10, 0, 0);
	c.gridwidth = 1;
	panel.add(new JLabel("Interaction start date: "), c);
	
	c.gridx = 1;
	c.insets = new Insets(10, 0, 0, 10);
	panel.add(interactionStartDateChooser, c);

	c.gridy++;
	c.gridx = 0;
	c.insets = new Insets(10, 10, 0, 0);
	panel.add(new JLabel("Interaction end date: "), c);
	
	c.gridx = 1;
	c.insets = new Insets(10, 0, 0, 10);
	panel.add(interactionEndDateChooser, c);
	
	c.gridy++;
	c.fill = GridBagConstraints.HORIZONTAL;
	
	c.gridx = 0;
	c.insets = new Insets(10, 10, 5, 10);
	JButton cancelButton = new JButton("Cancel");
	// The buttons carry no logic of their own; these action commands let the shared listener tell
	// Cancel from Rank.
	cancelButton.setActionCommand("chooser.cancel");
	cancelButton.addActionListener(actionListener);
	cancelButton.setMnemonic(KeyEvent.VK_C);
	panel.add(cancelButton, c);
	
	c.gridx = 1;
	c.insets = new Insets(10, 10, 5, 10);
	JButton rankButton = new JButton("Rank");
	rankButton.setActionCommand("chooser.rank");
	rankButton.addActionListener(actionListener);
	rankButton.setMnemonic(KeyEvent.VK_R);
	panel.add(rankButton, c);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(panel2, BorderLayout.NORTH);
	getContentPane().add(panel, BorderLayout.SOUTH);
	
	setResizable(false);
	pack();
	setLocationRelativeTo(null);
	
	// Pressing Enter anywhere in the frame triggers Rank.
	getRootPane().setDefaultButton(rankButton);
    }
    
    /**
     * Returns a ready cage, or null when a date range is invalid, no individuals are found, a
     * query fails or the user backs out of a dialog. The null returns come after a message or a
     * user choice.
     */
    public Cage createCage(Obsavo obsavo) {
	Cage theCage = null;
	
	RankType rankType = (RankType)rankTypeBox.getSelectedItem();
	Group group = (Group)groupBox.getSelectedItem();
	Date rankingStartDate = rankStartDateChooser.getDate();
	Date rankingEndDate = rankEndDateChooser.getDate();
	String interactionClass = (String)interactionClassChooser.getSelectedItem();
	Date interactionStartDate = interactionStartDateChooser.getDate();
	Date interactionEndDate = interactionEndDateChooser.getDate();
	
	// The start must be strictly before the end, so equal dates or either field left empty are
	// refused.
	if (rankingStartDate == null || rankingEndDate == null ||
	    !rankingStartDate.before(rankingEndDate)) {
	    JOptionPane.showMessageDialog(this, "Please enter a valid date range for the ranking!");
	    
	    return null;
	}
	
	// A range that is not exactly one calendar month only warns. Only Cancel, the second option,
	// reported as NO_OPTION, stops here; closing the dialog continues.
	if (!Obsavo.isStartOfMonth(rankingStartDate) ||
	    !Obsavo.isEndOfMonth(rankingEndDate) ||
	    !Obsavo.isInSameMonth(rankingStartDate, rankingEndDate)) {
	    Object[] options = { "Proceed", "Cancel" };
	    int val = JOptionPane.showOptionDialog(this, "Ranking does not start and end on the first and the last days\n" +
						   "of the same month; you will NOT be able to save it in Obsavo\n" +
						   "(but it still can be saved as XML or printed as text).",
						   null,
						   JOptionPane.YES_NO_OPTION,
						   JOptionPane.WARNING_MESSAGE,
						   null,
						   options, options[0]);
	    if (val == JOptionPane.NO_OPTION)
		return null;
	}

	if (interactionStartDate == null || interactionEndDate == null ||
	    !interactionStartDate.before(interactionEndDate)) {
	    JOptionPane.showMessageDialog(this, "Please enter a valid date range for the interaction matrix!");
	    
	    return null;
	}
	
	try {
	    // 
	    // Collect all the necessary data
	    //
	    
	    RankingIdentifier rankingId =
		new RankingIdentifier(group,
				      rankType,
				      rankingStartDate,
				      rankingEndDate);
	    InteractionSpec interactionSpec =
		new InteractionSpec(interactionClass,
				    interactionStartDate,
				    interactionEndDate);
	    
	    Individual[] individuals = obsavo.getIndividuals(rankingId);
		
	    // An empty group for this period ends the flow before any interaction query is made.
	    if (individuals.length < 1) {
		Utils.showMessageDialog(this, "There are no individuals to rank between the ranking start and end dates!");
		
		return null;
	    }
	    
	    int[][] interactions = obsavo.getInteractionMatrix(rankingId, interactionSpec, individuals);
	    
	    //
	    // Now create a new cage and do some initial automatic ranking
	    //

	    Cage cage = new Cage(rankingId, interactionSpec, individuals, interactions);
	    
	    // The cage is auto-ranked first, so every later branch, including Default and No, starts
	    // from this order; permute applies newOrder to cage.ranks.
	    int[] newOrder = DefaultAutoRanker.rank(cage);
	    
	    cage.ranks.permute(newOrder, null);
	
	    //
	    // Determine the flow runs differently depending on whether
	    // there are existing rankings in Obsavo
	    //
	    
	    Date latestRankingDate = obsavo.getLatestRankingDateSaved(rankingId);
				
	    if (latestRankingDate == null) {
		String msg = "<html>Obsavo has no exiting ranking for " + rankingId + " or before.<br>" +
					"Ranking will be initialized using default rules.</html>";					
		
		Object[] options = { "Proceed", "Cancel" };

		int val = JOptionPane.showOptionDialog(this,
						       msg,
						       "Initializing ranking",
						       JOptionPane.YES_NO_OPTION,
						       JOptionPane.QUESTION_MESSAGE,
						       null,
						       options, options[0]);

		// Anything but Proceed, including closing the dialog, returns null.
		if (val != JOptionPane.YES_OPTION)
		    return null;
		
		theCage = cage;
	    } 
	    else if (!latestRankingDate.equals(cage.rankingId.startDate) ||
		     !Obsavo.isEndOfMonth(cage.rankingId.endDate) ||
		     !Obsavo.isInSameMonth(cage.rankingId.startDate, cage.rankingId.endDate)) {
		String msg = "<html>Obsavo has no existing ranking for " + rankingId + ";<br>" +
			     "the closest preceding ranking is for " + Obsavo.dateToString(latestRankingDate) + ".<br>" +
			     "After initalizing ranking using default rules,<br>" +
			     "would you like to incorporate the preceding ranking?" + 
			     "</html>";
		
		Object[] options = { "Yes", "No", "Cancel" };

		int val = JOptionPane.showOptionDialog(this,
						       msg,
						       "Initializing ranking",
						       JOptionPane.YES_NO_CANCEL_OPTION,
						       JOptionPane.QUESTION_MESSAGE,
						       null,
						       options, options[0]);
		
		// Yes merges the preceding month's saved ranking into the auto-ranked cage, No keeps the
		// automatic order, and Cancel or closing leaves theCage null.
		if (val == JOptionPane.YES_OPTION) {
		    IncorporatorUI.incorporate(this,
					       "Incorporate previous ranking",
					       cage,
					       obsavo.getRankingInfo(new RankingIdentifier(cage.rankingId.group, cage.rankingId.rankType, latestRankingDate)),
					       false);
						   
		    theCage = cage;
		} 
		else if (val == JOptionPane.NO_OPTION)
		    theCage = cage;
	    } else {
		String msg = "<html>Obsavo has an existing ranking for " + rankingId + ".<br>" +
			     "Load the existing ranking, or initalize using default rules?" + 
			     "</html>";
		
		Object[] options = { "Load", "Default", "Cancel" };

		int val = JOptionPane.showOptionDialog(this,
						       msg,
						       "Initializing ranking",
						       JOptionPane.YES_NO_CANCEL_OPTION,
						       JOptionPane.QUESTION_MESSAGE,
						       null,
						       options, options[0]);
		
		// Load merges the saved ranking for this very rankingId, Default keeps the automatic
		// order, and otherwise null is returned.
		if (val == JOptionPane.YES_OPTION) {
		    IncorporatorUI.incorporate(this, 
					       "Inconsistency with existing ranking",
					       cage,
					       obsavo.getRankingInfo(cage.rankingId),
					       true);
						   
		    theCage = cage;
		} 
		else if (val == JOptionPane.NO_OPTION)
		    theCage = cage;		
	    }
	} catch (SQLException e) {
	    JOptionPane.showMessageDialog(this, e.getMessage());

	    return null;
	}
	
	return theCage;
    }
}
