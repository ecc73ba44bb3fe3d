/*
 * Upgrades an existing application database to its newest numbered script. After connecting and
 * switching to DB_NAME, it runs views_drop.sql. It then applies, in ascending N order, each
 * upgrade_N.sql whose N exceeds the version stored in the Version table. Next it checks that no
 * views remain in the dapAdmin schema, then runs views_create.sql and, when the named linked
 * server exists, views_linkedserver_create.sql. Each applied or skipped script records its number
 * as the new version right away, so the stored version reflects the last script that completed.
 * testOnly skips the view steps but still runs the upgrade scripts.
 */
package com.lanvalix.fss.db;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class DbUpgrade
{

    public static void main(String[] args)
    {
        try
        {
            String appName = PropertiesHelper.findAppName(args);
            Map<String, String> properties = PropertiesHelper.loadProperties(args, appName);
            File sqlScriptFolder = null;
            // args[2], when given, selects the script folder; otherwise execute looks the folder
            // up. main always passes testOnly as false.
            if (args.length >= 3)
            {
                sqlScriptFolder = new File(args[2]);
            }
            execute(appName, properties, false, sqlScriptFolder);
        }
        catch (IOException e)
        {
            throw new RuntimeException("DbUpgrade failed", e);
        }
        
    }
    
    /**
     * Overload that always performs the view steps.
     */
    public static void execute(String appName, Map<String, String> properties, File sqlScriptFolder) throws IOException {
        execute(appName, properties, false, sqlScriptFolder);
    }

    public static void execute(String appName, Map<String, String> properties, boolean testOnly, File sqlScriptFolder) throws IOException {
        Connection conn = null;
        try
        {
            SQLParams params = new SQLParams();
            params.setJdbcURL(PropertiesHelper.getRequiredProperty(properties, appName, "DB_JDBC_URL"));
            params.setJdbcDBName(properties.get(appName.toUpperCase() + "_" + "DB_NAME"));
            params.setJdbcUser(PropertiesHelper.getRequiredProperty(properties, appName, "DB_USERNAME"));
            params.setJdbcPassword(PropertiesHelper.getRequiredProperty(properties, appName, "DB_PASSWORD"));

            System.out.println("Connection properties...");
            System.out.println(params.toString());
            conn = DbUtil.getConnection(params);

             if ( sqlScriptFolder == null ) {
            	  sqlScriptFolder = PropertiesHelper.findSqlDir(appName);
            }

            String dbName = PropertiesHelper.getRequiredProperty(properties, appName, "DB_NAME");
            // Switches the session to the application database, so the Version queries and
            // unqualified names in the scripts resolve there.
            DbUtil.executeUpdate(conn, "use [" + dbName + "]");
            System.out.println("Dropping views...");
            dropViews(conn, sqlScriptFolder, testOnly);
            System.out.println("Upgrading DB...");
            execute(conn, sqlScriptFolder);
            // Runs after the upgrade scripts and before views_create.sql. Any view an upgrade
            // script left in dapAdmin aborts the run before the views are rebuilt.
            verifyNoViews(conn, testOnly, "dapAdmin");
            // LinkedServer is read without the application prefix. A missing key becomes an empty
            // string instead of null in the sys.servers lookup.
            String linkedServer = properties.get("LinkedServer");
            if (linkedServer == null) {
                linkedServer = "";
            }
            String propLinkedServer = PropertiesHelper.getProperty(properties, appName, "DB_LINKED_SERVER");
            String propLinkedDb = PropertiesHelper.getProperty(properties, appName, "DB_LINKED_DB");
            System.out.println("Creating views...");
            createViews(conn, sqlScriptFolder, linkedServer, testOnly, propLinkedServer, propLinkedDb);

        }
        catch (SQLException e)
        {
            throw new RuntimeException("DbUpgrade failed", e);
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }
    }

    private static void execute(Connection conn, File sqlScriptFolder)
    {
        int dbVersion = -1;
        int scriptVersion = -1;
        File scriptFile = null;
        try
        {
            String versionString = getCafeScribeScriptVersion(conn);
            // Info holds text such as "12.0"; parsing it as a float and truncating gives 12. A
            // null or non-numeric value throws and is reported below with dbVersion still -1.
            dbVersion = (int) Float.parseFloat(versionString);
            File[] scripts = getScriptsToRun(sqlScriptFolder, dbVersion);
            for (int i = 0; i < scripts.length; i++)
            {
                scriptFile = scripts[i];
                scriptVersion = getScriptVersion(scriptFile);
                // Two files can share a number, such as upgrade_5.sql and UPGRADE_5.sql. The first
                // one runs and raises dbVersion to 5, so the second takes the skip branch.
                if (scriptVersion > dbVersion)
                {
                    System.out.println("Running script " + scriptFile.getName() + "...");
                    DbUtil.processScriptFromFile(conn, scriptFile.getAbsolutePath(), new String[] {}, null, true);
                }
                else
                {
                    System.out.println("Skipping script" + scriptFile.getName() + "...");
                }
                // Stores the number as N'<n>.0', the format parsed above. Because it is written
                // after each script, an exception leaves the last completed version in place.
                DbUtil.executeUpdate(conn, "UPDATE Version SET Info = N'" + scriptVersion + ".0'");
                dbVersion = scriptVersion;
            }
        }
        catch (Exception ex)
        {
            // scriptFile is still null here if the failure happened before any script was picked.
            throw new RuntimeException("Failed to upgrade database from version " + "(" + dbVersion + ")" + " to " + "("
                    + scriptVersion + ")" + ".  ScriptFile: " + scriptFile, ex);
        }

    }

    /**
     * Does nothing in test mode or when views_drop.sql is absent, so that script is optional.
     */
    public static void dropViews(Connection conn, File sqlScriptFolder, boolean testOnly) throws SQLException, IOException
    {
        if ( !testOnly) {
            File dropViews = new File(sqlScriptFolder, "views_drop.sql");
            if (dropViews.isFile() && dropViews.exists())
            {
                System.out.println("Running script " + dropViews.getName() + "...");
                DbUtil.processScriptFromFile(conn, dropViews.getAbsolutePath(), new String[]
                {}, null, true);
            }
        }
        
    }

    /**
     * schemaName is placed inside quotes in the query text. When views exist, the exception names
     * only the first one returned.
     */
    public static void verifyNoViews(Connection conn, boolean testOnly, String schemaName) throws SQLException
    {
        if ( !testOnly )
        {
            String viewSql = "SELECT v.name FROM sys.views v\r\n" + "JOIN sys.objects o ON v.object_id = o.object_id\r\n" + "JOIN sys.schemas s ON s.schema_id = o.schema_id\r\n"
                    + "WHERE s.name = '" + schemaName + "'";
            String[] viewNames = DbUtil.getQueryStrings(conn, viewSql);
            if (viewNames.length > 0)
            {
                throw new RuntimeException("View " + viewNames[0]
                        + " should not be part of the dbupgrade.  Should be defined in views_create.sql instead.");
            }
        }
    }

    /**
     * views_create.sql is optional. The linked-server script runs whenever sys.servers holds
     * exactly one server with the given name, and it receives DB_LINKED_SERVER and DB_LINKED_DB as
     * {0} and {1}. The existence check uses the unprefixed LinkedServer value, while the
     * substitutions use the prefixed properties.
     */
    public static void createViews(Connection conn, File sqlScriptFolder, String linkedServer, boolean testOnly, String linkedServerProperty, String linkedDBProperty) throws SQLException, IOException
    {
        if (!testOnly) {
            File createViews = new File(sqlScriptFolder, "views_create.sql");
            if (createViews.isFile() && createViews.exists())
            {
                System.out.println("Running script " + createViews.getName() + "...");
                DbUtil.processScriptFromFile(conn, createViews.getAbsolutePath(), new String[]
                                                                                              {}, null, true);
            }
            
            // now need to determine if the call is using the currentLinkedServer
        	System.err.println("LinkedServer=" + linkedServer);
            
            int count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM sys.servers WHERE NAME = '" + linkedServer + "'");
            System.err.println("LinkedServer count = " + count);
            if ( count == 1 ) {
                File createLinkedViews = new File(sqlScriptFolder, "views_linkedserver_create.sql");
                DbUtil.processScriptFromFile(conn, createLinkedViews.getAbsolutePath(), new String[] {linkedServerProperty, linkedDBProperty}, null, true);
            }        	
        }
    }

    private static String getCafeScribeScriptVersion(Connection conn) throws SQLException
    {
        return DbUtil.getQueryString(conn, "SELECT Info FROM Version");
    }

    /**
     * Files are filtered by DbUpgradeFileFilter and then sorted by parsed number, so
     * upgrade_10.sql runs after upgrade_9.sql regardless of name order.
     */
    private static File[] getScriptsToRun(File scriptFolder, int version)
    {
        File[] files = scriptFolder.listFiles(new DbUpgradeFileFilter(version));

        Arrays.sort(files, Comparator.comparingInt(DbUpgrade::getScriptVersion));

        return files;
    }

    /**
     * Splits the name on underscores and dots and accepts exactly three parts. For example,
     * "upgrade_12.sql" gives ["upgrade","12","sql"] and returns 12. "upgrade_12.bak.sql", an
     * extension other than lowercase "sql", or a non-numeric middle part returns -1. The "upgrade"
     * prefix is matched case-insensitively.
     */
    protected static int getScriptVersion(File scriptFile)
    {
        int result = -1;
        String name = scriptFile.getName();
        String[] parts = name.split("\\_|\\.");
        if (parts.length == 3 && parts[0].equalsIgnoreCase("upgrade") && parts[2].equals("sql"))
        {
            try
            {
                result = Integer.parseInt(parts[1]);
            }
            catch (NumberFormatException ex)
            {
                // do nothing
            }

        }
        return result;
    }

    /**
     * Accepts regular files whose parsed version exceeds the database version. Names that do not
     * parse give -1, so they are rejected whenever the version is 0 or more.
     */
    private static final class DbUpgradeFileFilter implements FileFilter
    {
        private int version = -1;

        public DbUpgradeFileFilter(int version)
        {
            this.version = version;
        }

        public boolean accept(File pathname)
        {
            boolean result = false;
            if (pathname.isFile())
            {
                int fileVersion = getScriptVersion(pathname);
                // Prints a line for every regular file considered, including those that will be
                // skipped.
                System.out.println("Consider script" + pathname.getName() + "..." + ((fileVersion > version) ? "Running." : "Skipping."));
                return fileVersion > version;
            }

            return result;
        }

    }

}
