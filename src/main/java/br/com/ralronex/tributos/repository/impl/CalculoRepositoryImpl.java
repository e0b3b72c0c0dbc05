/*
 * Builds one page of a comparison between a calculation's values and the values of another
 * exercise, per registration, guide and revenue. findComparativoByIdAndExercicioComparacao turns
 * an optional RSQL filter into a WHERE fragment and named parameters. It then calls buildSql twice
 * to make a paged data query and an unpaged count query. buildSql wraps the union from getSql in a
 * distinct outer select and appends the filter outside the union. The union's two parts are the
 * debits in getSqlDebitos and the simulated results in getSqlSimulacao. Both queries share one
 * parameter source holding :id, :exercicio, :entidade, :limit, :offset and the RSQL values.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.tributos.calculo.dto.CalculoComparativoValoresDTO;
import br.com.ralronex.tributos.util.CalculoComparativoValoresRowMapper;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Compares the values of a calculation with the values of another exercise. The calculation's
 * existing debits and its simulated results are joined in one union.
 */
@Repository
public class CalculoRepositoryImpl {

    /**
     * LIMIT/OFFSET syntax with named parameters, appended only to the data query.
     */
    private static final String LIMIT_AND_OFF = " LIMIT :limit OFFSET :offset";

    /**
     * The same template runs the data query and the count query, and is also passed to the row
     * mapper.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * The template is the only dependency, and it is set once here and never reassigned.
     */
    public CalculoRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * A null or empty filtro means no WHERE clause. The page size and offset become bound
     * parameters.
     */
    public Page<CalculoComparativoValoresDTO> findComparativoByIdAndExercicioComparacao(Long idCalculo, Long exercicio, String filtro, Pageable pageable, Long entidade) {
        // One parameter source serves both queries. Every name used by the union and the filter
        // must therefore be in it before the first query runs.
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // A null where passes through buildSql to translateSearch, which turns it into an empty
        // string, so the outer select gets no WHERE at all.
        String where = null;
        // Only null and "" are skipped. A string of spaces is not empty, so it still goes to
        // RsqlUtils.
        if (filtro != null && !filtro.isEmpty()) {
            // The resulting WHERE text is placed after the outer alias tab, so it can only refer
            // to columns of the outer select, not to tables inside the union.
            SqlWhere sqlWhere = RsqlUtils.transformToSql(filtro, CalculoComparativoValoresDTO.class);
            where = sqlWhere.getWhere();
            // The RSQL parameters go in first. The fixed names (id, exercicio, entidade, limit,
            // offset) are added later and would overwrite an RSQL parameter with the same name.
            parameters.addValues(sqlWhere.getParams());
        }

        // The count query must not carry LIMIT/OFFSET, so the unpaged SQL is kept apart. Both
        // strings come from the same where, so they filter alike.
        String baseSql = buildSql(where);
        // The ordinals 1 to 19 cover every selected column, and distinct makes rows unique across
        // all of them, so the ordering is total and pages neither overlap nor skip rows. The count
        // query gets no ORDER BY because it only needs the row total.
        String paginatedSql = buildSql(where)
                + " ORDER BY 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19" + LIMIT_AND_OFF;

        // addValue returns the same source, which allows the chain. With a zero-based Pageable,
        // page 2 of size 20 gives limit 20 and offset 40, so rows 41 to 60 are returned.
        parameters
                .addValue("id", idCalculo)
                .addValue("exercicio", exercicio)
                .addValue("entidade", entidade)
                .addValue("limit", pageable.getPageSize())
                .addValue("offset", pageable.getOffset());

        // The data query runs before the count, with the same parameter values, so both see the
        // same filter and :exercicio.
        List<CalculoComparativoValoresDTO> calculo = namedParameterJdbcTemplate.query(paginatedSql, parameters,
                new CalculoComparativoValoresRowMapper(namedParameterJdbcTemplate));

        // The count reuses the parameters. The named limit and offset values are simply not
        // referenced by this SQL.
        String countSql = "SELECT COUNT(*) FROM (" + baseSql + ") AS total";
        // COUNT(*) over the subquery always yields one row, which queryForObject requires. An
        // empty result gives 0, not an error.
        Integer total = namedParameterJdbcTemplate.queryForObject(countSql, parameters, Integer.class);
        // A null count is read as an empty result.
        int totalCount = (total != null ? total : 0);

        // PageImpl derives the page count from totalCount and the page size. For example, 45 rows
        // with size 20 give 3 pages, and the last holds 5 rows.
        return new PageImpl<>(calculo, pageable, totalCount);
    }

    /**
     * The search is applied around the union, so its fields must be the outer aliases such as
     * entidadeAtual or cnpjCpf.
     */
    private static String translateSearch(String search) {
        // Empty input yields an empty string, so buildSql ends right after the alias tab.
        if (search == null || search.isEmpty()) {
            // Returning "" instead of null keeps the concatenation in buildSql from inserting the
            // word "null".
            return "";
        }

        // The leading space keeps "where" apart from the alias tab. The search text is appended
        // exactly as given, and its named parameters are resolved from the shared parameter
        // source.
        return " where " + search;
    }

    /**
     * The outer distinct removes identical rows that may come from the two parts of the union.
     */
    private static String buildSql(String filtro) {
        // These 19 columns, in this order, are what the ORDER BY ordinals 1 to 19 refer to. Adding
        // or moving a column here also changes the meaning of those ordinals and of the columns
        // the row mapper reads.
        String sqlFields = " distinct tab.entidadeAtual, tab.exercicioAtual, tab.tipoCadastroAtual, tab.cadastroGeralAtual "
                + ", tab.guiaRecolhimentoAtual, tab.descricaoGuiaAtual, tab.entidadeComparacao, tab.exercicioComparacao"
                + ", tab.tipoCadastroComparacao, tab.cadastroGeralComparacao, tab.guiaRecolhimentoComparacao, tab.descricaoGuiaComparacao"
                + ", tab.subdividaComparacao, tab.valorAtual, tab.valorAnterior, tab.diferencaPerc, tab.diferencaValor, tab.cnpjCpf, tab.nome";

        // With no filter the result is "Select distinct tab.entidadeAtual, ... from ( union ) tab
        // " followed by an empty string.
        return "Select" + sqlFields + " from ( " + getSql() + " ) tab " + translateSearch(filtro);
    }

    /**
     * Debits already linked to calculation :id, with each revenue compared to the same guide and
     * revenue in exercise :exercicio.
     */
    private static String getSqlDebitos() {
        // The percentage is (current sum divided by previous sum minus 1) times 100, rounded to 2
        // places. For example, decimal sums of 110.00 and 100.00 give 10.00. A previous sum of 0
        // becomes NULL through NULLIF, the division is NULL, and coalesce turns the result into 0.
        // diferencaValor is the plain difference, so the same sums give 10.00.
        String fields = "  select " +
                "   coalesce(tdr_calc.entidade, 0) as entidadeAtual, " +
                "   coalesce(tdr_calc.exercicio, 0) as exercicioAtual, " +
                "   coalesce(tdr_calc.tipocadastro, 0) as tipoCadastroAtual, " +
                "   coalesce(tdr_calc.cadastrogeral, 0) as cadastroGeralAtual, " +
                "   coalesce(tdr_calc.guiarecolhimento, 0) as guiaRecolhimentoAtual, " +
                "   tgr_calc.descricao as descricaoGuiaAtual, " +
                "   coalesce(tdr_comp.entidade, 0) as entidadeComparacao, " +
                "   coalesce(tdr_comp.exercicio, 0) as exercicioComparacao, " +
                "   coalesce(tdr_comp.tipocadastro, 0) as tipoCadastroComparacao, " +
                "   coalesce(tdr_comp.cadastrogeral, 0) as cadastroGeralComparacao, " +
                "   coalesce(tdr_comp.guiarecolhimento, 0) as guiaRecolhimentoComparacao, " +
                "   tgr_comp.descricao as descricaoGuiaComparacao, " +
                "   coalesce(tdr_comp.subdivida, 0) as subdividaComparacao, " +
                "   coalesce(sum(tdr_calc.valorreceita), 0) as valorAtual, " +
                "   coalesce(sum(tdr_comp.valorreceita), 0) as valorAnterior, " +
                "   coalesce(round((sum(tdr_calc.valorreceita)/ NULLIF(sum(tdr_comp.valorreceita), 0) - 1) * 100, 2), 0) as diferencaPerc, " +
                "   coalesce(round(sum(tdr_calc.valorreceita) - sum(tdr_comp.valorreceita), 2), 0) as diferencaValor, " +
                "   p.cnpj_cpf as cnpjCpf, " +
                "   p.nome";

        // Every join is inner, so a calculation revenue only appears when the compared exercise
        // has a row with the same entity, registration, guide and revenue. The subdivida subquery
        // keeps just the highest subdivision among debts whose programa is one of the two
        // literals. Because of this, each guide is compared against a single subdivision.
        String joins = "  from " +
                "   calculo calc " +
                "  join calculocadastro calccad on " +
                "   calccad.calculo = calc.id " +
                "  join tribdebito td on " +
                "   td.iddebito = calccad.iddebito " +
                "  join tribcadastrogeral tcg on " +
                "   tcg.tipocadastro = td.tipocadastro " +
                "   and tcg.cadastrogeral = td.cadastrogeral " +
                "  join pessoa p on " +
                "   p.pessoa = tcg.pessoa " +
                "  join tribdebitoreceita tdr_calc on " +
                "   tdr_calc.entidade = td.entidade " +
                "   and tdr_calc.exercicio = td.exercicio " +
                "   and tdr_calc.tipocadastro = td.tipocadastro " +
                "   and tdr_calc.cadastrogeral = td.cadastrogeral " +
                "   and tdr_calc.guiarecolhimento = td.guiarecolhimento " +
                "   and tdr_calc.subdivida = td.subdivida " +
                "  join tribguiarecolhimento tgr_calc on " +
                "   tgr_calc.entidade = tdr_calc.entidade " +
                "   and tgr_calc.exercicio = tdr_calc.exercicio " +
                "   and tgr_calc.guiarecolhimento = tdr_calc.guiarecolhimento " +
                "  join tribdebitoreceita tdr_comp on " +
                "   tdr_comp.entidade = tdr_calc.entidade " +
                "   and tdr_comp.exercicio = :exercicio " +
                "   and tdr_comp.tipocadastro = tdr_calc.tipocadastro " +
                "   and tdr_comp.cadastrogeral = tdr_calc.cadastrogeral " +
                "   and tdr_comp.guiarecolhimento = tdr_calc.guiarecolhimento " +
                "   and tdr_comp.subdivida = ( " +
                "     select " +
                "       max(tdr_comp2.subdivida) " +
                "     from " +
                "       tribdebitoreceita tdr_comp2 " +
                "     join tribdebito td2 on " +
                "       td2.entidade = tdr_comp2.entidade " +
                "       and td2.exercicio = tdr_comp2.exercicio " +
                "       and td2.tipocadastro = tdr_comp2.tipocadastro " +
                "       and td2.cadastrogeral = tdr_comp2.cadastrogeral " +
                "       and td2.guiarecolhimento = tdr_comp2.guiarecolhimento " +
                "       and td2.subdivida = tdr_comp2.subdivida " +
                "     where " +
                "       tdr_comp2.entidade = tdr_comp.entidade " +
                "       and tdr_comp2.exercicio = tdr_comp.exercicio " +
                "       and tdr_comp2.tipocadastro = tdr_comp.tipocadastro " +
                "       and tdr_comp2.cadastrogeral = tdr_comp.cadastrogeral " +
                "       and tdr_comp2.guiarecolhimento = tdr_comp.guiarecolhimento " +
                "       and (td2.programa = 'Calculo' or td2.programa = 'TFrm_CalculoIPTU')) " +
                "   and tdr_comp.receita = tdr_calc.receita " +
                "  join tribguiarecolhimento tgr_comp on " +
                "   tgr_comp.entidade = tdr_comp.entidade " +
                "   and tgr_comp.exercicio = tdr_comp.exercicio " +
                "   and tgr_comp.guiarecolhimento = tdr_comp.guiarecolhimento";

        // Groups per current guide and compared guide, so each row sums the revenues that both
        // sides share.
        String where = "  where " +
                "   calc.id = :id " +
                "  group by " +
                "   tdr_calc.entidade, " +
                "   tdr_calc.exercicio, " +
                "   tdr_calc.tipocadastro, " +
                "   tdr_calc.cadastrogeral, " +
                "   tdr_calc.guiarecolhimento, " +
                "   tgr_calc.descricao, " +
                "   tdr_comp.entidade, " +
                "   tdr_comp.exercicio, " +
                "   tdr_comp.tipocadastro, " +
                "   tdr_comp.cadastrogeral, " +
                "   tdr_comp.guiarecolhimento, " +
                "   tgr_comp.descricao, " +
                "   tdr_comp.subdivida, " +
                "   p.cnpj_cpf, " +
                "   p.nome";

        // Each piece starts with spaces, so plain concatenation keeps the SQL tokens separated.
        return fields + joins + where;
    }

    /**
     * Simulated results of calculation :id, taken from calculoresultado rather than from debits.
     * The current entity is fixed at 1. The compared entity comes from :entidade.
     */
    private static String getSqlSimulacao() {
        // The values come from calculoresultado rows, so this part reports results that have not
        // been written as debits. Its 19 columns must line up by position with those of
        // getSqlDebitos.
        String fields = "  select " +
                "   1 as entidadeAtual, " +
                "   calc.exercicio as exercicioAtual, " +
                "   tcg.tipocadastro as tipoCadastroAtual, " +
                "   tcg.cadastrogeral as cadastroGeralAtual, " +
                "   tgr.guiarecolhimento as guiaRecolhimentoAtual, " +
                "   tgr.descricao as descricaoGuiaAtual, " +
                "   coalesce(tdr_comp.entidade, 0) as entidadeComparacao, " +
                "   coalesce(tdr_comp.exercicio, 0) as exercicioComparacao, " +
                "   coalesce(tdr_comp.tipocadastro, 0) as tipoCadastroComparacao, " +
                "   coalesce(tdr_comp.cadastrogeral, 0) as cadastroGeralComparacao, " +
                "   coalesce(tdr_comp.guiarecolhimento, 0) as guiaRecolhimentoComparacao, " +
                "   tgr_comp.descricao as descricaoGuiaComparacao, " +
                "   coalesce(tdr_comp.subdivida, 0) as subdividaComparacao, " +
                "   coalesce(sum(calcresult.valor), 0) as valorAtual, " +
                "   coalesce(sum(tdr_comp.valorreceita), 0) as valorAnterior, " +
                "   coalesce(round((sum(calcresult.valor)/ NULLIF(sum(tdr_comp.valorreceita), 0) - 1) * 100, 2), 0) as diferencaPerc, " +
                "   coalesce(round(sum(calcresult.valor) - sum(tdr_comp.valorreceita), 2), 0) as diferencaValor, " +
                "   p.cnpj_cpf as cnpjCpf, " +
                "   p.nome";

        // The registration and guide are reached through idkey columns, and tribreceita links each
        // calculated tribute to the revenue code matched against tdr_comp.receita. Unlike the
        // debit part, the compared entity is the bound :entidade, not the current row's entity. As
        // in the debit part, the inner joins drop results with no matching compared revenue.
        String joins = "  from " +
                "   calculo calc " +
                "  join calculocadastro calccad on " +
                "   calccad.calculo = calc.id " +
                "  join calculotributo calctrib on " +
                "   calctrib.iddivida = calccad.iddivida " +
                "   and calctrib.exercicio = calc.exercicio " +
                "  join calculoresultado calcresult on " +
                "   calcresult.calculocadastro = calccad.id " +
                "   and calcresult.calculotributo = calctrib.id " +
                "  join tribcadastrogeral tcg on " +
                "   tcg.idkey = calccad.cadastro " +
                "  join pessoa p on " +
                "   p.pessoa = tcg.pessoa " +
                "  join tribguiarecolhimento tgr on " +
                "   tgr.idkey = calccad.iddivida " +
                "  join tribreceita tr on tr.id = calctrib.idtributo " +
                "  join tribdebitoreceita tdr_comp on " +
                "   tdr_comp.entidade = :entidade " +
                "   and tdr_comp.exercicio = :exercicio " +
                "   and tdr_comp.tipocadastro = tcg.tipocadastro " +
                "   and tdr_comp.cadastrogeral = tcg.cadastrogeral " +
                "   and tdr_comp.guiarecolhimento = tgr.guiarecolhimento " +
                "   and tdr_comp.subdivida = ( " +
                "     select " +
                "       max(tdr_comp2.subdivida) " +
                "     from " +
                "       tribdebitoreceita tdr_comp2 " +
                "     join tribdebito td2 on " +
                "       td2.entidade = tdr_comp2.entidade " +
                "       and td2.exercicio = tdr_comp2.exercicio " +
                "       and td2.tipocadastro = tdr_comp2.tipocadastro " +
                "       and td2.cadastrogeral = tdr_comp2.cadastrogeral " +
                "       and td2.guiarecolhimento = tdr_comp2.guiarecolhimento " +
                "       and td2.subdivida = tdr_comp2.subdivida " +
                "     where " +
                "       tdr_comp2.entidade = tdr_comp.entidade " +
                "       and tdr_comp2.exercicio = tdr_comp.exercicio " +
                "       and tdr_comp2.tipocadastro = tdr_comp.tipocadastro " +
                "       and tdr_comp2.cadastrogeral = tdr_comp.cadastrogeral " +
                "       and tdr_comp2.guiarecolhimento = tdr_comp.guiarecolhimento " +
                "       and (td2.programa = 'Calculo' or td2.programa = 'TFrm_CalculoIPTU')) " +
                "       and tdr_comp.receita = tr.receita " +
                "  join tribguiarecolhimento tgr_comp on " +
                "   tgr_comp.entidade = tdr_comp.entidade " +
                "   and tgr_comp.exercicio = tdr_comp.exercicio " +
                "   and tgr_comp.guiarecolhimento = tdr_comp.guiarecolhimento";

        // "1" in the GROUP BY is the ordinal of the first select column, the constant entity.
        String where = "  where " +
                "   calc.id = :id " +
                "  group by " +
                "    1, calc.exercicio, tcg.tipoCadastro, tcg.cadastroGeral, tgr.guiarecolhimento, tgr.descricao, " +
                "    tdr_comp.entidade, tdr_comp.exercicio, tdr_comp.tipocadastro, " +
                "    tdr_comp.cadastrogeral, tdr_comp.guiarecolhimento, tgr_comp.descricao, " +
                "    tdr_comp.subdivida, p.cnpj_cpf, p.nome";

        // This uses the same concatenation as getSqlDebitos. The grouping makes each output row
        // sum every calculoresultado value sharing the same registration, guide and compared
        // subdivision.
        return fields + joins + where;
    }

    /**
     * Both selects must keep the same column count and order, since the union matches columns by
     * position. union all keeps every row, and buildSql then applies distinct.
     */
    private static String getSql() {
        // The spaces around "union all" keep the two selects apart. Both parts bind :id and
        // :exercicio, while only the simulation part binds :entidade.
        return getSqlDebitos() + " union all " + getSqlSimulacao();
    }
}
