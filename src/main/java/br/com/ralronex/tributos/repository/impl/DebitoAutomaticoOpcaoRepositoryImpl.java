/*
 * Pages débito automático remessas from a SQL resource file, into which an optional RSQL filter is
 * spliced at the $[FILTROS] placeholder. The filtered query is first wrapped in a count, then
 * paged through SqlUtils, and its rows are mapped to ConsultaDebitoAutomaticoDTO. The detail
 * lookup reads a second resource file and binds only the remessa id. Both methods share only the
 * jdbc template.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDetalheDTO;
import br.com.ralronex.tributos.repository.DebitoAutomaticoOpcaoCustom;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoAutomaticoOpcaoRepositoryImpl implements DebitoAutomaticoOpcaoCustom {

    /**
     * Classpath resources. The list query must hold $[FILTROS] where an extra " and ..." condition
     * can follow, since the spliced fragment starts with "and".
     */
    private static final String CONSULTA_DEBITOS_AUTOMATICOS_REMESSA = "br/com/ralronex/tributos/repository/find-debito-automatico-remessa.sql";
    private static final String CONSULTA_DEBITOS_AUTOMATICOS_REMESSA_DETALHE = "br/com/ralronex/tributos/repository/find-debito-automatico-remessa-detalhe.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public DebitoAutomaticoOpcaoRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Converte o filtro da busca avançada em uma cláusula SQL.
     *
     * @param search filtros gerados pela funcionalidade de busca avançada.
     * @return a cláusula gerada, ou vazio quando não há filtro.
     */
    private Optional<SqlWhere> getFitrosSemFiltroComplexo(String search) {
        if (StringUtils.isNotBlank(search)) {
            String searchFinal = Arrays.stream(search.split(" and "))
                    .collect(Collectors.joining(" and "));
            if (StringUtils.isNotBlank(searchFinal)) {
                // The RSQL is read against the properties of ConsultaDebitoAutomaticoDTO and gives
                // back both the condition text and its bound parameters.
                return Optional.of(RsqlUtils.transformToSql(searchFinal, ConsultaDebitoAutomaticoDTO.class));
            }
        }
        return Optional.empty();
    }

    @Override
    public Page<ConsultaDebitoAutomaticoDTO> consultaDebitosAutomaticos(String search, Pageable pageable) {
        // Realizando a leitura do arquivo sql
        String sql = FileUtils.readResourceAsString(CONSULTA_DEBITOS_AUTOMATICOS_REMESSA);

        // Criando o filtro final
        Optional<SqlWhere> fitrosSemFiltroComplexo = getFitrosSemFiltroComplexo(search);

        // Stays empty when there is no filter, so the placeholder is then replaced by nothing.
        StringBuilder stringBuilder = new StringBuilder();

        // Qualifies banco and convenio with the bc and trda aliases that the SQL file uses. Only
        // occurrences that directly follow "and " are rewritten. For example, "banco = ..."
        // becomes " and bc.banco = ... ".
        fitrosSemFiltroComplexo.ifPresent(sqlWhere -> stringBuilder.append(
                String.format(" and %s ", sqlWhere.getWhere())
                        .replace("and banco", "and bc.banco")
                        .replace("and convenio", "and trda.convenio")
        ));

        // A literal replace, so the $ and brackets need no escaping.
        final String finalSql = sql.replace("$[FILTROS]", stringBuilder.toString());

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        // The parameters of the RSQL condition are the only ones bound; without a filter the map
        // stays empty.
        if (fitrosSemFiltroComplexo.isPresent()) {
            parameters = new MapSqlParameterSource(fitrosSemFiltroComplexo.get().getParams());
        }

        // Realizando a contagem total de registros com o filtro já realizado
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", finalSql);
        // Wraps the whole filtered query as a subquery with the same parameters, before paging, so
        // the total counts every page.
        Long numeroTotal = jdbcTemplate.queryForObject(
                sqlContagem,
                parameters,
                (rs, rowNum) -> rs.getLong("total")
        );

        // Adicionando paginação
        String sqlComPaginacao = SqlUtils.withPagination(
                finalSql,
                pageable,
                jdbcTemplate.getJdbcTemplate().getDataSource()
        );

        // realiza a consulta no banco de dados
        List<ConsultaDebitoAutomaticoDTO> lista = jdbcTemplate.query(sqlComPaginacao, parameters, new RalronexBeanPropertyRowMapper<>(ConsultaDebitoAutomaticoDTO.class));

        return new PageImpl<>(lista, pageable, numeroTotal);
    }

    @Override
    public List<ConsultaDebitoAutomaticoDetalheDTO> consultaDetalhesDaRemessaById(Long id) {
        // The file must use :idRemessa, which is the only value bound.
        String sql = FileUtils.readResourceAsString(CONSULTA_DEBITOS_AUTOMATICOS_REMESSA_DETALHE);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idRemessa", id);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ConsultaDebitoAutomaticoDetalheDTO.class));

    }

}
