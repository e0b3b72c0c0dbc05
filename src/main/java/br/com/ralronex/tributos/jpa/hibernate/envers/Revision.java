/*
 * Maps the audit revision row that Hibernate Envers writes for each revision. The row holds an id
 * drawn from a database sequence, a timestamp that Envers fills in, and text context columns with
 * capped lengths: user, remote address, view, application, OS user and opened screens. Envers
 * hands each new instance to the listener class named in @RevisionEntity before the row is stored.
 */
package br.com.ralronex.tributos.jpa.hibernate.envers;

import br.com.ralronex.core.jpa.hibernate.envers.RevisionEnvers;
import br.com.ralronex.core.jpa.hibernate.envers.RevisionListenerDefault;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.envers.RevisionEntity;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionTimestamp;

@lombok.ToString
@RevisionEntity(RevisionListenerDefault.class)
@Table(name = "revision")
@Entity
public class Revision implements RevisionEnvers {

    /**
     * allocationSize 1 makes every revision number a fresh value taken straight from the
     * seqrevision sequence, with no block of ids cached in memory.
     */
    @Id
    @RevisionNumber
    @GeneratedValue(generator = "seqrevision", strategy = GenerationType.SEQUENCE)
    @SequenceGenerator(name = "seqrevision", sequenceName = "seqrevision", allocationSize = 1)
    @Getter
    @Setter
    private Long revisionNumber;

    @RevisionTimestamp
    @Getter
    @Setter
    private Date revisionDate;

    /**
     * The lengths on these columns size the mapped database columns, so longer values may not fit
     * when the row is written.
     */
    @Column(length = 30)
    @Getter
    @Setter
    private String userName;

    @Column(length = 40)
    @Getter
    @Setter
    private String remoteIpAddress;

    @Column(length = 100)
    @Getter
    @Setter
    private String activeView;

    @Column(length = 100)
    @Getter
    @Setter
    private String application;

    @Column(length = 100)
    @Getter
    @Setter
    private String osUser;

    @Column(length = 4000)
    @Getter
    @Setter
    private String openedScreens;

    public Revision() {

    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }


}
