package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * The interaction matrix shown in rank order.
 * 
 * It is linked to one {@link Ranking} and receives an event on each change to the ranking.
 */
public class InteractionMatrixDisplay extends JPanel
	implements RankingChangedListener {

	private static final long serialVersionUID = 3799732940123199825L;

	private final Ranking _ranks;
	private final int[][] _matrix;
	private final DisplayEntry[][] _displayEntries;
	private final ButtonGroup _displayGroup;
	private final JToggleButton _displayNoneSelected;

	public InteractionMatrixDisplay(Ranking ranks, int[][] matrix) {
		_ranks = ranks;
		_matrix = matrix;

		// The matrix must be at least as large in each dimension as the ranking.
		_displayEntries = new DisplayEntry[_ranks.size()][_ranks.size()];
		_displayGroup = new ButtonGroup();
		_displayNoneSelected = new JToggleButton();

		_ranks.addChangedListener(this);

		setLayout(new GridLayout(_ranks.size(), _ranks.size()));

		for (int i = 0; i < _ranks.size(); ++i)
			for (int j = 0; j < _ranks.size(); ++j) {
				_displayEntries[i][j] = new DisplayEntry(i, j);
				add(_displayEntries[i][j]);
				_displayGroup.add(_displayEntries[i][j]);
			}

		// A ButtonGroup cannot deselect every button, so this hidden button is selected whenever a
		// visible cell has to lose its selection.
		_displayGroup.add(_displayNoneSelected);

		refresh();
	}

	public Ranking getRanks() { return _ranks; }

	/**
	 * Gets the maximal character length shown for a matrix entry.
	 * 
	 * @return the maximal character length shown
	 */
	public int getDisplayCellWidth() {
		// This is the longest decimal form, including any minus sign. For example, -12 counts as
		// 3. Zero counts as 1 even though it is shown blank.
		int maxLength = 0;
		
		for (int i = 0; i < _matrix.length; i++) {
			for (int j = 0; j < _matrix[i].length; j++) {
				if (Integer.toString(_matrix[i][j]).length() > maxLength)
					maxLength = Integer.toString(_matrix[i][j]).length();
			}
		}
		
		return maxLength;
	}

	/**
	 * Gets the display cell height of a matrix entry.
	 * 
	 * @return the display cell height
	 */
	public int getDisplayCellHeight() {
		return 1;
	}

	public void selectDisplayEntry(int i, int j) {
		_displayEntries[i][j].setSelected(true);
	}

	private void refreshDisplayEntry(int i, int j) {
		// If selected, select none instead, as the ranks (i.e. positions) may have changed
		if (_displayEntries[i][j].isSelected()) _displayNoneSelected.setSelected(true);

		// Cells are addressed by rank position. _ranks maps each position to a matrix index, so
		// the matrix itself is never reordered.
		_displayEntries[i][j].setValue(_matrix[_ranks.get(i)][_ranks.get(j)]);
	}

	public void refresh() {
		for (int i = 0; i < _ranks.size(); ++i)
			for (int j = 0; j < _ranks.size(); ++j)
				refreshDisplayEntry(i, j);
	}

	public void rankingChanged(RankingChangeEvent e) {
		if (e instanceof RankingChangeEvent.Slide) {
			RankingChangeEvent.Slide f = (RankingChangeEvent.Slide) e;
			// A slide only moves positions between from and to, inclusive. For example, a slide
			// from 2 to 5 refreshes columns 2-5 in every row, then rows 2-5 in the remaining
			// columns.
			int begin = (f.from>f.to)?f.to:f.from;
			int end = (f.from>f.to)?f.from:f.to;

			// Refresh the rows and columns between the two ends of the slide
			for (int i = 0; i < _ranks.size(); ++i)
				for (int j = begin; j <= end; ++j) {
					refreshDisplayEntry(i, j);
				}
			for (int i = begin; i <= end; ++i) {
				for (int j = 0; j < begin; ++j) {
					refreshDisplayEntry(i, j);
				}
				for (int j = end+1; j < _ranks.size(); ++j) {
					refreshDisplayEntry(i, j);
				}
			}
		} else if (e instanceof RankingChangeEvent.Swap) {
			int begin = ((RankingChangeEvent.Swap) e).i;
			int end = ((RankingChangeEvent.Swap) e).j;

			// Refresh the rows and columns at both ends of the swap
			for (int i = 0; i < _ranks.size(); ++i) {
				refreshDisplayEntry(begin, i);
				refreshDisplayEntry(end, i);
			}
			for (int i = 0; i < _ranks.size(); ++i)
				if (i!=begin && i!=end) {
					refreshDisplayEntry(i, begin);
					refreshDisplayEntry(i, end);
				}
		}
		else if (e instanceof RankingChangeEvent.Permute) {
			// Permutation: refresh everything
			refresh();
		}
	}

	public static class DisplayEntry extends JToggleButton {

		private static final long serialVersionUID = 997196787831598016L;

		private static final Insets insets = new Insets(0, 0, 0, 0);

		public DisplayEntry(int i, int j) {
			super();

			setFont((Font)UIManager.get(this.getClass().getName() + ".font"));
			setMargin(insets);
			// Diagonal cells are shaded gray.
			if (i == j)
				setBackground(Color.LIGHT_GRAY);
			else
				setBackground(Color.WHITE);
		}

		public void updateUI() {
			super.updateUI();
			// The font is looked up again because a look-and-feel change resets it.
			setFont((Font)UIManager.get(this.getClass().getName() + ".font"));
		}

		public void setValue(int value) {
			// Zero is shown as a blank cell with no tooltip.
			setText(value==0?"":Integer.toString(value));
			if (value == 0)
				setToolTipText(null);
			else
				setToolTipText(Integer.toString(value));
		}
	}
}
