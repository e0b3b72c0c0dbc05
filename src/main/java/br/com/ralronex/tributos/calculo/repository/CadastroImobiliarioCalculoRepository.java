/*
 * Loads property cadastros for a tax calculation and attaches to each one its boletim answers,
 * isencoes, testada and segment boletins, and, when asked, the cadastros it englobes.
 * loadCadastros builds a SQL filter string and runs several queries, each formatting a classpath
 * SQL template with that filter. It groups the main rows by cadastro id and builds one
 * CadastroCalculoRoot per id in buildRoot, handing it maps keyed by cadastro id, segmento id or
 * logradouro testada id. Boletim queries are skipped when no dynamic field of their type is
 * requested. Englobados are loaded by calling loadCadastros again for each englobado id with the
 * englobado flag off, so nesting stops at one level.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.domain.TipoCampoDinamico;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioEnglobadoCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroIsencaoDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.RespostaDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Lombok generates a constructor taking the single final template field, which Spring uses to
 * build this repository.
 */
@Repository
@AllArgsConstructor
public class CadastroImobiliarioCalculoRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroImobiliarioCalculoRepository.class);

    /**
     * Each SQL resource is read as a String.format template, and the filter strings are spliced
     * into it as text. The boletim templates also receive the dynamic-field filter as a second
     * argument.
     */
    private static final String CADASTRO_IMOBILIARIO = "br/com/ralronex/tributos/calculo/repository/" +
            "load-cadastro-imobiliario.sql";

    private static final String BOLETIM_TERRENO = "br/com/ralronex/tributos/calculo/repository/" +
            "load-cadastro-imobiliario-boletim-terreno.sql";

    private static final String BOLETIM_SEGMENTO = "br/com/ralronex/tributos/calculo/repository/" +
            "load-cadastro-imobiliario-boletim-segmento.sql";

    private static final String CADASTRO_ISENCOES = "br/com/ralronex/tributos/calculo/repository/" +
            "load-cadastro-isencao.sql";

    private static final String BOLETIM_LOGRADOURO = "br/com/ralronex/tributos/calculo/repository/" +
            "load-logradouro-testada-boletim.sql";

    private static final String CADASTROS_IMOBILIARIOS_ENGLOBADOS = "br/com/ralronex/tributos/calculo/repository/" +
            "load-cadastros-imobiliarios-englobados.sql";

    /**
     * Queries bind ":exercicio" through a MapSqlParameterSource or run with an empty parameter
     * map; every other criterion arrives through the formatted filter.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * filtro is a SQL fragment over the cadastrogeral alias and is appended into every query as
     * text. The Boolean flags are tested with Boolean.TRUE.equals, so null behaves like FALSE. The
     * result has one root per distinct id returned by the segment-restricted cadastro query.
     */
    public List<CadastroCalculoRoot<Long>> loadCadastros(String filtro, Long sequenciaSegmento, Long exercicio,
                                                         Set<CampoDinamicoScriptDTO> camposDinamicos,
                                                         Boolean isFuncaoTotalCadastroPorSegmento,
                                                         Boolean isCalculoEnglobado) {

        final StringBuilder filtroCadastros = getFiltroCadastros(filtro, isCalculoEnglobado);
        final StringBuilder filtroSegmento = new StringBuilder();
        // filtroSegmento starts as a copy of filtroCadastros, so the segment clause added below
        // reaches only the cadastro and segment boletim queries.
        filtroSegmento.append(filtroCadastros);

        List<CadastroImobiliarioCalculoDTO> cadastrosImobiliarioCalculoDTO;
        Map<Long, List<RespostaDTO>> boletimCadastrosSegmentos;
        // This must use the filter without the segment restriction. It loads every segment row of
        // the matching cadastros, and buildRoot hands each root the rows of its own id. When the flag is not
        // TRUE, both stay null, and buildRoot checks for null.
        if (Boolean.TRUE.equals(isFuncaoTotalCadastroPorSegmento)) {
            cadastrosImobiliarioCalculoDTO = cadastros(filtroCadastros.toString(), exercicio);
            boletimCadastrosSegmentos = loadBoletimSegmento(filtroCadastros.toString(), camposDinamicos);
        } else {
            boletimCadastrosSegmentos = null;
            cadastrosImobiliarioCalculoDTO = null;
        }
        if (Objects.nonNull(sequenciaSegmento)) {
            // For example, sequenciaSegmento 3 appends " and segmento.sequencia = 3 ". Terreno,
            // isencoes and testadas keep the unrestricted filter, so they cover the whole cadastro
            // and not one segment.
            filtroSegmento.append(String.format(" and segmento.sequencia = %d ", sequenciaSegmento));
        }

        final List<CadastroImobiliarioCalculoDTO> cadastros = cadastros(filtroSegmento.toString(), exercicio);
        final Map<Long, List<RespostaDTO>> boletimSegmentoAgrupado = loadBoletimSegmento(filtroSegmento.toString(), camposDinamicos);
        final Map<Long, List<RespostaDTO>> boletimTerrenoAgrupado = loadBoletimTerreno(filtroCadastros.toString(), camposDinamicos);
        final Map<Long, List<CadastroIsencaoDTO>> isencoes = loadIsencoes(filtroCadastros.toString(), exercicio);
        Map<Long, List<RespostaDTO>> boletimLogradouroTestada = loadBoletimTestadas(filtroCadastros.toString(),
                camposDinamicos);
        // filtroCadastros already carries the exclusion of englobado cadastros, so only origin
        // cadastros are searched for englobados.
        final Map<Long, List<CadastroCalculoRoot<Long>>> englobados = Boolean.TRUE.equals(isCalculoEnglobado) ?
                loadCadastrosEnglobados(filtroCadastros.toString(), sequenciaSegmento, exercicio, camposDinamicos,
                        isFuncaoTotalCadastroPorSegmento) : Collections.emptyMap();

        // A cadastro can come back as several rows, so rows are grouped by id. groupingBy uses a
        // HashMap here, which leaves the order of the roots undefined. Terreno and isencoes are
        // looked up per id, while the segment and testada maps go in whole because they are keyed
        // by other ids.
        return cadastros
                .stream()
                .collect(Collectors.groupingBy(CadastroCalculoDTO::getId))
                .entrySet()
                .stream()
                .map(cadastro -> buildRoot(cadastro, boletimTerrenoAgrupado
                        .getOrDefault(cadastro.getKey(), new ArrayList<>()), boletimSegmentoAgrupado, isencoes
                        .getOrDefault(cadastro.getKey(), new ArrayList<>()), boletimLogradouroTestada,
                        cadastrosImobiliarioCalculoDTO, boletimCadastrosSegmentos, englobados))
                .collect(Collectors.toList());
    }

    /**
     * Returns a fresh builder holding filtro. When the englobado flag is TRUE, it also holds a
     * clause that drops cadastros marked englobado or listed as englobado in
     * tribimobiliarioenglobado.
     */
    private static StringBuilder getFiltroCadastros(String filtro, Boolean isCalculoEnglobado) {
        final StringBuilder filtroCadastros = new StringBuilder();
        filtroCadastros.append(filtro);
        if (Boolean.TRUE.equals(isCalculoEnglobado)) {
            // Excludes cadastros that are themselves englobados by another one
            String filtroEnglobado = " and coalesce(cadastrogeral.englobado, 'N') = 'N' "+
                    " and not exists (select cie.cadastrogeral_englobado_idkey "+
                    "                   from tribimobiliarioenglobado cie "+
                    "                  where cie.cadastrogeral_englobado_idkey = cadastrogeral.idkey) ";
            filtroCadastros.append(filtroEnglobado);
        }
        return filtroCadastros;
    }

    /**
     * Runs a single query for the origin-to-englobado pairs matched by filtro, then one full
     * loadCadastros per pair. Roots are appended to the list of their origin id, so an origin with
     * two englobados gets two roots, and a repeated pair adds the same roots twice.
     */
    private Map<Long, List<CadastroCalculoRoot<Long>>> loadCadastrosEnglobados(String filtro, Long sequenciaSegmento,
                                                                               Long exercicio,
                                                                               Set<CampoDinamicoScriptDTO> camposDinamicos,
                                                                               Boolean isFuncaoTotalCadastroPorSegmento){
        final Stopwatch stopwatch = Stopwatch.createStarted();
        // This template takes only the filter and no named parameters, so the query runs without a
        // parameter source.
        final String sql = String.format(FileUtils.readResourceAsString(CADASTROS_IMOBILIARIOS_ENGLOBADOS), filtro);
        final List<CadastroImobiliarioEnglobadoCalculoDTO> cadastrosEnglobados =
                namedParameterJdbcTemplate.query(sql, new CadastroImobiliarioEnglobadoDTORowMapper());
        stopwatch.stop();
        LOGGER.debug("Carregando {} cadastros englobados do cadastro {} - {} ms", cadastrosEnglobados.size(), filtro, stopwatch.elapsed(TimeUnit.MILLISECONDS));
        final Map<Long, List<CadastroCalculoRoot<Long>>> resultado = new HashMap<>();
        for (CadastroImobiliarioEnglobadoCalculoDTO cadastroEnglobado : cadastrosEnglobados) {
            // A cadastro englobing itself stops the whole load with CalculoException instead of
            // loading it as its own child.
            if (cadastroEnglobado.getIdImobiliarioOrigem().equals(cadastroEnglobado.getIdImobiliarioEnglobado())) {
                throw new CalculoException(String.format("O Cadastro Imobiliário Id %d está englobado nele mesmo.",
                        cadastroEnglobado.getIdImobiliarioOrigem()));
            }
            // For englobado id 42 this gives "(cadastrogeral.idkey = 42)". The englobado flag
            // FALSE passed below makes the nested call return no englobados of its own.
            final String filtroEnglobado = String.format("(cadastrogeral.idkey = %d)",
                    cadastroEnglobado.getIdImobiliarioEnglobado());
            final List<CadastroCalculoRoot<Long>> cadastros = loadCadastros(filtroEnglobado, sequenciaSegmento, exercicio,
                    camposDinamicos, isFuncaoTotalCadastroPorSegmento, Boolean.FALSE);
            resultado.computeIfAbsent(cadastroEnglobado.getIdImobiliarioOrigem(), k -> new ArrayList<>()).addAll(cadastros);
        }
        return resultado;
    }

    /**
     * When no TESTADA dynamic field is requested, the filter is blank and an empty mutable map is
     * returned without querying. Rows are grouped by referencia, which builderBoletimLogradouro
     * matches against the testada's idlogradourotestada.
     */
    private Map<Long, List<RespostaDTO>> loadBoletimTestadas(String filtro, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.TESTADA,
                camposDinamicos);
        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }
        final String sqlBoletimLogradouroTestada = String.format(FileUtils.readResourceAsString(BOLETIM_LOGRADOURO), filtro, filtroCamposDinamicos);
        final List<RespostaDTO> result = namedParameterJdbcTemplate.query(sqlBoletimLogradouroTestada, new HashMap<>(),
                new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));
        stopwatch.stop();
        LOGGER.debug("Carregando {} boletim testada - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return result.stream().collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    /**
     * Isencoes are queried on every call, with exercicio bound as a named parameter, and grouped
     * by cadastro id so that loadCadastros can pick each root's list.
     */
    private Map<Long, List<CadastroIsencaoDTO>> loadIsencoes(String filtro, Long exercicio) {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final String sqlIsencoes = String.format(FileUtils.readResourceAsString(CADASTRO_ISENCOES), filtro);
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicio", exercicio);
        final List<CadastroIsencaoDTO> result = namedParameterJdbcTemplate.query(sqlIsencoes, parameters, new RalronexBeanPropertyRowMapper<>(CadastroIsencaoDTO.class));
        stopwatch.stop();
        LOGGER.debug("Carregando {} isencoes - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return result.stream().collect(Collectors.groupingBy(CadastroIsencaoDTO::getIdCadastro));
    }


    /**
     * Same pattern as the testada load, but for SEGMENTO fields. Here referencia is matched
     * against the segmento id in builderRespostaSegmentosCadastro.
     */
    private Map<Long, List<RespostaDTO>> loadBoletimSegmento(String filtro, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.SEGMENTO, camposDinamicos);
        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }
        final String sqlBoletimSegmento = String.format(FileUtils.readResourceAsString(BOLETIM_SEGMENTO), filtro, filtroCamposDinamicos);
        final List<RespostaDTO> result = namedParameterJdbcTemplate.query(sqlBoletimSegmento, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));
        stopwatch.stop();
        LOGGER.debug("Carregando {} boletim de segmento - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return result.stream().collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    /**
     * Same pattern for CADASTRO-type fields. loadCadastros looks the groups up by cadastro id, so
     * referencia is read as the cadastro id here.
     */
    public Map<Long, List<RespostaDTO>> loadBoletimTerreno(String filtro, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.CADASTRO, camposDinamicos);
        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }
        final String sqlBoletimTerreno = String.format(FileUtils.readResourceAsString(BOLETIM_TERRENO), filtro, filtroCamposDinamicos);
        final List<RespostaDTO> result = namedParameterJdbcTemplate.query(sqlBoletimTerreno, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));
        stopwatch.stop();
        LOGGER.debug("Carregando {} boletim de terreno - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));

        return result.stream().collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    /**
     * Main cadastro query, one row per cadastro and segment combination that the template returns.
     * The stopwatch starts after the template is read, so the logged time covers only the query.
     */
    private List<CadastroImobiliarioCalculoDTO> cadastros(String filtro, Long exercicio) {
        final String sql = String.format(FileUtils.readResourceAsString(CADASTRO_IMOBILIARIO), filtro);
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicio", exercicio);
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final List<CadastroImobiliarioCalculoDTO> cadastros = namedParameterJdbcTemplate.query(sql, parameters,
                new CadastroImobiliarioCalculoDTORowMapper());
        stopwatch.stop();
        LOGGER.debug("Carregando {} cadastros do banco - {} m {} s {} ms - {} ns",
                cadastros.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return cadastros;
    }

    /**
     * The children list is set even when the group is empty, but groups built by groupingBy never
     * are, so on the path from loadCadastros the branch below always runs. The id, tipoCadastro
     * and cadastroGeral values come from the group key and its first row.
     */
    private CadastroCalculoRoot<Long> buildRoot(Map.Entry<Long, List<CadastroImobiliarioCalculoDTO>> cadastros,
                                                List<RespostaDTO> respostasTerreno,
                                                Map<Long, List<RespostaDTO>> respostasSegmento,
                                                List<CadastroIsencaoDTO> isencoes,
                                                Map<Long, List<RespostaDTO>> respostasLogradouroTestada,
                                                List<CadastroImobiliarioCalculoDTO> cadastrosImobiliarioCalculoDTO,
                                                Map<Long, List<RespostaDTO>> respostasCadastroSegmentos,
                                                Map<Long, List<CadastroCalculoRoot<Long>>> cadastrosEnglobados) {
        final CadastroCalculoRoot<Long> root = new CadastroCalculoRoot<>();
        root.setChildren(cadastros.getValue().stream().map(item -> (CadastroCalculoDTO<Long>) item).collect(Collectors.toList()));
        root.setIsencoes(isencoes);
        root.setEnglobados(cadastrosEnglobados.getOrDefault(cadastros.getKey(), Collections.emptyList()));
        if (!cadastros.getValue().isEmpty()) {
            root.setId(cadastros.getKey());
            root.setTipoCadastro(cadastros.getValue().get(0).getTipoCadastro());
            root.setCadastroGeral(cadastros.getValue().get(0).getCadastroGeral());
            // The terreno answers are parsed once, and this same map is passed to every row of the
            // root and to the per-segment rows.
            final Map<String, RespostaDTO> boletimTerreno = CadastroCalculoRepositoryUtils.parseBoletim(respostasTerreno);
            // The list covers every cadastro matched by filtroCadastros, so only this root's id rows
            // are kept. They are attached only when more than one row remains. Each of them then
            // receives this root's terreno boletim and isencoes.
            final List<CadastroImobiliarioCalculoDTO> cadastrosSegmentos = cadastrosImobiliarioCalculoDTO == null ? null
                    : cadastrosImobiliarioCalculoDTO.stream()
                    .filter(item -> Objects.equals(cadastros.getKey(), item.getId()))
                    .collect(Collectors.toList());
            // Per-segment rows exist only when isFuncaoTotalCadastroPorSegmento was TRUE. A single
            // row adds nothing beyond the children, so a list is attached only when at least two
            // rows remain.
            if (cadastrosSegmentos != null && cadastrosSegmentos.size() > 1) {
                root.setCadastroCalculoDTO(cadastrosSegmentos.stream()
                        .map(CadastroCalculoDTO.class::cast)
                        .collect(Collectors.toList()));
                populateCadastrosSegmentos(cadastrosSegmentos, isencoes, respostasLogradouroTestada,
                        respostasCadastroSegmentos, boletimTerreno);
            }
            // This step mutates the row DTOs in place. Each row gets the terreno boletim, the
            // isencoes, the boletim of its own testada and the boletim of its own segmento.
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
     * Applies to the per-segment rows the same enrichment that buildRoot applies to the children.
     * It is public and static, so callers outside this instance can reuse it.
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

    /**
     * A row without a testada is left untouched. A testada with no answers still gets the result
     * of parsing an empty list.
     */
    public static void builderBoletimLogradouro(Map<Long, List<RespostaDTO>> respostasLogradouroTestada,
                                                CadastroImobiliarioCalculoDTO cadastro) {
        if (Objects.nonNull(cadastro.getTestada())) {
            final Map<String, RespostaDTO> boletimLogradouro =
                    CadastroCalculoRepositoryUtils.parseBoletim(respostasLogradouroTestada.getOrDefault(
                            cadastro.getTestada().getIdlogradourotestada(), new ArrayList<>()));
            cadastro.getTestada().setBoletim(boletimLogradouro);
        }
    }

    /**
     * A row without a segmento is left untouched. A segmento with no answers still gets the result
     * of parsing an empty list.
     */
    public static void builderRespostaSegmentosCadastro(Map<Long, List<RespostaDTO>> respostasSegmentoAgrupados,
                                                        CadastroImobiliarioCalculoDTO cadastro) {
        Optional.ofNullable(cadastro.getSegmento()).ifPresent(segmento -> {
            final Map<String, RespostaDTO> boletimSegmento =
                    CadastroCalculoRepositoryUtils.parseBoletim(respostasSegmentoAgrupados.getOrDefault(
                            segmento.getIdsegmento(), new ArrayList<>()));
            segmento.setBoletim(boletimSegmento);
        });
    }
}
