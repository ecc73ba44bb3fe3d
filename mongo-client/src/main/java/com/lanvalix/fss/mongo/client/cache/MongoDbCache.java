/*
 * Implements CacheInterface on a MongoDB database named at construction, with one MongoDB
 * collection per cache collection name. Construction builds or adopts a MongoClient, then
 * initialize applies a write concern from system properties and configureDatabase checks whether
 * the server offers sharding; when it does, createCollection shards each collection on a hashed
 * _id the first time an operation touches it. Reads, inserts, updates and removes catch
 * MongoException and report through logError, whose shared consecutiveErrorCount limits how many
 * failures in a row are logged and is reset by each successful operation. Per-collection counts go
 * to MongoDbCacheSnapShot statistics.
 */
package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fss.mongo.client.DbObjectHelper;
import com.lanvalix.fss.mongo.client.MongoDbHelper;
import com.lanvalix.fss.mongo.client.WriteConcernProperty;
import com.lanvalix.fss.mongo.client.perfmon.CacheStat;
import com.lanvalix.fss.mongo.client.perfmon.MongoDbCacheSnapShot;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoException;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDbCache implements CacheInterface {

    /**
     * Read preference names for the read_preference system property; PRIMARY is the default.
     */
    public static final String PRIMARY = "primary";
    public static final String PRIMARY_PREFERRED = "primaryPreferred";
    public static final String SECONDARY = "secondary";
    public static final String SECONDARY_PREFERRED = "secondaryPreferred";
    public static final String NEAREST = "nearest";

    /**
     * The property names below are read as system properties at construction, and each DEFAULT_
     * constant applies when its property is unset.
     */
    public static final String PROPERTY_KEY_PREFIX = "mongodb.";
    public static final String PROPERTY_HOST_PREFIX = PROPERTY_KEY_PREFIX + "host.";

    public static final String COMMAND_ENABLE_SHARDING = "enableSharding";

    public static final String PROPERTY_WRITE_CONCERN = PROPERTY_KEY_PREFIX + "writeconcern";
    public static final WriteConcernProperty DEFAULT_WRITE_CONCERN = WriteConcernProperty.UNACKNOWLEDGED;

    public static final String PROPERTY_CONNECTIONS_PER_HOST = PROPERTY_KEY_PREFIX + "connections_per_host";
    public static final int DEFAULT_CONNECTIONS_PER_HOST = 100;

    public static final String PROPERTY_THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = PROPERTY_KEY_PREFIX + "threads_allowed_to_block_for_connection_multiplier";
    public static final int DEFAULT_THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = 1;

    public static final String PROPERTY_CONNECT_TIMEOUT_MILLIS = PROPERTY_KEY_PREFIX + "connect_timeout_millis";
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 2500;

    public static final String PROPERTY_SOCKET_TIMEOUT_MILLIS = PROPERTY_KEY_PREFIX + "socket_timeout_millis";
    public static final int DEFAULT_SOCKET_TIMEOUT_MILLIS = 2500;

    public static final String PROPERTY_CONTINUE_ON_ERROR = PROPERTY_KEY_PREFIX + "continue_on_error";
    public static final String DEFAULT_CONTINUE_ON_ERROR = "true";

    public static final String PROPERTY_MAX_WAIT_TIME = PROPERTY_KEY_PREFIX + "max_wait_time";
    public static final int DEFAULT_MAX_WAIT_TIME = 2500;

    public static final String PROPERTY_MAX_CONSECUTIVE_ERRORS_TO_LOG = PROPERTY_KEY_PREFIX + "max_consecutive_errors_to_log";
    /**
     * Only this many errors in a row are logged; see logError.
     */
    public static final int DEFAULT_MAX_CONSECUTIVE_ERRORS_TO_LOG = 5;

    public static final String PROPERTY_READ_PREFERENCE = PROPERTY_KEY_PREFIX + "read_preference";
    public static final String DEFAULT_READ_PREFERENCE = MongoDbCache.PRIMARY;

    private String dbName = null;
    private Logger logger = null;
    private MongoClient client = null;
    /**
     * Failures since the last successful operation; logError increments it and successful reads
     * and writes set it back to zero.
     */
    private int consecutiveErrorCount = 0;
    private int maxConsecutiveErrorsToLog = 0;
    /**
     * Collections this instance has already tried to shard, so the shardCollection command is sent
     * at most once per name.
     */
    private Set<String> configuredCollections = null;
    /**
     * Set only by configureDatabase; stays false when the server does not list enableSharding or
     * the lookup fails.
     */
    private boolean shardingEnabled = false;

    /**
     * Builds its own client for the given hosts with connection settings taken from system
     * properties.
     */
    public MongoDbCache(List<ServerAddress> hosts, String dbName) {
        this.dbName = dbName;
        initialize(hosts);
    }

    public MongoDbCache(MongoClient client, String dbName) {
        this(null, client, dbName);
    }

    /**
     * Uses the supplied client as is, so initialize skips createClient; a null logger falls back
     * to the class logger.
     */
    public MongoDbCache(Logger logger, MongoClient client, String dbName) {
        this.logger = logger;
        this.client = client;
        this.dbName = dbName;
        initialize(null);
    }

    private void initialize(List<ServerAddress> hosts) {
        if (logger == null) {
            logger = LoggerFactory.getLogger(MongoDbCache.class);
        }
        if (client == null) {
            client = createClient(hosts);
        }
        configuredCollections = Collections.synchronizedSet(new HashSet<>());

        // Integer.getInteger reads a system property and falls back to 5 when it is missing or not
        // a number.
        maxConsecutiveErrorsToLog = Integer.getInteger(PROPERTY_MAX_CONSECUTIVE_ERRORS_TO_LOG, DEFAULT_MAX_CONSECUTIVE_ERRORS_TO_LOG);
        String writeConcernProp = System.getProperty(PROPERTY_WRITE_CONCERN, DEFAULT_WRITE_CONCERN.toString());
        WriteConcernProperty concernProperty = WriteConcernProperty.lookup(writeConcernProp);
        // An unrecognised value is logged and replaced by DEFAULT_WRITE_CONCERN instead of failing
        // construction.
        if (concernProperty == null) {
            concernProperty = DEFAULT_WRITE_CONCERN;
            logger.warn("Unknown writeConcern property \"" + PROPERTY_WRITE_CONCERN + "\" value of \"" + writeConcernProp + "\".  Defaulting to \"" + concernProperty.toString().toLowerCase() + "\".");
        } else {
            logger.info("MongoDB configured to use writeConcern \"" + concernProperty.toString().toLowerCase() + "\".");
        }
        WriteConcern concern = concernProperty.getWriteConcern();
        boolean continueOnError = Boolean.parseBoolean(System.getProperty(PROPERTY_CONTINUE_ON_ERROR, DEFAULT_CONTINUE_ON_ERROR));
        // With continue_on_error true, the default, the concern is rebuilt with the same w,
        // wtimeout, fsync and journal settings plus the continue-on-error flag; otherwise it is
        // used unchanged.
        if (continueOnError) {
            concern = new WriteConcern(concern.getW(), concern.getWtimeout(), concern.getFsync(), concern.getJ(), continueOnError);
        }
        // Becomes the client's default write concern, used by the inserts, updates and removes
        // below.
        client.setWriteConcern(concern);
        if (client != null) {
            MongoClientOptions options = client.getMongoClientOptions();
            if (options != null) {
                ReadPreference p = options.getReadPreference();
                logger.info("MongoDB configured to use read preference \"" + p.toString() + "\".");
            }
        }

        // Runs last so the client, logger and write concern are in place before the admin commands
        // are sent.
        configureDatabase();
    }

    private MongoClient createClient(List<ServerAddress> hosts) {
        // Each option is read through MongoDbHelper with its matching default, e.g. 100
        // connections per host and 2500 ms connect, socket and wait timeouts.
        MongoClientOptions options = MongoClientOptions.builder()
            .connectionsPerHost(MongoDbHelper.getConfiguredIntegerProperty(PROPERTY_CONNECTIONS_PER_HOST, DEFAULT_CONNECTIONS_PER_HOST))
            .threadsAllowedToBlockForConnectionMultiplier(MongoDbHelper.getConfiguredIntegerProperty(PROPERTY_THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER, DEFAULT_THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER))
            .connectTimeout(MongoDbHelper.getConfiguredIntegerProperty(PROPERTY_CONNECT_TIMEOUT_MILLIS, DEFAULT_CONNECT_TIMEOUT_MILLIS))
            .socketTimeout(MongoDbHelper.getConfiguredIntegerProperty(PROPERTY_SOCKET_TIMEOUT_MILLIS, DEFAULT_SOCKET_TIMEOUT_MILLIS))
            .maxWaitTime(MongoDbHelper.getConfiguredIntegerProperty(PROPERTY_MAX_WAIT_TIME, DEFAULT_MAX_WAIT_TIME))
            .readPreference(MongoDbHelper.getConfiguredReadPreferenceProperty(PROPERTY_READ_PREFERENCE, DEFAULT_READ_PREFERENCE))
            .build();

        return new MongoClient(hosts, options);
    }

    @Override
    public <T extends Cacheable> Map<String, T> retrieveDocuments(String collectionName, List<String> ids, String idPrefix, Class<T> clazz, Date expires, Date now) {
        Map<String, T> results = new TreeMap<>();

        // Shards the collection on first use when sharding is available.
        createCollection(collectionName);

        DBCursor cursor = null;
        try {
            CacheStat stat = MongoDbCacheSnapShot.getStat(collectionName);

            // The same bulk id query drives both the find and the later last-accessed update.
            DBObject query = DbObjectHelper.createBulkIdQuery(idPrefix, ids);
            DB db = client.getDB(dbName);
            DBCollection collection = db.getCollection(collectionName);
            cursor = collection.find(query);
            List<String> expiredDocuments = new ArrayList<>();
            while (cursor.hasNext()) {
                DBObject document = cursor.next();
                String id = (String) document.get(DbObjectHelper.KEY_ID);
                // Expired documents are not returned; their ids are collected and deleted once the
                // cursor has been read.
                if (DbObjectHelper.isExpired(document, expires)) {
                    expiredDocuments.add(id);
                } else {
                    try {
                        T vo = DbObjectHelper.convertToObject(document, clazz);
                        results.put(id, vo);
                    } catch (Throwable th) {
                        logError("Failed to convert mongo document to object.  collection=" + collectionName + ",id=" + document.get(DbObjectHelper.KEY_ID), th);
                    }
                }
            }

            // These ids are read from the stored _id field, so no prefix is passed; an empty list
            // makes removeDocuments do nothing.
            removeDocuments(collectionName, expiredDocuments, null);

            // Touches last-accessed only when something was found and a time was given; upsert is
            // false and multi is true, so every document matching the query is updated, including
            // any that failed conversion.
            if (results.size() > 0 && now != null) {
                DBObject updateObject = DbObjectHelper.createUpdateDocument(DbObjectHelper.KEY_LAST_ACCESSED, now);
                collection.update(query, updateObject, false, true);
            }
            // Records requested, returned and expired counts: 10 ids with 6 hits and 2 expired
            // gives query(10, 6, 2).
            stat.query(ids.size(), results.size(), expiredDocuments.size());

            consecutiveErrorCount = 0;
        } catch (MongoException ex) {
            // The results gathered before the failure are still returned, so the map may be
            // partial or empty.
            logError("Failed to retrieve documents from MongoDB cache.  collection=" + collectionName, ex);
        } finally {
            // Closes the cursor whether or not the read succeeded.
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    @Override
    public <T extends Cacheable> void insertDocuments(String collectionName, Collection<T> records, String idPrefix, Date now) {

        try {
            createCollection(collectionName);

            DB db = client.getDB(dbName);
            // Null or empty records skip the insert, the statistic and the error-count reset,
            // though createCollection has already run.
            if (records != null && records.size() > 0) {
                DBCollection collection = db.getCollection(collectionName);
                // All records go to the server in a single insert call.
                collection.insert(DbObjectHelper.convertToDocuments(records, idPrefix, now));
                MongoDbCacheSnapShot.getStat(collectionName).write(records.size());
                consecutiveErrorCount = 0;
            }
        } catch (MongoException ex) {
            logError("Failed to insert documents into MongoDB cache.", ex);
        }
    }

    @Override
    public <T extends Cacheable> void updateLongValue(String collectionName, List<String> ids, String idPrefix, String fieldName, long value) {

        createCollection(collectionName);

        try {
            DB db = client.getDB(dbName);
            // Null or empty ids skip the update entirely.
            if (ids != null && ids.size() > 0) {
                DBObject query = DbObjectHelper.createBulkIdQuery(idPrefix, ids);
                DBCollection collection = db.getCollection(collectionName);
                BasicDBObject newDocument = new BasicDBObject();
                // $set changes only the named field, stored as a 64-bit long, on every document
                // matched by the bulk id query.
                newDocument.append("$set", new BasicDBObject().append(fieldName, new Long(value)));
                collection.update(query, newDocument, false, true);
                MongoDbCacheSnapShot.getStat(collectionName).write(ids.size());
                consecutiveErrorCount = 0;
            }
        } catch (MongoException ex) {
            logError("Failed to update documents in MongoDB cache.", ex);
        }
    }

    @Override
    public void removeDocuments(String collectionName, List<String> ids, String idPrefix) {

        try {
            // Unlike the other operations, an empty id list returns before createCollection is
            // called.
            if (ids != null && ids.size() > 0) {
                createCollection(collectionName);

                DB db = client.getDB(dbName);
                DBObject query = DbObjectHelper.createBulkIdQuery(idPrefix, ids);
                DBCollection collection = db.getCollection(collectionName);
                collection.remove(query);
                // Counts the requested ids, not the number of documents actually deleted.
                MongoDbCacheSnapShot.getStat(collectionName).delete(ids.size());
                consecutiveErrorCount = 0;
            }
        } catch (MongoException ex) {
            logError("Failed to remove documents from MongoDB cache.  collection=" + collectionName, ex);
        }
    }

    public List<ServerAddress> getHosts() {
        return client.getAllAddress();
    }

    public MongoClientOptions getMongoClientOptions() {
        return client.getMongoClientOptions();
    }

    public MongoClient getClient() {
        return client;
    }

    @Override
    public void destroy() {
        if (client != null) {
            client.close();
        }
    }

    private void configureDatabase() {
        // Enable sharding

        try {
            // listCommands on the admin database shows whether this server offers enableSharding,
            // which decides whether sharding is used.
            DB db = client.getDB("admin");
            CommandResult commands = db.command("listCommands");
            shardingEnabled = isShardingEnabled(commands);
            if (shardingEnabled) {
                // Enables sharding for the cache database so its collections can then be sharded
                // one by one in createCollection.
                db.command(new BasicDBObject(COMMAND_ENABLE_SHARDING, dbName));
            }
        } catch (Exception ex) {
            logError("Failed to configure database " + dbName, ex);
        }
    }

    private void createCollection(String collectionName) {
        // Without sharding the set is never filled and each call does nothing.
        if (!configuredCollections.contains(collectionName) && shardingEnabled) {
            try {
                DB db = client.getDB("admin");
                BasicDBObject cmd = new BasicDBObject("shardCollection", dbName + "." + collectionName);
                // A hashed _id key spreads documents across shards by id.
                BasicDBObject shardKey = new BasicDBObject(DbObjectHelper.KEY_ID, "hashed");
                cmd.put("key", shardKey);
                db.command(cmd);
            } catch (Exception ex) {
                logError("Failed to configure collection " + collectionName, ex);
            }
            // Added even when the command failed, so a failing collection is not retried on every
            // call.
            configuredCollections.add(collectionName);
        }
    }

    private boolean isShardingEnabled(CommandResult commands) {
        // True when the listCommands reply has an enableSharding entry.
        return (commands.get(COMMAND_ENABLE_SHARDING) != null);
    }

    private void logError(String message, Throwable th) {
        // The post-increment compares the old count: with the default 5, errors 1 to 5 in a row
        // are logged and later ones are dropped until a success resets the count.
        if (consecutiveErrorCount++ < maxConsecutiveErrorsToLog) {
            String errorMessage = message + " -- " + th.getMessage();
            // The stack trace is attached only when debug logging is on; either way the message is
            // written at warn level.
            if (logger.isDebugEnabled()) {
                logger.warn(errorMessage, th);
            } else {
                logger.warn(errorMessage);
            }
        }
    }

}
