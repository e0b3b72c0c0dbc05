/*
 * Holds one revision of an entity as findHistory builds it, ready to be serialized. Jackson leaves
 * the entity itself out of the output, which carries only the revision data and the change list;
 * flattenChanges reads that list to build ChangeWithRevision entries.
 */
package br.com.ralronex.core.jpa.hibernate.envers;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One revision of an entity: who and when, the entity as it stood after it, and the changes
 * against the revision before.
 *
 * @param <T> the audited entity
 */
public class RevisionRecord<T> {

    private Long revisionNumber;

    private Date revisionDate;

    private String userName;

    /**
     * Envers' ADD, MOD or DEL.
     */
    private String revisionType;

    /**
     * Null for DEL revisions built by findHistory. It holds the loaded audit state and is only
     * reachable through the getter.
     */
    @JsonIgnore
    private T entity;

    /**
     * Starts empty, so a record made with the no-argument constructor can be iterated without a
     * null check.
     */
    private List<Change> changes = new ArrayList<>();

    public RevisionRecord() {
    }

    public RevisionRecord(Long revisionNumber, Date revisionDate, String userName, String revisionType, T entity,
                          List<Change> changes) {
        this.revisionNumber = revisionNumber;
        this.revisionDate = revisionDate;
        this.userName = userName;
        this.revisionType = revisionType;
        this.entity = entity;
        // Replacing a null argument with an empty list keeps flattenChanges from failing on
        // records built through this constructor.
        this.changes = changes == null ? new ArrayList<>() : changes;
    }

    public Long getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(Long revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public Date getRevisionDate() {
        return revisionDate;
    }

    public void setRevisionDate(Date revisionDate) {
        this.revisionDate = revisionDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRevisionType() {
        return revisionType;
    }

    public void setRevisionType(String revisionType) {
        this.revisionType = revisionType;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public List<Change> getChanges() {
        return changes;
    }

    public void setChanges(List<Change> changes) {
        this.changes = changes;
    }
}
