/*
 * Builds the extra WHERE conditions and matching named parameters for three separate queries:
 * exemptions, deductions and discounts, each filtered by optional entity and date bounds. Each
 * build method starts from the shared entity condition and then adds its own date conditions.
 * Every fragment begins with " AND ", so the caller must append it after an existing condition.
 * The SQL must then be run with the parameters from buildMapSqlParameter, which binds only the
 * fields that are set.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

@Data
public class FiltroDeducaoAnaliticaContribuinteDTO {

    private Long idEntidade;
    private LocalDate dataDeducaoInicial;
    private LocalDate dataDeducaoFinal;

    /**
     * Picks the date that a row is filtered on: the accounting date when it is on or after
     * TDP.DATALANCAMENTO, otherwise the inclusion date when that one is, otherwise DATALANCAMENTO
     * itself. For example, a null accounting date, inclusion on day 10 and launch on day 1 make
     * the second %s decide.
     */
    private static final String WHERE_CLAUSE_ISENCAO =
            " AND ((TD.DATACONTABILIZACAO >= TDP.DATALANCAMENTO AND %s) " +
                    " OR (((TD.DATACONTABILIZACAO IS NULL) OR (TD.DATACONTABILIZACAO < TDP.DATALANCAMENTO)) AND " +
                    " ((TD.DATAINCLUSAO >= TDP.DATALANCAMENTO AND %s) " +
                    " OR (((TD.DATAINCLUSAO IS NULL) OR (TD.DATAINCLUSAO < TDP.DATALANCAMENTO)) AND %s))))";

    private String addAndClause(String clause) {
        return " AND " + clause;
    }

    /**
     * With no dates, only the entity condition is returned. Otherwise the template is filled once,
     * with both bounds, only the start or only the end, because exactly one of the three branches
     * below can match.
     */
    public String buildWhereClauseInsencoes() {
        StringBuilder where = new StringBuilder();

        buildWhereClause(where);

        if (Objects.isNull(dataDeducaoInicial) && Objects.isNull(dataDeducaoFinal)) {
            return where.toString();
        }

        if (Objects.nonNull(dataDeducaoInicial) && Objects.nonNull(dataDeducaoFinal)) {
            where.append(String.format(WHERE_CLAUSE_ISENCAO,
                    "TD.DATACONTABILIZACAO >= :DATADEDUCAOINICIAL AND TD.DATACONTABILIZACAO <= :DATADEDUCAOFINAL",
                    "TD.DATAINCLUSAO >= :DATADEDUCAOINICIAL AND TD.DATAINCLUSAO <= :DATADEDUCAOFINAL",
                    "TDP.DATALANCAMENTO >= :DATADEDUCAOINICIAL AND TDP.DATALANCAMENTO <= :DATADEDUCAOFINAL"));
        }

        if (Objects.nonNull(dataDeducaoInicial) && Objects.isNull(dataDeducaoFinal)) {
            where.append(String.format(WHERE_CLAUSE_ISENCAO, "TD.DATACONTABILIZACAO >= :DATADEDUCAOINICIAL",
                    "TD.DATAINCLUSAO >= :DATADEDUCAOINICIAL",
                    "TDP.DATALANCAMENTO >= :DATADEDUCAOINICIAL"));
        }

        if (Objects.nonNull(dataDeducaoFinal) && Objects.isNull(dataDeducaoInicial)) {
            where.append(String.format(WHERE_CLAUSE_ISENCAO, "TD.DATACONTABILIZACAO <= :DATADEDUCAOFINAL",
                    "TD.DATAINCLUSAO <= :DATADEDUCAOFINAL",
                    "TDP.DATALANCAMENTO <= :DATADEDUCAOFINAL"));
        }

        return where.toString();
    }

    /**
     * Deductions filter on the cancellation date TCD.DATACANCELAMENTO, with each bound added on
     * its own, so a start alone gives an open-ended range.
     */
    public String buildWhereClauseDeducao() {
        StringBuilder where = new StringBuilder();

        buildWhereClause(where);

        if (Objects.nonNull(dataDeducaoInicial)) {
            where.append(addAndClause("TCD.DATACANCELAMENTO >= :DATADEDUCAOINICIAL"));
        }

        if (Objects.nonNull(dataDeducaoFinal)) {
            where.append(addAndClause("TCD.DATACANCELAMENTO <= :DATADEDUCAOFINAL"));
        }

        return where.toString();
    }

    /**
     * Discounts filter each bound on the batch date LIC.DATALOTE in the same way.
     */
    public String buildWhereClauseDescontos() {
        StringBuilder where = new StringBuilder();

        buildWhereClause(where);

        if (Objects.nonNull(dataDeducaoInicial)) {
            where.append(addAndClause("LIC.DATALOTE >= :DATADEDUCAOINICIAL"));
        }

        if (Objects.nonNull(dataDeducaoFinal)) {
            where.append(addAndClause("LIC.DATALOTE <= :DATADEDUCAOFINAL"));
        }

        return where.toString();
    }

    /**
     * Keys match the :placeholders used above, and values are added only for non-null fields, as
     * the clauses are. LocalDate becomes java.sql.Date for JDBC.
     */
    public MapSqlParameterSource buildMapSqlParameter() {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        if (Objects.nonNull(dataDeducaoInicial)) {
            parameters.addValue("DATADEDUCAOINICIAL", Date.valueOf(dataDeducaoInicial));
        }

        if (Objects.nonNull(dataDeducaoFinal)) {
            parameters.addValue("DATADEDUCAOFINAL", Date.valueOf(dataDeducaoFinal));
        }

        if (Objects.nonNull(idEntidade)) {
            parameters.addValue("IDENTIDADE", idEntidade);
        }

        return parameters;
    }

    /**
     * Shared by all three build methods; it still references the TD alias, so each query must
     * expose that alias.
     */
    private void buildWhereClause(StringBuilder where) {
        if (Objects.nonNull(idEntidade)) {
            where.append(addAndClause("TD.ENTIDADE = :IDENTIDADE"));
        }
    }
}
