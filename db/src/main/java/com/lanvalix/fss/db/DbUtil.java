/*
 * JDBC helpers used by the create, drop, init and upgrade tools: opening connections from
 * SQLParams, single-statement queries and updates, and script execution. A script goes from file
 * to string, has its block comments stripped, and is then read line by line. Lines gather into a
 * batch until a line reading GO; at that point positional {n} placeholders are filled and the
 * batch is executed. The query and script helpers open and close their own Statement and ResultSet
 * through the closeNoThrow overloads, while the Connection stays owned by the caller.
 */
package com.lanvalix.fss.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DbUtil
{
    private static Logger logger = LoggerFactory.getLogger(DbUtil.class);

    /**
     * A null params is replaced by a fresh SQLParams, and a null loader by the thread's context
     * class loader. The connection comes from DriverManager using the URL, with user and password
     * passed as properties.
     */
    public static Connection getConnection(ClassLoader loader, SQLParams params) throws SQLException
    {
        Connection conn = null;
        if (params == null)
        {
            params = new SQLParams();
        }

        if (loader == null)
        {
            loader = Thread.currentThread().getContextClassLoader();
        }

            Properties info = new Properties();
            info.setProperty("user", params.getJdbcUser());
            info.setProperty("password", params.getJdbcPassword());
            conn = DriverManager.getConnection(params.getJdbcURL(), info);

        return conn;
    }

    /**
     * Returns column 1 of the first row only, or null when the query returns no rows.
     */
    public static String getQueryString(Connection conn, String query) throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;
        String result = null;

        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next())
            {
                result = rs.getString(1);
            }
        }
        finally
        {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }

        return result;
    }

    public static String[] getQueryStrings(Connection conn, String query) throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;

        List<String> resultList = new ArrayList<String>();

        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next())
            {
                resultList.add(rs.getString(1));
            }
        }
        finally
        {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }

        return resultList.toArray(new String[resultList.size()]);
    }

    /**
     * rs.getLong returns 0 for SQL NULL, so a NULL column yields 0 while an empty result yields
     * null.
     */
    public static Long getQueryLong(Connection conn, String query) throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;
        Long result = null;

        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next())
            {
                result = rs.getLong(1);
            }
        }
        finally
        {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }

        return result;
    }
    public static Long getLastInsertIdentity(Connection conn) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        Long result = null;

        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("select @@identity");
            if (rs.next())
            {
                result = rs.getLong(1);
            }
        }
        finally
        {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }

        return result;
        
    }
    /**
     * Expects at least one result row, as a COUNT(*) query gives, and reads column 1 of that row.
     */
    public static int getQueryCount(Connection conn, String query) throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;
        int count = 0;

        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            rs.next();
            count = rs.getInt(1);
        }
        finally
        {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }

        return count;
    }

    /**
     * Returns the driver's affected-row count for the statement.
     */
    public static int executeUpdate(Connection conn, String updateQuery) throws SQLException
    {
        Statement stmt = null;
        int rowCount = 0;

        try
        {
            stmt = conn.createStatement();
            rowCount = stmt.executeUpdate(updateQuery);
        }
        finally
        {
            closeNoThrow(stmt);
        }

        return rowCount;
    }

    public static String removeBlockComments(String data)
    {
        StringBuilder result = new StringBuilder(data);

        int index = -1;
        int endIndex = -1;

        do
        {
            index = result.indexOf("/*");
            endIndex = result.indexOf("*/", index + 2);
            if (index != -1)
            {
                if (endIndex == -1)
                {
                    throw new IllegalArgumentException("Unterminated block comment in script. Following data =" + result.substring(index));
                }
                result.delete(index, endIndex + 2);
            }
        }
        while (index != -1);

        return result.toString();
    }

    /**
     * Returns the SQL warnings from all executed batches joined by newlines, or null when there
     * are none.
     */
    public static String processScriptFromReader(Connection conn, BufferedReader reader, String[] args,
            String excludeLinesWith, boolean stopOnError) throws SQLException, IOException
    {

        Statement stmt = null;
        StringBuilder query = new StringBuilder();
        String returnValue = "";
        String line;

        try
        {
            stmt = conn.createStatement();
            while ((line = reader.readLine()) != null)
            {
                // Lines containing excludeLinesWith anywhere are dropped before the GO check, so
                // an excluded GO line does not end a batch.
                if (excludeLinesWith != null && line.indexOf(excludeLinesWith) != -1)
                {
                    continue;
                }

                String compare = line.toUpperCase().trim();
                // GO is matched case-insensitively after trimming and must stand alone on its
                // line; "GO 5" or "go;" is kept as SQL text.
                if (STREAM_MARKER.equals(compare))
                {
                    try
                    {
                        // Substitution is applied to each batch just before it runs, so every
                        // batch sees the same args.
                        query = processQuerySubstitutions(args, query);
                        stmt.execute(query.toString());

                        SQLWarning warn = stmt.getWarnings();
                        while (warn != null)
                        {
                            if (warn.getMessage() != null)
                            {
                                returnValue += warn.getMessage() + "\n";
                            }
                            warn = warn.getNextWarning();
                        }
                    }
                    catch (SQLException ex)
                    {
                        System.err.println();
                        System.err.println("**************Failure within query*************");
                        System.err.println(query);
                        System.err.println(ex.getMessage());
                        // With stopOnError false, the failing batch is printed and discarded and
                        // later batches still run.
                        if (stopOnError)
                        {
                            throw ex;
                        }
                    }

                    // Clearing the buffer after both success and failure keeps the next batch from
                    // carrying this one's text.
                    query.setLength(0);
                    continue;
                }

                // Only lines starting with "--" in the first column are dropped; indented or
                // trailing comments stay in the SQL.
                if ((line.length() >= 2) && (line.substring(0, 2).equals("--")))
                    continue;

                query.append(line);
                query.append('\n');
            }

            // Make sure there is no dangling data.
            String afterGoText = query.toString().trim();
            // A script must end with GO. Any non-blank text after the last GO throws instead of
            // running, but earlier batches have already executed by then.
            if (afterGoText.length() > 0)
            {
                throw new IllegalArgumentException(
                        "Some data was found after the last known GO command in stream.  Please double check your script. Following data ="
                                + afterGoText);
            }

        }
        finally
        {
            closeNoThrow(stmt);
        }

        returnValue = returnValue.trim();
        if (returnValue.length() == 0)
        {
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * Searches the input stream for argument substition tags ({*}) and replaces with the args array If no args are
     * found, or substitution fails, no changes will be made.
     */
    static StringBuilder processQuerySubstitutions(String[] args, StringBuilder query)
    {
        // With null or empty args the batch is returned unchanged, so its apostrophes are not
        // doubled.
        if (query == null || args == null || args.length == 0)
        {
            return query;
        }

        try
        {
            // Apostrophes must be escaped when using message format.
            String afterReplacingTicks = query.toString().replaceAll("'", "''");
            return new StringBuilder(MessageFormat.format(afterReplacingTicks, (Object[])args));
        }
        catch (IllegalArgumentException ex)
        {
            // Malformed braces make format throw, and the batch then runs with no substitution at
            // all.
            logger.error("Cannot substitute properties for '{}'", query, ex);
            return query;
        }
    }
    
    public static String    processScriptFromFile(Connection conn, String absoluteFileName, String[] args, String excludeLinesWith, boolean stopOnError)
    throws IOException, SQLException
{
	// readFileToString without a charset reads the file using the platform default encoding.
	String fromFile = FileUtils.readFileToString(new File(absoluteFileName));
	return processScriptFromString(conn, fromFile, args, excludeLinesWith, stopOnError);
}

    public static String processScriptFromString(Connection conn, String contents, String[] args,
            String excludeLinesWith, boolean stopOnError) throws IOException, SQLException
    {
        // Block comments are stripped from the whole text before line processing, so a comment
        // spanning several lines, even across a GO, disappears entirely.
        BufferedReader reader = new BufferedReader(new StringReader(removeBlockComments(contents)));
        return processScriptFromReader(conn, reader, args, excludeLinesWith, stopOnError);
    }
    
    /**
     * File paths are built by joining the canonical folder and the name with a backslash. For
     * example, folder C:\data and name fss give C:\data\fss_Data.MDF and C:\data\fss_Log.LDF.
     */
    public static void      createDatabase( Connection conn, String dbName, File dataFilePath,
    		File logFilePath)  throws SQLException, IOException
{
		String query = 
			"CREATE DATABASE [" + dbName + "]  " +
			"ON (NAME = N'" + dbName + "_Data', FILENAME = N'" + dataFilePath.getCanonicalPath() + "\\" + dbName + "_Data.MDF' , SIZE = 100, FILEGROWTH=100, MAXSIZE=UNLIMITED) " + 
			"LOG ON (NAME = N'" + dbName + "_Log', FILENAME = N'" + logFilePath.getCanonicalPath() + "\\" + dbName + "_Log.LDF' , SIZE = 1, FILEGROWTH=1, MAXSIZE=UNLIMITED) " + 
			"COLLATE SQL_Latin1_General_CP1_CI_AS";
		
    	executeUpdate(conn, query);
}
    
    /**
     * First switches the connection to dbName, and that setting stays in effect for the caller
     * afterwards. It then adds a database user named after the login and issues GRANT ALL to it.
     */
    public static void	grantDbAccess(Connection conn, String dbName, String userName) 
			throws SQLException
    {
    	executeUpdate(conn, "USE [" + dbName + "]");
    	executeUpdate(conn, "EXEC sp_grantdbaccess N'" + userName + "', N'" + userName + "'");
    	executeUpdate(conn, "GRANT ALL TO " + userName);
    }
    
    public static void dropDatabase(Connection conn, String dbName) throws SQLException
    {
        String query = "DROP DATABASE [" + dbName + "]";
        executeUpdate(conn, query);
    }

    /**
     * The batch separator, compared against each line after upper-casing and trimming.
     */
    private static final String STREAM_MARKER = "GO";

    public static Connection getConnection(SQLParams params) throws SQLException
    {
        return DbUtil.getConnection(null, params);
    }

    /**
     * Passes null params, which getConnection replaces with a default SQLParams.
     */
    public static Connection getConnection() throws SQLException
    {
        return DbUtil.getConnection((SQLParams)null);
    }


    /**
     * Ignores a null connection and swallows any failure from close.
     */
    public static void closeNoThrow(Connection conn)
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Exception nothing)
            {
            }
        }

    public static void closeNoThrow(Statement stmt)
    {
        try
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
        catch (Exception nothing)
        {
        }
    }

    public static void closeNoThrow(ResultSet rs)
    {
        try
        {
            if (rs != null)
            {
                rs.close();
            }
        }
        catch (Exception nothing)
        {
        }
    }

    /**
     * Closes in reverse order of acquisition: result set, then statement, then connection.
     */
    public static void closeNoThrow(Connection conn, Statement stmt, ResultSet rs)
    {
        closeNoThrow(rs);
        closeNoThrow(stmt);
        closeNoThrow(conn);
    }

}
