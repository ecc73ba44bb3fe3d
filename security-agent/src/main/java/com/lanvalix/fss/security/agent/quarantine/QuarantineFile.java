/*
 * Immutable record of one quarantine attempt: relative path, content hash, last-modified millis,
 * and whether the file was archived and then deleted. The constructor sets every field and getters
 * expose them; toString gives the one-line text that each manifest line uses.
 */
package com.lanvalix.fss.security.agent.quarantine;

/**
 * @see QuarantineHelper
 * @see QuarantineAnalyzer
 */
public class QuarantineFile {

    private String fileName;
    /**
     * Content hash of a regular file, or a placeholder for folders and unread files.
     */
    private String hash;
    private long lastModified;
    /**
     * Only true when quarantined is true, since the helper deletes only after archiving.
     */
    private boolean deleted;
    private boolean quarantined;

    /**
     * The quarantined flag comes before deleted here, unlike the field order, so callers must not
     * swap them.
     */
    public QuarantineFile(String fileName, String hash, long lastModified, boolean quarantined, boolean deleted) {
        this.fileName = fileName;
        this.hash = hash;
        this.lastModified = lastModified;
        this.quarantined = quarantined;
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return (fileName + " (" + hash + ") lastModified=" + lastModified + ", quarantined=" + quarantined + ", deleted=" + deleted);
    }

    public String getFileName() {
        return fileName;
    }
    
    public String getHash() {
        return hash;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isQuarantined() {
        return quarantined;
    }

}
