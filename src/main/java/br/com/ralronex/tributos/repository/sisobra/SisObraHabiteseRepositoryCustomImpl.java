/*
 * Builds and runs native SQL for habitese documents queued for SisObra, loading each query from a
 * classpath script and replacing its bracketed markers before execution. Both listing methods go
 * through executarConsulta, which applies filtroTodosSelecionados, then the period clause, binds
 * dates and selected documents, and either returns all rows or counts and pages them.
 * findDocumentosByIdSisObraHabitese runs the detail script with markers blanked inside an outer
 * filter, and findDadosAlvara runs its script with only two parameters. The class keeps no state
 * beyond the injected template.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDadosAlvaraDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Types;
import java.time.LocalDate;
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
public class SisObraHabiteseRepositoryCustomImpl implements SisObraHabiteseRepositoryCustom {

    private static final String SQL_FIND_DOCUMENTO_HABITESE = "br/com/ralronex/tributos/repository/sisobra/find-documento-sisobra-habitese.sql";
    private static final String SQL_FIND_RESUMO_DOCUMENTO_HABITESE = "br/com/ralronex/tributos/repository/sisobra/find-resumo-documentos-sisobra-habitese.sql";
    /**
     * Used only by findDadosAlvara, which does no marker replacement.
     */
    private static final String SQL_FIND_DADOS_ALVARA = "br/com/ralronex/tributos/repository/sisobra/find-dados-sisobra-alvara-habitese.sql";

    /**
     * Replaced textually with String.replace, so each occurrence in a script is filled and an
     * absent marker changes nothing.
     */
    private static final String FILTRO_SELECIONADOS = "[FILTRO_SELECIONADOS]";
    private static final String FILTRO_PERIODO = "[FILTRO_PERIODO]";
    /**
     * Needs a DOC alias for the document table in the scripts; both ends of the range are
     * inclusive.
     */
    private static final String SQL_FILTRO_PERIODO = " AND DOC.DATAEMISSAO >= :dataInicial AND DOC.DATAEMISSAO <= :dataFinal ";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public SisObraHabiteseRepositoryCustomImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public Page<SisObraHabiteseDTO> findDocumentoSisObraHabitese(DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao) {

        return this.executarConsulta(SQL_FIND_DOCUMENTO_HABITESE, filtro, paginacao);
    }

    @Override
    public Page<SisObraHabiteseDTO> findResumoDocumentoSisObraHabitese(DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao) {
        return this.executarConsulta(SQL_FIND_RESUMO_DOCUMENTO_HABITESE, filtro, paginacao);
    }

    /**
     * filtro.getFiltro() must be non-null, since its dates are read first; they are bound as SQL
     * DATE.
     */
    private Page<SisObraHabiteseDTO> executarConsulta(String sqlResource, DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao) {
        var sql = FileUtils.readResourceAsString(sqlResource);
        var parametros = new MapSqlParameterSource();
        parametros.addValue("dataInicial", filtro.getFiltro().getDataInicial(), Types.DATE);
        parametros.addValue("dataFinal", filtro.getFiltro().getDataFinal(), Types.DATE);

        // The selection filter is inserted before the period clause; the :ids check below runs on
        // the fully rewritten text.
        sql = this.filtroTodosSelecionados(sql, filtro);
        sql = sql.replace(FILTRO_PERIODO, SQL_FILTRO_PERIODO);

        // Binds the selected DTOs' documento values, not habitese ids, and only when the rewritten
        // SQL refers to :ids.
        if (sql.contains(":ids")) {
            var ids = filtro.getHabiteses().stream().map(SisObraHabiteseDTO::getDocumento).collect(Collectors.toList());
            parametros.addValue("ids", ids);
        }

        // Without paging the list size is the total, and no count query runs.
        if (!paginacao.isPaged()) {
            var documentos = namedParameterJdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(SisObraHabiteseDTO.class));
            return new PageImpl<>(documentos, paginacao, documentos.size());
        }

        // The count uses the unpaged SQL and the same parameters, with null read as 0; the paged
        // SQL depends on the DataSource's database. Example: 12 matches, page 1 of size 10 gives 2
        // rows and total 12.
        long totalDocumentos = Optional.ofNullable(SqlUtils.getCountTotal(sql, parametros, namedParameterJdbcTemplate)).orElse(0L);
        var dataSource = namedParameterJdbcTemplate.getJdbcTemplate().getDataSource();
        var sqlPaginacao = SqlUtils.withPagination(sql, paginacao, dataSource);
        var documentos = namedParameterJdbcTemplate.query(sqlPaginacao, parametros, new RalronexBeanPropertyRowMapper<>(SisObraHabiteseDTO.class));

        return new PageImpl<>(documentos, paginacao, totalDocumentos);
    }

    @Override
    public List<SisObraHabiteseDTO> findDocumentosByIdSisObraHabitese(List<Long> idsSisObraHabitese) {
        // Returns an immutable empty list for null or empty input, with no query.
        if (idsSisObraHabitese == null || idsSisObraHabitese.isEmpty()) {
            return List.of();
        }

        // Blanking the period marker removes :dataInicial and :dataFinal, so only :ids has to be
        // bound.
        var sqlBase = FileUtils.readResourceAsString(SQL_FIND_DOCUMENTO_HABITESE)
                .replace(FILTRO_SELECIONADOS, "")
                .replace(FILTRO_PERIODO, "");

        // The outer SELECT filters on output columns of the detail script and drops rows already
        // ENVIADO.
        var sql = "SELECT * FROM (" + sqlBase + ") ENVIO WHERE ENVIO.IDSISOBRAHABITESE IN (:ids) AND ENVIO.SITUACAOENVIO <> 'ENVIADO'";

        var parametros = new MapSqlParameterSource();
        parametros.addValue("ids", idsSisObraHabitese);

        return namedParameterJdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(SisObraHabiteseDTO.class));
    }

    /**
     * Public, and used by executarConsulta to fill FILTRO_SELECIONADOS.
     */
    public String filtroTodosSelecionados(String sql, DocumentosSisobraParaEnviarDTO documentosSisobraEnviar) {
        String filtro = "";

        if (documentosSisobraEnviar.getFiltro() != null) {
            filtro = documentosSisobraEnviar.getFiltro().buildFiltroDocumento(true);
        }

        // TRUE means everything except the listed habiteses, FALSE only those listed. A null flag
        // or an empty list inserts just the filter text. getHabiteses() must be non-null. Example:
        // FALSE with three habiteses yields " AND DOC.DOCUMENTO IN (:ids) " plus the filter.
        if (Boolean.TRUE.equals(documentosSisobraEnviar.getTodosSelecionados()) && !documentosSisobraEnviar.getHabiteses().isEmpty()) {

            sql = sql.replace(FILTRO_SELECIONADOS, " AND DOC.DOCUMENTO NOT IN (:ids) " + filtro);

        } else if (Boolean.FALSE.equals(documentosSisobraEnviar.getTodosSelecionados()) && !documentosSisobraEnviar.getHabiteses().isEmpty()) {

            sql = sql.replace(FILTRO_SELECIONADOS, " AND DOC.DOCUMENTO IN (:ids) " + filtro);

        } else {
            // Inserts the buildFiltroDocumento text, or nothing when getFiltro() is null.
            sql = sql.replace(FILTRO_SELECIONADOS, filtro);
        }
        return sql;
    }


    /**
     * The script must use the named parameters numeroAlvara and dataAlvara; the LocalDate is bound
     * without an explicit SQL type.
     */
    @Override
    public List<SisObraHabiteseDadosAlvaraDTO> findDadosAlvara(String numeroAlvara, LocalDate dataAlvara) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DADOS_ALVARA);
        var parametros = new MapSqlParameterSource();

        parametros.addValue("numeroAlvara", numeroAlvara);
        parametros.addValue("dataAlvara", dataAlvara);
        
        return namedParameterJdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(SisObraHabiteseDadosAlvaraDTO.class));
    }


}
