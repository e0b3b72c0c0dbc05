package br.com.ralronex.core.jpa.support;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.Oracle8iDialect;
import org.hibernate.dialect.PostgreSQL81Dialect;
import org.hibernate.dialect.SQLServerDialect;

/**
 * SQL helpers that depend on the database dialect.
 */
public final class JpaUtil {

    /**
     * Name of the bind parameter of {@link #getQuerySequencesStringWithoutSchema(Dialect)}.
     */
    public static final String SEQUENCE_NAME_PARAMETER = "sequence_name";

    private JpaUtil() {
    }

    /**
     * A query that returns the name of the sequence bound as {@code :sequence_name} (given in upper
     * case) when it exists in the schema of the connection, and no row otherwise. The sequence
     * name is not qualified with a schema.
     */
    public static String getQuerySequencesStringWithoutSchema(Dialect dialect) {
        if (dialect instanceof Oracle8iDialect) {
            return "select sequence_name from user_sequences where sequence_name = :" + SEQUENCE_NAME_PARAMETER;
        }
        if (dialect instanceof PostgreSQL81Dialect || dialect instanceof H2Dialect) {
            return "select sequence_name from information_schema.sequences where upper(sequence_name) = :"
                    + SEQUENCE_NAME_PARAMETER + " and sequence_schema = current_schema";
        }
        if (dialect instanceof SQLServerDialect) {
            return "select name from sys.sequences where upper(name) = :" + SEQUENCE_NAME_PARAMETER;
        }
        return "select sequence_name from information_schema.sequences where upper(sequence_name) = :"
                + SEQUENCE_NAME_PARAMETER;
    }
}
