/*
 * Exposes cache counters to perfmon4j as a factory snapshot provider. A static map holds one
 * CacheStat per named cache, created on the first getStat call for that name, and each snapshot
 * instance reads the counters of its own instance name. An instance with a null name reports the
 * sum of all named caches and names itself after every key. Map access is guarded by synchronizing
 * on the map. The annotations mark which getters are counters and which one gives the instance
 * name, and define hitRatio as hitCount over queries.
 */
package com.lanvalix.fss.mongo.client.perfmon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.perfmon4j.instrument.SnapShotCounter;
import org.perfmon4j.instrument.SnapShotInstanceDefinition;
import org.perfmon4j.instrument.SnapShotProvider;
import org.perfmon4j.instrument.SnapShotRatio;
import org.perfmon4j.instrument.SnapShotRatios;
import org.perfmon4j.instrument.SnapShotString;
import org.perfmon4j.instrument.snapshot.CacheSnapShotData;
import org.perfmon4j.instrument.snapshot.CacheSnapShotSQLWriter;

@SnapShotProvider(type = SnapShotProvider.Type.FACTORY, dataInterface = CacheSnapShotData.class, sqlWriter = CacheSnapShotSQLWriter.class) 
@SnapShotRatios(@SnapShotRatio(name = "hitRatio", 
	numerator = "hitCount", denominator = "queries",
	displayAsPercentage = true))
public class MongoDbCacheSnapShot {

	/**
	 * Shared by every instance: keys are cache names, and values are live counters that callers
	 * update in place.
	 */
	private static Map<String, CacheStat> stats = new HashMap<String, CacheStat>();
	private final String instanceName;
	
	private MongoDbCacheSnapShot() {
		this(null);
	}
	
	private MongoDbCacheSnapShot(String instanceName) {
		this.instanceName = instanceName;
	}
	
    @SnapShotString(isInstanceName = true)
    public String getInstanceName() {
        if (instanceName != null) {
        	return instanceName;
        } else {
			// With no name the instance stands for all caches, so keys "a" and "b" give
			// "Composite( a, b)".
			StringBuilder builder = new StringBuilder("Composite( ");
			synchronized(stats) {
				Set<String> keyset = stats.keySet();
				int i = 0;
				for (String key : keyset) {
					if (i++ > 0) {
						builder.append(", ");
					}
					builder.append(key);
				}
			}
			builder.append(")");
			return builder.toString();
		}
    }

    /**
     * A null name returns a freshly summed CacheStat, so updates made to it are not recorded
     * anywhere. A non-null name returns the shared counters, created under the lock so that two
     * callers never get different objects for one name.
     */
    public static CacheStat getStat(String name) {
    	CacheStat stat;
    	if (name == null) {
    		stat = getCompositeStat();
    	} else {
	    	synchronized(stats) {
		    	stat = stats.get(name);
		    	
		    	if (stat == null) {
		    		stat = new CacheStat();
		    		stats.put(name, stat);
		    	}
		    }
    	}
        return stat;

    }
    
    private static CacheStat getCompositeStat() {
    	CacheStat composite = new CacheStat();
    	synchronized(stats) {
	    	for (CacheStat stat : stats.values()) {
	    		composite.add(stat);
	    	}
    	}
    	return composite;
    }

    @SnapShotInstanceDefinition
    public static String[] getInstanceNames() {
        synchronized(stats) {
        	// Copies the keys while the lock is held, so the returned array is not tied to the
        	// live map.
        	return new ArrayList<String>(stats.keySet()).toArray(new String[0]);
        }
    }

    @SnapShotCounter(preferredDisplay = SnapShotCounter.Display.DELTA_PER_MIN)
    public long getQueries() {
        // Each counter getter looks the stat up again at call time, so a named instance sees
        // counters created after it, and a composite instance is summed again on every read.
        return getStat(instanceName).getQueries();
    }

    @SnapShotCounter(preferredDisplay = SnapShotCounter.Display.DELTA_PER_MIN)
    public long getPutCount() {
    	return getStat(instanceName).getWrites();
    }

    @SnapShotCounter(preferredDisplay = SnapShotCounter.Display.DELTA_PER_MIN)
    public long getHitCount() {
    	return getStat(instanceName).getHits();
    }

    @SnapShotCounter(preferredDisplay = SnapShotCounter.Display.DELTA_PER_MIN)
    public long getMissCount() {
    	return getStat(instanceName).getMisses();
    }
    
    @SnapShotCounter(preferredDisplay = SnapShotCounter.Display.DELTA_PER_MIN)
    public long getExpirations() {
    	return getStat(instanceName).getExpirations();
    }

    @SnapShotCounter(preferredDisplay = SnapShotCounter.Display.DELTA_PER_MIN)
    public long getDeletes() {
    	return getStat(instanceName).getDeletes();
    }

    @SnapShotString
    public String getCacheType() {
        return "MongoCache";
    }
    
    public static MongoDbCacheSnapShot getInstance(String instanceName) {
    	return new MongoDbCacheSnapShot(instanceName);
    }
    
    public static MongoDbCacheSnapShot getInstance() {
    	return new MongoDbCacheSnapShot();
    }

	public static void resetStats() {
		stats.clear();
	}
}
