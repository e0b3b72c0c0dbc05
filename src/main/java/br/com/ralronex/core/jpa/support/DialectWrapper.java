package br.com.ralronex.core.jpa.support;

import org.hibernate.dialect.Dialect;

/**
 * Gives access to the sequence DDL that a Hibernate {@link Dialect} builds.
 */
public class DialectWrapper {

    private final Dialect dialect;

    public DialectWrapper(Dialect dialect) {
        this.dialect = dialect;
    }

    public Dialect getDialect() {
        return dialect;
    }

    /**
     * The statement that creates the sequence with the given start value and increment.
     */
    @SuppressWarnings("deprecation")
    public String getCreateSequenceStrings(String sequenceName, int initialValue, int incrementSize) {
        return String.join("; ", dialect.getCreateSequenceStrings(sequenceName, initialValue, incrementSize));
    }
}
