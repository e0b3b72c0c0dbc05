/*
 * Builds and runs the daily tax-collection journal queries from one SQL template on the classpath,
 * filling its slots with String.format. The same template backs the unpaged list, the paged list
 * with its count, and the totals row, so a change to the template affects all three. Bind
 * parameters come from the filter plus the entity id under "entidade". Rows are mapped by column
 * alias onto DTO properties through RalronexBeanPropertyRowMapper.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoConsultaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
@SuppressWarnings({"java:S1192"}) // Constantes Duplicadas
public class DiarioArrecadacaoRepository {

    // Read again on every call and filled positionally by String.format with the select list, the
    // filter's where clause and the order-by text, in that order, so its placeholders must stay in
    // that sequence.
    private static final String QUERY_DIARIO = "br/com/ralronex/tributos/repository/integracaocontabil/find-diario-arrecadacao.sql";
    // Key under which the entity id is added to the filter's bind parameters.
    private static final String ENTIDADE = "entidade";
    // Aliases must match DTO property names for the row mapper. Letter codes become readable
    // names: any tipopessoa other than 'J', including null, yields FISICA, while an unknown
    // classificacaotributo yields null. tipoOrigemReceita is a constant, so every row reports
    // OUTRAS_RECEITAS.
    private static final String SELECT_CLAUSE =
            "lotecontabil.datalote as dataArrecadacao,\n"
                    + "       lotecontabil.tipolote as tipoMovimento,\n"
                    + "       lotecontabil.id as idLote, \n"
                    + "       case when pessoa.tipopessoa = 'J' then 'JURIDICA' \n"
                    + "            else 'FISICA' \n"
                    + "       end as tipoPessoa \n,"
                    + "       pessoa.cnpj_cpf as cpfCnpj,\n"
                    + "       pessoa.nome,\n"
                    + "       debito.tipocadastro,\n"
                    + "       debito.cadastrogeral,\n"
                    + "       debito.iddebito,\n"
                    + "       receitatipo.tiporeceita as idTipoTributo,\n"
                    + "       receitatipo.descricao as descricaoTipoTributo,\n"
                    + "       receita.receita as codigoTributo,\n"
                    + "       operacaolote.codigotce as codigoTipoOperacaoDeducao,\n"
                    + "       operacaolote.descricao as descricaoTipoOperacaoDeducao,\n"
                    + "       itemcontabil.id as idLoteItemIntegracaoContabil,\n"
                    + "       itemcontabil.idtipooperacaodeducao as idTipoOperacaoDeducao,\n"
                    + "       itemcontabil.situacaolegal as situacaoLegal,\n"
                    + "       'OUTRAS_RECEITAS' as tipoOrigemReceita,\n"
                    + "       case when itemcontabil.classificacaotributo = 'P' then 'PRINCIPAL' \n"
                    + "            when itemcontabil.classificacaotributo = 'J' then 'JUROS' \n"
                    + "            when itemcontabil.classificacaotributo = 'M' then 'MULTA' \n"
                    + "            when itemcontabil.classificacaotributo = 'C' then 'CORRECAO' \n"
                    + "            when itemcontabil.classificacaotributo = 'F' then 'JUROS_FINANCIAMENTO' \n"
                    + "            else null \n"
                    + "       end as classificacaotributo \n,"
                    + "       itemcontabil.valortributo,\n"
                    + "       itemcontabil.valordeducao";

    // Sort keys shared by both list queries; the totals query passes an empty string here because
    // it only aggregates.
    private static final String ORDERBY_CLAUSE = "order by lotecontabil.datalote,\n"
            + "       pessoa.nome,\n"
            + "       debito.cadastrogeral,\n"
            + "       receitatipo.tiporeceita,\n"
            + "       debito.exercicio,\n"
            + "       debito.guiarecolhimento,\n"
            + "       debito.subdivida";

    // coalesce makes null item values count as zero inside each sum, so one null does not blank
    // out the total.
    private static final String SELECT_TOTAL_CLAUSE =
            "sum(coalesce(itemcontabil.valortributo, 0)) as valorTributo,\n"
                    + "       sum(coalesce(itemcontabil.valordeducao, 0)) as valorDeducao";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public DiarioArrecadacaoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    // Returns every matching row with no paging, so the result size is bounded only by the filter.
    public List<DiarioArrecadacaoConsultaDTO> findAllDiariosArrecadacao(FiltroDiarioArrecadacaoDTO filtro, Long entidade) {
        MapSqlParameterSource parameters = getMapSqlParameterSource(filtro, entidade);
        String sql = String.format(FileUtils.readResourceAsString(QUERY_DIARIO), SELECT_CLAUSE, filtro.buildWhereClause(), ORDERBY_CLAUSE);
        log.debug("Query do diãrio de arrecadação sem paginação: {} - Parametros: {}", sql, parameters);
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(DiarioArrecadacaoConsultaDTO.class));
    }

    // A fresh parameter source is built on each call. The entity id is added after the filter's
    // values, so it replaces any filter value stored under the same key.
    private MapSqlParameterSource getMapSqlParameterSource(FiltroDiarioArrecadacaoDTO filtro, Long entidade) {
        MapSqlParameterSource parameters = filtro.buildMapSqlParameter();
        parameters.addValue(ENTIDADE, entidade);
        return parameters;
    }

    // Runs two queries on the same SQL and parameters: a count for the page metadata, then the
    // page itself. For example, with 45 matches and a page size of 20, the third page holds 5 rows
    // while the Page still reports 45 in total and 3 pages.
    public Page<DiarioArrecadacaoConsultaDTO> findDiariosArrecadacao(FiltroDiarioArrecadacaoDTO filtro, Long entidade, Pageable pageable) {
        MapSqlParameterSource parameters = getMapSqlParameterSource(filtro, entidade);
        String sql = String.format(FileUtils.readResourceAsString(QUERY_DIARIO), SELECT_CLAUSE, filtro.buildWhereClause(), ORDERBY_CLAUSE);

        // Wrapping the full query as a subquery counts exactly the rows the filter selects, sort
        // included.
        String sqlCountTotal = String.format("select count(*) as total from (%s) count_query", sql);
        // count(*) always returns one row, which queryForObject requires.
        Long total = namedParameterJdbcTemplate.queryForObject(sqlCountTotal, parameters, (rs, rowNum) -> rs.getLong("total"));

        // Paging syntax is chosen from the DataSource, so the same SQL works across the databases
        // SqlUtils supports.
        String sqlWithPagination = SqlUtils.withPagination(sql, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());
        log.debug("Query do diãrio de arrecadação com paginação: {} - Parametros: {}", sql, parameters);
        List<DiarioArrecadacaoConsultaDTO> resultQuery = namedParameterJdbcTemplate.query(sqlWithPagination, parameters,
                new RalronexBeanPropertyRowMapper<>(DiarioArrecadacaoConsultaDTO.class));
        return new PageImpl<>(resultQuery, pageable, total);
    }

    // Builds the same parameters as getMapSqlParameterSource, inline.
    public TotalizadorDiarioArrecadacaoDTO getTotalizador(FiltroDiarioArrecadacaoDTO filtro, Long entidade) {
        MapSqlParameterSource parameters = filtro.buildMapSqlParameter();
        parameters.addValue(ENTIDADE, entidade);
        // An empty string fills the order-by slot because an aggregate-only select has nothing to
        // sort.
        String sql = String.format(FileUtils.readResourceAsString(QUERY_DIARIO), SELECT_TOTAL_CLAUSE, filtro.buildWhereClause(), "");
        log.debug("Query do totalizador do diãrio de arrecadação: {} - Parametros: {}", sql, parameters);
        return namedParameterJdbcTemplate.queryForObject(sql, parameters, new RalronexBeanPropertyRowMapper<>(TotalizadorDiarioArrecadacaoDTO.class));
    }

}
