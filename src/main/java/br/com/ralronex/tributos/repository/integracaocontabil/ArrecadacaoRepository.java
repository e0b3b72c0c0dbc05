/*
 * Builds collection summaries by wrapping classpath SQL files in an outer query that sums
 * principal, interest, fine, correction and discount. getSelectSumFields produces that wrapper,
 * the private helpers append the filter's SQL text and return either one totals row or rows
 * grouped by entity, year and payment or credit key, and each public method only picks a SQL file
 * and column set. The all-types summary instead splices the filter into its own template and may
 * add an ORDER BY taken from the Pageable. Every query runs with an empty parameter map, so the
 * final SQL text must hold no unresolved :name placeholders.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoDetalheDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoFiltroDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoResumoTodosTiposDTO;

import java.util.HashMap;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ArrecadacaoRepository {

    /**
     * Used both as the leading SELECT columns and as the GROUP BY list, so the two always match.
     */
    private static final String COLUNAS_RESUMO_PAGAMENTO = "x.entidade,x.exercicioPagamento,x.pagamento";
    /**
     * Same role for the credit, credit reversal, refund and refund reversal queries.
     */
    private static final String COLUNAS_RESUMO_CREDITO = "x.entidade,x.exercicioCredito,x.credito";

    private static final String RESUMO_ARRECADACAO_POR_PAGAMENTO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-pagamento.sql";
    private static final String RESUMO_ARRECADACAO_POR_ESTORNO_PAGAMENTO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-estorno-pagamento.sql";
    private static final String RESUMO_ARRECADACAO_POR_REABILITACAO_ESTORNO_PAGAMENTO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-reabilitacao-estorno-pagamento.sql";
    private static final String RESUMO_ARRECADACAO_POR_CREDITO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-credito.sql";
    private static final String RESUMO_ARRECADACAO_POR_ESTORNO_CREDITO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-estorno-credito.sql";
    private static final String RESUMO_ARRECADACAO_POR_RESTITUICAO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-restituicao.sql";
    private static final String RESUMO_ARRECADACAO_POR_ESTORNO_RESTITUICAO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-estorno-restituicao.sql";
    private static final String RESUMO_ARRECADACAO_POR_TIPO = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-por-tipo.sql";

    // Only plain "column DIRECTION" pairs may be appended to the ORDER BY clause
    private static final String ORDENACAO_VALIDA = "[\\w.]+ (ASC|DESC)(,\\s*[\\w.]+ (ASC|DESC))*";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public ArrecadacaoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Wraps the given SQL as derived table X and sums its value columns, each COALESCE'd to 0 so
     * an empty set yields zeros instead of NULL. colunas must be empty or end with a comma, since
     * it sits directly before the first SUM. VALORTOTAL adds principal, interest, fine and
     * correction and subtracts discount: 100 + 10 + 5 + 2 - 7 gives 110.
     */
    private String getSelectSumFields(String colunas, String sql) {
        return String.format("SELECT %s\n" +
                               "       COALESCE(SUM(X.VALORPRINCIPAL),0) AS VALORPRINCIPAL,\n" +
                               "       COALESCE(SUM(X.VALORJUROS),0) AS VALORJUROS,\n" +
                               "       COALESCE(SUM(X.VALORMULTA),0) AS VALORMULTA,\n" +
                               "       COALESCE(SUM(X.VALORCORRECAO),0) AS VALORCORRECAO,\n" +
                               "       COALESCE(SUM(X.VALORDESCONTO),0) AS VALORDESCONTO,\n" +
                               "       COALESCE(SUM(X.VALORPRINCIPAL + X.VALORJUROS + X.VALORMULTA + X.VALORCORRECAO - X.VALORDESCONTO),0) AS VALORTOTAL\n" +
                               "FROM (\n%s\n) X\n", colunas, sql);
    }

    /**
     * With no leading columns and no GROUP BY, the aggregate returns a single row even when
     * nothing matches, which queryForObject needs.
     */
    private ArrecadacaoResumoTodosTiposDTO consultaResumoAgregado(String sqlPath, ArrecadacaoPorTipoFiltroDTO filtro) {
        String finalSql = getSelectSumFields("", FileUtils.readResourceAsString(sqlPath))
                .concat(filtro.buildFiltro());
        return namedParameterJdbcTemplate.queryForObject(finalSql, new HashMap<>(),
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoResumoTodosTiposDTO.class));
    }

    public List<ArrecadacaoResumoTodosTiposDTO> consultaResumoArrecadacaoTodosOsTipos(ArrecadacaoPorTipoFiltroDTO filtro, Pageable pageable) {
        String finalSql = FileUtils.readResourceAsString(RESUMO_ARRECADACAO_POR_TIPO)
                .replace(":FILTRO", filtro.buildFiltro());
        // Spring Data renders a Sort such as entidade descending as "entidade: DESC"; dropping the
        // colon gives "entidade DESC", and an unsorted Sort becomes the empty string.
        String finalSort = pageable.getSort().toString().replace(":", "").replaceAll("(?i)unsorted","");
        // A sort that is empty or does not fit the column-and-direction pattern is dropped, and
        // the query runs without an added ORDER BY.
        if (!finalSort.isEmpty() && finalSort.matches(ORDENACAO_VALIDA)){
            finalSql = finalSql.concat(" ORDER BY " + finalSort);
        }
        // Only the sort is taken from the Pageable; page number and size are not applied, so every
        // matching row comes back.
        return namedParameterJdbcTemplate.query(finalSql, new HashMap<>(),
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoResumoTodosTiposDTO.class));
    }

    /**
     * colunas gets a trailing comma to sit before the sums and is reused verbatim as the GROUP BY
     * after the filter text, giving one row per distinct key combination.
     */
    private List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorTipoDetalhe(String colunas, String sql, ArrecadacaoPorTipoFiltroDTO filtro) {
        String finalSql = getSelectSumFields(colunas + ",", FileUtils.readResourceAsString(sql))
                .concat(filtro.buildFiltro()).concat("\ngroup by ").concat(colunas);
        return namedParameterJdbcTemplate.query(finalSql, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorTipoDetalheDTO.class));
    }

    /**
     * Payment, payment reversal and reinstated payment reversal details share the payment keys;
     * the remaining detail queries group by the credit keys.
     */
    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorPagamentoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_PAGAMENTO, RESUMO_ARRECADACAO_POR_PAGAMENTO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorEstornoPagamentoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_PAGAMENTO, RESUMO_ARRECADACAO_POR_ESTORNO_PAGAMENTO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorReabilitacaoEstornoPagamentoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_PAGAMENTO, RESUMO_ARRECADACAO_POR_REABILITACAO_ESTORNO_PAGAMENTO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorCreditoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_CREDITO, RESUMO_ARRECADACAO_POR_CREDITO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorEstornoCreditoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_CREDITO, RESUMO_ARRECADACAO_POR_ESTORNO_CREDITO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorRestituicaoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_CREDITO, RESUMO_ARRECADACAO_POR_RESTITUICAO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorEstornoRestituicaoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_CREDITO, RESUMO_ARRECADACAO_POR_ESTORNO_RESTITUICAO, filtro);
    }

    /**
     * Totals over the whole refund SQL with no grouping, unlike
     * consultaArrecadacaoPorRestituicaoDetalhe, which splits the same rows by credit key.
     */
    public ArrecadacaoResumoTodosTiposDTO consultaResumoRestituicao(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaResumoAgregado(RESUMO_ARRECADACAO_POR_RESTITUICAO, filtro);
    }

    public ArrecadacaoResumoTodosTiposDTO consultaResumoEstornoRestituicao(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaResumoAgregado(RESUMO_ARRECADACAO_POR_ESTORNO_RESTITUICAO, filtro);
    }
}
