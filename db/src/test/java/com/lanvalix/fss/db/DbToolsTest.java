package com.lanvalix.fss.db;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tools, run by their main() in the order create, init, upgrade, drop, with the worked example on the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DbToolsTest
{
    static final File EXAMPLE = new File("../examples/db/sql");
    /**
     * Arguments shared by every tool: the schema name and the config file as a file: URI.
     */
    static final String[] ARGS = {"demo", new File(EXAMPLE, "bin/demo-config.properties").toURI().toString()};

    @BeforeClass
    public static void layout() throws Exception
    {
        // Deletes the database files of an earlier run so test1Create starts empty, then copies
        // the example's demo scripts into target/sql.
        FileUtils.deleteDirectory(new File("target/sqlserver"));
        FileUtils.copyDirectory(new File(EXAMPLE, "demo"), new File("target/sql"));
    }

    static String query(String server, String sql) throws Exception
    {
        // Each query opens and closes its own connection to the master database of the given
        // server.
        try (Connection conn = DriverManager.getConnection(server + ";databaseName=master", "sa", "sa"))
        {
            return DbUtil.getQueryString(conn, sql);
        }
    }

    static String query(String sql) throws Exception
    {
        return query("jdbc:sqlserver-h2:./target/sqlserver/data", sql);
    }

    @Test
    public void test1Create() throws Exception
    {
        DbCreate.main(ARGS);
        assertEquals("1", query("SELECT COUNT(*) FROM sys.schemas WHERE name = 'demo'"));
        // A fresh create records version 0.0.
        assertEquals("0.0", query("SELECT Info FROM [demo].Version"));
    }

    @Test
    public void test2Init() throws Exception
    {
        DbInit.main(ARGS);
        assertEquals("Demo", query("SELECT [Value] FROM [demo].Setting WHERE Name = 'site.name'"));
    }

    @Test
    public void test3Upgrade() throws Exception
    {
        DbUpgrade.main(ARGS);
        // Upgrade brings the version to 2.0 and leaves AccountView defined.
        assertEquals("2.0", query("SELECT Info FROM [demo].Version"));
        assertEquals("1", query("SELECT COUNT(*) FROM sys.views WHERE name = 'AccountView'"));
    }

    @Test
    public void test4Drop() throws Exception
    {
        DbDrop.main(ARGS);
        assertEquals("0", query("SELECT COUNT(*) FROM sys.schemas WHERE name = 'demo'"));
    }

    /** A consuming project's test, whose runner calls the controller before its tests. */
    public static class Consumer
    {
        @Test
        public void freshDatabase()
        {
            // Both arguments are null, so before must work without them, in whatever folder the
            // JVM was started.
            new FreshDatabase().before(null, null);
        }
    }

    /** FreshDatabase in a JVM of its own, working in a project folder with its config and target/sql. */
    @Test
    public void test5FreshDatabase() throws Exception
    {
        // Absolute because the config is rewritten with this path and the child process uses it as
        // working directory.
        File dir = new File("target/consumer").getAbsoluteFile();
        FileUtils.deleteDirectory(dir);
        FileUtils.copyDirectory(new File(EXAMPLE, "demo"), new File(dir, "target/sql"));
        File props = new File(dir, "src/main/resources/demo-config.properties");
        String config = FileUtils.readFileToString(new File(EXAMPLE, "bin/demo-config.properties"), UTF_8);
        // Rewrites the relative ./target paths in the copied config to the consumer folder, so
        // this JVM and the child open the same database files.
        FileUtils.write(props, config.replace("./target", dir + "/target"), UTF_8);
        String server = "jdbc:sqlserver-h2:" + dir + "/target/sqlserver/data";
        DbCreate.main(new String[] {"demo", props.toURI().toString()});
        try (Connection conn = DriverManager.getConnection(server + ";databaseName=demo", "sa", "sa"))
        {
            // Leftover is added after create so the checks at the end can show that the database
            // was rebuilt rather than reused.
            DbUtil.executeUpdate(conn, "CREATE TABLE Leftover (Id INT)");
        }

        File log = new File(dir, "run.log");
        // The child gets this JVM's class path plus the folder holding demo-config.properties, so
        // the config is found as a classpath resource; its output goes to run.log, whose path is
        // the failure message if the exit code is not 0.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path") + File.pathSeparator + props.getParent(),
                "org.junit.runner.JUnitCore", Consumer.class.getName())
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        assertEquals(log.getPath(), 0, run.waitFor());
        // Leftover gone, version 2.0 and AccountView present show the database was rebuilt and
        // upgraded by the child's run.
        assertEquals("0", query(server, "SELECT COUNT(*) FROM sys.objects WHERE name = 'Leftover'"));
        assertEquals("2.0", query(server, "SELECT Info FROM [demo].Version"));
        assertEquals("1", query(server, "SELECT COUNT(*) FROM sys.views WHERE name = 'AccountView'"));
    }
}
