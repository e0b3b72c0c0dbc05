/*
 * Pairs a single Change with the number, date, user name and type of the revision it came from.
 * RevisionReader.flattenChanges builds these so that every change of a history can be returned as
 * one flat list, each entry carrying its own revision data.
 */
package br.com.ralronex.core.jpa.hibernate.envers;

import java.util.Date;

/**
 * One entry of the flattened change history: a single {@link Change} with the revision it
 * belongs to.
 */
public class ChangeWithRevision {

    private Long revisionNumber;

    private Date revisionDate;

    private String userName;

    private String revisionType;

    private Change change;

    public ChangeWithRevision() {
    }

    /**
     * Reads the four revision values once, here, so setting them on the record later does not
     * update this entry. The revision must not be null.
     */
    public ChangeWithRevision(RevisionRecord<?> revision, Change change) {
        this.revisionNumber = revision.getRevisionNumber();
        this.revisionDate = revision.getRevisionDate();
        this.userName = revision.getUserName();
        this.revisionType = revision.getRevisionType();
        this.change = change;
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

    public Change getChange() {
        return change;
    }

    public void setChange(Change change) {
        this.change = change;
    }
}
