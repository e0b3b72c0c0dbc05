/*
 * Loads the property registrations (cadastros) for one exercise, together with their terrain,
 * segment and frontage questionnaire answers and their exemptions, and builds one
 * CadastroCalculoRoot per cadastro id. loadCadastros runs each SQL resource after String.format
 * inserts the caller's filter fragment into it. The rows are grouped by cadastro id or by answer
 * reference, and buildRoot then attaches the parsed answers and exemptions to every row of its
 * group. When the per-segment total flag is set, a second load that ignores the segment filter
 * also fills every segment of each root. The public static helpers change the DTOs they receive in
 * place and return nothing.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.domain.TipoCampoDinamico;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroIsencaoDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.RespostaDTO;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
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
public class CadastroImobiliarioMemoriaCalculoRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroImobiliarioMemoriaCalculoRepository.class);

    /**
     * Classpath SQL templates with String.format placeholders: the cadastro and exemption
     * templates take only the filter, while the three boletim templates take the filter and then
     * the dynamic-field filter.
     */
    private static final String CADASTRO_IMOBILIARIO = "br/com/ralronex/tributos/calculo/repository/load-cadastro-imobiliario-memoria.sql";
    private static final String BOLETIM_TERRENO = "br/com/ralronex/tributos/calculo/repository/load-cadastro-imobiliario-boletim-terreno-memoria.sql";
    private static final String BOLETIM_SEGMENTO = "br/com/ralronex/tributos/calculo/repository/load-cadastro-imobiliario-boletim-segmento-memoria.sql";
    private static final String CADASTRO_ISENCOES = "br/com/ralronex/tributos/calculo/repository/load-cadastro-isencao-memoria.sql";
    private static final String BOLETIM_LOGRADOURO = "br/com/ralronex/tributos/calculo/repository/load-logradouro-testada-boletim-memoria.sql";

    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public CadastroImobiliarioMemoriaCalculoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * sequenciaSegmento narrows only the cadastro rows and the segment answers. Terrain answers,
     * exemptions and frontage answers always use the plain filtro, so a root keeps its full
     * terrain boletim even when only one segment is loaded.
     */
    public List<CadastroCalculoRoot<Long>> loadCadastros(String filtro, Long sequenciaSegmento, Long exercicio,
                                                         Set<CampoDinamicoScriptDTO> camposDinamicos, Boolean isFuncaoTotalCadastroPorSegmento) {

        final StringBuilder filtroSegmento = new StringBuilder();

        filtroSegmento.append(filtro);

        final List<CadastroImobiliarioCalculoDTO> cadastrosImobiliarioCalculoDTO;
        final Map<Long, List<RespostaDTO>> boletimCadastrosSegmentos;

        // Boolean.TRUE.equals treats a null flag as false. In that case both full-load values stay
        // null, and buildRoot reads the null list as the signal to skip the per-segment
        // population.
        if (Boolean.TRUE.equals(isFuncaoTotalCadastroPorSegmento)) {
            cadastrosImobiliarioCalculoDTO = cadastros(filtro, exercicio);
            boletimCadastrosSegmentos = loadBoletimSegmento(filtro, camposDinamicos);
        } else {
            boletimCadastrosSegmentos = null;
            cadastrosImobiliarioCalculoDTO = null;
        }

        if (Objects.nonNull(sequenciaSegmento)) {
            // For example, sequenciaSegmento 3 appends " and segmento.sequencia = 3 " to a copy of
            // the filter, and the original filtro stays unchanged for the later loads.
            filtroSegmento.append(String.format(" and segmento.sequencia = %d ", sequenciaSegmento));
        }

        final List<CadastroImobiliarioCalculoDTO> cadastros = cadastros(filtroSegmento.toString(), exercicio);
        final Map<Long, List<RespostaDTO>> boletimSegmentoAgrupado = loadBoletimSegmento(filtroSegmento.toString(), camposDinamicos);
        final Map<Long, List<RespostaDTO>> boletimTerrenoAgrupado = loadBoletimTerreno(filtro, camposDinamicos);
        final Map<Long, List<CadastroIsencaoDTO>> isencoes = loadIsencoes(filtro, exercicio);
        final Map<Long, List<RespostaDTO>> boletimLogradouroTestada = loadBoletimTestadas(filtro, camposDinamicos);

        // groupingBy collects several rows that share one id, such as one row per segment, into a
        // single root. It builds a HashMap, so the roots do not come out in query order, and
        // getOrDefault gives an empty list to ids that have no terrain answers or exemptions.
        return cadastros.stream()
                .collect(Collectors.groupingBy(CadastroCalculoDTO::getId))
                .entrySet().stream()
                .map(cadastro -> buildRoot(
                        cadastro,
                        boletimTerrenoAgrupado.getOrDefault(cadastro.getKey(), new ArrayList<>()),
                        boletimSegmentoAgrupado,
                        isencoes.getOrDefault(cadastro.getKey(), new ArrayList<>()),
                        boletimLogradouroTestada,
                        cadastrosImobiliarioCalculoDTO,
                        boletimCadastrosSegmentos))
                .collect(Collectors.toList());
    }

    /**
     * Returns an empty map without querying when no TESTADA dynamic field produces a filter. The
     * answers are keyed by referencia, and builderBoletimLogradouro matches that key against the
     * frontage id, not the cadastro id.
     */
    private Map<Long, List<RespostaDTO>> loadBoletimTestadas(String filtro, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        final Stopwatch stopwatch = Stopwatch.createStarted();

        String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.TESTADA, camposDinamicos);

        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }

        String sqlBoletimLogradouroTestada = String.format(FileUtils.readResourceAsString(BOLETIM_LOGRADOURO), filtro, filtroCamposDinamicos);

        // The SQL is fully built by String.format and has no named parameters, so an empty
        // parameter map is passed.
        List<RespostaDTO> result = namedParameterJdbcTemplate.query(sqlBoletimLogradouroTestada, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));

        stopwatch.stop();
        // Each elapsed call gives the whole duration in that unit and not a part of it. For
        // example, a query of 1500 ms logs 0 m 1 s 1500 ms.
        LOGGER.debug("Carregando {} boletim testada - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));

        return result.stream()
                .collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    /**
     * Unlike the boletim loaders, this method always queries, even when no dynamic fields exist.
     * It binds :exercicio and groups the exemptions by the cadastro id they belong to.
     */
    private Map<Long, List<CadastroIsencaoDTO>> loadIsencoes(String filtro, Long exercicio) {
        final Stopwatch stopwatch = Stopwatch.createStarted();

        final String sqlIsencoes = String.format(FileUtils.readResourceAsString(CADASTRO_ISENCOES), filtro);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicio", exercicio);

        List<CadastroIsencaoDTO> result = namedParameterJdbcTemplate.query(sqlIsencoes, parameters, new RalronexBeanPropertyRowMapper<>(CadastroIsencaoDTO.class));

        stopwatch.stop();
        LOGGER.debug("Carregando {} isencoes - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));

        return result.stream().collect(Collectors.groupingBy(CadastroIsencaoDTO::getIdCadastro));
    }

    /**
     * Called twice when the per-segment flag is on: once with the segment-narrowed filter and once
     * with the plain filter. The result is keyed by referencia, which
     * builderRespostaSegmentosCadastro matches to the segment id.
     */
    private Map<Long, List<RespostaDTO>> loadBoletimSegmento(String filtro, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        final Stopwatch stopwatch = Stopwatch.createStarted();

        String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.SEGMENTO, camposDinamicos);

        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }

        String sqlBoletimSegmento = String.format(FileUtils.readResourceAsString(BOLETIM_SEGMENTO), filtro, filtroCamposDinamicos);

        List<RespostaDTO> result = namedParameterJdbcTemplate.query(sqlBoletimSegmento, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));

        stopwatch.stop();
        LOGGER.debug("Carregando {} boletim de segmento - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));

        return result.stream().collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    /**
     * The terrain answers are keyed by referencia, and loadCadastros looks that key up with the
     * cadastro id of each group.
     */
    private Map<Long, List<RespostaDTO>> loadBoletimTerreno(String filtro, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        final Stopwatch stopwatch = Stopwatch.createStarted();

        String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.CADASTRO, camposDinamicos);

        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }

        String sqlBoletimTerreno = String.format(FileUtils.readResourceAsString(BOLETIM_TERRENO), filtro, filtroCamposDinamicos);

        List<RespostaDTO> result = namedParameterJdbcTemplate.query(sqlBoletimTerreno, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));

        stopwatch.stop();
        LOGGER.debug("Carregando {} boletim de terreno - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));

        return result.stream().collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    /**
     * Uses a dedicated row mapper rather than the bean-property mapper the other loaders use.
     */
    private List<CadastroImobiliarioCalculoDTO> cadastros(String filtro, Long exercicio) {
        String sql = String.format(FileUtils.readResourceAsString(CADASTRO_IMOBILIARIO), filtro);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicio", exercicio);

        // The stopwatch starts after the template is read and formatted, so the logged time covers
        // only the query and the mapping.
        Stopwatch stopwatch = Stopwatch.createStarted();

        List<CadastroImobiliarioCalculoDTO> cadastros = namedParameterJdbcTemplate.query(sql, parameters, new CadastroImobiliarioCalculoDTORowMapper());

        stopwatch.stop();
        LOGGER.debug("Carregando {} cadastros do banco - {} m {} s {} ms - {} ns", cadastros.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));

        return cadastros;
    }

    /**
     * Fills a root from the rows of one id group. The terrain answers and exemptions are already
     * narrowed to this id, while the segment and frontage maps are passed whole so that each row
     * can look up its own segment or frontage.
     */
    private CadastroCalculoRoot<Long> buildRoot(
            Map.Entry<Long, List<CadastroImobiliarioCalculoDTO>> cadastros,
            List<RespostaDTO> respostasTerreno,
            Map<Long, List<RespostaDTO>> respostasSegmento,
            List<CadastroIsencaoDTO> isencoes,
            Map<Long, List<RespostaDTO>> respostasLogradouroTestada,
            List<CadastroImobiliarioCalculoDTO> cadastrosImobiliarioCalculoDTO,
            Map<Long, List<RespostaDTO>> respostasCadastroSegmentos) {

        CadastroCalculoRoot<Long> root = new CadastroCalculoRoot<>();
        // The identity map copies the group into a new list that holds the same row objects, so
        // later changes to those rows are visible through the children.
        root.setChildren(cadastros.getValue().stream().map(item -> item).collect(Collectors.toList()));

        root.setIsencoes(isencoes);

        // A group from groupingBy always holds at least one row. If the group were empty, the root
        // would keep only the children and exemptions and would have no id.
        if (!cadastros.getValue().isEmpty()) {

            root.setId(cadastros.getKey());
            // The cadastro type and the general cadastro are taken from the first row of the
            // group.
            root.setTipoCadastro(cadastros.getValue().get(0).getTipoCadastro());
            root.setCadastroGeral(cadastros.getValue().get(0).getCadastroGeral());

            // The boletim is parsed once and the same map instance is attached to every row of
            // this root.
            final Map<String, RespostaDTO> boletimTerreno = CadastroCalculoRepositoryUtils.parseBoletim(respostasTerreno);

            // Only set when the total-per-segment function was requested
            if (cadastrosImobiliarioCalculoDTO != null && cadastrosImobiliarioCalculoDTO.size() > 1) {
                // The size check needs more than one row, so a full load that returns a single row
                // leaves CadastroCalculoDTO unset even with the flag on. The filter scans the
                // whole full list once for each root.
                final List<CadastroImobiliarioCalculoDTO> cadastrosDoRoot = cadastrosImobiliarioCalculoDTO.stream()
                        .filter(item -> Objects.equals(item.getId(), cadastros.getKey())).collect(Collectors.toList());

                root.setCadastroCalculoDTO(cadastrosDoRoot.stream()
                        .map(CadastroCalculoDTO.class::cast).collect(Collectors.toList()));

                // These rows come from the segment-free load and get segment answers from the
                // segment-free map, so every segment of the cadastro is filled, not only the
                // requested sequencia.
                populateCadastrosSegmentos(cadastrosDoRoot, isencoes, respostasLogradouroTestada,
                        respostasCadastroSegmentos, boletimTerreno);
            }

            // Every row shares the same boletim map and the same exemption list instances.
            cadastros.getValue().forEach(cadastro -> {
                cadastro.getCadastro().setBoletim(boletimTerreno);
                cadastro.getCadastro().setIsencoes(isencoes);

                builderBoletimLogradouro(respostasLogradouroTestada, cadastro);

                builderRespostaSegmentosCadastro(respostasSegmento, cadastro);
            });
        }

        return root;
    }

    /**
     * Applies to each given row the same four steps as the loop in buildRoot, using the given
     * maps.
     */
    public static void populateCadastrosSegmentos(List<CadastroImobiliarioCalculoDTO> cadastrosSegmentos,
                                                  List<CadastroIsencaoDTO> isencoes,
                                                  Map<Long, List<RespostaDTO>> respostasLogradouroTestada,
                                                  Map<Long, List<RespostaDTO>> respostasSegmentoAgrupados,
                                                  Map<String, RespostaDTO> boletimTerreno) {

        cadastrosSegmentos.forEach(cadastro -> {
            cadastro.getCadastro().setBoletim(boletimTerreno);
            cadastro.getCadastro().setIsencoes(isencoes);

            builderBoletimLogradouro(respostasLogradouroTestada, cadastro);

            builderRespostaSegmentosCadastro(respostasSegmentoAgrupados, cadastro);
        });
    }

    public static void builderBoletimLogradouro(Map<Long, List<RespostaDTO>> respostasLogradouroTestada, CadastroImobiliarioCalculoDTO cadastro) {

        // Rows without a frontage are left unchanged. A frontage with no answers gets the result
        // of parsing an empty list.
        if (Objects.nonNull(cadastro.getTestada())) {
            Map<String, RespostaDTO> boletimLogradouro = CadastroCalculoRepositoryUtils.parseBoletim(respostasLogradouroTestada.getOrDefault(cadastro.getTestada().getIdlogradourotestada(), new ArrayList<>()));
            cadastro.getTestada().setBoletim(boletimLogradouro);
        }
    }

    public static void builderRespostaSegmentosCadastro(Map<Long, List<RespostaDTO>> respostasSegmentoAgrupados, CadastroImobiliarioCalculoDTO cadastro) {
        // A null segment leaves the row unchanged. A segment whose id has no answers gets the
        // boletim parsed from an empty list.
        Optional.ofNullable(cadastro.getSegmento()).ifPresent(segmento -> {
            Map<String, RespostaDTO> boletimSegmento = CadastroCalculoRepositoryUtils.parseBoletim(respostasSegmentoAgrupados.getOrDefault(segmento.getIdsegmento(), new ArrayList<>()));
            segmento.setBoletim(boletimSegmento);
        });
    }
}
