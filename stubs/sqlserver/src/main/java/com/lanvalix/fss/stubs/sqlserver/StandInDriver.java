// Stand-in for a SQL Server and its JDBC driver (not available here): H2 in MODE=MSSQLServer, one H2 schema per database.
package com.lanvalix.fss.stubs.sqlserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC driver for {@code jdbc:sqlserver-h2:<H2 database>[;<H2 setting>=<value>...];databaseName=<db>}.
 * A database is an H2 schema; {@code master} (or none) is H2's default schema. Statements go to H2 as they are,
 * but for what H2 lacks: {@code DROP DATABASE [db]} and the catalog views {@code sys.views}, {@code sys.objects},
 * {@code sys.schemas} and {@code sys.servers} (which lists no linked server).
 */
public class StandInDriver implements Driver {
    private static final String PREFIX = "jdbc:sqlserver-h2:";
    private static final Pattern DATABASE_NAME = Pattern.compile("(?i);databaseName=([^;]*)");
    private static final Pattern DROP_DATABASE = Pattern.compile("(?is)\\s*DROP\\s+DATABASE\\s+(\\S+)\\s*");
    private static final Pattern SYS_VIEW = Pattern.compile("(?i)\\bsys\\.(views|objects|schemas|servers)\\b");
    private static final String OBJECTS = "SELECT TABLE_NAME name, TABLE_SCHEMA || '.' || TABLE_NAME object_id,"
            + " TABLE_SCHEMA schema_id FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'";
    private static final Map<String, String> SYS_VIEWS = Map.of(
            "views", OBJECTS + " AND TABLE_TYPE = 'VIEW'",
            "objects", OBJECTS,
            "schemas", "SELECT SCHEMA_NAME name, SCHEMA_NAME schema_id FROM INFORMATION_SCHEMA.SCHEMATA",
            "servers", "SELECT CAST(NULL AS VARCHAR) name WHERE FALSE");

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher name = DATABASE_NAME.matcher(url);
        String database = name.find() ? name.group(1) : "";
        Connection h2 = org.h2.Driver.load().connect("jdbc:h2:" + name.replaceAll("").substring(PREFIX.length())
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", info);
        if (!database.isEmpty() && !database.equalsIgnoreCase("master")) {
            try {
                h2.setSchema(database);
            } catch (SQLException e) {
                h2.close();
                throw e;
            }
        }
        return (Connection) wrap(h2, Connection.class);
    }

    /** The statements of a connection get their SQL through {@link #translate(String)}. */
    private static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (type == Statement.class && args != null && args.length > 0 && args[0] instanceof String) {
                args[0] = translate((String) args[0]);
            }
            try {
                Object result = method.invoke(target, args);
                return method.getName().equals("createStatement") ? wrap(result, Statement.class) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    private static String translate(String sql) {
        Matcher drop = DROP_DATABASE.matcher(sql);
        if (drop.matches()) {
            return "DROP SCHEMA " + drop.group(1) + " CASCADE";
        }
        return SYS_VIEW.matcher(sql).replaceAll(view -> "(" + SYS_VIEWS.get(view.group(1).toLowerCase()) + ")");
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
