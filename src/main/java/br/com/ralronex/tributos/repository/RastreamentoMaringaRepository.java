/*
 * Runs the ownership-tracking queries for one configuration: owners found by a query filter, their
 * debts for the current exercise year, partner-linked registrations, the partners of one
 * registration, and the status history of a real-estate or business registration. Each method
 * loads a SQL text from a classpath resource through FileUtils and fills a MapSqlParameterSource.
 * It logs the SQL and the parameters at debug level, then maps each row by bean properties into a
 * DTO through the shared NamedParameterJdbcTemplate. The search methods take their filter text and
 * registration types from RastreamentoConsultaDTO. The debt query takes its year from
 * ExercicioService.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.RastreamentoConsultaDTO;
import br.com.ralronex.tributos.dto.RastreamentoDebitoDTO;
import br.com.ralronex.tributos.dto.RastreamentoProprietarioDTO;
import br.com.ralronex.tributos.dto.SituacaoCadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.SituacaoCadastroMobiliarioDTO;
import br.com.ralronex.tributos.service.ExercicioService;

import java.time.LocalDate;
import java.time.Month;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
@Slf4j
public class RastreamentoMaringaRepository {

    /**
     * Classpath locations of the SQL texts; each method reads its file again on every call.
     */
    private static final String SQL_RASTREAMENTO = "br/com/ralronex/tributos/repository/rastreamento-proprietarios-maringa.sql";
    private static final String SQL_RASTREAMENTO_DEBITOS = "br/com/ralronex/tributos/repository/rastreamento-debitos-maringa.sql";
    private static final String SQL_RASTREAMENTO_CADASTROS_SOCIOS = "br/com/ralronex/tributos/repository/rastreamento-busca-cadastros-socios.sql";
    private static final String SQL_RASTREAMENTO_BUSCA_SOCIOS= "br/com/ralronex/tributos/repository/rastreamento-busca-socios.sql";
    private static final String SQL_SITUACAO_CADASTRO_IMOBILIARIO = "br/com/ralronex/tributos/repository/situacao-cadastro-imobiliario.sql";
    private static final String SQL_SITUACAO_CADASTRO_MOBILIARIO = "br/com/ralronex/tributos/repository/situacao-cadastro-mobiliario.sql";
    private final NamedParameterJdbcTemplate jdbcTemplate;

    private final ExercicioService exercicioService;

    /**
     * Returns one row per owner that matches the filter built by the query DTO, limited to the
     * registration types that the DTO considers.
     */
    public List<RastreamentoProprietarioDTO> loadRastreamento(RastreamentoConsultaDTO params) {

        // Both placeholders are replaced as text before NamedParameterJdbcTemplate parses the SQL,
        // so any named parameters inside the inserted filters are bound like the rest. replaceAll
        // reads the placeholder as a regular expression and the filter text as a replacement
        // pattern.
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO)
                .replaceAll(":filtroRastreamento", params.buildFilter()).replaceAll(":naoUtilizaCorresponsavel", params.buildFiltroNaoUtilizaCorresponsavel());

        List<Long> tiposCadastros = params.getTiposCadastrosConsiderados();

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Same list without the real-estate type; for example, types [IMOBILIARIO, MOBILIARIO,
        // RURAL] give [MOBILIARIO, RURAL] here and all three under tiposCadastro.
        parameters.addValue("tiposCadastroExcetoImobiliario", tiposCadastros.stream().filter(tipo -> !TipoCadastro.IMOBILIARIO.getValue().equals(tipo)).toList());
        parameters.addValue("tiposCadastro", tiposCadastros);

        // Logs the final SQL after substitution, so the debug log shows the filters that were
        // actually applied.
        log.debug("loadRastreamento - SQL utilizado na busca do rastreamento: {}", sql);
        log.debug("loadRastreamento - Parâmetros utilizados na busca do rastreamento: {}", parameters.getValues());

        return jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
    }

    public List<RastreamentoDebitoDTO> loadDebitosRastreamento(Set<Long> ids) {
        // The window covers the whole exercise year: for year Y the single-instalment due dates
        // run from Y-01-01 to Y-12-31, both ends passed as LocalDate.
        int yearNow = exercicioService.getExercicio().intValue();

        LocalDate dataVencimentoCotaUnicaIni = LocalDate.of(yearNow, Month.JANUARY, 1);//Primeiro dia do ano atual
        LocalDate dataVencimentoCotaUnicaFim = LocalDate.of(yearNow, Month.DECEMBER, 31);

        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_DEBITOS);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The Set is bound as a collection, so NamedParameterJdbcTemplate expands it into one
        // placeholder per id inside an IN list.
        parameters.addValue("ids", ids);
        parameters.addValue("dataVencimentoCotaUnicaIni", dataVencimentoCotaUnicaIni);
        parameters.addValue("dataVencimentoCotaUnicaFim", dataVencimentoCotaUnicaFim);

        log.debug("loadDebitosRastreamento - SQL utilizado na busca dos débitos do rastreamento: {}", sql);
        log.debug("loadDebitosRastreamento - Parâmetros utilizados na busca dos débitos do rastreamento: {}", parameters.getValues());

        return jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(RastreamentoDebitoDTO.class));
    }

    public Set<RastreamentoCadastroDTO> loadRastreamentoCadastrosSocios(RastreamentoConsultaDTO params) {
        // Uses only the general filter placeholder; the co-responsible clause that
        // loadRastreamento substitutes is not applied to this query.
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_CADASTROS_SOCIOS).replaceAll(":filtroRastreamento", params.buildFilter());

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("tiposCadastro", params.getTiposCadastrosConsiderados());

        log.debug("loadRastreamentoCadastrosSocios - SQL utilizado na busca dos cadastros socios do rastreamento: {}", sql);
        log.debug("loadRastreamentoCadastrosSocios - Parâmetros utilizados na busca dos cadastros socios do rastreamento: {}", parameters.getValues());

        List<RastreamentoProprietarioDTO> result = jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
        // The rows come back one per owner and are handed to agruparPorCadastro, whose Set is
        // returned in place of the raw list.
        return RastreamentoCadastroDTO.agruparPorCadastro(result);
    }

    /**
     * Lists the partners linked to the registration with the given id, through the same SQL
     * resource that RastreamentoRepository.buscaSocios uses.
     */
    public List<RastreamentoProprietarioDTO> buscaProprietariosSocios(Long idCadastro) {
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_BUSCA_SOCIOS);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idCadastro", idCadastro);

        log.debug("buscaProprietariosSocios - SQL utilizado na busca dos proprietários socios do rastreamento: {}", sql);
        log.debug("buscaProprietariosSocios - Parâmetros utilizados na busca dos proprietários socios do rastreamento: {}", parameters.getValues());

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
    }

    /**
     * Returns the situation rows of one real-estate registration, each mapped to
     * SituacaoCadastroImobiliarioDTO.
     */
    public List<SituacaoCadastroImobiliarioDTO> loadSituacaoCadastroImobiliario(Long id) {
        String sql = FileUtils.readResourceAsString(SQL_SITUACAO_CADASTRO_IMOBILIARIO);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("id", id);

        log.debug("loadSituacaoCadastroImobiliario - SQL utilizado na busca das situações do imobiliário: {}", sql);
        log.debug("loadSituacaoCadastroImobiliario - Parâmetros utilizados na busca das situações do imobiliário: {}", parameters.getValues());

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(SituacaoCadastroImobiliarioDTO.class));
    }

    /**
     * Same pattern as the real-estate version, with the business-registration SQL and DTO.
     */
    public List<SituacaoCadastroMobiliarioDTO> loadSituacaoCadastroMobiliario(Long id) {
        String sql = FileUtils.readResourceAsString(SQL_SITUACAO_CADASTRO_MOBILIARIO);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("id", id);

        log.debug("loadSituacaoCadastroMobiliario - SQL utilizado na busca das situações do mobiliário: {}", sql);
        log.debug("loadSituacaoCadastroMobiliario - Parâmetros utilizados na busca das situações do mobiliário: {}", parameters.getValues());

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(SituacaoCadastroMobiliarioDTO.class));
    }
}
