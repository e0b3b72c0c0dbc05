package br.com.ralronex.core.jpa.hibernate.envers;

import java.util.Date;

/**
 * What the change history reads from an Envers revision entity.
 */
public interface RevisionEnvers {

    Long getRevisionNumber();

    Date getRevisionDate();

    String getUserName();
}
