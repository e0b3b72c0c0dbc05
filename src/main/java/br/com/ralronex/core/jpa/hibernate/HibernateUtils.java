package br.com.ralronex.core.jpa.hibernate;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Small helpers to reach Hibernate internals from a session.
 */
public final class HibernateUtils {

    private HibernateUtils() {
    }

    /**
     * The SQL dialect of the database behind the session.
     */
    public static Dialect getDialect(SharedSessionContractImplementor session) {
        return session.getFactory().getJdbcServices().getDialect();
    }
}
