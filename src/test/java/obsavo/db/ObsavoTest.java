/*
 * Tests Obsavo against a freshly reset fixture database. It covers logging in and refusing a wrong
 * password, and listing rank types, groups and interaction classes. It also saves, replaces and
 * reads back a ranking, including a save that fails and rows stored out of rank order.
 */
package obsavo.db;

import static obsavo.Fixture.date;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import obsavo.Fixture;

import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ObsavoTest
{
    private Obsavo db;

    /**
     * Each test starts from the same rows and its own connection, so the tests do not depend on
     * the order they run in.
     */
    @Before
    public void setUp() throws Exception
    {
        Fixture.resetDatabase();
        db = Fixture.connect();
    }

    @Test
    public void logsInAndRefusesAWrongPassword() throws Exception
    {
        assertTrue(db.isConnected());
        db.disconnect();
        assertFalse(db.isConnected());
        try {
            // A failed connect must leave the object disconnected rather than half connected.
            db.connect(Fixture.HOST, Fixture.PORT, Fixture.USER, Fixture.PASSWORD + "-wrong", Fixture.NAME, false);
            fail("connected with a wrong password");
        } catch (SQLException expected) {
            assertFalse(db.isConnected());
        }
    }

    @Test
    public void listsRankTypesGroupsAndInteractionClasses() throws Exception
    {
        // These strings come from each type's toString; the groups show as gid and name, as in "1
        // (North)".
        assertEquals("[ALL (all members)]", Arrays.toString(db.getRankTypes()));
        assertEquals("[1 (North), 2 (South)]", Arrays.toString(db.getGroups()));
        assertEquals("[agonism, grooming]", Arrays.toString(db.getInteractionClasses()));
    }

    @Test
    public void savesARankingAndReadsItBack() throws Exception
    {
        final RankingIdentifier january = Fixture.january(db);
        final Individual[] inds = db.getIndividuals(january);
        assertNull(db.getRankingInfo(january));
        assertNull(db.getLatestRankingDateSaved(january));

        // The arrays hold indices into inds in rank order; inds runs ABE, BEA, CAL, DOT, EVE, IKE,
        // JOE, so {6, 5, 4, 3, 2, 1, 0} ranks JOE first and ABE last.
        db.writeRankingInfo(january, inds, new int[] {1, 0, 2, 3, 4, 5, 6});
        // Saving again replaces the stored ranking.
        db.writeRankingInfo(january, inds, new int[] {6, 5, 4, 3, 2, 1, 0});
        assertArrayEquals(new String[] {"JOE", "IKE", "EVE", "DOT", "CAL", "BEA", "ABE"}, storedSnames(january));

        // A save that fails keeps the stored ranking, and the connection works on.
        Fixture.execute("REVOKE INSERT ON ranks FROM " + Fixture.USER);
        try {
            db.writeRankingInfo(january, inds, new int[] {0, 1, 2, 3, 4, 5, 6});
            fail("saved without the right to insert");
        } catch (SQLException expected) {
        } finally {
            // The grant is restored in finally, so later saves in this test can insert again.
            Fixture.execute("GRANT INSERT ON ranks TO " + Fixture.USER);
        }
        assertArrayEquals(new String[] {"JOE", "IKE", "EVE", "DOT", "CAL", "BEA", "ABE"}, storedSnames(january));

        // Rows that the database returns out of rank order, as after a rank is changed by hand.
        Fixture.execute("UPDATE ranks SET rank = 8 - rank WHERE sname IN ('JOE', 'ABE')");
        // Stored ranks run from 1 to 7 here, so 8 - rank exchanges JOE's 1 and ABE's 7; the
        // expected order shows that reading back follows the rank column, not the row order.
        assertArrayEquals(new String[] {"ABE", "IKE", "EVE", "DOT", "CAL", "BEA", "JOE"}, storedSnames(january));

        final RankingIdentifier march = new RankingIdentifier(january.group, january.rankType, date("2024-03-01"));
        // For a March ranking, the latest earlier save found is the January ranking stored above.
        assertEquals(date("2024-01-01"), db.getLatestRankingDateSaved(march));
        assertNull(db.getRankingInfo(march));
        final RankingIdentifier other = new RankingIdentifier(db.getGroups()[1], january.rankType, date("2024-03-01"));
        // Group 2 has no saved ranking at all.
        assertNull(db.getLatestRankingDateSaved(other));
        // A range that is not one whole month has no stored ranking.
        assertNull(db.getRankingInfo(new RankingIdentifier(january.group, january.rankType,
                                                           date("2024-01-01"), date("2024-01-30"))));
    }

    /** The stored snames in rank order, as the incorporator and the save prompt list them. */
    private String[] storedSnames(RankingIdentifier rankingId) throws SQLException
    {
        final RankingInfo info = db.getRankingInfo(rankingId);
        final String[] stored = new String[info.snames.size()];
        // ranks.get(i) is the index into snames of the individual at rank position i.
        for (int i = 0; i < stored.length; i++)
            stored[i] = info.snames.get(info.ranks.get(i));
        return stored;
    }
}
