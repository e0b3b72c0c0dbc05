/*
 * Loads rural registries for a tax year, together with their boletim answers and their exemptions,
 * and assembles one CadastroCalculoRoot per registry id. loadCadastros runs three separate
 * queries: registries, boletim answers filtered by the requested dynamic fields, and exemptions.
 * It groups the answers and the exemptions by registry id, then joins them to the registry groups
 * in buildRoot. The filtro string is substituted into each SQL template as text, while exercicio
 * is bound as a named parameter.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.domain.TipoCampoDinamico;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroIsencaoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroRuralCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.RespostaDTO;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CadastroRuralCalculoRepository {
    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroRuralCalculoRepository.class);
    /**
     * Classpath SQL templates read on every call; their %s placeholders receive the caller's
     * filter text, and for the boletim template also the dynamic-field filter.
     */
    private static final String CADASTRO_RURAL = "br/com/ralronex/tributos/calculo/repository/load-cadastro-rural.sql";
    private static final String BOLETIM_RURAL = "br/com/ralronex/tributos/calculo/repository/load-cadastro-rural-boletim.sql";
    private static final String CADASTRO_ISENCOES = "br/com/ralronex/tributos/calculo/repository/load-cadastro-isencao.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public CadastroRuralCalculoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * All three loads run before any grouping happens. A registry with no answers or no exemptions
     * gets a new empty list rather than null. The result comes from a groupingBy map, so its order
     * is not tied to the query order.
     */
    public List<CadastroCalculoRoot<Long>> loadCadastros(String filtro, Long exercicio, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        List<CadastroRuralCalculoDTO> cadastros = loadCadatros(filtro, exercicio);
        Map<Long, List<RespostaDTO>> boletins = loadBoletim(filtro, camposDinamicos);
        Map<Long, List<CadastroIsencaoDTO>> isencoes = loadIsencoes(filtro, exercicio);

        return cadastros.stream()
                .collect(Collectors.groupingBy(CadastroCalculoDTO::getId))
                .entrySet()
                .stream()
                .map(cadastro -> buildRoot(cadastro,
                        boletins.getOrDefault(cadastro.getKey(), new ArrayList<>()),
                        isencoes.getOrDefault(cadastro.getKey(), new ArrayList<>())))
                .collect(Collectors.toList());
    }

    /**
     * The filter is spliced into the SQL with String.format, while exercicio goes in as the named
     * parameter :exercicio.
     */
    private List<CadastroRuralCalculoDTO> loadCadatros(String filtro, Long exercicio) {
        String sql = String.format(FileUtils.readResourceAsString(CADASTRO_RURAL), filtro);
        MapSqlParameterSource parameters = new MapSqlParameterSource("exercicio", exercicio);
        // The timer covers only the query itself, not reading the template.
        Stopwatch stopwatch = Stopwatch.createStarted();
        List<CadastroRuralCalculoDTO> cadastros = namedParameterJdbcTemplate.query(sql, parameters, new CadastroRuralCalculoDTORowMapper());
        stopwatch.stop();
        // Each elapsed value is the whole duration expressed in that unit, not a remainder; a 1500
        // ms query logs 0 m, 1 s, 1500 ms.
        LOGGER.debug("Carregando {} cadastros rurais do banco - {} m {} s {} ms - {} ns", cadastros.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return cadastros;
    }

    /**
     * Returns answers keyed by their referencia value, which loadCadastros looks up with the
     * registry id.
     */
    private Map<Long, List<RespostaDTO>> loadBoletim(String filtro, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        // Started before the filter is built and never stopped, so the logged times also include
        // filter building and template formatting.
        Stopwatch stopwatch = Stopwatch.createStarted();
        String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.CADASTRO, camposDinamicos);
        // When no dynamic field of type CADASTRO yields a filter, no query is run and every
        // registry receives an empty answer list.
        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }
        // The template takes two placeholders, in this order: the registry filter, then the
        // dynamic-field filter.
        String sql = String.format(FileUtils.readResourceAsString(BOLETIM_RURAL), filtro, filtroCamposDinamicos);
        // The query has no named parameters, so an empty map is bound.
        List<RespostaDTO> result = namedParameterJdbcTemplate.query(sql, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));
        LOGGER.debug("Carregando {} boletim rural - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        // Collectors.groupingBy throws if any row has a null referencia.
        return result.stream().collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    /**
     * Exemptions for the year, grouped by getIdCadastro so they line up with registry ids. Like
     * the boletim query, the filter is inserted as SQL text.
     */
    private Map<Long, List<CadastroIsencaoDTO>> loadIsencoes(String filtro, Long exercicio) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        String sql = String.format(FileUtils.readResourceAsString(CADASTRO_ISENCOES), filtro);
        MapSqlParameterSource parameters = new MapSqlParameterSource("exercicio", exercicio);
        List<CadastroIsencaoDTO> result = namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(CadastroIsencaoDTO.class));
        LOGGER.debug("Carregando {} isencoes - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return result.stream().collect(Collectors.groupingBy(CadastroIsencaoDTO::getIdCadastro));
    }

    /**
     * Builds one calculation root from one id group. The root's type and general registry come
     * from the first row of the group.
     */
    private CadastroCalculoRoot<Long> buildRoot(Map.Entry<Long, List<CadastroRuralCalculoDTO>> cadastros, List<RespostaDTO> respostasRural, List<CadastroIsencaoDTO> isencoes) {
        CadastroCalculoRoot<Long> root = new CadastroCalculoRoot<>();
        root.setChildren(cadastros.getValue());
        root.setIsencoes(isencoes);

        if(!cadastros.getValue().isEmpty()) {
            root.setId(cadastros.getKey());
            root.setTipoCadastro(cadastros.getValue().get(0).getTipoCadastro());
            root.setCadastroGeral(cadastros.getValue().get(0).getCadastroGeral());

            // The answers are parsed once per group, and the same map instance is shared by every
            // row in that group.
            Map<String, RespostaDTO> boletimRural = CadastroCalculoRepositoryUtils.parseBoletim(respostasRural);
            cadastros.getValue().forEach(cadastro -> {
                // Each nested RuralDTO receives the same boletim map and the same exemption list
                // that the root holds.
                cadastro.getCadastro().setBoletim(boletimRural);
                cadastro.getCadastro().setIsencoes(isencoes);
            });
        }
        return root;
    }
}
