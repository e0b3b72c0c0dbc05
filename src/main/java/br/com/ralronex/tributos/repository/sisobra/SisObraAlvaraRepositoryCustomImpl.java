/*
 * Builds and runs native SQL for alvara documents queued for SisObra, reading each query from a
 * classpath script and filling its bracketed markers before execution. Both public finders go
 * through executarConsulta, which rewrites the script with filtroTodosSelecionados, inserts the
 * period clause and binds parameters, then returns either every row or a counted page. The id
 * lookup reuses the detail script with all markers blanked and filters it from outside.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Types;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SisObraAlvaraRepositoryCustomImpl implements SisObraAlvaraRepositoryCustom {

    private static final String SQL_FIND_DOCUMENTO_ALVARA = "br/com/ralronex/tributos/repository/sisobra/find-documento-sisobra-alvara.sql";
    private static final String SQL_FIND_RESUMO_DOCUMENTO_ALVARA = "br/com/ralronex/tributos/repository/sisobra/find-resumo-documentos-sisobra-alvara.sql";
    /**
     * Markers are literal text in the scripts, swapped with String.replace, so every occurrence is
     * replaced and a script without the marker is left unchanged.
     */
    private static final String FILTRO_SELECIONADOS = "[FILTRO_SELECIONADOS]";
    private static final String FILTRO_PERIODO = "[FILTRO_PERIODO]";
    /**
     * Assumes the script aliases the document table as DOC; both bounds are inclusive and bound as
     * SQL DATE.
     */
    private static final String SQL_FILTRO_PERIODO = " AND DOC.DATAEMISSAO >= :dataInicial AND DOC.DATAEMISSAO <= :dataFinal ";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public SisObraAlvaraRepositoryCustomImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public Page<SisObraAlvaraDTO> findDocumentoSisObraAlvara(DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao) {
        return this.executarConsulta(SQL_FIND_DOCUMENTO_ALVARA, filtro, paginacao);
    }

    @Override
    public Page<SisObraAlvaraDTO> findResumoDocumentoSisObraAlvara(DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao) {
        return this.executarConsulta(SQL_FIND_RESUMO_DOCUMENTO_ALVARA, filtro, paginacao);
    }

    /**
     * Precondition: filtro and filtro.getFiltro() must be non-null, because the dates are read
     * here before any null check.
     */
    private Page<SisObraAlvaraDTO> executarConsulta(String sqlResource, DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao) {
        var sql = FileUtils.readResourceAsString(sqlResource);
        var parametros = new MapSqlParameterSource();
        parametros.addValue("dataInicial", filtro.getFiltro().getDataInicial(), Types.DATE);
        parametros.addValue("dataFinal", filtro.getFiltro().getDataFinal(), Types.DATE);

        sql = this.filtroTodosSelecionados(sql, filtro);
        sql = sql.replace(FILTRO_PERIODO, SQL_FILTRO_PERIODO);

        // Looks at the final text, so ids are bound only when a selection branch or the script
        // refers to them; the values are each selected DTO's documento, compared with
        // DOC.DOCUMENTO.
        if (sql.contains(":ids")) {
            var ids = filtro.getAlvaras().stream().map(SisObraAlvaraDTO::getDocumento).collect(Collectors.toList());
            parametros.addValue("ids", ids);
        }

        // Unpaged requests run the query once and report the list size as the total.
        if (!paginacao.isPaged()) {
            var documentos = namedParameterJdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(SisObraAlvaraDTO.class));
            return new PageImpl<>(documentos, paginacao, documentos.size());
        }

        // Counts over the unpaged SQL with the same parameters, treating a null count as 0; the
        // DataSource lets SqlUtils pick database-specific paging. Example: 45 matches, page 2 of
        // size 20 gives 5 rows with total 45.
        long totalDocumentos = Optional.ofNullable(SqlUtils.getCountTotal(sql, parametros, namedParameterJdbcTemplate)).orElse(0L);
        var dataSource = namedParameterJdbcTemplate.getJdbcTemplate().getDataSource();
        var sqlPaginacao = SqlUtils.withPagination(sql, paginacao, dataSource);
        var documentos = namedParameterJdbcTemplate.query(sqlPaginacao, parametros, new RalronexBeanPropertyRowMapper<>(SisObraAlvaraDTO.class));

        return new PageImpl<>(documentos, paginacao, totalDocumentos);
    }

    @Override
    public List<SisObraAlvaraDTO> findDocumentosByIdSisObraAlvara(List<Long> idsSisObraAlvara) {
        // Null or empty input returns an immutable empty list without querying.
        if (idsSisObraAlvara == null || idsSisObraAlvara.isEmpty()) {
            return List.of();
        }

        // With both markers blanked, no date or selection parameters remain to bind.
        var sqlBase = FileUtils.readResourceAsString(SQL_FIND_DOCUMENTO_ALVARA)
                .replace(FILTRO_SELECIONADOS, "")
                .replace(FILTRO_PERIODO, "");

        // Wrapping the script as a derived table lets its IDSISOBRAALVARA and SITUACAOENVIO output
        // columns be filtered; rows marked ENVIADO are excluded.
        var sql = "SELECT * FROM (" + sqlBase + ") ENVIO WHERE ENVIO.IDSISOBRAALVARA IN (:ids) AND ENVIO.SITUACAOENVIO <> 'ENVIADO'";

        var parametros = new MapSqlParameterSource();
        parametros.addValue("ids", idsSisObraAlvara);

        return namedParameterJdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(SisObraAlvaraDTO.class));
    }

    public String filtroTodosSelecionados(String sql, DocumentosSisobraParaEnviarDTO documentosSisobraEnviar) {
        String filtro = "";

        if (documentosSisobraEnviar.getFiltro() != null) {
            filtro = documentosSisobraEnviar.getFiltro().buildFiltroDocumento(true);
        }

        if (Boolean.TRUE.equals(documentosSisobraEnviar.getTodosSelecionados()) && !documentosSisobraEnviar.getAlvaras().isEmpty()) {

            sql = sql.replace(FILTRO_SELECIONADOS, " AND DOC.DOCUMENTO NOT IN (:ids) " + filtro);

        } else if (Boolean.FALSE.equals(documentosSisobraEnviar.getTodosSelecionados()) && !documentosSisobraEnviar.getAlvaras().isEmpty()) {

            sql = sql.replace(FILTRO_SELECIONADOS, " AND DOC.DOCUMENTO IN (:ids) " + filtro);

        } else {
            // Inserts only the buildFiltroDocumento text, or nothing when getFiltro() is null.
            sql = sql.replace(FILTRO_SELECIONADOS, filtro);
        }
        return sql;
    }


}
