package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The names above the matrix columns, one cell per rank position, written downwards one letter to
 * a line. Pressing on one name and releasing over another column slides that individual there.
 */
public class SlidableHeader extends JPanel implements RankingChangedListener
{
    private static final long serialVersionUID = 1L;

    protected final Ranking _ranks;
    protected final Header[] _headers;
    private final Cell[] _cells;
    protected PrintStream _out = System.out;

    public SlidableHeader(Ranking ranks, Header[] headers)
    {
        this(ranks, headers, 1, ranks.size());
    }

    /**
     * The cells fill a grid of rows by cols, in rank order, like the matrix beside them.
     */
    protected SlidableHeader(Ranking ranks, Header[] headers, int rows, int cols)
    {
        super(new GridLayout(rows, cols));
        _ranks = ranks;
        _headers = headers;
        _cells = new Cell[ranks.size()];
        final List<Cell> cells = Arrays.asList(_cells);
        // The release goes to the cell that was pressed, so the cell under the mouse is looked up
        // in this panel's coordinates.
        final MouseAdapter dragListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                final int from = cells.indexOf(e.getComponent());
                final int to = cells.indexOf(getComponentAt(
                    SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), SlidableHeader.this)));
                if (to != -1 && to != from)
                    reorder(from, to);
            }
        };
        for (int i = 0; i < _cells.length; i++) {
            _cells[i] = newCell();
            _cells[i].addMouseListener(dragListener);
            add(_cells[i]);
        }
        _ranks.addChangedListener(this);
        refresh();
    }

    protected Cell newCell()
    {
        return new Cell();
    }

    protected String cellText(String text)
    {
        return "<html>" + String.join("<br>", text.split("")) + "</html>";
    }

    protected void reorder(int from, int to)
    {
        final String text = _headers[_ranks.get(from)].getText();
        _ranks.slide(from, to, this);
        _out.println("Slid " + text + " from " + (from + 1) + " to " + (to + 1) + ".");
    }

    public void setOut(PrintStream out)
    {
        _out = out;
    }

    public void refresh()
    {
        for (int i = 0; i < _cells.length; i++) {
            final Header header = _headers[_ranks.get(i)];
            _cells[i].setText(cellText(header.getText()));
            _cells[i].setToolTipText(header.getToolTipText());
        }
    }

    public void rankingChanged(RankingChangeEvent e)
    {
        refresh();
    }

    /**
     * One name. Its font comes from the UIManager key "<class name>.font", which the View menu
     * rescales.
     */
    public static class Cell extends JLabel
    {
        private static final long serialVersionUID = 1L;

        public Cell()
        {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEtchedBorder());
            setFont((Font)UIManager.get(this.getClass().getName() + ".font"));
        }

        @Override
        public void updateUI()
        {
            super.updateUI();
            setFont((Font)UIManager.get(this.getClass().getName() + ".font"));
        }
    }
}
