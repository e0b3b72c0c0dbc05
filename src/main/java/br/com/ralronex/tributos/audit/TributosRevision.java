/*
 * Defines the JPA entity that Hibernate Envers writes to the revision table whenever it records
 * audited changes. Each row gets a number from a database sequence and a timestamp. It also stores
 * who made the change and from where. TributosRevisionListener fills in those context fields when
 * Envers creates the revision, before the row is stored.
 */
package br.com.ralronex.tributos.audit;

import br.com.ralronex.audit.domain.Revision;
import br.com.ralronex.core.jpa.hibernate.envers.RevisionEnvers;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.ToString;

import org.hibernate.envers.RevisionEntity;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionTimestamp;
import org.hibernate.envers.RevisionType;

@ToString
@RevisionEntity(TributosRevisionListener.class)
@Entity
@Table(name = "revision")
public class TributosRevision implements Revision, RevisionEnvers {

    /**
     * allocationSize 1 makes Hibernate fetch one sequence value per revision instead of reserving
     * a block in memory, so numbers follow the sequence one by one.
     */
    @Id
    @RevisionNumber
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seqrevision")
    @SequenceGenerator(name = "seqrevision", sequenceName = "seqrevision", allocationSize = 1)
    private Long revisionNumber;

    /**
     * Envers treats this field as the revision timestamp; the listener also sets it explicitly to
     * the current time.
     */
    @RevisionTimestamp
    private Date revisionDate;

    /**
     * The 30-character limit is why the listener cuts longer token names to their first 30
     * characters.
     */
    @Column(length = 30)
    private String userName;

    @Column(length = 40)
    private String remoteIpAddress;

    @Column(length = 100)
    private String activeView;

    @Column(length = 100)
    private String application;

    @Column(length = 100)
    private String osUser;

    @Column(length = 4000)
    private String openedScreens;

    private UUID userId;

    /**
     * Transient, so the revision type is kept only in memory and never written to the table.
     */
    @Transient
    private RevisionType type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRevisionDate(Date revisionDate) {
        this.revisionDate = revisionDate;
    }

    public Date getRevisionDate() {
        return revisionDate;
    }

    @Override
    public Long getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(Long revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public String getActiveView() {
        return activeView;
    }

    public void setActiveView(String activeView) {
        this.activeView = activeView;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getOsUser() {
        return osUser;
    }

    public void setOsUser(String osUser) {
        this.osUser = osUser;
    }

    public String getOpenedScreens() {
        return openedScreens;
    }

    public void setOpenedScreens(String openedScreens) {
        this.openedScreens = openedScreens;
    }

    /**
     * Writes the same field as setRevisionNumber, so either setter changes the stored number.
     */
    public void setNumber(Long number) {
        this.revisionNumber = number;
    }

    public void setType(RevisionType type) {
        this.type = type;
    }

    public RevisionType getType() {
        return type;
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

}
