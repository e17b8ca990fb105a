/*
 * Exercises the main ranking window against a freshly reset database and a fixture cage. A new
 * window is opened before each test and disposed after it. Small helpers read the message text,
 * read the history lists and simulate mouse drags. Together the tests cover sliding and swapping
 * from the headers, automatic ranking from the menu, and undo and redo with a selected history
 * entry. They also cover the reversal statistics computed on their own, font rescaling, and the
 * message panel's line limit.
 */
package obsavo.ranker;

import static obsavo.Fixture.find;
import static obsavo.Fixture.findAll;
import static obsavo.Fixture.onEdt;
import static obsavo.Fixture.rankedSnames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import obsavo.Fixture;
import obsavo.db.Obsavo;
import obsavo.ranker.ranking.Ranking;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainUITest
{
    /**
     * This is the cage's order right after the reset, and also the order the Default Rules menu
     * item produces, as both the auto-rank and the undo tests show.
     */
    private static final String[] DEFAULT_ORDER = {"ABE", "IKE", "CAL", "BEA", "DOT", "JOE", "EVE"};

    private Cage cage;
    private MainUI ui;

    @Before
    public void setUp() throws Exception
    {
        // Resetting before each test makes every test start from DEFAULT_ORDER with an empty
        // history.
        Fixture.resetDatabase();
        final Obsavo db = Fixture.connect();
        cage = Fixture.januaryCage(db);
        ui = Fixture.openMainUI(db, cage);
    }

    @After
    public void tearDown() throws Exception
    {
        // The window is disposed after each test so that windows from earlier tests cannot be
        // found by later lookups.
        onEdt(() -> { ui.dispose(); return null; });
    }

    /** Presses on one component and releases over another, as a mouse drag does. */
    private static void drag(Component from, Component to) throws Exception
    {
        onEdt(() -> {
            // The target's centre is converted into the source's coordinates because both events
            // are dispatched to the source, just as Swing delivers a release to the component
            // where the press began.
            final Point p = SwingUtilities.convertPoint(to, to.getWidth() / 2, to.getHeight() / 2, from);
            from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                              2, 2, 1, false, MouseEvent.BUTTON1));
            from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false,
                                              MouseEvent.BUTTON1));
            return null;
        });
    }

    private String messages()
    {
        // This is the full text of the message panel's area; the tests compare whole strings or
        // suffixes against it.
        return find(find(ui, MessagePanel.class), JTextArea.class).getText();
    }

    /**
     * Index 0 is the list of applied operations and index 1 the list of undone operations waiting
     * to be redone, as the undo test shows.
     */
    private List<String> history(int list)
    {
        final JList<?> jList = findAll(find(ui, HistoryPanel.class), JList.class).get(list);
        // The entries are copied out as strings, so the result is a snapshot that later model
        // changes do not alter.
        final String[] entries = new String[jList.getModel().getSize()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = jList.getModel().getElementAt(i).toString();
        return Arrays.asList(entries);
    }

    private void click(String button) throws Exception
    {
        onEdt(() -> { Fixture.button(ui, button).doClick(); return null; });
    }

    @Test
    public void slidesAndSwapsFromTheHeaders() throws Exception
    {
        // The matrix entries are taken as a row-major 7 by 7 grid, so column i of row 0 is entry i
        // and row i starts at entry 7 * i.
        final List<SlidableHeader.Cell> top = findAll(find(ui, SlidableHeader.class), SlidableHeader.Cell.class);
        final List<SwappableHeader.Cell> side = findAll(find(ui, SwappableHeader.class), SwappableHeader.Cell.class);
        final List<InteractionMatrixDisplay.DisplayEntry> matrix =
            findAll(ui, InteractionMatrixDisplay.DisplayEntry.class);
        final StatsPanel stats = find(ui, StatsPanel.class);
        // Each name lines up with its matrix column or row.
        for (int i = 0; i < 7; i++) {
            assertEquals(matrix.get(i).getLocationOnScreen().x, top.get(i).getLocationOnScreen().x);
            assertEquals(matrix.get(7 * i).getLocationOnScreen().y, side.get(i).getLocationOnScreen().y);
        }

        // Dropping cell 0 on cell 3 slides ABE from position 1 to 4, and IKE, CAL and BEA each
        // move up one place.
        drag(top.get(0), top.get(3));
        assertArrayEquals(new String[] {"IKE", "CAL", "BEA", "ABE", "DOT", "JOE", "EVE"}, rankedSnames(cage));
        // The top header stacks a name's letters vertically as HTML with a break after each
        // letter.
        assertEquals("<html>A<br>B<br>E</html>", top.get(3).getText());
        assertEquals("ABE", side.get(3).getText());
        // Entry 7 * 3 + 1 is row 3 (now ABE) and column 1 (now CAL), so the matrix itself was
        // reordered along with the headers.
        assertEquals("1", matrix.get(7 * 3 + 1).getText()); // ABE on CAL
        assertEquals(3, stats._stats.numPairsReversed);
        assertEquals("Slid ABE from 1 to 4.\n", messages());

        // A drag on the side header swaps instead of sliding: IKE at 1 and EVE at 7 trade places
        // while the five between them stay put. Both the message and the history use 1-based
        // positions.
        drag(side.get(0), side.get(6));
        assertArrayEquals(new String[] {"EVE", "CAL", "BEA", "ABE", "DOT", "JOE", "IKE"}, rankedSnames(cage));
        assertEquals("<html>E<br>V<br>E</html>", top.get(0).getText());
        assertEquals("IKE", side.get(6).getText());
        // The side cell's tooltip carries the member's bioId.
        assertTrue(side.get(6).getToolTipText().contains("bioId: 9"));
        assertEquals("Slid ABE from 1 to 4.\nSwapped IKE and EVE at 1 and 7.\n", messages());
        assertEquals(Arrays.asList("SLIDE(1->4)", "SWAP(1, 7)"), history(0));

        // A release outside the other names does nothing.
        drag(top.get(2), stats);
        // The history still has only the slide and the swap.
        assertEquals(2, history(0).size());
    }

    @Test
    public void autoRanksFromTheRankMenu() throws Exception
    {
        // Alphabetical reorders the cage, and the side header's first cell follows the new order.
        onEdt(() -> { Fixture.menuItem(ui, "Alphabetical").doClick(); return null; });
        assertArrayEquals(new String[] {"ABE", "BEA", "CAL", "DOT", "EVE", "IKE", "JOE"}, rankedSnames(cage));
        assertEquals("ABE", find(find(ui, SwappableHeader.class), SwappableHeader.Cell.class).getText());
        onEdt(() -> { Fixture.menuItem(ui, "Default Rules").doClick(); return null; });
        assertArrayEquals(DEFAULT_ORDER, rankedSnames(cage));
        // Each menu-driven reranking adds one history entry, so two clicks give two entries.
        assertEquals(2, history(0).size());
    }

    @Test
    public void undoesAndRedoesInTheHistoryTab() throws Exception
    {
        // These changes go straight to cage.ranks with a null last argument, yet they still show
        // up in the window's history. The snapshots taken after each step are the targets for the
        // later undo and redo checks.
        cage.ranks.slide(0, 3, null);
        final String[] slid = rankedSnames(cage);
        cage.ranks.swap(0, 6, null);
        final String[] swapped = rankedSnames(cage);
        onEdt(() -> { Fixture.menuItem(ui, "Alphabetical").doClick(); return null; });
        final String[] alphabetical = rankedSnames(cage);

        // With nothing selected, Undo reverts only the latest entry, here the alphabetical
        // ranking.
        click("Undo");
        assertArrayEquals(swapped, rankedSnames(cage));
        click("Redo");
        assertArrayEquals(alphabetical, rankedSnames(cage));

        // With an entry selected, Undo reverts every later one.
        onEdt(() -> { findAll(find(ui, HistoryPanel.class), JList.class).get(0).setSelectedIndex(0); return null; });
        // With three applied entries (slide, swap, alphabetical) and entry 0 selected, the two
        // entries after it are undone, which leaves the slid order.
        click("Undo");
        assertArrayEquals(slid, rankedSnames(cage));
        // This Undo reverts the slide and brings back the default order; the one after it finds
        // nothing left and says so.
        click("Undo");
        click("Undo");
        assertArrayEquals(DEFAULT_ORDER, rankedSnames(cage));
        // The redo list keeps the undone operations earliest first.
        assertEquals(Arrays.asList("SLIDE(1->4)", "SWAP(1, 7)"), history(1).subList(0, 2));
        assertTrue(messages().endsWith("Undoing 2 operation(s)... Done!\nNothing to undo!\n"));

        // With an entry selected, Redo replays every one before it.
        onEdt(() -> { findAll(find(ui, HistoryPanel.class), JList.class).get(1).setSelectedIndex(2); return null; });
        // Selecting entry 2 (alphabetical) replays the slide and swap before it, so one entry is
        // left to redo.
        click("Redo");
        assertArrayEquals(swapped, rankedSnames(cage));
        assertTrue(messages().endsWith("Redoing 2 operation(s)... Done!\n"));
        assertEquals(1, history(1).size());

        // A new change drops what was left to redo.
        cage.ranks.swap(1, 2, null);
        // The applied list now holds the slide, the earlier swap and the new swap.
        assertEquals(0, history(1).size());
        assertEquals(3, history(0).size());
    }

    @Test
    public void countsReversedPairs()
    {
        // Rank positions 1 over 0 and 2 over 1 twice each, 3 over 0 once.
        final int[][] matrix = {{0, 0, 0, 0}, {2, 0, 0, 0}, {0, 2, 0, 0}, {1, 0, 0, 0}};
        // Ranking(4) is the order 0, 1, 2, 3, so every nonzero entry below the diagonal is a
        // lower-ranked member beating a higher-ranked one, giving three reversed pairs.
        final StatsPanel.Stats stats = new StatsPanel.Stats(new Ranking(4), matrix);
        assertEquals(3, stats.numPairsReversed);
        // Only the two pairs with a count of 2 are significant here; the single win of 3 over 0 is
        // not.
        assertEquals(2, stats.numPairsSignificantlyReversed);
        assertEquals(2, stats.maxReversalMagnitude);
        // The i and j lists run in parallel: the pairs with the greatest magnitude are (1, 0) and
        // (2, 1), each with a count of 2.
        assertEquals(Arrays.asList(1, 2), stats.iWithMaxReversalMagnitude);
        assertEquals(Arrays.asList(0, 1), stats.jWithMaxReversalMagnitude);
        // The reversal of 3 over 0 spans three ranking positions, the widest of the three.
        assertEquals(3, stats.maxReversalDistance);
        assertEquals(Arrays.asList(3), stats.iWithMaxReversalDistance);
        assertEquals(Arrays.asList(0), stats.jWithMaxReversalDistance);

        // In the reverse order nothing is reversed, and no pair is listed.
        stats.compute(new Ranking(new int[] {3, 2, 1, 0}), matrix);
        assertEquals(0, stats.numPairsReversed);
        assertEquals(0, stats.maxReversalMagnitude);
        assertTrue(stats.iWithMaxReversalMagnitude.isEmpty());
        assertTrue(stats.iWithMaxReversalDistance.isEmpty());
    }

    @Test
    public void rescalesFontsFromTheViewMenu() throws Exception
    {
        // One cell of each kind is taken: rank label, matrix entry, top header and side header.
        final Component[] cells = {
            find(ui, MainUI.RankLabel.class), find(ui, InteractionMatrixDisplay.DisplayEntry.class),
            find(ui, SlidableHeader.Cell.class), find(ui, SwappableHeader.Cell.class)};
        final Font font = cells[0].getFont();
        onEdt(() -> { Fixture.menuItem(ui, "Increase Font Size").doClick(); return null; });
        for (Component cell : cells)
            assertEquals(font.getSize2D() * 1.1f, cell.getFont().getSize2D(), 0.001f);
        // After rescaling, the headers must still line up with the matrix columns.
        assertEquals(find(ui, SlidableHeader.Cell.class).getLocationOnScreen().x,
                     find(ui, InteractionMatrixDisplay.DisplayEntry.class).getLocationOnScreen().x);
        onEdt(() -> { Fixture.menuItem(ui, "Reset Font Size").doClick(); return null; });
        for (Component cell : cells)
            assertEquals(font, cell.getFont());
    }

    @Test
    public void keepsTheLastLinesOfMessages() throws Exception
    {
        // The panel is built to keep three lines.
        final MessagePanel panel = onEdt(() -> new MessagePanel(3));
        final PrintStream out = panel.getPrintStream();
        final JTextArea area = find(panel, JTextArea.class);
        onEdt(() -> { out.print("one\ntwo\nthree\nfour\n"); out.print("Undoing... "); return null; });
        // One is dropped once four lines are complete, while the unfinished line stays visible
        // without counting toward the limit.
        assertEquals("two\nthree\nfour\nUndoing... ", area.getText());
        onEdt(() -> { out.println("Done!"); return null; });
        // Completing the line makes it count, so two is dropped as well.
        assertEquals("three\nfour\nUndoing... Done!\n", area.getText());
    }
}
