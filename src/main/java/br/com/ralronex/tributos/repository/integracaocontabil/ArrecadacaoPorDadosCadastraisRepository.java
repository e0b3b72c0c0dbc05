/*
 * Builds arrecadação reports grouped by cadastro with JdbcTemplate by wrapping one shared base SQL
 * resource in different select lists: a paged list of cadastros, one row of summed totals, a
 * per-tributo export for the cadastros on one page, and a per-tributo breakdown for a single
 * cadastro. Each query first replaces the [WHERE_FILTER] token with the filter's clauses, whose
 * values are already written into the SQL text, so no bind parameters are passed. The export
 * method relies on the paged list to choose its cadastros.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.ArrecadacaoPorDadosCadastraisFiltros;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorDadosCadastraisDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorDadosCadastraisRowDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorDadosCadastraisTotaisDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ArrecadacaoPorDadosCadastraisRepository {

    /**
     * SQL shared by every query here; it goes right after each select list and carries the
     * [WHERE_FILTER] token that applyFilters replaces.
     */
    private static final String CONSULTA_ARRECADACAO_DADOS_CADASTRAIS_BASE = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-arrecadacao-por-dados-cadastrais-base.sql";

    /**
     * Literal token in the base SQL; String.replace swaps every occurrence of it.
     */
    private final String WHERE_FILTER = "[WHERE_FILTER]";

    private final JdbcTemplate jdbcTemplate;

    /**
     * Counts the grouped rows, then runs the same filtered SQL ordered and paged; both statements
     * share the filter text, so the total matches what the pages cover.
     */
    public Page<ArrecadacaoPorDadosCadastraisDTO> findArrecadacaoPorDadosCadastrais(ArrecadacaoPorDadosCadastraisFiltros filtros, Pageable pageable) {
        String sqlBase = FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_DADOS_CADASTRAIS_BASE);

        // One row per cadastro: the four selected columns are grouped by position, and the base
        // SQL supplies everything between the select list and the group by.
        String sql = String.format("select  tdpr.tipocadastro AS tipoCadastro,  " +
                "tdpr.cadastrogeral AS cadastroGeral,  " +
                "tcg.idkey as idCadastroGeral,  " +
                "pessoa.nome AS contribuinte " +
                "%s  " +
                "group by 1, 2, 3, 4 ", sqlBase);

        String sqlWithFilters = applyFilters(sql, filtros);

        // Counting the grouped query gives the number of cadastros, not of debit rows: three
        // cadastros with ten rows each give a total of 3.
        String sqlCounter = String.format("select count(*) as total from (%s) count_query", sqlWithFilters);
        Long totalResults = jdbcTemplate.queryForObject(sqlCounter,
                (rs, rowNum) -> rs.getLong("total"));

        // The order is fixed before paging so that page boundaries stay stable between requests.
        String sqlOrderBy = String.format("%s order by tdpr.tipocadastro, tdpr.cadastrogeral", sqlWithFilters);

        // Pagination wraps the ordered SQL, so each page follows the tipocadastro, cadastrogeral
        // order.
        String sqlWithPagination = SqlUtils.withPagination(sqlOrderBy, pageable, jdbcTemplate.getDataSource());
        var registros = jdbcTemplate.query(sqlWithPagination, new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorDadosCadastraisDTO.class));

        return new PageImpl<>(registros, pageable, totalResults);
    }

    /**
     * With no group by, the six SUM columns cover every filtered row in one result row, which
     * queryForObject maps onto the totals DTO.
     */
    public ArrecadacaoPorDadosCadastraisTotaisDTO findTotaisArrecadacaoPorDadosCadastrais(ArrecadacaoPorDadosCadastraisFiltros filtros) {
        String sqlBase = FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_DADOS_CADASTRAIS_BASE);

        String sql = String.format("select " +
                " SUM(tdpr.valororiginal) AS valorOriginal, " +
                " SUM(tdpr.valor) AS valorLiquido, " +
                " SUM(tdpr.valorjuros) AS valorJuros, " +
                " SUM(tdpr.valormulta) AS valorMulta, " +
                " SUM(tdpr.valorcorrecao) AS valorCorrecao, " +
                " SUM(tdpr.valordesconto) AS valorDesconto %s ", sqlBase);

        var sqlWithParameters = applyFilters(sql, filtros);
        return jdbcTemplate.queryForObject(sqlWithParameters, new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorDadosCadastraisTotaisDTO.class));
    }

    /**
     * The pageable decides which cadastros are exported: the paged query runs first, count
     * included, and only the idkey values on that page reach the export query.
     */
    public List<ArrecadacaoPorDadosCadastraisRowDTO> findArrecadacaoPorDadosCadastraisArquivo(ArrecadacaoPorDadosCadastraisFiltros filtros, Pageable pageable) {
        // Example: a page holding idCadastroGeral 10 and 15 yields "10,15", which is later written
        // as tcg.idkey in (10,15).
        String idCadastros = findArrecadacaoPorDadosCadastrais(filtros, pageable).stream()
                .map(ArrecadacaoPorDadosCadastraisDTO::getIdCadastroGeral)
                .map(String::valueOf)
                .collect(Collectors.joining(","));

        // an empty "in ()" list is not valid SQL
        if (idCadastros.isEmpty()) {
            return new ArrayList<>();
        }

        String sqlBase = FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_DADOS_CADASTRAIS_BASE);

        // Adding tributo to the grouping gives one row per cadastro and tributo, ordered by
        // tipoCadastro, cadastroGeral, contribuinte and tributo; the appended and-condition needs
        // the WHERE that applyFilters always leaves in the base.
        String sql = String.format("select " +
                "    tdpr.tipocadastro AS tipoCadastro, " +
                "    tdpr.cadastrogeral AS cadastroGeral, " +
                "    tcg.idkey as idCadastroGeral, " +
                "    pessoa.nome AS contribuinte, " +
                "    tr.descricao AS tributo, " +
                "    SUM(tdpr.valororiginal) AS valorOriginal, " +
                "    SUM(tdpr.valor) AS valorLiquido, " +
                "    SUM(tdpr.valorjuros) AS valorJuros, " +
                "    SUM(tdpr.valormulta) AS valorMulta, " +
                "    SUM(tdpr.valorcorrecao) AS valorCorrecao, " +
                "    SUM(tdpr.valordesconto) AS valorDesconto %s " +
                "  and tcg.idkey in (%s) " +
                " group by 1,2,3,4,5 " +
                " order by 1,2,4,5 ", applyFilters(sqlBase, filtros), idCadastros);

        // Runs with no bind parameters, because the filter values and the id list are already in
        // the text.
        return jdbcTemplate.query(sql, new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorDadosCadastraisRowDTO.class));
    }

    /**
     * Replaces the token with the filter's clauses, whose values are already inlined as text, or
     * with WHERE 1=1 when the filter yields none.
     */
    private String applyFilters(String sql, ArrecadacaoPorDadosCadastraisFiltros filtros) {

        String whereClauses = filtros.getWhereClausesWithValues();

        if (!whereClauses.isEmpty()) {
            return sql.replace(WHERE_FILTER, String.format(" WHERE %s ", whereClauses));
        }

        // WHERE 1=1 keeps a where clause in place, so the conditions that the export and
        // per-tributo queries append with "and" still parse.
        return sql.replace(WHERE_FILTER, " WHERE 1=1 ");
    }

    /**
     * Per-tributo sums for one cadastro under the same filters; tipocadastro and cadastrogeral are
     * formatted into the text with %d, not bound.
     */
    public List<ArrecadacaoPorTributoValoresDTO> findTributosByCadastro(Long tipocadastro, Long cadastrogeral, ArrecadacaoPorDadosCadastraisFiltros filtros) {
        String sqlBase = FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_DADOS_CADASTRAIS_BASE);

        // Grouping and ordering by position 1 gives one row per tributo description, sorted by
        // that description.
        String sql = String.format("select " +
                "    tr.descricao AS tributo, " +
                "    SUM(tdpr.valororiginal) AS valorPrincipal, " +
                "    SUM(tdpr.valor) AS valorLiquido, " +
                "    SUM(tdpr.valorjuros) AS valorJuros, " +
                "    SUM(tdpr.valormulta) AS valorMulta, " +
                "    SUM(tdpr.valorcorrecao) AS valorCorrecao, " +
                "    SUM(tdpr.valordesconto) AS valorDesconto %s " +
                "  and tcg.tipocadastro = %d " +
                " and tcg.cadastrogeral = %d " +
                " group by 1 " +
                " order by 1 ", applyFilters(sqlBase, filtros), tipocadastro, cadastrogeral);

        return jdbcTemplate.query(sql, new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorTributoValoresDTO.class));

    }
}
