/*
 * Reads accounting movement items for patrimonial integration from external SQL files, and also
 * totals and pages integration records. Each find method passes the movement dates to
 * getMovimentacoes once per SQL file. That helper loads the file, binds the dates and a year, and
 * maps the rows to ItemIntegracaoPatrimonialDTO. Methods that run several files merge the partial
 * lists with ListUtils.union in a fixed order. getTotalSearch turns RSQL filters into a
 * parameterized SQL sum, while searchWithTotais builds a JPA Criteria page with per-integration
 * sums and a separate count.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.core.utils.ListUtils;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.RsqlOperatorUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.query.QueryUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implements the custom fragment IntegracaoPatrimonialCustomRepository; both data-access
 * collaborators arrive through the constructor and are shared by every method.
 */
@Repository
public class IntegracaoPatrimonialRepositoryImpl implements IntegracaoPatrimonialCustomRepository {

    /**
     * Classpath locations of the SQL files run through getMovimentacoes; the statements in them
     * receive the named parameters datasMovimento and exercicio.
     */
    private static final String CONSULTA_CANCELAMENTOS_DIVERSOS =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-cancelamentos-diversos.sql";
    private static final String CONSULTA_ESTORNO_CANCELAMENTOS =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-estorno-cancelamentos.sql";
    private static final String CONSULTA_INSCRICOES_EM_DIVIDA_ATIVA =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-inscricoes-em-divida-ativa.sql";
    private static final String CONSULTA_INSCRICOES_NO_EXERCICIO =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-inscricoes-no-exercicio.sql";
    private static final String CONSULTA_ISENCOES_LANCAMENTOS =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-isencoes-lancamentos.sql";
    private static final String CONSULTA_ACRESCIMOS_PARCELAMENTOS =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-acrescimos-parcelamentos.sql";
    private static final String CONSULTA_DESCONTOS_PARCELAMENTOS =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-descontos-parcelamentos.sql";
    private static final String CONSULTA_ESTORNO_INSCRICOES_EM_DIVIDA_ATIVA =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-estorno-inscricoes-em-divida-ativa.sql";
    private static final String CONSULTA_ESTORNO_ACRESCIMOS_PARCELAMENTOS_PARA_PROXIMA_SUBDIVIDA =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-estorno-acrescimos-parcelamentos-para-proxima-subdivida.sql";
    private static final String CONSULTA_ESTORNO_ACRESCIMOS_PARCELAMENTOS_PARA_SUBDIVIDA_ORIGEM =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-estorno-acrescimos-parcelamentos-para-subdivida-origem.sql";
    private static final String CONSULTA_ESTORNO_DESCONTOS_PARCELAMENTOS_PARA_PROXIMA_SUBDIVIDA =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-estorno-descontos-parcelamentos-para-proxima-subdivida.sql";
    private static final String CONSULTA_ESTORNO_DESCONTOS_PARCELAMENTOS_PARA_SUBDIVIDA_ORIGEM =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-estorno-descontos-parcelamentos-para-subdivida-origem.sql";
    private static final String CONSULTA_REABILITACAO_ACRESCIMOS_PARCELAMENTO_ONDE_ESTORNO_INSCREVEU_PROXIMA_SUBDIVIDA =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-reabilitacao-acrescimos-parcelamento-onde-estorno-inscreveu-proxima-subdivida.sql";
    private static final String CONSULTA_REABILITACAO_ACRESCIMOS_PARCELAMENTO_ONDE_ESTORNO_REINSCREVEU_SUBDIVIDA_ORIGEM =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-reabilitacao-acrescimos-parcelamento-onde-estorno-reinscreveu-subdivida-origem.sql";
    private static final String CONSULTA_REABILITACAO_DESCONTOS_PARCELAMENTO_ONDE_ESTORNO_REINSCREVEU_PROXIMA_SUBDIVIDA =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-reabilitacao-descontos-parcelamento-onde-estorno-reinscreveu-proxima-subdivida.sql";
    private static final String CONSULTA_REABILITACAO_DESCONTOS_PARCELAMENTO_ONDE_ESTORNO_REINSCREVEU_SUBDIVIDA_ORIGEM =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-reabilitacao-descontos-parcelamento-onde-estorno-reinscreveu-subdivida-origem.sql";
    private static final String CONSULTA_ATUALIZACAO_MONETARIA_PARCELAMENTOS =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-atualizacao-monetaria-parcelamentos.sql";
    private static final String CONSULTA_ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTOS =
        "br/com/ralronex/tributos/repository/integracaocontabil/patrimonial/consulta-estorno-atualizacao-monetaria-parcelamentos.sql";
    /**
     * Base statement for getTotalSearch, which appends its own where clause, so this text must not
     * carry one. The inner join means integrations without items add nothing, and when no rows
     * match, SQL sum yields null rather than zero.
     */
    private static final String CONSULTA_INTEGRACAO_PATRIMONIAL_TOTAL =
        "select sum(ii.valor) as valorTotal " +
            "from integracaopatrimonial ip " +
            "inner join itemintegracaopatrimonial ii on ip.id = ii.idintegracaopatrimonial";

    /**
     * Runs the file-based movement queries and the total query with named parameters.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    /**
     * Used only by searchWithTotais, for its Criteria page query and count query.
     */
    private final EntityManager entityManager;

    public IntegracaoPatrimonialRepositoryImpl(
        NamedParameterJdbcTemplate namedParameterJdbcTemplate,
        EntityManager entityManager
    ) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        this.entityManager = entityManager;
    }

    /**
     * Shared runner for every file-based query; datasMovimento must be non-null because stream()
     * is called on it. All dates are converted to java.sql.Date and bound together as one list
     * under datasMovimento. exercicio is the year of the first element only, so a list spanning
     * two years binds just the year of the first date, and an empty list binds exercicio as null.
     */
    private List<ItemIntegracaoPatrimonialDTO> getMovimentacoes(List<LocalDate> datasMovimento, String sqlFileName) {
        // The SQL text is read again from the resource on each call; it is not cached.
        String sql = FileUtils.readResourceAsString(sqlFileName);
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("datasMovimento",
            datasMovimento.stream().map(java.sql.Date::valueOf).collect(Collectors.toList()));
        params.addValue("exercicio",
            datasMovimento.stream().findFirst().map(LocalDate::getYear).orElse(null));

        // Each result row becomes an ItemIntegracaoPatrimonialDTO through
        // RalronexBeanPropertyRowMapper.
        return namedParameterJdbcTemplate.query(sql, params,
            new RalronexBeanPropertyRowMapper<>(ItemIntegracaoPatrimonialDTO.class));
    }

    /**
     * Runs the inscricoes-no-exercicio query and then the inscricoes-em-divida-ativa query with
     * the same dates, passing their results to the union in that order.
     */
    @Override
    public List<ItemIntegracaoPatrimonialDTO> findInscricoesDiversas(List<LocalDate> datasMovimento) {
        return ListUtils.union(
            getInscricoesNoExercicio(datasMovimento),
            getInscrioesEmDividaAtiva(datasMovimento)
        );
    }

    private List<ItemIntegracaoPatrimonialDTO> getInscricoesNoExercicio(List<LocalDate> datasMovimento) {
        return getMovimentacoes(datasMovimento, CONSULTA_INSCRICOES_NO_EXERCICIO);
    }

    private List<ItemIntegracaoPatrimonialDTO> getInscrioesEmDividaAtiva(List<LocalDate> datasMovimento) {
        return getMovimentacoes(datasMovimento, CONSULTA_INSCRICOES_EM_DIVIDA_ATIVA);
    }

    /**
     * Runs two queries with the same dates, cancelamentos-diversos first and isencoes-lancamentos
     * second, and merges them.
     */
    @Override
    public List<ItemIntegracaoPatrimonialDTO> findCancelamentos(List<LocalDate> datasMovimento) {
        List<ItemIntegracaoPatrimonialDTO> cancelamentosDiversos =
            getMovimentacoes(datasMovimento, CONSULTA_CANCELAMENTOS_DIVERSOS);
        List<ItemIntegracaoPatrimonialDTO> isencoes =
            getMovimentacoes(datasMovimento, CONSULTA_ISENCOES_LANCAMENTOS);

        return ListUtils.union(cancelamentosDiversos, isencoes);
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findEstornoCancelamentos(List<LocalDate> datasMovimento) {
        return getMovimentacoes(datasMovimento, CONSULTA_ESTORNO_CANCELAMENTOS);
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findEstornoInscricaoEmDividaAtiva(List<LocalDate> datasMovimento) {
        return new ArrayList<>();
    }

    /**
     * Runs the acrescimos query and then the descontos query with the same dates, and merges their
     * results.
     */
    @Override
    public List<ItemIntegracaoPatrimonialDTO> findParcelamentos(List<LocalDate> datasMovimento) {
        List<ItemIntegracaoPatrimonialDTO> acrescimosParcelamento =
            getMovimentacoes(datasMovimento, CONSULTA_ACRESCIMOS_PARCELAMENTOS);
        List<ItemIntegracaoPatrimonialDTO> descontosParcelamento =
            getMovimentacoes(datasMovimento, CONSULTA_DESCONTOS_PARCELAMENTOS);

        return ListUtils.union(acrescimosParcelamento, descontosParcelamento);
    }

    /**
     * Runs four queries with the same dates. The two subdivida-origem results are unioned first,
     * the two proxima-subdivida results second, and that pair goes to the outer union in this
     * order.
     */
    @Override
    public List<ItemIntegracaoPatrimonialDTO> findEstornosParcelamentos(List<LocalDate> datasMovimento) {
        List<ItemIntegracaoPatrimonialDTO> estornoAcrescimosSubOrigem =
            getMovimentacoes(datasMovimento, CONSULTA_ESTORNO_ACRESCIMOS_PARCELAMENTOS_PARA_SUBDIVIDA_ORIGEM);
        List<ItemIntegracaoPatrimonialDTO> estornoDescontosSubOrigem =
            getMovimentacoes(datasMovimento, CONSULTA_ESTORNO_DESCONTOS_PARCELAMENTOS_PARA_SUBDIVIDA_ORIGEM);
        List<ItemIntegracaoPatrimonialDTO> estornoAcrescimosProximaSub =
            getMovimentacoes(datasMovimento, CONSULTA_ESTORNO_ACRESCIMOS_PARCELAMENTOS_PARA_PROXIMA_SUBDIVIDA);
        List<ItemIntegracaoPatrimonialDTO> estornoDescontosProximaSub =
            getMovimentacoes(datasMovimento, CONSULTA_ESTORNO_DESCONTOS_PARCELAMENTOS_PARA_PROXIMA_SUBDIVIDA);

        return ListUtils.union(
            ListUtils.union(estornoAcrescimosSubOrigem, estornoDescontosSubOrigem),
            ListUtils.union(estornoAcrescimosProximaSub, estornoDescontosProximaSub)
        );
    }

    /**
     * Uses the same four-query layout as findEstornosParcelamentos, here with the reabilitacao
     * files: the subdivida-origem pair is unioned first, the proxima-subdivida pair second.
     */
    @Override
    public List<ItemIntegracaoPatrimonialDTO> findReabilitacoesParcelamentos(List<LocalDate> datasMovimento) {
        List<ItemIntegracaoPatrimonialDTO> reabilitacaoAcrescimosSubOrigem =
            getMovimentacoes(datasMovimento,
                CONSULTA_REABILITACAO_ACRESCIMOS_PARCELAMENTO_ONDE_ESTORNO_REINSCREVEU_SUBDIVIDA_ORIGEM);
        List<ItemIntegracaoPatrimonialDTO> reabilitacaoDescontosSubOrigem =
            getMovimentacoes(datasMovimento,
                CONSULTA_REABILITACAO_DESCONTOS_PARCELAMENTO_ONDE_ESTORNO_REINSCREVEU_SUBDIVIDA_ORIGEM);
        List<ItemIntegracaoPatrimonialDTO> reabilitacaoAcrescimosProximaSub =
            getMovimentacoes(datasMovimento,
                CONSULTA_REABILITACAO_ACRESCIMOS_PARCELAMENTO_ONDE_ESTORNO_INSCREVEU_PROXIMA_SUBDIVIDA);
        List<ItemIntegracaoPatrimonialDTO> reabilitacaoDescontosProximaSub =
            getMovimentacoes(datasMovimento,
                CONSULTA_REABILITACAO_DESCONTOS_PARCELAMENTO_ONDE_ESTORNO_REINSCREVEU_PROXIMA_SUBDIVIDA);

        return ListUtils.union(
            ListUtils.union(reabilitacaoAcrescimosSubOrigem, reabilitacaoDescontosSubOrigem),
            ListUtils.union(reabilitacaoAcrescimosProximaSub, reabilitacaoDescontosProximaSub)
        );
    }

    /**
     * Single-file delegation; the dates and exercicio are bound exactly as in getMovimentacoes.
     */
    @Override
    public List<ItemIntegracaoPatrimonialDTO> findAtualizacaoMonetariaParcelamentos(List<LocalDate> datasMovimento) {
        return getMovimentacoes(datasMovimento, CONSULTA_ATUALIZACAO_MONETARIA_PARCELAMENTOS);
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findEstornosAtualizacaoMonetariaParcelamentos(
        List<LocalDate> datasMovimento
    ) {
        return getMovimentacoes(datasMovimento, CONSULTA_ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTOS);
    }

    /**
     * Returns the sum of item values for integrations matching RSQL comparisons on id,
     * dataMovimento and situacaoIntegracaoPatrimonial; any other field in the search is not read
     * here. Each comparison gets its own indexed parameter name, so a field may repeat: two id
     * filters bind id0 and id1 and yield two clauses. All collected clauses are joined with and.
     */
    @Override
    public TotalizadorIntegracaoPatrimonialDTO getTotalSearch(String search) {
        List<AttributeGetterResult> filterId = RsqlUtils.getFieldValues(search, "id");
        List<AttributeGetterResult> filterData = RsqlUtils.getFieldValues(search, "dataMovimento");
        List<AttributeGetterResult> filterSituacao = RsqlUtils.getFieldValues(search, "situacaoIntegracaoPatrimonial");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        List<String> whereClauses = new ArrayList<>();

        for (int index = 0; index < filterId.size(); index++) {
            String parameter = String.format("id%s", index);
            // Long.valueOf throws NumberFormatException for a non-numeric value, so one malformed
            // id filter fails the whole call.
            Long id = Long.valueOf(filterId.get(index).getValue());
            // The operator text from the search goes into the SQL as given, and only the value is
            // bound as a parameter.
            whereClauses.add(String.format(" ip.id %s :%s ", filterId.get(index).getOperator(), parameter));
            parameters.addValue(parameter, id);
        }
        for (int index = 0; index < filterData.size(); index++) {
            String parameter = String.format("dataMovimento%s", index);
            // The value is parsed by DateUtils.stringToLocalDate and bound as java.sql.Date, so
            // the column is compared with a date value, not text.
            Date date = Date.valueOf(DateUtils.stringToLocalDate(filterData.get(index).getValue()));

            whereClauses.add(String.format("ip.dataMovimento %s :%s ", filterData.get(index).getOperator(), parameter));
            parameters.addValue(parameter, date);
        }
        for (int index = 0; index < filterSituacao.size(); index++) {
            String parameter = String.format("situacao%s", index);
            // valueOf must recognise the incoming value, otherwise the call fails; the bound value
            // is name(), so the column is compared with a string.
            SituacaoIntegracaoContabil situacao =
                SituacaoIntegracaoContabil.valueOf(filterSituacao.get(index).getValue());

            whereClauses.add(
                String.format(" ip.situacaoIntegracaoPatrimonial %s :%s ", filterSituacao.get(index).getOperator(),
                    parameter));
            parameters.addValue(parameter, situacao.name());
        }

        // With no filters, the base statement runs unchanged. With one id filter and one date
        // filter, the base is followed by " where  ip.id <op> :id0  and ip.dataMovimento <op>
        // :dataMovimento0 ".
        String sqlWithParameters = whereClauses.isEmpty()
            ? CONSULTA_INTEGRACAO_PATRIMONIAL_TOTAL
            : String.format("%s where %s",
                CONSULTA_INTEGRACAO_PATRIMONIAL_TOTAL,
                String.join(" and ", whereClauses));
        // The whole assembled statement, including the inserted operators, passes through
        // RsqlOperatorUtils.replaceOperatorsRsqlToSql before it is executed.
        String sql = RsqlOperatorUtils.replaceOperatorsRsqlToSql(sqlWithParameters);

        // An aggregate without group by returns exactly one row, which queryForObject requires.
        // valorTotal is null when no item matches, and that null is handed to the DTO as is.
        BigDecimal valorTotal = namedParameterJdbcTemplate.queryForObject(
            sql,
            parameters,
            (rs, rowNum) -> rs.getBigDecimal("valorTotal"));

        return new TotalizadorIntegracaoPatrimonialDTO(valorTotal);
    }

    /**
     * Returns a page of integrations, each with the sum of its item values. The main query and the
     * count query both apply the same specification, so the page content and the total agree.
     */
    @Override
    public Page<IntegracaoPatrimonialDTO> searchWithTotais(
            Specification<IntegracaoPatrimonial> specification, Pageable pageable) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<IntegracaoPatrimonialDTO> cq = cb.createQuery(IntegracaoPatrimonialDTO.class);
        Root<IntegracaoPatrimonial> root = cq.from(IntegracaoPatrimonial.class);

        // A left join keeps integrations that have no items, which an inner join would drop from
        // the page.
        Join<?, ?> itens = root.join("itens", JoinType.LEFT);

        // The argument order must match an IntegracaoPatrimonialDTO constructor taking these nine
        // values in this order. coalesce turns the null sum of an item-less integration into zero.
        cq.select(cb.construct(IntegracaoPatrimonialDTO.class,
                root.get("id"),
                root.get("dataMovimento"),
                root.get("situacaoIntegracaoPatrimonial"),
                cb.coalesce(cb.sum(itens.get("valor")), BigDecimal.ZERO),
                root.get("dataSolicitacaoIntegracao"),
                root.get("usuarioCpfCnpjIntegracao"),
                root.get("dataEstornoIntegracao"),
                root.get("usuarioCpfCnpjEstornoIntegracao"),
                root.get("mensagemErro")));

        // The specification may return null to mean no filter, and then no where clause is set.
        Predicate predicate = specification.toPredicate(root, cq, cb);
        if (predicate != null) {
            cq.where(predicate);
        }

        cq.groupBy(root.get("id"), root.get("dataMovimento"));
        // Sort properties from the pageable are resolved as paths on the integration root.
        cq.orderBy(QueryUtils.toOrders(pageable.getSort(), root, cb));

        // Offset and size come from the pageable: page 2 with size 20 skips 40 grouped results and
        // reads up to 20.
        List<IntegracaoPatrimonialDTO> content = entityManager.createQuery(cq)
                .setFirstResult((int) pageable.getOffset())
                .setMaxResults(pageable.getPageSize())
                .getResultList();

        // The count uses its own root without the items join and counts distinct ids, so the total
        // is the number of matching integrations, however many items each has.
        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        Root<IntegracaoPatrimonial> countRoot = countQuery.from(IntegracaoPatrimonial.class);
        countQuery.select(cb.countDistinct(countRoot.get("id")));

        Predicate countPredicate = specification.toPredicate(countRoot, countQuery, cb);
        if (countPredicate != null) {
            countQuery.where(countPredicate);
        }

        Long total = entityManager.createQuery(countQuery).getSingleResult();

        // PageImpl pairs this page's content with the full count, which is how the total number of
        // pages is derived.
        return new PageImpl<>(content, pageable, total);
    }

}
