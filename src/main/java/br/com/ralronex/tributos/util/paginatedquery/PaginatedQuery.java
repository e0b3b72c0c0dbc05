/*
 * Runs a native SQL select through an EntityManager and wraps one page of its rows in a Spring
 * Page. Callers configure the instance with the fluent setters, which mutate and return this same
 * object, and then call getResult. getResult validates the settings, runs the select with offset
 * and limit, and maps each row with the sample mapper. It then counts the same select without
 * limits. Both queries bind the same parameter map, and the onError consumer sees any failure
 * before it is rethrown.
 */
package br.com.ralronex.tributos.util.paginatedquery;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * T must be able to map a raw row into a T. The sample instance supplies that map method for every
 * row.
 */
public final class PaginatedQuery<T extends PaginatedQueryResultMapper<T>> {

    private final EntityManager entityManager;
    private PaginatedQueryResultMapper<T> sample;
    private String mainQuery;
    private Pageable pagination;
    /**
     * Both defaults are empty. With no withParams call, nothing is bound, and an empty column list
     * fails validation.
     */
    private List<String> columns = List.of();
    private Map<String, Object> parameters = Map.of();
    private Consumer<? super Throwable> onCatchAction;

    /**
     * The result select is wrapped in a CTE, so COUNT(*) counts exactly the rows that select
     * returns, whatever joins or filters mainQuery holds.
     */
    private static final String COUNT_QUERY_TEMPLATE = " WITH countquery as ( %s )" +
            "SELECT COUNT(*) FROM countquery";

    /**
     * The first slot takes the comma-joined columns and the second takes mainQuery, so mainQuery
     * must begin after the select list. For example, columns id and nome with "FROM pessoa" give "
     * SELECT id, nome FROM pessoa".
     */
    private static final String RESULT_QUERY_TEMPLATE = " SELECT %s %s";

    public PaginatedQuery(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public PaginatedQuery<T> fromMainQuery(String mainQuery) {
        this.mainQuery = mainQuery;
        return this;
    }

    public PaginatedQuery<T> retrieveColumns(List<String> columns) {
        this.columns = columns;
        return this;
    }

    public PaginatedQuery<T> paginated(Pageable pagination) {
        this.pagination = pagination;
        return this;
    }

    public PaginatedQuery<T> retrieveSample(T sample) {
        this.sample = sample;
        return this;
    }

    public PaginatedQuery<T> withParams(Map<String, Object> params) {
        this.parameters = params;
        return this;
    }

    public PaginatedQuery<T> onError(Consumer<? super Throwable> action) {
        this.onCatchAction = action;
        return this;
    }

    /**
     * Constructor arguments are evaluated left to right, so the page query runs before the count.
     * The Pageable also gives PageImpl its page number and size.
     */
    public Page<T> getResult() {
        validateIfAllConditionsIsOk();
        return new PageImpl<>(getResultList(), pagination, getResultCount());
    }

    /**
     * The native count comes back as whatever numeric type the driver returns, so it is read
     * through toString rather than cast. No pagination is applied, because the total must cover
     * all rows.
     */
    private Long getResultCount() {

        try {
            var query = entityManager.createNativeQuery(getCountQuery());
            applyParameters(query);
            var result = query.getSingleResult();
            return Long.valueOf(result.toString());
        }catch (Exception e) {
            // The action only observes the exception; it is rethrown unchanged either way.
            if(Objects.nonNull(onCatchAction))
                onCatchAction.accept(e);
            throw e;
        }
    }

    /**
     * The cast is unchecked because the native query returns raw rows. sample.map decides the
     * element type of each one.
     */
    @SuppressWarnings("unchecked")
    private List<T> getResultList() {
        try {
            var query = entityManager.createNativeQuery(getResultQuery());
            applyPagination(query);
            applyParameters(query);
            return (List<T>) query.getResultList()
                    .stream()
                    .map(sample::map)
                    .collect(Collectors.toList());

        } catch (Exception e) {
            if(Objects.nonNull(onCatchAction))
                onCatchAction.accept(e);
            throw e;
        }
    }

    private String getColumns() {
        return String.join(", ", columns);
    }

    private String getCountQuery() {
        return String.format(COUNT_QUERY_TEMPLATE, getResultQuery());
    }

    private String getResultQuery() {
        return String.format(RESULT_QUERY_TEMPLATE, getColumns(), mainQuery);
    }

    private void applyPagination(Query query) {
        // The offset is page number times page size, so page 2 of size 20 starts at row 40 and
        // reads at most 20 rows.
        var offsetAt = pagination.getPageNumber() * pagination.getPageSize();
        var size = pagination.getPageSize();

        query.setFirstResult(offsetAt)
                .setMaxResults(size);
    }

    private void applyParameters(Query query) {
        // Each entry is bound as a named parameter, and JPA rejects a name the query text lacks.
        // One map serves both queries because the count query embeds the result query unchanged.
        parameters.forEach(query::setParameter);
    }

    /**
     * The checks run in this order, so the first missing setting is the one reported.
     */
    private void validateIfAllConditionsIsOk() {
        PaginatedQueryValidation.validateIfMainQueryIsOk(mainQuery);
        PaginatedQueryValidation.validateIfColumnsIsOk(columns);
        PaginatedQueryValidation.validateIfPaginationIsOk(pagination);
        PaginatedQueryValidation.validateIfSampleIsOk(sample);
    }

    private static class PaginatedQueryValidation {

        public static void validateIfMainQueryIsOk(String mainQuery) {
            if(StringUtils.isEmpty(mainQuery))
                throw PaginatedQueryException.noIndicated(PaginatedQueryException.NO_MAINQUERY_INDICATED);
        }

        public static void validateIfColumnsIsOk(List<String> columns) {
            if(Objects.isNull(columns) || columns.isEmpty())
                throw PaginatedQueryException.noIndicated(PaginatedQueryException.NO_COLUMNS_INDICATED);
        }

        /**
         * An unpaged Pageable is rejected because applyPagination needs a page number and size.
         */
        public static void validateIfPaginationIsOk(Pageable pagination) {
            if(Objects.isNull(pagination) || pagination.isUnpaged())
                throw PaginatedQueryException.noIndicated(PaginatedQueryException.NO_PAGINATION_INDICATED);
        }

        public static void validateIfSampleIsOk(PaginatedQueryResultMapper<?> sample) {
            if(Objects.isNull(sample))
                throw PaginatedQueryException.noIndicated(PaginatedQueryException.NO_SAMPLE_INDICATED);
        }

    }

    /**
     * Unchecked, so getResult declares no exception. Each message is one of the fixed texts below,
     * chosen by the validator.
     */
    private static class PaginatedQueryException extends RuntimeException {
        private static final String NO_MAINQUERY_INDICATED = "Não foi indicada uma query para consulta.";
        private static final String NO_COLUMNS_INDICATED = "Não foram indicados colunas para recuperar dados.";
        private static final String NO_PAGINATION_INDICATED = "Não foi indicado uma paginação.";
        private static final String NO_SAMPLE_INDICATED = "Não foi indicado uma amostra.";

        public PaginatedQueryException(String message) {
            super(message);
        }

        public static PaginatedQueryException noIndicated(String message) {
            return new PaginatedQueryException(message);
        }
    }
}
