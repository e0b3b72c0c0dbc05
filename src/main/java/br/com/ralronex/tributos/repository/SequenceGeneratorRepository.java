/*
 * Manages database sequences for callers: it returns a sequence's next value and creates the
 * sequence on first use, checks whether one exists, creates cycling sequences and drops them.
 * Dialect-specific SQL comes from the Hibernate dialect of the current EntityManager session, and
 * reads go through the NamedParameterJdbcTemplate. DDL runs in its own StatelessSession
 * transaction, so it commits apart from the caller's work. Lombok @Data supplies the constructor
 * that injects the four final fields.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.jpa.hibernate.HibernateUtils;
import br.com.ralronex.core.jpa.support.DialectWrapper;
import br.com.ralronex.core.jpa.support.JpaUtil;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import lombok.Data;

import org.hibernate.StatelessSession;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionImpl;
import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

// Alguns métodos podem ser somente usados na dialect Oracle.
@Repository
@Data
public class SequenceGeneratorRepository {
    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final EntityManager em;
    private final EntityManagerFactory emf;
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * The first call for an unknown name creates the sequence and returns 1 itself, instead of
     * reading nextval from the new sequence.
     */
    public Long getNextVal(String sequence) {
        SessionImpl session = em.unwrap(SessionImpl.class);
        Dialect dialect = HibernateUtils.getDialect(session);

        // Se a sequence não existe no banco de dados, então a criamos e já retornamos 1.
        if (!sequenceExists(dialect, sequence)) {
            DialectWrapper dialectWrapper = new DialectWrapper(dialect);

            // The wrapper gets 2 and 1 alongside the name; with the value 1 already handed out
            // above, later calls take their numbers from the sequence.
            String sqlCreateSequence = dialectWrapper.getCreateSequenceStrings(sequence, 2, 1);
            // The DDL runs in a separate stateless session with its own transaction, committed
            // before returning; the finally block closes that session even when the statement
            // fails.
            StatelessSession statelessSession = session.getFactory().openStatelessSession();

            try {
                statelessSession.beginTransaction();
                statelessSession.createNativeQuery(sqlCreateSequence).executeUpdate();
                statelessSession.getTransaction().commit();
            } finally {
                statelessSession.close();
            }
            //Retornamos o primeiro numero da sequence.
            return 1L;
        }
        MapSqlParameterSource params = new MapSqlParameterSource();

        // The dialect builds the select-nextval statement; the empty map exists only because the
        // named-parameter template requires one.
        return jdbcTemplate.queryForObject(dialect.getSequenceNextValString(sequence), params, (Long.class));
    }


    /**
     * The dialect's sequence-listing query must bind a :sequence_name parameter, which gets the
     * upper-cased name; any returned row means the sequence exists.
     */
    private Boolean sequenceExists(Dialect dialect, String sequence) {
        String sqlSequenceQuery = JpaUtil.getQuerySequencesStringWithoutSchema(dialect);
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("sequence_name", sequence.toUpperCase());

        List<String> sequencesName = jdbcTemplate.queryForList(sqlSequenceQuery, params, String.class);

        return !sequencesName.isEmpty();
    }

    public Boolean sequenceExistsBySequenceName(String sequenceName) {
        SessionImpl session = em.unwrap(SessionImpl.class);
        Dialect dialect = HibernateUtils.getDialect(session);
        return sequenceExists(dialect, sequenceName);
    }

    /**
     * Values run from valorInicial to valorFinal and wrap back after the maximum, and Oracle also
     * gets nocache. For example ("SEQ_X", 1, 999) gives "create sequence SEQ_X minvalue 1 maxvalue
     * 999 cycle".
     */
    public void createSequenceWithCycle(String nomeSequence, Integer valorInicial, Integer valorFinal) {
        var currentDataSource = this.namedParameterJdbcTemplate.getJdbcTemplate().getDataSource();
        var currentDatabaseType = SqlUtils.getDatabaseType(currentDataSource);
        var query = new StringBuilder(String.format("create sequence %s minvalue %d maxvalue %d cycle", nomeSequence, valorInicial, valorFinal));

        if (DatabaseType.ORACLE.equals(currentDatabaseType)) {
            query.append(" nocache");
        }

        executeQueryOnStatelessSession(query.toString());
    }

    /**
     * The stateless session comes from the factory, not the current EntityManager, so the
     * statement commits in its own transaction.
     */
    private void executeQueryOnStatelessSession(String query) {
        SessionFactoryImplementor session = emf.unwrap(SessionFactoryImpl.class);

        StatelessSession statelessSession = session.openStatelessSession();
        try {
            statelessSession.beginTransaction();
            statelessSession.createNativeQuery(query).executeUpdate();
            statelessSession.getTransaction().commit();
        } finally {
            statelessSession.close();
        }
    }

    /**
     * A missing sequence makes this return without doing anything, so repeated drops are harmless.
     */
    public void dropSequence(String sequenceName) {
        if (!sequenceExistsBySequenceName(sequenceName)) {
            return;
        }

        String query = String.format("drop sequence %s", sequenceName);

        executeQueryOnStatelessSession(query);
    }
}
