/*
 * Runs the cancellation document queries in JDBC through one shared path, executarConsulta. It
 * loads a SQL file, binds the date range and swaps the [FILTRO_SELECIONADOS] marker for the
 * selection clause plus the filter's own clause. It binds the ids list only if the resulting SQL
 * asks for it. It then returns either every row as a single page, or a count followed by one
 * bounded page.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlteraSituacaoDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Types;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SisObraAlteraSituacaoRepositoryCustomImpl implements SisObraAlteraSituacaoRepositoryCustom {

    private static final String SQL_FIND_DOCUMENTO_CANCELAMENTO = "br/com/ralronex/tributos/repository/sisobra/find-documento-sisobra-cancelamento.sql";
    private static final String SQL_FIND_RESUMO_DOCUMENTO_CANCELAMENTO = "br/com/ralronex/tributos/repository/sisobra/find-resumo-documentos-sisobra-cancelamento.sql";
    /**
     * Marker inside both SQL files. It is replaced, never bound, so it must appear literally in
     * each resource.
     */
    private static final String FILTRO_SELECIONADOS = "[FILTRO_SELECIONADOS]";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public SisObraAlteraSituacaoRepositoryCustomImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public Page<SisObraAlteraSituacaoDTO> findDocumentoSisObraCancelamento(DocumentosSisobraParaEnviarDTO dto, Pageable page) {
        return executarConsulta(SQL_FIND_DOCUMENTO_CANCELAMENTO, dto, page);
    }

    @Override
    public Page<SisObraAlteraSituacaoDTO> findResumoDocumentoSisObraCancelamento(DocumentosSisobraParaEnviarDTO dto, Pageable page) {
        return executarConsulta(SQL_FIND_RESUMO_DOCUMENTO_CANCELAMENTO, dto, page);
    }

    /**
     * Requires dto.getFiltro() to be non-null, because the date range is read from it. When the
     * selection clause is used, getAlteracoesSituacao() must be non-null too.
     */
    private Page<SisObraAlteraSituacaoDTO> executarConsulta(String sqlResource, DocumentosSisobraParaEnviarDTO dto, Pageable page) {
        String baseSql = FileUtils.readResourceAsString(sqlResource);

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("dataInicial", dto.getFiltro().getDataInicial(), Types.DATE);
        params.addValue("dataFinal", dto.getFiltro().getDataFinal(), Types.DATE);

        baseSql = filtroTodosSelecionados(baseSql, dto);

        // :ids is present only when filtroTodosSelecionados added an IN or NOT IN clause. The list
        // holds the document value of each selected status change.
        if (baseSql.contains(":ids")) {
            List<Long> ids = dto.getAlteracoesSituacao().stream().map(SisObraAlteraSituacaoDTO::getDocumento).collect(Collectors.toList());
            params.addValue("ids", ids);
        }

        // Unpaged request: a single query, with the total taken from the size of the list.
        if (!page.isPaged()) {
            List<SisObraAlteraSituacaoDTO> documentos = namedParameterJdbcTemplate.query(baseSql, params, new RalronexBeanPropertyRowMapper<>(SisObraAlteraSituacaoDTO.class));
            return new PageImpl<>(documentos, page, documentos.size());
        }

        // The count runs on the same filtered SQL and parameters, so it matches the paged rows. A
        // null count becomes 0.
        long total = Optional.ofNullable(SqlUtils.getCountTotal(baseSql, params, namedParameterJdbcTemplate)).orElse(0L);

        DataSource ds = namedParameterJdbcTemplate.getJdbcTemplate().getDataSource();
        // The page bounds are added to the SQL by SqlUtils, which is given the connection's
        // DataSource.
        List<SisObraAlteraSituacaoDTO> documentos = namedParameterJdbcTemplate.query(SqlUtils.withPagination(baseSql, page, ds),
                params, new RalronexBeanPropertyRowMapper<>(SisObraAlteraSituacaoDTO.class));

        return new PageImpl<>(documentos, page, total);
    }

    public String filtroTodosSelecionados(String sql, DocumentosSisobraParaEnviarDTO dto) {
        String filtroSisObra = dto.getFiltro() != null ? dto.getFiltro().buildFiltroDocumento() : "";

        if (Boolean.TRUE.equals(dto.getTodosSelecionados()) && !dto.getAlteracoesSituacao().isEmpty()) {
            return sql.replace(FILTRO_SELECIONADOS, " AND DOC.DOCUMENTO NOT IN (:ids) " + filtroSisObra);
        }

        if (Boolean.FALSE.equals(dto.getTodosSelecionados()) && !dto.getAlteracoesSituacao().isEmpty()) {
            return sql.replace(FILTRO_SELECIONADOS, " AND DOC.DOCUMENTO IN (:ids) " + filtroSisObra);
        }

        return sql.replace(FILTRO_SELECIONADOS, filtroSisObra);
    }
}
