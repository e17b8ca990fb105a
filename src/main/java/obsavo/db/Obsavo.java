/*
 * Wraps one PostgreSQL JDBC connection and the queries that ranking needs, plus static date
 * helpers. The constructor loads the driver, and connect must run before any query method, since
 * they all use _connection; disconnect drops the connection and the three per-connection caches.
 * Individuals and interaction counts are limited to the snames returned by the rank type's stored
 * query, filled in from a RankingIdentifier by getSnamesToRankQuery. The individuals array orders
 * the rows and columns of the interaction matrix. writeRankingInfo stores an ordering as 1-based
 * ranks for one calendar month, and getRankingInfo reads it back as 0-based positions.
 */
package obsavo.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class Obsavo {
    /**
     * A null _connection means not connected; a null cache means it has not been loaded from the
     * current connection yet.
     */
    private Connection _connection = null;
    private ArrayList<Group> _cachedGroups = null;
    private ArrayList<String> _cachedClasses = null;  
    private ArrayList<RankType> _cachedRankTypes = null;

    /* static utility methods */

    public static String dateToString(Date date) {
        // A new SimpleDateFormat per call avoids sharing that class, which is not thread-safe;
        // formatting uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String datetimeToString(Date date) {
        // Produces e.g. "2008-03-05 14:02:09 Wed", with the weekday abbreviated in the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE");
        return format.format(date);
    }

    /**
     * Uses the same pattern that xmlStringToDate parses, so dates round-trip through XML at day
     * precision.
     */
    public static String dateToXMLString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * True only on day 1 of the month in the default time zone.
     */
    public static boolean isStartOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DATE) == 1;
    }

    /**
     * Adds one day and checks whether the month changed: 2008-02-29 becomes 2008-03-01, so it is
     * true; 2008-02-28 becomes 2008-02-29, so it is false.
     */
    public static boolean isEndOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        cal.add(Calendar.DATE, 1);
        return month != cal.get(Calendar.MONTH);
    }

    /**
     * The year is compared too, so January 2007 and January 2008 are not the same month.
     */
    public static boolean isInSameMonth(Date d1, Date d2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        int d1year = cal.get(Calendar.YEAR);
        int d1month = cal.get(Calendar.MONTH);
        cal.setTime(d2);
        int d2year = cal.get(Calendar.YEAR);
        int d2month = cal.get(Calendar.MONTH);
        return d1year == d2year && d1month == d2month;
    }

    /**
     * Setting day 1 before stepping back avoids month-length clamping. Example: 2008-01-31 plus
     * one month gives 2008-02-29, day 1 gives 2008-02-01, minus one day gives 2008-01-31. The time
     * of day of the input is kept.
     */
    public static Date endOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DATE, -1);        
        return cal.getTime();
    }

    /**
     * SimpleDateFormat is lenient by default, so "2008-02-30" parses as 2008-03-01 instead of
     * failing; only unparseable text raises LoadFromXMLException, with the ParseException as its
     * cause.
     */
    public static Date xmlStringToDate(String xmlString)
        throws LoadFromXMLException {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.parse(xmlString);
        } catch (ParseException e) {
            throw new LoadFromXMLException("'" + xmlString +
                                           "' is not formatted correctly as a date", e);
        }
    }

    /**
     * Quotes the formatted date so it can be concatenated into SQL as a string literal.
     */
    private static String dateToSQLLiteral(Date date)
    {
        return "'" + new SimpleDateFormat("yyyy-MM-dd").format(date) + "'";
    }

    /* non-static methods follow */

    public Obsavo()
        throws ClassNotFoundException
    {
        // Loading the driver class registers it with DriverManager; the constructor throws
        // ClassNotFoundException when the driver is not on the classpath.
        Class.forName("org.postgresql.Driver");
    }

    public void connect(String host, String port, String user, String password,
                        String database, Boolean useSsl)
        throws SQLException
    {
        // Reconnecting first closes the old connection through disconnect, which also empties the
        // caches.
        if (_connection != null)
            disconnect();
        Properties props = new Properties();
        props.setProperty("user", user);
        props.setProperty("password", password);
        // useSsl is unboxed here, so a null value throws NullPointerException.
        if (useSsl) {
            props.setProperty("ssl", "true");
        }

        _connection = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port +
                                                  "/" + database, props);
    }

    public boolean isConnected() {
        return _connection != null;
    }

    public void disconnect()
        throws SQLException
    {
        // Requires a live connection, since a null _connection throws NullPointerException. The
        // caches are cleared because they describe the database just left.
        _connection.close();
        _connection = null;
        _cachedGroups = null;
        _cachedClasses = null;
        _cachedRankTypes = null;
    }

    public RankType[] getRankTypes()
        throws SQLException
    {
        // The rank types are loaded once per connection; each call returns a new array holding the
        // same cached RankType objects.
        if (_cachedRankTypes == null) {
            ArrayList<RankType> rankTypes = new ArrayList<RankType>();
            Statement stmt = _connection.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT DISTINCT rnktype, descr" +
                                             " FROM rnktypes ORDER BY rnktype");
            while (rs.next())
                rankTypes.add(new RankType(rs.getString(1),
                                           rs.getString(2)));
            rs.close();
            stmt.close();
            _cachedRankTypes = rankTypes;
        }
        return _cachedRankTypes.toArray(new RankType[_cachedRankTypes.size()]);
    }

    public Group[] getGroups()
        throws SQLException
    {
        // Groups are cached like rank types, with the gid read as a BigDecimal.
        if (_cachedGroups == null) {
            ArrayList<Group> groups = new ArrayList<Group>();
            Statement stmt = _connection.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT DISTINCT gid, name" +
                                             " FROM groups ORDER BY gid;");
            while (rs.next())
                groups.add(new Group(rs.getBigDecimal(1),
                                     rs.getString(2)));
            rs.close();
            stmt.close();
            _cachedGroups = groups;
        }
        return _cachedGroups.toArray(new Group[_cachedGroups.size()]);
    }

    public String[] getInteractionClasses()
        throws SQLException
    {
        // These class values are what getInteractionMatrix matches against acts.class through its
        // parameter.
        if (_cachedClasses == null) {
            ArrayList<String> classes = new ArrayList<String>();
            Statement stmt = _connection.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT DISTINCT class" +
                                             " FROM acts ORDER BY class;");
            while (rs.next())
                classes.add(rs.getString(1));
            rs.close();
            stmt.close();
            _cachedClasses = classes;
        }
        return _cachedClasses.toArray(new String[_cachedClasses.size()]);
    }

    /**
     * Reads the stored query text for the rank type and replaces every %s with the quoted start
     * date, every %f with the quoted end date and every %g with the group literal; a March 2008
     * start becomes '2008-03-01'. If the rank type has no row, getString on the unpositioned
     * cursor throws SQLException.
     */
    public String getSnamesToRankQuery(RankingIdentifier rankingId)
        throws SQLException
    {
        Statement stmt = _connection.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT query FROM rnktypes WHERE rnktype = " +
                                         rankingId.rankType.toSQLLiteral());
        rs.next();
        String query = rs.getString(1);
        rs.close();
        stmt.close();

        return query.replace("%s", dateToSQLLiteral(rankingId.startDate)).
            replace("%f", dateToSQLLiteral(rankingId.endDate)).
            replace("%g", rankingId.group.toSQLLiteral());
    }

    public Individual[] getIndividuals(RankingIdentifier rankingId)
        throws SQLException
    {
        /* get rankable snames */
        String snamesToRankQuery = getSnamesToRankQuery(rankingId);

        /* get list of individuals */
        Statement stmt = _connection.createStatement();
        // The two subselects take each sname's earliest matured and ranked dates, or NULL when
        // none exist. ORDER BY sname fixes the array order that getInteractionMatrix uses as its
        // indices.
        ResultSet rs = stmt.executeQuery("SELECT bioid, sname, name, pid, birth, bstatus, sex, matgrp," +
                                         " statdate, status, dcause, dcausestatus," +
                                         " (SELECT MIN(matured) FROM maturedates WHERE sname = biograph.sname)," +
                                         " (SELECT MIN(ranked) FROM rankdates WHERE sname = biograph.sname)" +
                                         " FROM biograph WHERE sname IN (" + snamesToRankQuery + ")" +
                                         " ORDER BY sname");
        ArrayList<Individual> inds = new ArrayList<Individual>();
        while (rs.next()) {
            // getInt returns 0 for SQL NULL, so getObject is checked first to keep NULL as null;
            // sex keeps only the first character of its string.
            inds.add(new Individual(rs.getString(2),
                                    (rs.getObject(1) == null ? null : new Integer(rs.getInt(1))),
                                    rs.getString(3), rs.getString(4), rs.getDate(5),
                                    (rs.getObject(6) == null ? null : new Integer(rs.getInt(6))),
                                    (rs.getString(7) == null ? null : rs.getString(7).toCharArray()[0]),
                                    rs.getBigDecimal(8), rs.getDate(9),
                                    (rs.getObject(10) == null ? null : new Integer(rs.getInt(10))),
                                    (rs.getObject(11) == null ? null : new Integer(rs.getInt(11))),
                                    (rs.getObject(12) == null ? null : new Integer(rs.getInt(12))),
                                    rs.getDate(13), rs.getDate(14)));
        }
        rs.close();
        stmt.close();

        return inds.toArray(new Individual[inds.size()]);
    }

    public int[][] getInteractionMatrix(RankingIdentifier rankingId,
                                        InteractionSpec interactions,
                                        Individual[] individuals)
        throws SQLException
    {
        /* get rankable snames */
        String snamesToRankQuery = getSnamesToRankQuery(rankingId);

        /* fill interactions matrix */
        int[][] interactMat = new int[individuals.length][individuals.length];
        for (int i = 0; i < individuals.length; i++)
            for (int j = 0; j < individuals.length; j++)
                interactMat[i][j] = 0;
        // Counts interactions per ordered (actor, actee) pair: both must be rankable snames, the
        // date must lie within the interaction range (inclusive at both ends), and the act must
        // belong to the class bound to the parameter.
        PreparedStatement stmt = _connection.prepareStatement("SELECT actor, actee, COUNT(*)" +
                                         " FROM actor_actees" +
                                         " WHERE actor IN (" + snamesToRankQuery + ")" +
                                         " AND actee IN (" + snamesToRankQuery + ")" +
                                         " AND date >= " + dateToSQLLiteral(interactions.startDate) +
                                         " AND date <= " + dateToSQLLiteral(interactions.endDate) +
                                         " AND act IN (SELECT act FROM acts" +
                                         " WHERE class = ?) " +
                                         " GROUP BY actor, actee");
        stmt.setString(1, interactions.interactionClass);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
            String actor = rs.getString(1);
            String actee = rs.getString(2);
            int count = rs.getInt(3);
            // The row is the actor and the column is the actee. Example: if individuals[2] acted
            // on individuals[0] 3 times, interactMat[2][0] becomes 3. When assertions are off, an
            // sname missing from individuals gives -1 and throws ArrayIndexOutOfBoundsException.
            int row = Individual.findIndividualBySname(actor, individuals);
            int col = Individual.findIndividualBySname(actee, individuals);
            assert (row != -1 && col != -1);
            interactMat[row][col] = count;
        }
        rs.close();
        stmt.close();

        return interactMat;
    }

    /**
     * ranks[i] is the index into inds of the individual at position i, stored as rank i+1.
     * Example: ranks {2,0,1} stores inds[2] as rank 1, inds[0] as rank 2 and inds[1] as rank 3.
     * The identifier must cover exactly one calendar month, which is keyed by its start date.
     */
    public void writeRankingInfo(RankingIdentifier rankingId, Individual[] inds,
                                 int[] ranks)
        throws SQLException
    {
        assert (isStartOfMonth(rankingId.startDate) && isEndOfMonth(rankingId.endDate) &&
                isInSameMonth(rankingId.startDate, rankingId.endDate));

        /* perform modifications in a transaction */
        boolean origAutoCommit = _connection.getAutoCommit();
        // Turning autocommit off makes the delete and all inserts commit or roll back as one unit.
        _connection.setAutoCommit(false);
        try {
            Statement stmt = _connection.createStatement();
            // Removing this month's rows for the group and rank type first means a repeated write
            // replaces the ranking instead of adding duplicates.
            stmt.executeUpdate("DELETE FROM ranks WHERE rnkdate = " + dateToSQLLiteral(rankingId.startDate) +
                               " AND grp = " + rankingId.group.toSQLLiteral() +
                               " AND rnktype = " + rankingId.rankType.toSQLLiteral());
            stmt.close();
            PreparedStatement insertStmt = _connection.prepareStatement(
                               "INSERT INTO ranks(rnkdate, grp, rnktype, sname, rank)" +
                               " VALUES (" + dateToSQLLiteral(rankingId.startDate) +
                               ", " + rankingId.group.toSQLLiteral() +
                               ", " + rankingId.rankType.toSQLLiteral() +
                               ", ?, ?)");
            for (int i = 0; i < ranks.length; i++) {
                String sname = inds[ranks[i]].sname;
                insertStmt.setString(1, sname);
                insertStmt.setInt(2, i + 1);
                insertStmt.executeUpdate();
            }
            insertStmt.close();
            _connection.commit();
        } catch (SQLException e) {
            /* keep the stored ranking as it was */
            _connection.rollback();
            throw e;
        } finally {
            // Runs after both commit and rollback, so the connection leaves with its caller's
            // autocommit setting.
            _connection.setAutoCommit(origAutoCommit);
        }
    }

    public RankingInfo getRankingInfo(RankingIdentifier rankingId)
        throws SQLException
    {
        // Only identifiers covering exactly one whole month can match stored rankings, as
        // writeRankingInfo requires; any other range returns null without querying.
        if (isStartOfMonth(rankingId.startDate) && isEndOfMonth(rankingId.endDate) &&
            isInSameMonth(rankingId.startDate, rankingId.endDate)) {
            /* get ranking info from the database */
            Statement stmt = _connection.createStatement();
            ResultSet rs = stmt.executeQuery(
                "SELECT sname, rank " +
                " FROM ranks" +
                " WHERE grp = " + rankingId.group.toSQLLiteral() +
                " AND rnktype = " + rankingId.rankType.toSQLLiteral() +
                " AND rnkdate = " + dateToSQLLiteral(rankingId.startDate));
            Vector<String> snames = new Vector<String>();
            Vector<Integer> ranks = new Vector<Integer>();
            while (rs.next()) {
                snames.add(rs.getString(1));
                ranks.add(rs.getInt(2) - 1); /* convert to 0-based rank */
            }
            rs.close();
            stmt.close();

            /* the rows come in any order: make ranks.get(i) the index into snames of rank i */
            Vector<Integer> rankOfSname = new Vector<Integer>(ranks);
            // Inverts the mapping. Example: rows X rank 2, Y rank 0, Z rank 1 give ranks [2,0,1];
            // the loop sets ranks[2]=0, ranks[0]=1, ranks[1]=2, giving [1,2,0], so rank 0 is Y,
            // rank 1 is Z and rank 2 is X. This needs the stored ranks to be 1..n without gaps or
            // repeats, otherwise set throws or leaves stale entries.
            for (int k = 0; k < rankOfSname.size(); k++)
                ranks.set(rankOfSname.get(k), k);

            /* return null if there was none */
            return snames.isEmpty() ? null : new RankingInfo(rankingId, snames, ranks);
        } else {
            return null;
        }
    }

    public Date getLatestRankingDateSaved(RankingIdentifier rankingId)
        throws SQLException
    {
        /* get latest saved ranking date up to the start date */
        Statement stmt = _connection.createStatement();
        // MAX returns one row, with NULL when no ranking is saved on or before the start date, so
        // the result is then null.
        ResultSet rs = stmt.executeQuery("SELECT MAX(rnkdate) FROM ranks" +
                                         " WHERE grp = " + rankingId.group.toSQLLiteral() +
                                         " AND rnktype = " + rankingId.rankType.toSQLLiteral() +
                                         " AND rnkdate <= " + dateToSQLLiteral(rankingId.startDate));
        java.sql.Date latestDate = null;
        while (rs.next())
            latestDate = rs.getDate(1);
        rs.close();
        stmt.close();
        return latestDate;
    }

    /**
     * Checked exception types for XML export and import; xmlStringToDate, and the fromXML methods
     * that use it, throw LoadFromXMLException with the parse error as cause.
     */
    public static class DumpToXMLException
        extends Exception
    {
        private static final long serialVersionUID = 1L;

        public DumpToXMLException(String message) {
            super(message);
        }

        public DumpToXMLException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class LoadFromXMLException
        extends Exception
    {
        private static final long serialVersionUID = 1L;

        public LoadFromXMLException(String message) {
            super(message);
        }

        public LoadFromXMLException(String message,
                Throwable cause) {
            super(message, cause);
        }
    }
}
