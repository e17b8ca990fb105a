package obsavo;

import obsavo.db.Individual;
import obsavo.db.InteractionSpec;
import obsavo.db.Obsavo;
import obsavo.db.RankingIdentifier;
import obsavo.ranker.Cage;
import obsavo.ranker.LoginUI;
import obsavo.ranker.Main;
import obsavo.ranker.MainUI;
import obsavo.ranker.auto.DefaultAutoRanker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Shared by the tests: the test database's settings and rows, and ways into the windows. */
public final class Fixture
{
    public static final String HOST = env("OBSAVO_DB_HOST", "localhost");
    public static final String PORT = env("OBSAVO_DB_PORT", "5432");
    public static final String USER = env("OBSAVO_DB_USER", "obsavo");
    public static final String PASSWORD = env("OBSAVO_DB_PASSWORD", "obsavo");
    public static final String NAME = env("OBSAVO_DB_NAME", "obsavo_test");

    /**
     * Group 1 in January 2024: adult males ABE and IKE (older), subadult male CAL, adult females
     * BEA and DOT, juvenile male JOE and juvenile female EVE. FAY is born after January, HAL died
     * before it, GUS lives in group 2. Only D and S are agonism, and one interaction is in
     * February.
     */
    private static final String ROWS =
        "INSERT INTO rnktypes VALUES ('ALL', 'all members', 'SELECT sname FROM biograph WHERE matgrp = %g"
        + " AND birth <= %f AND (statdate IS NULL OR statdate >= %s)');"
        + "INSERT INTO groups VALUES (1, 'North'), (2, 'South');"
        + "INSERT INTO acts VALUES ('D', 'agonism'), ('S', 'agonism'), ('G', 'grooming');"
        + "INSERT INTO biograph (bioid, sname, name, birth, sex, matgrp, statdate) VALUES"
        + " (1, 'ABE', 'Abel', '2012-03-01', 'M', 1, NULL), (2, 'BEA', 'Bea', '2013-05-01', 'F', 1, NULL),"
        + " (3, 'CAL', 'Cal', '2015-01-01', 'M', 1, NULL), (4, 'DOT', 'Dot', '2016-06-01', 'F', 1, NULL),"
        + " (5, 'EVE', 'Eve', '2022-02-01', 'F', 1, NULL), (6, 'FAY', 'Fay', '2024-03-01', 'F', 1, NULL),"
        + " (7, 'GUS', 'Gus', '2014-01-01', 'M', 2, NULL), (8, 'HAL', 'Hal', '2010-01-01', 'M', 1, '2023-12-01'),"
        + " (9, 'IKE', 'Ike', '2011-01-01', 'M', 1, NULL), (10, 'JOE', 'Joe', '2021-01-01', 'M', 1, NULL);"
        + "INSERT INTO maturedates VALUES ('ABE', '2017-01-01'), ('BEA', '2018-01-01'), ('CAL', '2020-01-01'),"
        + " ('DOT', '2021-01-01'), ('IKE', '2016-01-01');"
        + "INSERT INTO rankdates VALUES ('ABE', '2019-01-01'), ('IKE', '2018-01-01');"
        + "INSERT INTO actor_actees VALUES ('ABE', 'CAL', '2024-01-03', 'D'), ('ABE', 'BEA', '2024-01-05', 'D'),"
        + " ('BEA', 'DOT', '2024-01-09', 'S'), ('DOT', 'BEA', '2024-01-12', 'D'), ('DOT', 'BEA', '2024-01-31', 'D'),"
        + " ('CAL', 'EVE', '2024-01-20', 'D'), ('EVE', 'DOT', '2024-01-21', 'G'), ('ABE', 'CAL', '2024-02-02', 'D'),"
        + " ('ABE', 'GUS', '2024-01-04', 'D')";

    private static String env(String name, String defaultValue)
    {
        final String value = System.getenv(name);
        return value == null ? defaultValue : value;
    }

    /** Empties the tables and inserts the rows above. */
    public static void resetDatabase() throws SQLException
    {
        execute("TRUNCATE rnktypes, groups, acts, biograph, maturedates, rankdates, actor_actees, ranks;" + ROWS);
    }

    /** Runs the statements on a connection of their own. */
    public static void execute(String sql) throws SQLException
    {
        try (Connection c = DriverManager.getConnection(
                 "jdbc:postgresql://" + HOST + ":" + PORT + "/" + NAME, USER, PASSWORD);
             Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    public static Obsavo connect() throws Exception
    {
        final Obsavo db = new Obsavo();
        db.connect(HOST, PORT, USER, PASSWORD, NAME, false);
        return db;
    }

    public static Date date(String yyyyMMdd)
    {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The January 2024 ranking of group 1. */
    public static RankingIdentifier january(Obsavo db) throws SQLException
    {
        return new RankingIdentifier(db.getGroups()[0], db.getRankTypes()[0], date("2024-01-01"), date("2024-01-31"));
    }

    /**
     * What ChooserUI.createCage does before it asks about stored rankings: the January cage of
     * group 1 for agonism, in the default rules' order.
     */
    public static Cage januaryCage(Obsavo db) throws SQLException
    {
        final RankingIdentifier rankingId = january(db);
        final InteractionSpec spec = new InteractionSpec("agonism", date("2024-01-01"), date("2024-01-31"));
        final Individual[] individuals = db.getIndividuals(rankingId);
        final Cage cage = new Cage(rankingId, spec, individuals, db.getInteractionMatrix(rankingId, spec, individuals));
        cage.ranks.permute(DefaultAutoRanker.rank(cage), null);
        return cage;
    }

    /** Runs the call on the event thread and returns its result. */
    public static <T> T onEdt(Callable<T> call) throws Exception
    {
        final FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Starts the program once, which also sets the fonts that the main window rescales. */
    public static synchronized void startMain() throws Exception
    {
        if (!started) {
            Main.main(new String[0]);
            onEdt(() -> null);
            started = true;
        }
    }
    private static boolean started = false;

    /** A main window on the cage, as Main opens it, with listeners that do nothing. */
    public static MainUI openMainUI(Obsavo db, Cage cage) throws Exception
    {
        startMain();
        return onEdt(() -> new MainUI(new WindowAdapter() {}, new ActionListener() {
            public void actionPerformed(ActionEvent e) {}
        }, db, cage, new JFileChooser(), new JFileChooser(), new LoginUI(db)));
    }

    /** The components of exactly this class below root, in the order that they were added. */
    public static <T> List<T> findAll(Container root, Class<T> type)
    {
        final List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (c.getClass() == type)
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(findAll((Container)c, type));
        }
        return found;
    }

    public static <T> T find(Container root, Class<T> type)
    {
        return findAll(root, type).get(0);
    }

    public static JButton button(Container root, String text)
    {
        for (JButton b : findAll(root, JButton.class))
            if (b.getText().equals(text))
                return b;
        throw new IllegalArgumentException(text);
    }

    /** The showing window of this class. */
    public static <T extends Window> T showing(Class<T> type)
    {
        for (Window w : Window.getWindows())
            if (w.getClass() == type && w.isShowing())
                return type.cast(w);
        return null;
    }

    public static String[] rankedSnames(Cage cage)
    {
        final String[] snames = new String[cage.ranks.size()];
        for (int i = 0; i < snames.length; i++)
            snames[i] = cage.individuals[cage.ranks.get(i)].sname;
        return snames;
    }

    public static JMenuItem menuItem(MainUI ui, String text)
    {
        for (int i = 0; i < ui.getJMenuBar().getMenuCount(); i++)
            for (int j = 0; j < ui.getJMenuBar().getMenu(i).getItemCount(); j++)
                if (ui.getJMenuBar().getMenu(i).getItem(j).getText().equals(text))
                    return ui.getJMenuBar().getMenu(i).getItem(j);
        throw new IllegalArgumentException(text);
    }
}
