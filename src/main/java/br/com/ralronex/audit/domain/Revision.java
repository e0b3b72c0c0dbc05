package br.com.ralronex.audit.domain;

import java.util.Date;
import java.util.UUID;

/**
 * Dados de uma revisão de auditoria (Envers): número, data e usuário que a gerou.
 */
public interface Revision {

    Long getRevisionNumber();

    Date getRevisionDate();

    String getUserName();

    UUID getUserId();
}
