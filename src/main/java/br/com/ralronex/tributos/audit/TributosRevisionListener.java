/*
 * Envers calls this listener once per new revision to stamp the time, the application name, the
 * request IP and the authenticated user onto the TributosRevision row.
 */
package br.com.ralronex.tributos.audit;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.Date;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.hibernate.envers.RevisionListener;
import org.keycloak.representations.AccessToken;

@Slf4j
public class TributosRevisionListener implements RevisionListener {

    @Override
    public void newRevision(Object revisionEntity) {
        TributosRevision revision = (TributosRevision) revisionEntity;
        revision.setRevisionDate(new Date());
        revision.setApplication("Tributos");
        // Set before the try block, so the IP is recorded even when the user data cannot be read.
        revision.setRemoteIpAddress(SecurityUtils.getRequestIP());
        try {
            AccessToken token = SecurityUtils.getAccessToken();
            revision.setUserId(UUID.fromString(token.getSubject()));
            String name = token.getName();
            // For example, a 45-character name keeps only its first 30 characters, which fit the
            // userName column; a null name stays null.
            revision.setUserName(name != null && name.length() > 30 ? name.substring(0, 30) : name);
        } catch (EloValidationException ex) {
            log.warn("Não foi possível extrair os dados do usuário da requisição.");
            revision.setUserName("ANONIMO");
        }
    }

}
