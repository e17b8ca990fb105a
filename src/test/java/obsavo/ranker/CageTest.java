/*
 * Tests Cage on the January ranking of the fixture. It checks the individuals, matrix and default
 * order read from the database, and incorporating a stored ranking silently and through a dialog
 * that is closed. It also checks an XML dump and restore, including a hand-indented file, the
 * refusal of files whose counts or entries disagree, and the printed matrix and stats. setUp
 * rebuilds the database and the cage before every test.
 */
package obsavo.ranker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import obsavo.Fixture;
import obsavo.db.Obsavo;
import obsavo.db.RankingInfo;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CageTest
{
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Obsavo db;
    private Cage cage;

    /** The individuals of the January ranking, in their cage order. */
    private static final String[] SNAMES = {"ABE", "BEA", "CAL", "DOT", "EVE", "IKE", "JOE"};

    @Before
    public void setUp() throws Exception
    {
        Fixture.resetDatabase();
        db = Fixture.connect();
        cage = Fixture.januaryCage(db);
    }

    @Test
    public void createsARankingFromTheDatabase()
    {
        final String[] snames = new String[cage.individuals.length];
        for (int i = 0; i < snames.length; i++)
            snames[i] = cage.individuals[i].sname;
        // FAY, HAL and GUS are absent from SNAMES. In the matrix below, rows are actors and
        // columns are actees in this order: row 0 holds ABE's acts on BEA and CAL, and row 3 holds
        // DOT's two on BEA. ABE's February act, his act on GUS and EVE's grooming are left out.
        assertArrayEquals(SNAMES, snames);
        // Agonism within January between the individuals ranked; DOT on BEA twice.
        assertArrayEquals(new int[][] {
            {0, 1, 1, 0, 0, 0, 0},
            {0, 0, 0, 1, 0, 0, 0},
            {0, 0, 0, 0, 1, 0, 0},
            {0, 2, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}}, cage.matrix);
        // Adult males (the younger first), the subadult male, adult females by name, then the
        // juveniles, males before females.
        assertArrayEquals(new String[] {"ABE", "IKE", "CAL", "BEA", "DOT", "JOE", "EVE"}, Fixture.rankedSnames(cage));
    }

    @Test
    public void incorporatesAStoredRankingSilentlyWhenNothingIsNew()
    {
        // The stored ranking lists its snames in any order, with ranks as indices into them; it
        // also holds an individual who is not in the cage.
        final Vector<String> snames = new Vector<String>(Arrays.asList("GUS", "JOE", "IKE", "EVE", "DOT", "CAL", "BEA", "ABE"));
        // Rank position 0 is index 1 (JOE), position 1 is index 0 (GUS, not in the cage), and then
        // come IKE down to ABE; skipping GUS gives the expected order.
        final Vector<Integer> ranks = new Vector<Integer>(Arrays.asList(1, 0, 2, 3, 4, 5, 6, 7));
        IncorporatorUI.incorporate(null, "test", cage, new RankingInfo(cage.rankingId, snames, ranks), true);
        assertArrayEquals(new String[] {"JOE", "IKE", "EVE", "DOT", "CAL", "BEA", "ABE"}, Fixture.rankedSnames(cage));
    }

    @Test
    public void keepsTheRankingWhenTheIncorporateDialogIsClosed() throws Exception
    {
        final String[] before = Fixture.rankedSnames(cage);
        // Five of the seven cage individuals are missing from this stored ranking, so the
        // incorporator asks through a dialog.
        final Vector<String> snames = new Vector<String>(Arrays.asList("JOE", "EVE"));
        final Vector<Integer> ranks = new Vector<Integer>(Arrays.asList(0, 1));
        final FutureTask<Void> incorporate = new FutureTask<Void>(() -> {
            IncorporatorUI.incorporate(null, "test", cage, new RankingInfo(cage.rankingId, snames, ranks), false);
            return null;
        });
        // The dialog is opened on the event thread through invokeLater, so this thread stays free
        // to find the dialog and close it.
        SwingUtilities.invokeLater(incorporate);
        JDialog dialog = null;
        // Polls every 50 ms; there is no timeout, so if no dialog ever shows, the test hangs.
        while (dialog == null) {
            Thread.sleep(50);
            dialog = Fixture.onEdt(() -> Fixture.showing(JDialog.class));
        }
        final JDialog confirm = dialog;
        Fixture.onEdt(() -> {
            // A WINDOW_CLOSING event acts like the user closing the window, rather than pressing
            // any of its buttons.
            confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Waits until incorporate returns, and rethrows as ExecutionException anything it threw.
        incorporate.get();
        assertArrayEquals(before, Fixture.rankedSnames(cage));
    }

    @Test
    public void dumpsToXMLAndRestores() throws Exception
    {
        // Moving the last individual to the top makes the ranks differ from the default order, so
        // a restore that fell back to that order would fail.
        cage.ranks.slide(6, 0, null);
        final File file = folder.newFile("ranking.xml");
        cage.dumpToXML(file);
        final Cage restored = Cage.loadFromXML(file);

        assertEquals(cage.rankingId.toString(), restored.rankingId.toString());
        assertEquals(cage.rankingId.group.gid, restored.rankingId.group.gid);
        assertEquals(cage.rankingId.rankType.description, restored.rankingId.rankType.description);
        assertEquals(cage.interactionSpec.toString(), restored.interactionSpec.toString());
        assertArrayEquals(cage.ranks.get(), restored.ranks.get());
        assertArrayEquals(cage.matrix, restored.matrix);
        for (int i = 0; i < cage.individuals.length; i++)
            assertEquals(cage.individuals[i].getToolTipText(), restored.individuals[i].getToolTipText());

        // The same file indented by hand.
        final String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Putting a newline and spaces between every pair of tags adds whitespace text between the
        // elements, and the loader must still read the same cage.
        Files.write(file.toPath(), xml.replace("><", ">\n  <").getBytes(StandardCharsets.UTF_8));
        final Cage indented = Cage.loadFromXML(file);
        assertArrayEquals(cage.ranks.get(), indented.ranks.get());
        assertArrayEquals(cage.matrix, indented.matrix);
        assertEquals(cage.individuals[6].getToolTipText(), indented.individuals[6].getToolTipText());
    }

    @Test
    public void refusesAnXMLFileWhoseCountsDisagree() throws Exception
    {
        final File file = folder.newFile("ranking.xml");
        cage.dumpToXML(file);
        final String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each row gives the text to find in the dump, what to put in its place, and a part of the
        // expected message. Seven individual elements against n=6 are too many, eight ranks
        // expected against seven given are too few, j=7 is outside 0 to 6, and v=0 is not
        // positive.
        final String[][] faults = {
            {"<individuals n=\"7\">", "<individuals n=\"6\">", "too many <individual>"},
            {"<ranks n=\"7\">", "<ranks n=\"8\">", "too few <rank>"},
            {"<entry i=\"0\" j=\"1\"", "<entry i=\"0\" j=\"7\"", "index j"},
            {"j=\"1\" v=\"1\"", "j=\"1\" v=\"0\"", "not positive"}};
        for (String[] fault : faults) {
            // Checks that the dump still contains each original text, so a change in the XML
            // format fails here instead of leaving that fault untested.
            assertTrue(fault[0], xml.contains(fault[0]));
            // Each fault is applied to the untouched dump, so every file read has exactly one
            // fault.
            Files.write(file.toPath(), xml.replace(fault[0], fault[1]).getBytes(StandardCharsets.UTF_8));
            try {
                Cage.loadFromXML(file);
                fail(fault[1]);
            } catch (Obsavo.LoadFromXMLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(fault[2]));
            }
        }
    }

    @Test
    public void printsTheMatrixInRankOrderThenTheStats() throws Exception
    {
        final MainUI ui = Fixture.openMainUI(db, cage);
        final StatsPanel stats = Fixture.find(ui, StatsPanel.class);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final PrintStream out = new PrintStream(bytes, true, "UTF-8");
        Fixture.onEdt(() -> {
            // The stats tab is hidden while the history tab is shown, and the printout must not
            // be stale.
            Fixture.find(ui, javax.swing.JTabbedPane.class).setSelectedIndex(1);
            // The swap puts DOT at position 4 and BEA at 5 while the stats tab is hidden, so the
            // stats printed afterwards must already reflect it.
            cage.ranks.swap(3, 4, null);
            cage.print(out);
            stats.print(out);
            ui.dispose();
            return null;
        });
        final String[] lines = bytes.toString("UTF-8").split("\n");
        assertEquals("North ALL 2024-01-01~2024-01-31", lines[0]);
        assertEquals("agonism 2024-01-01~2024-01-31", lines[1]);
        // The print time changes on every run, so only its prefix is checked.
        assertTrue(lines[2].startsWith("Printed on "));
        // Column names are written downwards, one letter to a line. After the swap, BEA (5) has
        // acted once on DOT (4), which shows below the diagonal. That makes one reversed pair,
        // with magnitude 1 and distance 5 - 4 = 1. DOT's 2 on BEA stays above the diagonal.
        assertEquals(Arrays.asList(
            "       A I C D B J E",
            "       B K A O E O V",
            "       E E L T A E E",
            "       1 2 3 4 5 6 7",
            "      ______________",
            "ABE 1| X . 1 . 1 . .",
            "IKE 2| . X . . . . .",
            "CAL 3| . . X . . . 1",
            "DOT 4| . . . X 2 . .",
            "BEA 5| . . . 1 X . .",
            "JOE 6| . . . . . X .",
            "EVE 7| . . . . . . X",
            "",
            "                  # pairs rev.: 1",
            "    # pairs significantly rev.: 0",
            "           Max. rev. magnitude: 1",
            "Pairs with max. rev. magnitude: BEA (5) vs. DOT (4)",
            "            Max. rev. distance: 1",
            " Pairs with max. rev. distance: BEA (5) vs. DOT (4)"),
            Arrays.asList(lines).subList(4, lines.length));
    }
}
