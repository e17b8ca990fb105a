package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;

/**
 * The names beside the matrix rows, one cell per rank position. It shares SlidableHeader's cells
 * and gesture, but pressing on one name and releasing over another swaps the two individuals.
 */
public class SwappableHeader extends SlidableHeader
{
    private static final long serialVersionUID = 1L;

    public SwappableHeader(Ranking ranks, Header[] headers)
    {
        super(ranks, headers, ranks.size(), 1);
    }

    @Override
    protected SlidableHeader.Cell newCell()
    {
        return new Cell();
    }

    @Override
    protected String cellText(String text)
    {
        return text;
    }

    @Override
    protected void reorder(int i, int j)
    {
        final String text = _headers[_ranks.get(i)].getText() + " and " + _headers[_ranks.get(j)].getText();
        _ranks.swap(i, j, this);
        _out.println("Swapped " + text + " at " + (i + 1) + " and " + (j + 1) + ".");
    }

    /**
     * One name, with its own font key.
     */
    public static class Cell extends SlidableHeader.Cell
    {
        private static final long serialVersionUID = 1L;
    }
}
