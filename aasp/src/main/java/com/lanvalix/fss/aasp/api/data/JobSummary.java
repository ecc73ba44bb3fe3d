/*
 * Reports an AASP job's outcome: a map of named counts, a table of detail rows under a header, the
 * submitted, started and finished times, and a JobStatus. propOrder fixes the XML element order to
 * the three dates, then stats and status, then the header and rows. All state is set through the
 * constructor or setters and returned as stored; getStat is the only derived read.
 */
package com.lanvalix.fss.aasp.api.data;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A container for AASP job statistics.
 * 
 *
 */
@XmlRootElement
@XmlType(propOrder={ "submittedDate", "startedDate", "finishedDate", "stats", "status", "detailHeader", "detailRows" })
public class JobSummary 
{
    // All fields start null, so a summary built with the no-argument constructor has no stats,
    // rows, dates or status until they are set.
    private Map<String, Long>   stats        = null;
    private String[]            detailHeader = null;
    private List<String[]>      detailRows   = null;
    private Date                submittedDate   = null;
    private Date                startedDate     = null;    
    private Date                finishedDate    = null;    
    private JobStatus       status          = null;
    
    public JobSummary() {
    }
    
    /**
     * @param stats
     * @param detailHeader
     * @param detailLines
     * @param submittedDate
     * @param startedDate
     * @param finishedDate
     * @param status
     */
    public JobSummary( 
            Map<String, Long> stats,
            String[] detailHeader, 
            List<String[]> detailLines, 
            Date submittedDate, Date startedDate, Date finishedDate,
            JobStatus status ) 
    {
        this.stats = stats;
        this.detailHeader = detailHeader;
        // The constructor's detailLines argument is what getDetailRows later returns.
        this.detailRows = detailLines;
        this.submittedDate = submittedDate;
        this.startedDate = startedDate;
        this.finishedDate = finishedDate;        
        this.status = status;
    }

    // Looks up one count and falls back to 0 when the map is null or has no entry for the key, so
    // a missing stat and a stored zero read the same. For stats {"processed"=5},
    // getStat("processed") gives 5 and getStat("skipped") gives 0.
    public long getStat(String key) {
        long result = 0;
        Long value = this.stats == null ? null : this.stats.get(key);
        if (value != null) {
            // Unboxing happens only after the null check, which keeps an absent key from throwing.
            result = value;
        }
        return result;
    }
    /**
     * @return the stats
     */
    public Map<String, Long> getStats() {
        return stats;
    }
    /**
     * @param stats the stats to set
     */
    public void setStats(Map<String, Long> stats) {
        this.stats = stats;
    }
    
    /**
     * @return the detailRows
     */
    @XmlElementWrapper(name="detailRows")
    @XmlElement(name="row")
    public List<String[]> getDetailRows() {
        // In XML the rows appear inside a detailRows element, one row element per array.
        return detailRows;
    }
    /**
     * @param detailRows the detailRows to set
     */
    public void setDetailRows(List<String[]> detailRows) {
        this.detailRows = detailRows;
    }
    /**
     * @return the detailHeader
     */
    @XmlElementWrapper(name="detailHeader")
    @XmlElement(name="item")
    public String[] getDetailHeader() {
        // The header's entries are written as item elements inside a detailHeader wrapper.
        return detailHeader;
    }
    /**
     * @param detailHeader the detailHeader to set
     */
    public void setDetailHeader(String[] detailHeader) {
        this.detailHeader = detailHeader;
    }
    
    public Date getSubmittedDate() {
        // Dates are kept and returned by reference, so changing a returned Date alters this
        // summary.
        return submittedDate;
    }
    public void setSubmittedDate( Date submittedDate ) {
        this.submittedDate = submittedDate;
    }

    public Date getStartedDate() {
        return startedDate;
    }
    public void setStartedDate( Date startedDate ) {
        this.startedDate = startedDate;
    }

    public Date getFinishedDate() {
        return finishedDate;
    }
    public void setFinishedDate( Date finishedDate ) {
        this.finishedDate = finishedDate;
    }

    /**
     * @return the status
     */
    public JobStatus getStatus() {
        return status;
    }
    /**
     * @param status the status to set
     */
    public void setStatus(JobStatus status) {
        this.status = status;
    }

}

// EOF
