/*
 * Checks the rules the database tools share, each with a small inline fixture: token expansion and
 * required lookups in PropertiesHelper, hiding of password values while loading, insertion of the
 * database name into a JDBC URL by SQLParams, GO-separated batches in DbUtil, and how DbUpgrade
 * picks and orders upgrade scripts. Failures are checked through message, which runs a call and
 * returns the text of the RuntimeException it ends with, failing the test when the call completes
 * normally.
 */
package com.lanvalix.fss.db;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the tools rest on: properties, the JDBC URL, GO batches and which upgrade scripts run. */
public class DbRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parses properties text held in memory as UTF-8, so each test states its input inline.
     */
    static Map<String, String> load(String text) throws Exception
    {
        return PropertiesHelper.loadProperties(new ByteArrayInputStream(text.getBytes(UTF_8)));
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas over JDBC and file calls
     * can be passed to message.
     */
    interface Call
    {
        void run() throws Exception;
    }

    /** The message of the RuntimeException the call ends with. */
    static String message(Call call) throws Exception
    {
        try
        {
            call.run();
        }
        catch (RuntimeException e)
        {
            return e.getMessage();
        }
        // Reached only when nothing was thrown; a checked exception is not caught here and
        // propagates out of message instead.
        fail("no error");
        return null;
    }

    @Test
    public void propertyTokens() throws Exception
    {
        // Tokens resolve through other properties: SERVER expands with HOST=db1, PORT has no entry
        // so ${PORT} stays as written, and getProperty with app and DB_JDBC_URL finds
        // APP_DB_JDBC_URL, so the key is the upper-cased prefix, an underscore and the name.
        Map<String, String> props = load("APP_DB_JDBC_URL=${SERVER};databaseName=\nSERVER=jdbc:x://${HOST}:${PORT}\nHOST=db1\n");
        assertEquals("jdbc:x://db1:${PORT};databaseName=", PropertiesHelper.getProperty(props, "app", "DB_JDBC_URL"));
        // A property that refers to itself through a token is rejected while loading rather than
        // expanding without end.
        assertEquals("Property LOOP seems to have a recursive token reference",
                message(() -> load("A=${LOOP}\nLOOP=x${LOOP}\n")));
        // The message names the unprefixed key and the prefix it was looked up for.
        assertEquals("missing property: DB_NAME for app", message(() -> PropertiesHelper.getRequiredProperty(props, "app", "DB_NAME")));
    }

    @Test
    public void passwordsNotPrinted() throws Exception
    {
        // Loading prints each property it sets to standard output, so output is captured here and
        // restored in finally even if load throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        Map<String, String> props;
        try
        {
            props = load("APP_DB_PASSWORD=userPw\nAPP_DB_SA_PASSWORD=saPw\nAPP_DB_NAME=demo\n");
        }
        finally
        {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // The ordinary value is printed in full while neither password value appears, yet
        // getProperty still returns the real value.
        assertTrue(text, text.contains("Setting property APP_DB_NAME=demo") && !text.contains("userPw") && !text.contains("saPw"));
        assertEquals("saPw", PropertiesHelper.getProperty(props, "app", "DB_SA_PASSWORD"));
    }

    @Test
    public void databaseNameInUrl()
    {
        SQLParams params = new SQLParams();
        params.setJdbcDBName("master");
        // An empty databaseName= is filled with the configured name, keeping the parameters after
        // it in place.
        params.setJdbcURL("jdbc:sqlserver://db1:1433;databaseName=;encrypt=false");
        assertEquals("jdbc:sqlserver://db1:1433;databaseName=master;encrypt=false", params.getJdbcURL());
        // An existing value is kept and only the key's spelling is changed to databaseName.
        params.setJdbcURL("jdbc:sqlserver://db1;DatabaseName=other");
        assertEquals("jdbc:sqlserver://db1;databaseName=other", params.getJdbcURL());
        // A URL without the key is left unchanged.
        params.setJdbcURL("jdbc:sqlserver://db1");
        assertEquals("jdbc:sqlserver://db1", params.getJdbcURL());
    }

    @Test
    public void goBatches() throws Exception
    {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlserver-h2:mem:batches;databaseName=", "sa", "sa"))
        {
            // The script covers the batching rules: block and line comments, a quote inside a
            // comment, GO alone on a line in either case and with leading space, and {0}/{1}
            // filled from the array, while '' inside a literal becomes one quote, giving it's
            // done.
            DbUtil.processScriptFromString(conn, "/* table\n  of notes */\nCREATE TABLE Note (Who NVARCHAR(32), Text NVARCHAR(32))\n"
                    + "-- Ann's note\nGO\nINSERT INTO Note VALUES (N'{0}', 'it''s {1}')\n go\n", new String[] {"Ann", "done"}, null, true);
            assertEquals("it's done", DbUtil.getQueryString(conn, "SELECT Text FROM Note WHERE Who = 'Ann'"));
            // The first batch runs and stays applied when the second fails: the error ends with
            // the failing batch text, and Note is left empty but still present.
            String error = message(() -> DbUtil.processScriptFromString(conn, "DELETE FROM Note\nGO\nDROP TABLE Note\n", null, null, true));
            assertTrue(error, error.endsWith("Following data =DROP TABLE Note"));
            assertEquals("0", DbUtil.getQueryString(conn, "SELECT COUNT(*) FROM Note"));
        }
    }

    @Test
    public void upgradeScripts() throws Exception
    {
        // The version comes from upgrade_<n>.sql in any letter case; a non-numeric version, a
        // further extension or another stem gives -1.
        assertEquals(12, DbUpgrade.getScriptVersion(new File("UPGRADE_12.sql")));
        assertEquals(-1, DbUpgrade.getScriptVersion(new File("upgrade_x.sql")));
        assertEquals(-1, DbUpgrade.getScriptVersion(new File("upgrade_2.sql.bak")));
        assertEquals(-1, DbUpgrade.getScriptVersion(new File("views_create.sql")));

        // The same URL serves setup, DbUpgrade through APP_DB_JDBC_URL and, with the database name
        // appended, the checks.
        String server = "jdbc:sqlserver-h2:mem:upgrade;DB_CLOSE_DELAY=-1;databaseName=";
        try (Connection conn = DriverManager.getConnection(server, "sa", "sa"))
        {
            DbUtil.executeUpdate(conn, "CREATE SCHEMA app");
            DbUtil.executeUpdate(conn, "CREATE TABLE app.Version (Info NVARCHAR(16))");
            // A stored 1.0 means upgrade_1.sql must be skipped; its content is not SQL, so running
            // it would fail.
            DbUtil.executeUpdate(conn, "INSERT INTO app.Version VALUES (N'1.0')");
        }
        File dir = folder.getRoot();
        FileUtils.write(new File(dir, "upgrade_1.sql"), "not sql: the database is past it\nGO\n", UTF_8);
        FileUtils.write(new File(dir, "upgrade_2.sql"), "CREATE TABLE Two (Id INT)\nGO\n", UTF_8);
        Map<String, String> props = new HashMap<>();
        props.put("APP_DB_JDBC_URL", server);
        props.put("APP_DB_NAME", "app");
        props.put("APP_DB_USERNAME", "sa");
        props.put("APP_DB_PASSWORD", "sa");
        // Runs only the scripts above the stored version and records the highest as n.0: 1.0
        // becomes 2.0 after upgrade_2.sql creates Two.
        DbUpgrade.execute("app", props, dir);
        try (Connection conn = DriverManager.getConnection(server + "app", "sa", "sa"))
        {
            assertEquals("2.0", DbUtil.getQueryString(conn, "SELECT Info FROM Version"));
            assertEquals("0", DbUtil.getQueryString(conn, "SELECT COUNT(*) FROM Two"));
        }

        FileUtils.write(new File(dir, "upgrade_3.sql"), "CREATE SCHEMA dapAdmin\nGO\nCREATE VIEW dapAdmin.Late AS SELECT 1 AS x\nGO\n", UTF_8);
        // The view check rejects upgrade_3.sql with a message naming the view and pointing to
        // views_create.sql.
        assertEquals("View Late should not be part of the dbupgrade.  Should be defined in views_create.sql instead.",
                message(() -> DbUpgrade.execute("app", props, dir)));

        // versions run in numeric order: 4 (drops the view) before 10
        FileUtils.write(new File(dir, "upgrade_4.sql"), "DROP VIEW dapAdmin.Late\nGO\n", UTF_8);
        FileUtils.write(new File(dir, "upgrade_10.sql"), "CREATE TABLE Ten (Id INT)\nGO\n", UTF_8);
        DbUpgrade.execute("app", props, dir);
        try (Connection conn = DriverManager.getConnection(server + "app", "sa", "sa"))
        {
            // The version goes straight to the highest script run, 10.0, with no scripts 5 through
            // 9 needed.
            assertEquals("10.0", DbUtil.getQueryString(conn, "SELECT Info FROM Version"));
            assertEquals("0", DbUtil.getQueryString(conn, "SELECT COUNT(*) FROM Ten"));
        }
    }
}
