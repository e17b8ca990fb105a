/*
 * Shows, for the order currently held in a Ranking, how many below-diagonal entries of the
 * interaction matrix are positive, and which rank pairs reach the largest value and the largest
 * rank gap. Stats reads the matrix through the ranking, so row and column positions are ranks
 * rather than original indices. The panel keeps one Stats object and a staleness flag, and
 * recomputes only inside redisplay. A ranking change marks the stats stale but redisplays at once
 * only when the panel is visible; otherwise the componentShown hook catches up. Picking a pair in
 * either combo box asks the parent display to highlight that entry.
 */
package obsavo.ranker;

import obsavo.db.Individual;
import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatsPanel extends JPanel implements RankingChangedListener,ActionListener {
	private static final long serialVersionUID = 1330200575513632020L;

	/** The parent interaction matrix display. */
	protected final InteractionMatrixDisplay _interactionMatrixDisplay;
	
	/** The main ranking object. */
	protected final Ranking _ranks;

	/** The main interaction matrix (in original order). */
	protected final int[][] _matrix;
	
	/** The main individuals array (in original order). */
	protected final Individual[] _individuals;
	
	/** The current statistics object. */
	protected Stats _stats;
	
	/** Indicates whether the statistics are up-to-date. */
	protected boolean _statsUpToDate;
	
	/** The fields names. */
	protected final String[] _componentNames={
		"# pairs rev.:",
		"# pairs significantly rev.:",
		"Max. rev. magnitude:",
		"Pairs with max. rev. magnitude:",
		"Max. rev. distance:",
		"Pairs with max. rev. distance:",
	};

	/** The fields descriptions. */
	protected final String[] _componentDescriptions={
		"<html><b>Number of reversed pairs</b>:<br>i.e., number of positive entries below diagonal</html>",
		"<html><b>Number of significantly reversed pairs</b>:<br>i.e., number of positive entries below diagonal<br>with at least 2 interactions</html>",
		"<html><b>Maximum reversal magnitude</b>:<br>i.e., the maximum value among positive entries below diagonal,<br>or 0 if there are no positive entries below diagonal</html>",
		"<html><b>Pairs with the maximum reversal magnitude</b>:<br>select the pair to highlight the corresponding matrix entry</html>",
		"<html><b>Maximum reversal distance in ranks</b>:<br>i.e., the maximum difference between actor/actee ranks<br>among posititve entries below diagonal,<br>or 0 if there are no positive entries below diagonal</html>",
		"<html><b>Pairs with the maximum reversal distance</b>:<br>select the pair to highlight the corresponding matrix entry</html>",
	};

	/** The fields display. */
	protected final JLabel _numPairsReversed;
	protected final JLabel _numPairsSignificantlyReversed;
	protected final JLabel _maxReversalMagnitude;
	/**
	 * Item 0 of each combo box is a placeholder, so item k+1 shows pair k of the matching Stats
	 * lists.
	 */
	protected final JComboBox _pairsWithMaxReversalMagnitude;
	protected final JLabel _maxReversalDistance;
	protected final JComboBox _pairsWithMaxReversalDistance;

	/** The fields components. */
	protected final Component[] _components;

	/**
	 * All i and j values stored here are rank positions, with i>j, not indices into the matrix or
	 * individuals arrays.
	 */
	public static class Stats{
		protected int numPairsReversed;
		protected int numPairsSignificantlyReversed;
		protected int maxReversalMagnitude;
		/**
		 * The i and j lists are parallel: entry k of each together forms one pair.
		 */
		protected ArrayList<Integer> iWithMaxReversalMagnitude;
		protected ArrayList<Integer> jWithMaxReversalMagnitude;
		protected int maxReversalDistance;
		protected ArrayList<Integer> iWithMaxReversalDistance;
		protected ArrayList<Integer> jWithMaxReversalDistance;
		public Stats(Ranking ranks, int[][] matrix){
			compute(ranks,matrix);
		}
		public void compute(Ranking ranks, int[][] matrix){

			// Reversed entries:
			numPairsReversed=0;
			numPairsSignificantlyReversed=0;
			maxReversalMagnitude=0;
			maxReversalDistance=0;
			int i,j;
			// Visits the strictly lower triangle in rank order, so each pair of rank positions is
			// read once as matrix[individual at rank i][individual at rank j]. For ranks [2,0,1],
			// i=1 and j=0 read matrix[0][2].
			for(i=0;i<ranks.size();i++)
			for(j=0;j<i;j++)
			if(matrix[ranks.get(i)][ranks.get(j)]>0){
				numPairsReversed++;
				// A value above 1 means at least two interactions, which is what counts as
				// significant.
				if(matrix[ranks.get(i)][ranks.get(j)]>1)
					numPairsSignificantlyReversed++;
				if(matrix[ranks.get(i)][ranks.get(j)]>maxReversalMagnitude)
					maxReversalMagnitude=matrix[ranks.get(i)][ranks.get(j)];
				// Distance is the rank gap; a positive entry at i=4, j=1 gives 3.
				if(i-j>maxReversalDistance)
					maxReversalDistance=i-j;
			}

			// Pairswise info:
			iWithMaxReversalMagnitude=new ArrayList<Integer>();
			jWithMaxReversalMagnitude=new ArrayList<Integer>();
			iWithMaxReversalDistance=new ArrayList<Integer>();
			jWithMaxReversalDistance=new ArrayList<Integer>();
			// With no positive entries the maximum stays 0, and the equality test below would then
			// match every zero cell; the guard keeps all four lists empty instead.
			if(numPairsReversed>0)
			for(i=0;i<ranks.size();i++)
			for(j=0;j<i;j++){
				if(matrix[ranks.get(i)][ranks.get(j)]==maxReversalMagnitude){
					iWithMaxReversalMagnitude.add(i);
					jWithMaxReversalMagnitude.add(j);
				}
				// Only positive entries count, since many zero cells share the maximum gap.
				if(matrix[ranks.get(i)][ranks.get(j)]>0){
					if(i-j==maxReversalDistance){
						iWithMaxReversalDistance.add(i);
						jWithMaxReversalDistance.add(j);
					}
				}
			}
			
		}
	}

	public StatsPanel(InteractionMatrixDisplay interactionMatrixDisplay, Ranking ranks, Individual[] individuals, int[][] matrix){
		_interactionMatrixDisplay=interactionMatrixDisplay;
		_ranks=ranks;
		_matrix=matrix;
		_individuals=individuals;

		// Compute initial stats:
		_stats=new Stats(ranks,matrix);
		// Left false so the first redisplay recomputes and fills the fields; until then the labels
		// are empty.
		_statsUpToDate=false;

		// Fields:
		_numPairsReversed=new JLabel();
		_numPairsReversed.setHorizontalAlignment(SwingConstants.LEFT);
		_numPairsSignificantlyReversed=new JLabel();
		_numPairsSignificantlyReversed.setHorizontalAlignment(SwingConstants.LEFT);
		_maxReversalMagnitude=new JLabel();
		_maxReversalMagnitude.setHorizontalAlignment(SwingConstants.LEFT);
		_pairsWithMaxReversalMagnitude=new JComboBox();
		_maxReversalDistance=new JLabel();
		_maxReversalDistance.setHorizontalAlignment(SwingConstants.LEFT);
		_pairsWithMaxReversalDistance=new JComboBox();

		// Register for ranking changes:
		_ranks.addChangedListener(this);

		// Layout:
		double border=5;
		// Columns are border, name, border, value, border; six preferred-height rows sit between
		// borders, so field k lands in row 1+2k.
		double size[][] =
		{
			{border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border },
			{border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border,
				 TableLayout.PREFERRED, border, TableLayout.PREFERRED, border,
				 TableLayout.PREFERRED, border, TableLayout.PREFERRED, border}
		};
		setLayout(new TableLayout(size[0],size[1]));
		_components=new Component[]{
			_numPairsReversed,
			_numPairsSignificantlyReversed,
			_maxReversalMagnitude,
			_pairsWithMaxReversalMagnitude,
			_maxReversalDistance,
			_pairsWithMaxReversalDistance,
		};
		for(int i=0;i<_components.length;i++){
			JLabel label=new JLabel(_componentNames[i]);
			label.setToolTipText(_componentDescriptions[i]);
			// Name goes in column 1, right-aligned; value in column 3, filling the width; field 2
			// goes in row 5.
			add(label,"1 "+(1+(i*2))+" r c");
			add(_components[i],"3 "+(1+(i*2))+" f c");
		}

		// Display only if visible:
		addComponentListener(new ComponentAdapter(){
			// Applies ranking changes that arrived while the panel was hidden.
			public void componentShown(ComponentEvent e) {
				if(!_statsUpToDate)
					redisplay();
			}
		});

	}

	/** Creates a new object from a text to be displayed in combobox. */
	protected static Object makeObject(final String text){
		// The combo box shows each item through toString, so this wrapper displays the given text.
		return new Object() { public String toString() { return text; } };
	}

	/**
	 * Recomputes when stale, then rewrites the labels and rebuilds both combo boxes; this panel is
	 * detached as listener during each rebuild so removeAllItems and addItem never reach
	 * actionPerformed.
	 */
	protected void redisplay(){
		// Compute stats if needed:
		if(!_statsUpToDate){
			_stats.compute(_ranks,_matrix);
			_statsUpToDate=true;
		}

		// Reversed entries:
		_numPairsReversed.setText(Integer.toString(_stats.numPairsReversed));
		_numPairsSignificantlyReversed.setText(Integer.toString(_stats.numPairsSignificantlyReversed));
		_maxReversalMagnitude.setText(Integer.toString(_stats.maxReversalMagnitude));
		_pairsWithMaxReversalMagnitude.removeActionListener(this); // to avoid triggering action events.
		_pairsWithMaxReversalMagnitude.removeAllItems();
		// Placeholder at index 0 keeps pair k at item k+1, matching the index-1 lookup in
		// actionPerformed.
		_pairsWithMaxReversalMagnitude.addItem(makeObject(_stats.iWithMaxReversalMagnitude.isEmpty()?"(None)":"(Click to Choose)")); 
		for(int k=0;k<_stats.iWithMaxReversalMagnitude.size();k++){
			int i=_stats.iWithMaxReversalMagnitude.get(k);
			int j=_stats.jWithMaxReversalMagnitude.get(k);
			// Shows names with 1-based ranks, so rank position 4 appears as "(5)".
			_pairsWithMaxReversalMagnitude.addItem(
				makeObject(
					_individuals[_ranks.get(i)].sname+" ("+(i+1)+")"
					+" vs. "
					+_individuals[_ranks.get(j)].sname+" ("+(j+1)+")"
				)
			);
		}
		_pairsWithMaxReversalMagnitude.addActionListener(this); // to listen to action events again.
		_maxReversalDistance.setText(Integer.toString(_stats.maxReversalDistance));
		_pairsWithMaxReversalDistance.removeActionListener(this); // to avoid triggering action events.
		_pairsWithMaxReversalDistance.removeAllItems();
		_pairsWithMaxReversalDistance.addItem(makeObject(_stats.iWithMaxReversalDistance.isEmpty()?"(None)":"(Click to Choose)")); 
		for(int k=0;k<_stats.iWithMaxReversalDistance.size();k++){
			int i=_stats.iWithMaxReversalDistance.get(k);
			int j=_stats.jWithMaxReversalDistance.get(k);
			_pairsWithMaxReversalDistance.addItem(
				makeObject(
					_individuals[_ranks.get(i)].sname+" ("+(i+1)+")"
					+" vs. "
					+_individuals[_ranks.get(j)].sname+" ("+(j+1)+")"
				)
			);
		}
		_pairsWithMaxReversalDistance.addActionListener(this); // to listen to action events again.
	}

	
	// Interface RankingChangedListener:
	public void rankingChanged(RankingChangeEvent e) {
		// Stale stats are not computed while hidden; componentShown handles them later.
		_statsUpToDate=false;
		if(isVisible())
			redisplay();
	}

	// Interface ActionListener:
	public void actionPerformed(ActionEvent e) {
		JComboBox cb=(JComboBox)e.getSource();
		int index=cb.getSelectedIndex();
		// Index 0 is the placeholder, so choosing it highlights nothing.
		if(index==-1 || index==0)
			return; // if clearing e.g. happens
		if(cb==_pairsWithMaxReversalMagnitude){
			// Passes rank positions straight through, since the lists hold ranks rather than
			// matrix indices.
			int i=_stats.iWithMaxReversalMagnitude.get(index-1);
			int j=_stats.jWithMaxReversalMagnitude.get(index-1);
			_interactionMatrixDisplay.selectDisplayEntry(i,j);
		}else if(cb==_pairsWithMaxReversalDistance){
			int i=_stats.iWithMaxReversalDistance.get(index-1);
			int j=_stats.jWithMaxReversalDistance.get(index-1);
			_interactionMatrixDisplay.selectDisplayEntry(i,j);
		}
	}

	/** Prints basic info on the given print stream. */
	public void print(PrintStream out){
		// The fields are stale while the panel is hidden (e.g. behind the History tab).
		redisplay();
		// Widest field name sets the padding so all values start in one column.
		int maxNameLength=0;
		for(int i=0;i<_componentNames.length;i++){
			int nameLength=_componentNames[i].length();
			if(maxNameLength<nameLength)
				maxNameLength=nameLength;
		}
		for(int i=0;i<_components.length;i++){
			// "%1$Ns" right-justifies the name to width N, matching the right-aligned labels.
			out.format("%1$"+maxNameLength+"s ",_componentNames[i]);
			if(_components[i] instanceof JLabel){
				out.print(((JLabel)_components[i]).getText());
			}else if(_components[i] instanceof JComboBox){
				JComboBox cb=(JComboBox)_components[i];
				// Starts at 1 to skip the placeholder and joins pairs with ", "; with no pairs
				// nothing follows the name.
				for(int j=1;j<cb.getItemCount();j++){
					if(j!=1)
						out.print(", ");
					out.print(cb.getItemAt(j));
				}
			}
			out.println();
		}
	}

}
