/*
 * Envers calls newRevision once for each new revision entity. The method wraps the entity in a
 * Spring BeanWrapper and sets three properties from the current thread: the clock, the security
 * context and the request context. Text values are cut to the column widths before they are set,
 * so the insert does not overflow those columns.
 */
package br.com.ralronex.core.jpa.hibernate.envers;

import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.envers.RevisionListener;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Fills a new Envers revision entity with the time, the authenticated user's name and the
 * client's IP, through its revisionDate, userName and remoteIpAddress properties (those the
 * entity lacks are skipped).
 */
public class RevisionListenerDefault implements RevisionListener {

    /**
     * Stored as the user name when the thread has no authentication, or when the authentication
     * has a null name.
     */
    static final String ANONYMOUS = "ANONIMO";

    /**
     * Column lengths of the revision table.
     */
    private static final int USER_NAME_LENGTH = 30;

    private static final int REMOTE_IP_LENGTH = 40;

    @Override
    public void newRevision(Object revisionEntity) {
        // The three set calls are independent, so a property the entity lacks only skips its own
        // value.
        BeanWrapper revision = PropertyAccessorFactory.forBeanPropertyAccess(revisionEntity);
        set(revision, "revisionDate", new Date());
        set(revision, "userName", truncate(currentUserName(), USER_NAME_LENGTH));
        set(revision, "remoteIpAddress", truncate(currentRemoteIp(), REMOTE_IP_LENGTH));
    }

    private static void set(BeanWrapper revision, String property, Object value) {
        // The check lets one listener serve revision entities that have only some of these
        // properties, because setPropertyValue throws on a property that is not writable.
        if (revision.isWritableProperty(property)) {
            revision.setPropertyValue(property, value);
        }
    }

    private static String currentUserName() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Calls outside any login, such as scheduled jobs, land here instead of storing a null
        // user.
        if (Objects.isNull(authentication) || Objects.isNull(authentication.getName())) {
            return ANONYMOUS;
        }
        return authentication.getName();
    }

    /**
     * The first address of X-Forwarded-For when present, else the connection's address; null
     * outside a web request.
     */
    private static String currentRemoteIp() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Threads without a bound servlet request, such as async or batch work, give null or
        // another kind of attributes, so no IP is stored.
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            // For a header of "client, proxy1, proxy2" only "client" is kept, trimmed of spaces; a
            // blank header falls through to the connection address.
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    private static String truncate(String value, int length) {
        // Null passes through unchanged. With length 30, a 35-character name keeps its first 30
        // characters.
        return value == null || value.length() <= length ? value : value.substring(0, length);
    }
}
