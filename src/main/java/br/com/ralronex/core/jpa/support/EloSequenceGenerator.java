/*
 * Fills null @EloSequence fields of an entity with numbers taken from the database. apply unwraps
 * a proxy, asks EloSequenceCache for the annotated fields and skips those the mode excludes. For
 * each remaining field it resolves a sequence name, draws the value in nextValue and writes it
 * converted to the field's type. The cache holds the state shared across calls: field lists,
 * parsed templates, sequences already checked and the last value given per column. All reads use
 * the connection of the session passed in. A missing sequence is created in a separate stateless
 * session and transaction.
 */
package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.SharedSessionContract;
import org.hibernate.StatelessSession;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.HibernateProxyHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * Fills the {@link EloSequence} fields of an entity that are still null with the next value of
 * their database sequence (or with the highest value of the column plus one when the annotation
 * names no sequence). A sequence that does not exist yet is created, starting after the highest
 * value of the column.
 * <p>
 * Hibernate calls it through {@link EloSequenceEventListener} whenever an entity is persisted or
 * merged; services call {@link #attrNextValues(Object, SessionFactory, EloSequenceCache)} when they
 * need the values before saving.
 */
public final class EloSequenceGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(EloSequenceGenerator.class);

    /**
     * Sequence names are placed into SQL text as they are, so only these characters are accepted:
     * "fin.seq_nota_10" passes, "seq nota" does not.
     */
    private static final Pattern SEQUENCE_NAME = Pattern.compile("[A-Za-z0-9_$#.]+");

    /**
     * Matches a template part holding one bare property name: "#{ exercicio }" captures exercicio,
     * while "#{entidade.id}" or "#{#entity}" is not matched.
     */
    private static final Pattern TEMPLATE_PROPERTY = Pattern.compile("#\\{\\s*([A-Za-z_]\\w*)\\s*}");

    /**
     * When the generator runs: on an explicit call, on persist, or on merge.
     */
    enum Mode {
        /**
         * EXPLICIT and PERSIST fill every null field; MERGE adds the filter applied in apply.
         */
        EXPLICIT, PERSIST, MERGE
    }

    private EloSequenceGenerator() {
    }

    /**
     * Fills every {@link EloSequence} field of the entity (and of its embedded id) that is still
     * null. Uses the session of the running transaction when there is one.
     */
    public static void attrNextValues(Object entity, SessionFactory sessionFactory, EloSequenceCache cache) {
        if (entity == null) {
            return;
        }
        SessionFactoryImplementor factory = sessionFactory.unwrap(SessionFactoryImplementor.class);
        // When a transaction of this same factory is running on the thread, its session is used,
        // so the highest-value query also sees rows that transaction wrote but has not committed.
        Session current = cache.currentSession(factory);
        if (current != null) {
            apply(entity, factory, current, cache, Mode.EXPLICIT);
            return;
        }
        // Outside a transaction a stateless session is opened only to run the queries, and it is
        // closed on return.
        try (StatelessSession session = factory.openStatelessSession()) {
            apply(entity, factory, session, cache, Mode.EXPLICIT);
        }
    }

    /**
     * Fills the null {@link EloSequence} fields of the entity that the mode calls for: all of them on
     * an explicit call or on persist; on merge, the ones marked applyOnMerge, the ones that are part
     * of the id, and all of them while the entity is still new.
     */
    static void apply(Object candidate, SessionFactoryImplementor factory, SharedSessionContract session,
                      EloSequenceCache cache, Mode mode) {
        Object entity = unproxy(candidate);
        // Null here means an uninitialized proxy, which is left untouched.
        if (entity == null) {
            return;
        }
        List<EloSequenceField> fields = cache.getSequenceFields(entity.getClass());
        if (fields.isEmpty()) {
            return;
        }
        // Computed once before the loop, so an id filled earlier in the loop does not make a new
        // entity look stored for its remaining fields.
        boolean entityIsNew = mode != Mode.MERGE || isNew(entity, factory);
        for (EloSequenceField field : fields) {
            Object holder = field.holder(entity);
            // A null holder means an embedded object on the path is null; a field that already has
            // a value is never overwritten.
            if (holder == null || field.get(holder) != null) {
                continue;
            }
            EloSequence annotation = field.getAnnotation();
            // On merge of a stored entity, a plain field without applyOnMerge stays null, while a
            // field that is part of the id is still filled.
            if (mode == Mode.MERGE && !annotation.applyOnMerge() && !field.isIdentifier() && !entityIsNew) {
                continue;
            }
            String sequenceName = resolveSequenceName(field, holder, entity, cache);
            if (sequenceName != null && sequenceName.isEmpty()) {
                // the name factory chose to leave this field to the user
                continue;
            }
            // A null sequenceName means numbering by highest value plus one.
            long value = nextValue(entity, holder, field, sequenceName, factory, session, cache);
            field.set(holder, convert(value, field));
        }
    }

    private static Object unproxy(Object candidate) {
        if (candidate instanceof HibernateProxy) {
            HibernateProxy proxy = (HibernateProxy) candidate;
            if (proxy.getHibernateLazyInitializer().isUninitialized()) {
                // an uninitialized proxy stands for a stored row: nothing to generate
                return null;
            }
            // The loaded target is used so that reflection reads the real fields rather than the
            // proxy's.
            return proxy.getHibernateLazyInitializer().getImplementation();
        }
        return candidate;
    }

    private static boolean isNew(Object entity, SessionFactoryImplementor factory) {
        // EloEntity decides for itself; otherwise an entity is new when it has no identifier, and
        // a failed lookup counts as not new.
        if (entity instanceof EloEntity) {
            return ((EloEntity<?>) entity).isNew();
        }
        try {
            return factory.getPersistenceUnitUtil().getIdentifier(entity) == null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The sequence name: "" when the factory returns a blank name (nothing to generate), null when
     * the annotation names no sequence (highest value plus one).
     */
    private static String resolveSequenceName(EloSequenceField field, Object holder, Object entity,
                                              EloSequenceCache cache) {
        EloSequence annotation = field.getAnnotation();
        String name;
        // sequenceNameFactory wins over sequenceName; a null or blank result becomes "" and the
        // field is skipped.
        if (!annotation.sequenceNameFactory().isBlank()) {
            name = cache.evaluate(annotation.sequenceNameFactory(), holder, entity);
            name = name == null ? "" : name.trim();
        } else if (!annotation.sequenceName().isBlank()) {
            String configured = annotation.sequenceName().trim();
            // A sequenceName template is evaluated against the holder; unlike the factory, a blank
            // result here is an error, not a skip.
            name = configured.contains("#{") ? cache.evaluate(configured, holder, entity) : configured;
            if (name == null || name.isBlank()) {
                throw new IllegalStateException("O nome da sequência de " + field.describe() + " ficou vazio.");
            }
            name = name.trim();
        } else {
            return null;
        }
        // Only "" bypasses the check, e.g. "seq_nota" passes and "seq-nota" throws.
        if (!name.isEmpty() && !SEQUENCE_NAME.matcher(name).matches()) {
            throw new IllegalStateException("Nome de sequência inválido para " + field.describe() + ": " + name);
        }
        return name;
    }

    private static long nextValue(Object entity, Object holder, EloSequenceField field, String sequenceName,
                                  SessionFactoryImplementor factory, SharedSessionContract session,
                                  EloSequenceCache cache) {
        Dialect dialect = factory.getJdbcServices().getDialect();
        // Looked up on both paths: it gives max+1 when there is no sequence, and the start value
        // of a sequence that has to be created.
        Column column = column(entity, holder, field, factory);
        // Cache keys are scoped by JDBC URL and schema, so separate databases or schemas share
        // neither sequence marks nor last values.
        String databaseKey = session.doReturningWork(EloSequenceGenerator::databaseKey);

        if (sequenceName == null) {
            if (column == null) {
                throw new IllegalStateException("Não foi possível descobrir a coluna de " + field.describe()
                        + " para numerá-la sem sequência.");
            }
            long highest = session.doReturningWork(connection -> highestValue(connection, column));
            // With 41 as the column's highest value and nothing cached, the result is 42; if 45
            // was given earlier, max(46, 42) gives 46.
            return cache.nextAfter(databaseKey + "|" + column.table + "." + column.name, highest);
        }

        // Upper-casing lets "seq_a" and "SEQ_A" share one mark.
        String sequenceKey = databaseKey + "|" + sequenceName.toUpperCase(Locale.ROOT);
        // Existence is queried only until the key is marked; after that, the sequence is used
        // without checking metadata again.
        if (!cache.isKnownSequence(sequenceKey)) {
            boolean exists = session.doReturningWork(connection -> sequenceExists(connection, dialect, sequenceName));
            if (!exists) {
                // With a column maximum of 120 the sequence starts at 121; the template filters
                // limit that maximum to the rows this sequence numbers.
                long start = column == null ? 1L : session.doReturningWork(connection -> highestValue(connection, column)) + 1;
                createSequence(factory, dialect, sequenceName, start);
            }
            cache.markSequence(sequenceKey);
        }
        // The next value comes from the dialect's next-value SQL, run on the session's connection.
        return session.doReturningWork(connection -> queryLong(connection, dialect.getSequenceNextValString(sequenceName)));
    }

    private static String databaseKey(Connection connection) throws SQLException {
        String schema;
        try {
            schema = connection.getSchema();
        } catch (SQLException | AbstractMethodError e) {
            schema = "";
        }
        return connection.getMetaData().getURL() + "|" + schema;
    }

    private static boolean sequenceExists(Connection connection, Dialect dialect, String sequenceName)
            throws SQLException {
        int dot = sequenceName.lastIndexOf('.');
        String sql = JpaUtil.getQuerySequencesStringWithoutSchema(dialect)
                .replace(":" + JpaUtil.SEQUENCE_NAME_PARAMETER, "?");
        // a name qualified with a schema is looked for in that schema, not in the connection's
        String inSchema = sql.replace("sequence_schema = current_schema", "upper(sequence_schema) = ?");
        // A name is treated as schema-qualified only when it has a dot after the first character
        // and the query text held the current-schema clause to replace; otherwise only the part
        // after the last dot is looked up.
        boolean qualified = dot > 0 && !inSchema.equals(sql);
        try (PreparedStatement statement = connection.prepareStatement(qualified ? inSchema : sql)) {
            // For "fin.seq_nota", SEQ_NOTA is bound first and, when qualified, FIN second.
            statement.setString(1, sequenceName.substring(dot + 1).toUpperCase(Locale.ROOT));
            if (qualified) {
                statement.setString(2, sequenceName.substring(0, dot).toUpperCase(Locale.ROOT));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next();
            }
        }
    }

    /**
     * Creates the sequence in its own session and transaction, so that DDL (which some databases
     * commit at once) does not touch the caller's transaction.
     */
    private static void createSequence(SessionFactoryImplementor factory, Dialect dialect, String sequenceName,
                                       long start) {
        String ddl = new DialectWrapper(dialect).getCreateSequenceStrings(sequenceName,
                (int) Math.min(Integer.MAX_VALUE, Math.max(1L, start)), 1);
        LOG.info("Criando a sequência {} a partir de {}", sequenceName, start);
        // A separate session gives the DDL its own connection and transaction, apart from the
        // caller's.
        try (StatelessSession statelessSession = factory.openStatelessSession()) {
            try {
                statelessSession.beginTransaction();
                statelessSession.createNativeQuery(ddl).executeUpdate();
                statelessSession.getTransaction().commit();
            } catch (RuntimeException e) {
                if (statelessSession.getTransaction().isActive()) {
                    statelessSession.getTransaction().rollback();
                }
                // another thread may have created it in the meantime
                boolean exists = statelessSession.doReturningWork(
                        connection -> sequenceExists(connection, dialect, sequenceName));
                if (!exists) {
                    // The original failure is rethrown only when the sequence is still missing
                    // after the rollback.
                    throw e;
                }
            }
        }
    }

    private static long highestValue(Connection connection, Column column) throws SQLException {
        // Table and column names come from the mapping and filter values are bound, e.g. "select
        // max(numero) from nota where entidade = ? and exercicio = ?".
        StringBuilder sql = new StringBuilder("select max(").append(column.name).append(") from ").append(column.table);
        for (int i = 0; i < column.filterColumns.size(); i++) {
            sql.append(i == 0 ? " where " : " and ").append(column.filterColumns.get(i)).append(" = ?");
        }
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < column.filterValues.size(); i++) {
                statement.setObject(i + 1, column.filterValues.get(i));
            }
            return highestValue(statement);
        }
    }

    private static long highestValue(PreparedStatement statement) throws SQLException {
        try (ResultSet resultSet = statement.executeQuery()) {
            // No row, a null maximum (empty table) or unparsable text all give 0, so numbering
            // starts at 1.
            if (!resultSet.next()) {
                return 0L;
            }
            Object value = resultSet.getObject(1);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value != null) {
                try {
                    // Text results such as " 17 " are trimmed and parsed to 17.
                    return Long.parseLong(value.toString().trim());
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }
            return 0L;
        }
    }

    private static long queryLong(Connection connection, String sql) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet resultSet = statement.executeQuery()) {
            // The next-value query must return one row; the first column is read as a long.
            if (!resultSet.next()) {
                throw new HibernateException("A consulta da sequência não retornou valor: " + sql);
            }
            return resultSet.getLong(1);
        }
    }

    /**
     * Table and column of the field, or null when the entity is not mapped or the column cannot be
     * found. For a sequence name template, the columns of the properties it names (siblings of the
     * field, e.g. entidade and exercicio) restrict the highest value to the rows the sequence
     * numbers.
     */
    private static Column column(Object entity, Object holder, EloSequenceField field,
                                 SessionFactoryImplementor factory) {
        try {
            Class<?> entityClass = HibernateProxyHelper.getClassWithoutInitializingProxy(entity);
            EntityPersister persister = factory.getMetamodel().entityPersister(entityClass);
            if (!(persister instanceof AbstractEntityPersister)) {
                return null;
            }
            AbstractEntityPersister mapped = (AbstractEntityPersister) persister;
            String[] columns;
            try {
                // The field's property path is resolved first; for a simple id the persister may
                // not resolve it, so the identifier columns are used instead.
                columns = mapped.getPropertyColumnNames(field.getPropertyPath());
            } catch (RuntimeException e) {
                columns = field.isIdentifier() && field.getPropertyPath().indexOf('.') < 0
                        ? mapped.getIdentifierColumnNames() : null;
            }
            // Only a single-column mapping is used; with any other count no column is known, so
            // max+1 throws and a new sequence starts at 1.
            if (columns == null || columns.length != 1) {
                return null;
            }
            String table = null;
            if (!field.isIdentifier()) {
                try {
                    // A non-id field may be stored in a secondary table, found by its top-level
                    // property; ids and failed lookups use the main table.
                    table = mapped.getPropertyTableName(field.getRootProperty());
                } catch (RuntimeException e) {
                    table = null;
                }
            }
            if (table == null) {
                table = mapped.getTableName();
            }
            Column column = new Column(table, columns[0]);
            String template = field.getAnnotation().sequenceName();
            // Filters come only from sequenceName templates, not from sequenceNameFactory.
            if (template.contains("#{")) {
                String path = field.getPropertyPath();
                // "id.numero" gives prefix "id.", so sibling properties resolve as "id.exercicio";
                // a field on the entity itself gives "".
                String prefix = path.substring(0, path.lastIndexOf('.') + 1);
                Matcher matcher = TEMPLATE_PROPERTY.matcher(template);
                while (matcher.find()) {
                    addFilter(column, mapped, holder, prefix, matcher.group(1));
                }
            }
            return column;
        } catch (RuntimeException e) {
            LOG.debug("Coluna de {} não encontrada", field.describe(), e);
            return null;
        }
    }

    private static void addFilter(Column column, AbstractEntityPersister mapped, Object holder, String prefix,
                                  String property) {
        // The sibling is read from the holder, the same object the template was evaluated against.
        Field sibling = ReflectionUtils.findField(holder.getClass(), property);
        if (sibling == null) {
            return;
        }
        ReflectionUtils.makeAccessible(sibling);
        Object value = ReflectionUtils.getField(sibling, holder);
        // Only Number or String values become filters; null values and other types add no
        // condition.
        if (!(value instanceof Number || value instanceof String)) {
            return;
        }
        String[] columns = mapped.getPropertyColumnNames(prefix + property);
        if (columns != null && columns.length == 1) {
            column.filterColumns.add(columns[0]);
            column.filterValues.add(value);
        }
    }

    private static Object convert(long value, EloSequenceField field) {
        Class<?> type = field.getType();
        if (type == Long.class || type == long.class) {
            return value;
        }
        if (type == Integer.class || type == int.class) {
            // Throws ArithmeticException when the value does not fit in an int.
            return Math.toIntExact(value);
        }
        if (type == Short.class || type == short.class) {
            return (short) value;
        }
        if (type == BigDecimal.class) {
            return BigDecimal.valueOf(value);
        }
        if (type == BigInteger.class) {
            return BigInteger.valueOf(value);
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == Double.class || type == double.class) {
            return (double) value;
        }
        throw new IllegalStateException("Tipo não suportado para sequência em " + field.describe() + ": " + type.getName());
    }

    /**
     * filterColumns and filterValues are parallel: entry i of each forms the i-th "column = ?"
     * condition and its bound value.
     */
    private static final class Column {

        private final String table;

        private final String name;

        private final List<String> filterColumns = new ArrayList<>();

        private final List<Object> filterValues = new ArrayList<>();

        private Column(String table, String name) {
            this.table = table;
            this.name = name;
        }
    }
}
