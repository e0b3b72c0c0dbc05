/*
 * Builds a readable change log from Envers audit data. findHistory lists every revision of one
 * entity in ascending order, optionally narrows it with an RSQL search over the revision table
 * (filterRevisions), and keeps the newest N. It then adds each kept revision's direct predecessor
 * and loads all those states in IN-chunked audit queries (loadStates). Walking newest first, it
 * diffs each state against its predecessor through the mutually recursive compareFields,
 * compareValue and compareCollections, which emit Change entries. Reflection results are shared
 * across instances and threads through the static FIELDS cache, and lazy proxies are resolved on
 * the way, so calls need an open persistence context.
 */
package br.com.ralronex.core.jpa.hibernate.envers;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.rsql.RsqlUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Id;
import javax.persistence.PersistenceContext;
import javax.persistence.Transient;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Hibernate;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionType;
import org.hibernate.envers.exception.RevisionDoesNotExistException;
import org.hibernate.envers.query.AuditEntity;
import org.springframework.data.jpa.domain.Specification;

/**
 * Reads the Envers history of an entity: its state at a date, and its last revisions with the
 * changes of each one against the revision before (honouring {@link DiffRevisionIgnore} and
 * {@link DiffRevisionIgnoreProperties}). Must be called inside a transaction, since the audited
 * associations load lazily.
 */
public class RevisionReader {

    /**
     * Largest IN list sent in one query.
     */
    private static final int IN_CHUNK = 1000;

    /**
     * DateTimeFormatter is immutable, so these are shared; format builds a fresh SimpleDateFormat
     * for java.util.Date values instead, because that class keeps internal state.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /**
     * Filled lazily by fieldsOf, one entry per class, and never cleared. The Field objects in it
     * are already made accessible, and computeIfAbsent lets concurrent callers share the cache.
     */
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /**
     * Injected when this is a container-managed bean; otherwise the second constructor must be
     * used.
     */
    @PersistenceContext
    private EntityManager entityManager;

    public RevisionReader() {
    }

    public RevisionReader(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Bound to the entity manager's current persistence context, so it sees the caller's
     * transaction.
     */
    private AuditReader auditReader() {
        return AuditReaderFactory.get(entityManager);
    }

    /**
     * The entity as it stood at the given instant; null when the date is null, precedes the first
     * revision, or the entity did not exist then.
     */
    public <T, S extends Serializable> T getRecordAtDate(Class<T> entityClass, S id, Date date) {
        // Both a null date and a null id give null without querying.
        if (Objects.isNull(date) || Objects.isNull(id)) {
            return null;
        }
        try {
            return auditReader().find(entityClass, id, date);
        } catch (RevisionDoesNotExistException e) {
            return null;
        }
    }

    /**
     * The last revisions of one entity, newest first, each with its changes against the revision
     * before it.
     *
     * @param revisionClass    the revision entity, used to apply the search
     * @param search           RSQL over the revision entity's properties (e.g. userName, revisionDate);
     *                         blank for all revisions
     * @param maxLastRevisions how many revisions to return, counted after the search; 0 or less
     *                         for all
     * @param maxDepth         how many levels of associations are compared field by field; deeper
     *                         associations are compared by id
     */
    public <T, S extends Serializable, R extends RevisionEnvers> List<RevisionRecord<T>> findHistory(
            Class<T> entityClass, Class<R> revisionClass, S id, String search, int maxLastRevisions, int maxDepth) {
        AuditReader reader = auditReader();
        // Envers returns Numbers, so they are converted to Long. This lets revision entities with
        // int or long numbers be compared and looked up the same way; ascending order is relied on
        // below.
        List<Long> all = reader.getRevisions(entityClass, id).stream()
                .map(Number::longValue)
                .sorted()
                .collect(Collectors.toList());
        if (all.isEmpty()) {
            return new ArrayList<>();
        }

        List<Long> selected = all;
        // Filtering `all`, rather than iterating the set, keeps the ascending order the trimming
        // step needs.
        if (search != null && !search.trim().isEmpty()) {
            Set<Long> matching = filterRevisions(revisionClass, all, search);
            selected = all.stream().filter(matching::contains).collect(Collectors.toList());
        }
        // With 10 selected and a maximum of 3, subList(7, 10) keeps the three newest revisions.
        if (maxLastRevisions > 0 && selected.size() > maxLastRevisions) {
            selected = selected.subList(selected.size() - maxLastRevisions, selected.size());
        }
        if (selected.isEmpty()) {
            return new ArrayList<>();
        }

        // The predecessor is taken from `all`, not `selected`, so each diff is against the
        // revision immediately before, even when the search excluded it. With all = [3, 5, 9] and
        // a search keeping only 9, the map holds 9→5 and needed becomes {5, 9}. The TreeSet also
        // drops duplicates when a predecessor is itself selected.
        Map<Long, Long> previousOf = new HashMap<>();
        Set<Long> needed = new TreeSet<>(selected);
        for (Long revision : selected) {
            int index = all.indexOf(revision);
            if (index > 0) {
                previousOf.put(revision, all.get(index - 1));
                needed.add(all.get(index - 1));
            }
        }

        // Each row is [entity, revision entity, RevisionType], because loadStates asks Envers for
        // full rows rather than entities only.
        Map<Long, Object[]> states = loadStates(reader, entityClass, id, needed);

        List<RevisionRecord<T>> history = new ArrayList<>();
        // Walking selected backwards yields the history newest first.
        for (int i = selected.size() - 1; i >= 0; i--) {
            Long revision = selected.get(i);
            Object[] state = states.get(revision);
            // A revision with no loaded row, for example one whose number could not be read, is
            // left out of the history.
            if (state == null) {
                continue;
            }
            RevisionType type = (RevisionType) state[2];
            // For a DEL revision the entity is treated as absent, so every field of the previous
            // state is reported as removed.
            T after = type == RevisionType.DEL ? null : entityClass.cast(state[0]);
            Object before = null;
            Long previous = previousOf.get(revision);
            if (previous != null && states.containsKey(previous)) {
                Object[] previousState = states.get(previous);
                // With no predecessor, or one that was a delete, before stays null and every field
                // is reported as added; a re-created entity shows up this way.
                before = previousState[2] == RevisionType.DEL ? null : previousState[0];
            }

            List<Change> changes = new ArrayList<>();
            // Comparison starts at depth 0 with no ignored names and an empty ancestor path. A
            // negative maxDepth is raised to 0, so associations are then compared by id only.
            compareFields("", before, after, 0, Math.max(maxDepth, 0), Collections.emptySet(), new HashSet<>(), changes);

            Object revisionEntity = state[1];
            Date date = null;
            String userName = null;
            // Date and user are filled only when the revision entity implements RevisionEnvers;
            // otherwise they stay null.
            if (revisionEntity instanceof RevisionEnvers) {
                date = ((RevisionEnvers) revisionEntity).getRevisionDate();
                userName = ((RevisionEnvers) revisionEntity).getUserName();
            }
            history.add(new RevisionRecord<>(revision, date, userName, type.name(), after, changes));
        }
        return history;
    }

    /**
     * One entry per change, in the order of the history.
     */
    public <T> List<ChangeWithRevision> flattenChanges(List<RevisionRecord<T>> history) {
        // Entries follow the history's order and, within one revision, the order of its changes.
        List<ChangeWithRevision> result = new ArrayList<>();
        for (RevisionRecord<T> record : history) {
            for (Change change : record.getChanges()) {
                result.add(new ChangeWithRevision(record, change));
            }
        }
        return result;
    }

    /**
     * Maps revision number to audit row. With 2500 revisions the loop runs three queries of 1000,
     * 1000 and 500 numbers. forRevisionsOfEntity(entityClass, false, true) returns full rows and
     * includes deleted states.
     */
    private <T> Map<Long, Object[]> loadStates(AuditReader reader, Class<T> entityClass, Object id, Set<Long> revisions) {
        Map<Long, Object[]> states = new HashMap<>();
        List<Long> list = new ArrayList<>(revisions);
        for (int from = 0; from < list.size(); from += IN_CHUNK) {
            List<Long> chunk = list.subList(from, Math.min(from + IN_CHUNK, list.size()));
            @SuppressWarnings("unchecked")
            List<Object[]> rows = reader.createQuery()
                    .forRevisionsOfEntity(entityClass, false, true)
                    .add(AuditEntity.id().eq(id))
                    .add(AuditEntity.revisionNumber().in(chunk))
                    .getResultList();
            for (Object[] row : rows) {
                // The key is read from the revision entity in the row, so a row whose number
                // cannot be read is dropped here.
                Long number = revisionNumberOf(row[1]);
                if (number != null) {
                    states.put(number, row);
                }
            }
        }
        return states;
    }

    /**
     * The RSQL specification is built once. For each chunk of up to IN_CHUNK numbers, the method
     * builds a query and root of its own, applies the specification to that root, and selects the
     * revision numbers that are in the chunk and match. The result holds only numbers that passed
     * both tests.
     */
    private <R> Set<Long> filterRevisions(Class<R> revisionClass, List<Long> revisions, String search) {
        Specification<R> specification = RsqlUtils.createSpecFrom(entityManager, revisionClass, search);
        String numberProperty = revisionNumberProperty(revisionClass);
        Set<Long> result = new HashSet<>();
        for (int from = 0; from < revisions.size(); from += IN_CHUNK) {
            List<Long> chunk = revisions.subList(from, Math.min(from + IN_CHUNK, revisions.size()));
            CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            CriteriaQuery<Number> query = cb.createQuery(Number.class);
            Root<R> root = query.from(revisionClass);
            Path<Number> number = root.get(numberProperty);
            Predicate predicate = number.in(chunk);
            // A null specification, or a null predicate from it, leaves only the IN condition, so
            // every number in the chunk matches.
            Predicate searchPredicate = specification == null ? null : specification.toPredicate(root, query, cb);
            if (searchPredicate != null) {
                predicate = cb.and(predicate, searchPredicate);
            }
            query.select(number).where(predicate);
            for (Number value : entityManager.createQuery(query).getResultList()) {
                result.add(value.longValue());
            }
        }
        return result;
    }

    private static String revisionNumberProperty(Class<?> revisionClass) {
        for (Field field : fieldsOf(revisionClass)) {
            if (field.isAnnotationPresent(RevisionNumber.class)) {
                return field.getName();
            }
        }
        return "revisionNumber";
    }

    private static Long revisionNumberOf(Object revisionEntity) {
        if (revisionEntity instanceof RevisionEnvers) {
            return ((RevisionEnvers) revisionEntity).getRevisionNumber();
        }
        if (revisionEntity == null) {
            return null;
        }
        for (Field field : fieldsOf(revisionEntity.getClass())) {
            if (field.isAnnotationPresent(RevisionNumber.class)) {
                Object value = read(field, revisionEntity);
                return value instanceof Number ? ((Number) value).longValue() : null;
            }
        }
        return null;
    }

    // ---- comparison -------------------------------------------------------------------------

    /**
     * Compares two states of one object field by field. {@code ancestors} holds the objects on the
     * path from the root; references back to them (e.g. a child's parent) are not followed.
     */
    private void compareFields(String prefix, Object before, Object after, int depth, int maxDepth,
                               Set<String> ignored, Set<String> ancestors, List<Change> out) {
        // Proxies are resolved first because a lazy proxy's own fields are empty, so reading them
        // would report false changes.
        Object b = unproxy(before);
        Object a = unproxy(after);
        if (b == null && a == null) {
            return;
        }
        // The path set is a copy, so an entity seen in one branch is not treated as an ancestor of
        // its siblings; keys only accumulate down a single branch.
        Set<String> path = new HashSet<>(ancestors);
        addKey(path, b);
        addKey(path, a);
        // Fields come from the after object's class when it exists. The isInstance checks below
        // handle a before object of a different subclass by reading null for fields it does not
        // declare.
        Class<?> type = (a != null ? a : b).getClass();
        for (Field field : fieldsOf(type)) {
            if (ignored.contains(field.getName()) || isIgnored(field)) {
                continue;
            }
            // Nested paths join field names with dots, as in "customer.address.city".
            String fieldPath = prefix.isEmpty() ? field.getName() : prefix + "." + field.getName();
            Object valueBefore = b != null && field.getDeclaringClass().isInstance(b) ? read(field, b) : null;
            Object valueAfter = a != null && field.getDeclaringClass().isInstance(a) ? read(field, a) : null;
            compareValue(fieldPath, field, valueBefore, valueAfter, depth, maxDepth, path, out);
        }
    }

    private void compareValue(String path, Field field, Object before, Object after, int depth, int maxDepth,
                              Set<String> ancestors, List<Change> out) {
        Object b = unproxy(before);
        Object a = unproxy(after);
        if (b == null && a == null) {
            return;
        }
        // This stops cycles. In an order whose items point back to it, the key "Order#7" is
        // already on the path, so item.order is skipped.
        if (isAncestor(ancestors, b) || isAncestor(ancestors, a)) {
            return;
        }
        Object sample = a != null ? a : b;
        if (isSimple(sample)) {
            if (!sameSimple(b, a)) {
                out.add(change(path, format(b), format(a)));
            }
        } else if (sample instanceof Collection<?>) {
            compareCollections(path, field, (Collection<?>) b, (Collection<?>) a, depth, maxDepth, ancestors, out);
        } else if (sample instanceof Map<?, ?>) {
            String textBefore = b == null ? null : String.valueOf(b);
            String textAfter = a == null ? null : String.valueOf(a);
            if (!Objects.equals(textBefore, textAfter)) {
                out.add(change(path, textBefore, textAfter));
            }
        } else if (depth < maxDepth) {
            // Associated objects are compared field by field one level deeper. Names from
            // @DiffRevisionIgnoreProperties on this field apply only to the associated object's
            // direct properties, not further down.
            compareFields(path, b, a, depth + 1, maxDepth, ignoredProperties(field), ancestors, out);
        } else {
            // Past maxDepth, an association changes only when its id, or its text when it has no
            // id, differs.
            String textBefore = describe(b);
            String textAfter = describe(a);
            if (!Objects.equals(textBefore, textAfter)) {
                out.add(change(path, textBefore, textAfter));
            }
        }
    }

    private void compareCollections(String path, Field field, Collection<?> before, Collection<?> after, int depth,
                                    int maxDepth, Set<String> ancestors, List<Change> out) {
        // A null collection counts as empty, so null to [x] gives a single added entry.
        Collection<?> b = before == null ? Collections.emptyList() : before;
        Collection<?> a = after == null ? Collections.emptyList() : after;

        // A collection is simple only when every element on both sides is null or simple. An empty
        // collection is simple, and any entity element sends both sides down the keyed path.
        boolean simple = true;
        for (Object element : b) {
            simple &= element == null || isSimple(unproxy(element));
        }
        for (Object element : a) {
            simple &= element == null || isSimple(unproxy(element));
        }

        if (simple) {
            // Compared as sets of formatted text, so order and duplicates are ignored. For
            // example, [a, a, b] to [b, c] gives a removed a and an added c, and reordering gives
            // nothing.
            List<String> listBefore = b.stream().map(this::format).collect(Collectors.toList());
            List<String> listAfter = a.stream().map(this::format).collect(Collectors.toList());
            for (String removed : new LinkedHashSet<>(listBefore)) {
                if (!listAfter.contains(removed)) {
                    out.add(change(path, removed, null));
                }
            }
            for (String added : new LinkedHashSet<>(listAfter)) {
                if (!listBefore.contains(added)) {
                    out.add(change(path, null, added));
                }
            }
            return;
        }

        // Elements are paired by id across the two sides. A key found on one side only is compared
        // against null, so all its fields show as added or removed. Every element reports under
        // the collection's path, without an index.
        Map<Object, Object> byKeyBefore = keyed(b);
        Map<Object, Object> byKeyAfter = keyed(a);
        Set<Object> keys = new LinkedHashSet<>(byKeyBefore.keySet());
        keys.addAll(byKeyAfter.keySet());
        for (Object key : keys) {
            Object elementBefore = byKeyBefore.get(key);
            Object elementAfter = byKeyAfter.get(key);
            if (isAncestor(ancestors, elementBefore) || isAncestor(ancestors, elementAfter)) {
                continue;
            }
            if (depth < maxDepth) {
                compareFields(path, elementBefore, elementAfter, depth + 1, maxDepth, ignoredProperties(field), ancestors,
                        out);
            } else {
                String textBefore = describe(elementBefore);
                String textAfter = describe(elementAfter);
                if (!Objects.equals(textBefore, textAfter)) {
                    out.add(change(path, textBefore, textAfter));
                }
            }
        }
    }

    /**
     * Elements by their id, or by their text when they have none.
     */
    private Map<Object, Object> keyed(Collection<?> elements) {
        // Null elements and proxies to missing rows are skipped. When two elements share a key,
        // the later one replaces the earlier, which keeps its first position.
        Map<Object, Object> result = new LinkedHashMap<>();
        for (Object element : elements) {
            Object real = unproxy(element);
            if (real == null) {
                continue;
            }
            Object key = identifier(real);
            result.put(key != null ? key : String.valueOf(real), real);
        }
        return result;
    }

    /**
     * Identity of an entity in the comparison: its class and id; null for objects without id.
     */
    private static String entityKey(Object value) {
        // Gives a key such as "com.example.Customer#42". The class name comes from the value
        // itself, so callers pass unproxied values, since a proxy's class name differs from the
        // entity's.
        if (value == null || isSimple(value) || value instanceof Collection<?> || value instanceof Map<?, ?>) {
            return null;
        }
        Object id = identifier(value);
        return id == null ? null : value.getClass().getName() + "#" + id;
    }

    private static void addKey(Set<String> keys, Object value) {
        String key = entityKey(value);
        if (key != null) {
            keys.add(key);
        }
    }

    private static boolean isAncestor(Set<String> ancestors, Object value) {
        String key = entityKey(unproxy(value));
        return key != null && ancestors.contains(key);
    }

    /**
     * The kind comes from which side is null. Callers skip pairs whose two texts are equal,
     * including two nulls, before calling this.
     */
    private static Change change(String path, String before, String after) {
        String type;
        if (before == null) {
            type = Change.TYPE_ADDED;
        } else if (after == null) {
            type = Change.TYPE_REMOVED;
        } else {
            type = Change.TYPE_CHANGED;
        }
        return new Change(path, before, after, type);
    }

    /**
     * An annotation on the field wins; otherwise the public getter found by getter() is checked.
     */
    private static Set<String> ignoredProperties(Field field) {
        DiffRevisionIgnoreProperties annotation = field.getAnnotation(DiffRevisionIgnoreProperties.class);
        if (annotation == null) {
            Method getter = getter(field);
            annotation = getter == null ? null : getter.getAnnotation(DiffRevisionIgnoreProperties.class);
        }
        if (annotation == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(List.of(annotation.value()));
    }

    private static boolean isIgnored(Field field) {
        if (field.isAnnotationPresent(DiffRevisionIgnore.class)) {
            return true;
        }
        Method getter = getter(field);
        return getter != null && getter.isAnnotationPresent(DiffRevisionIgnore.class);
    }

    /**
     * Only public methods count, since getMethod is used, and they are looked up on the declaring
     * class. "getX" is tried before "isX".
     */
    private static Method getter(Field field) {
        String name = field.getName();
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String candidate : new String[] {"get" + suffix, "is" + suffix}) {
            try {
                return field.getDeclaringClass().getMethod(candidate);
            } catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * Any class in a java.* package counts as simple, such as String, Integer or UUID, and so do
     * enums and arrays. Collections and maps are excluded even though they live in java.util.
     */
    private static boolean isSimple(Object value) {
        if (value == null) {
            return true;
        }
        Class<?> type = value.getClass();
        if (type.isPrimitive() || type.isEnum() || value instanceof Enum<?> || type.isArray()) {
            return true;
        }
        if (value instanceof Collection<?> || value instanceof Map<?, ?>) {
            return false;
        }
        return type.getName().startsWith("java.");
    }

    private static boolean sameSimple(Object before, Object after) {
        // compareTo treats 1.0 and 1.00 as equal, where equals would report a change because of
        // scale.
        if (before instanceof BigDecimal && after instanceof BigDecimal) {
            return ((BigDecimal) before).compareTo((BigDecimal) after) == 0;
        }
        // Comparing by milliseconds makes a java.sql.Timestamp and a java.util.Date of the same
        // instant equal, which their equals methods do not.
        if (before instanceof Date && after instanceof Date) {
            return ((Date) before).getTime() == ((Date) after).getTime();
        }
        // deepEquals compares arrays by content.
        return Objects.deepEquals(before, after);
    }

    /**
     * The order of the checks matters. EnumConverter comes before plain Enum so its description is
     * used, and java.sql.Date comes before java.util.Date, its superclass, so it is shown without
     * a time.
     */
    private String format(Object value) {
        Object real = unproxy(value);
        if (real == null) {
            return null;
        }
        if (real instanceof Boolean) {
            return ((Boolean) real) ? "Sim" : "Não";
        }
        if (real instanceof EnumConverter<?, ?>) {
            String descricao = ((EnumConverter<?, ?>) real).getDescricao();
            // When the description is null, the constant's name is shown instead.
            return descricao != null ? descricao : ((Enum<?>) real).name();
        }
        if (real instanceof Enum<?>) {
            return ((Enum<?>) real).name();
        }
        if (real instanceof BigDecimal) {
            return ((BigDecimal) real).toPlainString();
        }
        if (real instanceof LocalDate) {
            return DATE.format((LocalDate) real);
        }
        if (real instanceof LocalDateTime) {
            return DATE_TIME.format((LocalDateTime) real);
        }
        if (real instanceof java.sql.Date) {
            return new SimpleDateFormat("dd/MM/yyyy").format((Date) real);
        }
        if (real instanceof Date) {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format((Date) real);
        }
        // Byte arrays are shown by size only, as "[2048 bytes]".
        if (real instanceof byte[]) {
            return "[" + ((byte[]) real).length + " bytes]";
        }
        // Entities inside simple collections or values are shown by id via describe.
        if (!isSimple(real)) {
            return describe(real);
        }
        return String.valueOf(real);
    }

    /**
     * An associated object as text: its id, or its own text when it has no id.
     */
    private String describe(Object value) {
        Object real = unproxy(value);
        if (real == null) {
            return null;
        }
        Object id = identifier(real);
        return id != null ? String.valueOf(id) : String.valueOf(real);
    }

    private static Object identifier(Object entity) {
        for (Field field : fieldsOf(entity.getClass())) {
            if (field.isAnnotationPresent(Id.class) || field.isAnnotationPresent(EmbeddedId.class)) {
                return read(field, entity);
            }
        }
        return null;
    }

    /**
     * The real object behind a Hibernate proxy; null when the referenced row does not exist.
     */
    private static Object unproxy(Object value) {
        if (value == null) {
            return null;
        }
        try {
            // Initializing a proxy may query the database, so it needs an open session.
            return Hibernate.unproxy(value);
        } catch (EntityNotFoundException | ObjectNotFoundException e) {
            return null;
        }
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + field, e);
        } catch (EntityNotFoundException | ObjectNotFoundException e) {
            return null;
        }
    }

    /**
     * The persistent fields of a class and its superclasses: not static, not transient, not
     * synthetic, not {@link Transient}.
     */
    private static List<Field> fieldsOf(Class<?> type) {
        // The hierarchy is walked from the top superclass down, so inherited fields such as an id
        // come first in reports. Each field is made accessible once here, and the list is kept in
        // FIELDS.
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            List<Class<?>> hierarchy = new ArrayList<>();
            for (Class<?> c = t; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }
}
