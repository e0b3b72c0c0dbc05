/*
 * Builds the notification effectiveness report with plain JDBC: it loads an SQL template from a
 * resource, splices in the filter clause produced by the filter DTO, then runs the result twice,
 * once wrapped in an aggregate query for totals and once, paged when requested, for the rows. Both
 * runs share the same named parameters dataInicial and dataFinal, and the count from the totals
 * run becomes the page's total element count.
 */
package br.com.ralronex.tributos.repository.comunicado;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeNotificacoesDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeNotificacoesFilterDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeRelatorioDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeTotaisDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ComunicadoCadastroNotificacaoEmailCustomRepositoryImpl implements ComunicadoCadastroNotificacaoEmailCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * The template must contain the $[FILTROS] marker and expose columns valorNotificacao and
     * valorPagoAposNotificacao, since the totals query sums them by name.
     */
    private static final String SQL_RELATORIO = "sql/efetividadeNotificacoesComunicadoCadastro.sql";

    @Override
    @SuppressWarnings("unchecked")
    public ComunicadoEfetividadeRelatorioDTO efetividadeNotificacoesComunicadoCadastro(ComunicadoEfetividadeNotificacoesFilterDTO filterDTO, Pageable pageable) {
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("dataInicial", filterDTO.dataInicial());
        parameterSource.addValue("dataFinal", filterDTO.dataFinal());

        String query = FileUtils.readResourceAsString(SQL_RELATORIO);

        /**
         * Os filtros são montados pelo DTO de filtro
         */
        query = query.replace("$[FILTROS]", filterDTO.buildFilter());

        // Wrapping the filtered query as a subquery makes the count and sums cover every matching
        // row, not just one page; e.g. 250 matches give totalRegistros 250 even when a page holds
        // 20.
        String queryTotais = String.format("select count(*) as totalRegistros, sum(valorNotificacao) totalValorNotificacao, sum(valorPagoAposNotificacao) totalValorPagoAposNotificacao from (%s) queryCount", query);

        /**
         * Contabilizando valores dos totais para view
         */
        ComunicadoEfetividadeTotaisDTO totais = this.namedParameterJdbcTemplate.queryForObject(
                queryTotais,
                parameterSource,
                new RalronexBeanPropertyRowMapper<>(ComunicadoEfetividadeTotaisDTO.class)
        );

        // An unpaged Pageable runs the full query; otherwise SqlUtils rewrites it for the
        // requested page, given the data source.
        String pagedQuery = pageable.isPaged() ? SqlUtils.withPagination(query, pageable, this.namedParameterJdbcTemplate.getJdbcTemplate().getDataSource()) : query;

        List<ComunicadoEfetividadeNotificacoesDTO> pagedContent = this.namedParameterJdbcTemplate.query(
                pagedQuery,
                parameterSource,
                new RalronexBeanPropertyRowMapper<>(ComunicadoEfetividadeNotificacoesDTO.class)
        );

        // The total handed to PageImpl is the aggregate count, not the size of pagedContent, so
        // page numbering reflects all matches.
        PageImpl<ComunicadoEfetividadeNotificacoesDTO> comunicadoEfetividadeNotificacoesDTOS = new PageImpl<>(pagedContent, pageable, totais.getTotalRegistros().longValue());
        return new ComunicadoEfetividadeRelatorioDTO(comunicadoEfetividadeNotificacoesDTOS, totais.getTotalValorNotificacao(), totais.getTotalValorPagoAposNotificacao(), totais.getTotalRegistros());
    }
}
