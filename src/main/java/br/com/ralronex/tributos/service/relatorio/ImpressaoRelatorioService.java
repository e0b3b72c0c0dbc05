/*
 * Builds a report request from an ImprimirRelatorioDTO, prepares each sub-report's SQL or inline
 * data, and posts the request to a report server that answers with PDF bytes.
 * imprimirRelatorioGenerico loads the SQL rows for the module, report type and report number,
 * ordered by SQL id, and turns each row into a SubRelatorioDTO. Internal sub-reports take their
 * data from the caller's configuration. The others have their SQL rewritten by substituirVariaveis
 * and then SqlFilterUtils.applyFilter. substituirVariaveis first applies the screen's environment
 * variables, then fills any variables still left from the parameter map that
 * ImpressaoRelatorioParametroService supplies.
 */
package br.com.ralronex.tributos.service.relatorio;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.relatorio.RelatorioSql;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.ImprimeRelatorioServerDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.ParametroRelatorioDTO;
import br.com.ralronex.tributos.dto.SubRelatorioDTO;
import br.com.ralronex.tributos.enums.TipoSqlRelatorio;
import br.com.ralronex.tributos.repository.relatorio.RelatorioSqlRepository;
import br.com.ralronex.tributos.service.atributos.AtributosAmbienteService;
import br.com.ralronex.tributos.util.RestTemplateUtils;
import br.com.ralronex.tributos.util.SqlFilterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class ImpressaoRelatorioService {

    /**
     * Qualified bean, so the calls to the report server use the RestTemplate registered as
     * "ReportServerRestTemplate" rather than a default one.
     */
    private final RestTemplate restTemplate;

    private final AtributosAmbienteService atributosAmbienteService;

    private final ImpressaoRelatorioParametroService impressaoRelatorioParametroService;

    private final RelatorioSqlRepository relatorioSqlRepository;

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public ImpressaoRelatorioService(
            @Qualifier("ReportServerRestTemplate") RestTemplate restTemplate,
            AtributosAmbienteService atributosAmbienteService,
            ImpressaoRelatorioParametroService impressaoRelatorioParametroService,
            RelatorioSqlRepository relatorioSqlRepository,
            NamedParameterJdbcTemplate jdbcTemplate) {
        this.restTemplate = restTemplate;
        this.atributosAmbienteService = atributosAmbienteService;
        this.impressaoRelatorioParametroService = impressaoRelatorioParametroService;
        this.relatorioSqlRepository = relatorioSqlRepository;
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Two passes over the SQL text: environment variables parsed from the screen list go first,
     * then any variable still present is looked up in the shared parameter map, so a screen value
     * wins over a parameter of the same name.
     */
    private String substituirVariaveis(String listaVariaveisAmbiente, String sql) {
        // The text lives in an AtomicReference because the lambda passed to doWithParametros
        // cannot reassign a local variable, yet it must replace the SQL once per variable.
        AtomicReference<String> atomicSql = new AtomicReference<>(sql);
        List<ParametroRelatorioDTO> variaveisAmbiente = ImprimeRelatorioServerDTO.parseParametros(listaVariaveisAmbiente);
        if (!variaveisAmbiente.isEmpty()) {
            for (ParametroRelatorioDTO parametroRelatorioDTO : variaveisAmbiente) {
                atomicSql.set(SqlFilterUtils.substituirVariavelEspecifica(atomicSql.get(), parametroRelatorioDTO.getNome(), parametroRelatorioDTO.getValor()));
            }
        }

        // Only variables that survive the first pass are searched for; if none remain, the method
        // returns early and the parameter service is never called.
        List<String> variaveisEncontradas = SqlFilterUtils.extrairVariaveisDoSql(atomicSql.get());

        if (variaveisEncontradas.isEmpty()) {
            return atomicSql.get();
        }

        impressaoRelatorioParametroService.doWithParametros(parametros -> {
                    for (String variavelCompleta : variaveisEncontradas) {
                        // Each found token is reduced to its bare name, which is both the key into
                        // the parameter map and the name passed to substituirVariavelEspecifica.
                        String variavel = SqlFilterUtils.extrairVariavel(variavelCompleta);
                        String valor = parametros.get(variavel);
                        // A variable without a value is logged and left as written in the SQL, so
                        // the report server receives the unresolved token.
                        if (Objects.isNull(valor)) {
                            log.warn("Não foi encontrado valor para variavel {}", variavel);
                            continue;
                        }
                        atomicSql.set(SqlFilterUtils.substituirVariavelEspecifica(atomicSql.get(), variavel, valor));
                    }
                }
        );

        return atomicSql.get();
    }

    /**
     * Throws EloValidationException as soon as one row is of FUNCAO type, is internal without
     * configuration or data, or is external without SQL text, so one bad sub-report aborts the
     * whole print; no rows means an empty sub-report list is posted.
     */
    public byte[] imprimirRelatorioGenerico(ImprimirRelatorioDTO relatorioDTO) {
        ImprimeRelatorioServerDTO dto = ImprimeRelatorioServerDTO.from(relatorioDTO);
        List<RelatorioSql> relatorioSqls = relatorioSqlRepository.findByIdModuloAndIdTipoRelatorioAndIdRelatorioOrderByIdSql(dto.getModulo(),
                TipoRelatorio.fromTipo(dto.getTipoRelatorio()),
                dto.getRelatorio());

        List<SubRelatorioDTO> subRelatorios = new ArrayList<>();
        for (RelatorioSql relatorioSql : relatorioSqls) {

            SubRelatorioDTO subRelatorioDTO = relatorioSql.toSubRelatorioDTO();
            if (TipoSqlRelatorio.FUNCAO.equals(subRelatorioDTO.getTipoSql())) {
                throw new EloValidationException("Tipo de relatório FUNÇÃO não suportado");
            }

            // Configuration sent by the caller, matched by the row's sub-report name; it is null
            // when the caller registered nothing under that name.
            SubRelatorioDTO subRelatorioConfigurado = dto.getSubRelatorio(relatorioSql.getSubReportName());

            // Internal sub-reports carry no SQL of their own, so both the configuration and its
            // non-blank data are mandatory.
            if (subRelatorioDTO.getInternalData()) {
                if (subRelatorioConfigurado == null) {
                    throw new EloValidationException(
                            String.format("Não existe configuração do subrelatório %s para o relatório %d do módulo %s",
                                    relatorioSql.getSubReportName(), relatorioSql.getId().getRelatorio(), relatorioSql.getId().getModulo()));
                }

                if (StringUtils.isBlank(subRelatorioConfigurado.getData())) {
                    throw new EloValidationException(String.format("O relatório Interno %s não possui dados",
                            relatorioSql.getSubReportName()));
                }

                subRelatorioDTO.setData(subRelatorioConfigurado.getData());

                subRelatorios.add(subRelatorioDTO);
            } else {

                // For SQL-backed sub-reports a missing configuration is only logged; the stored
                // SQL is still used, and only the configuration's own filter is skipped.
                if (subRelatorioConfigurado == null) {
                    log.warn("Não existe configuração do subrelatório {} para o relatório {} do módulo {}",
                            relatorioSql.getSubReportName(), relatorioSql.getId().getRelatorio(),
                            relatorioSql.getId().getModulo());
                }

                if (StringUtils.isBlank(subRelatorioDTO.getSqlText())) {
                    throw new EloValidationException(String.format("O relatório %s não possui sql associado",
                            relatorioSql.getSubReportName()));
                }

                // Variables are replaced before a filter is applied, so variables written inside a
                // filter are never substituted.
                subRelatorioDTO.setSqlText(substituirVariaveis(relatorioDTO.getListVariaveisAmbienteTela(), subRelatorioDTO.getSqlText()));

                // The PRINCIPAL sub-report always takes the request's top-level filter and ignores
                // any filter in its configuration; the others are filtered only when their
                // configuration has a non-blank filter.
                if (TipoSqlRelatorio.PRINCIPAL.equals(subRelatorioDTO.getTipoSql())) {
                    subRelatorioDTO.setSqlText(SqlFilterUtils.applyFilter(subRelatorioDTO.getSqlText(), dto.getFiltro()));
                } else if (subRelatorioConfigurado != null && StringUtils.isNotBlank(subRelatorioConfigurado.getFiltro())) {
                    subRelatorioDTO.setSqlText(SqlFilterUtils.applyFilter(subRelatorioDTO.getSqlText(),
                            subRelatorioConfigurado.getFiltro()));
                }

                subRelatorios.add(subRelatorioDTO);
            }
        }

        // The list built here replaces whatever sub-reports the DTO held before the POST.
        dto.setSubRelatorios(subRelatorios);

        // The base URL is read on every call, so a change to the environment attribute applies to
        // the next print.
        String url = atributosAmbienteService.getReportServerBaseUrl() + "/api/report";
        return RestTemplateUtils.postForPDFStream(url,
                dto,
                this.restTemplate);
    }

}
