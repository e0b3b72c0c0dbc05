/*
 * Loads what the tax calculation needs for the registers matched by a caller-supplied SQL
 * condition and groups it into one CadastroCalculoRoot per register id. It fetches the register
 * rows, the register's dynamic-field answers, the answers for the linked property's land, and the
 * exemptions. loadCadastros is the entry point: it runs these queries in sequence, splicing the
 * same filtro text into each SQL with String.format, and joins the results in memory by register
 * id. The land answers come from CadastroImobiliarioCalculoRepository, keyed through an id map
 * built here. No mutable state is held between calls.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.domain.TipoCampoDinamico;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroIsencaoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroMobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.RespostaDTO;

import com.google.common.base.Stopwatch;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
public class CadastroMobiliarioCalculoRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroMobiliarioCalculoRepository.class);
    /**
     * Classpath SQL templates with %s placeholders. The register and exemption templates take only
     * the filter; the boletim template takes the filter and then the dynamic-field condition, in
     * that order.
     */
    private static final String CADASTRO_MOBILIARIO = "br/com/ralronex/tributos/calculo/repository/load-cadastro-mobiliario.sql";
    private static final String BOLETIM_MOBILIARIO = "br/com/ralronex/tributos/calculo/repository/load-cadastro-mobiliario-boletim.sql";
    private static final String CADASTRO_ISENCOES = "br/com/ralronex/tributos/calculo/repository/load-cadastro-isencao.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    /**
     * Used only to fetch the land boletim answers of properties linked to the loaded registers.
     */
    private final CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository;

    public CadastroMobiliarioCalculoRepository(final NamedParameterJdbcTemplate namedParameterJdbcTemplate,
                                               final CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        this.cadastroImobiliarioCalculoRepository = cadastroImobiliarioCalculoRepository;
    }

    /**
     * Maps each register's general idkey to the idkey of its linked property, matched on the
     * register's property type and general number. The filter is placed after where unchanged, so
     * it may only reference the aliases mob, cadastrogeral and imob that this query defines. No
     * named parameters are bound.
     */
    private Map<Long, Long> getIdkeysImobiliarioAssociado(final String filtro) {
        final String sql = String.format("select cadastrogeral.idkey as idcadastro, imob.tribcadastrogeral_idkey as idkey\n" +
                "from tribcadastromobiliario mob\n" +
                "join tribcadastrogeral cadastrogeral\n" +
                " on cadastrogeral.cadastrogeral = mob.cadastrogeral\n" +
                "and cadastrogeral.tipocadastro = mob.tipocadastro\n" +
                "join tribcadastroimobiliario imob\n" +
                " on mob.tipocadastroimobiliario = imob.tipocadastro\n" +
                "and mob.cadastrogeralimobiliario = imob.cadastrogeral \n" +
                "where %s", filtro);
        final List<Map.Entry<Long, Long>> retorno = namedParameterJdbcTemplate.query(sql, new MapSqlParameterSource(),
                (rs, rowNum) -> Map.entry(rs.getLong("idcadastro"), rs.getLong("idkey")));
        // On duplicate register ids the merge keeps the first value seen: rows (5,10) then (5,11)
        // map register 5 to 10.
        return retorno.stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a));
    }

    /**
     * filtro is raw SQL condition text, while exercicio and dataReferencia are bound into the
     * register query. The whole camposDinamicos set is passed on, and loadBoletim narrows it to
     * the CADASTRO type. One root is returned per distinct register id. Because groupingBy
     * collects into a HashMap, the list order does not follow the query order.
     */
    public List<CadastroCalculoRoot<Long>> loadCadastros(final String filtro,
                                                         final Long exercicio,
                                                         final Set<CampoDinamicoScriptDTO> camposDinamicos,
                                                         final LocalDate dataReferencia) {
        final List<CadastroMobiliarioCalculoDTO> cadastros = cadastros(filtro, exercicio, dataReferencia);
        final Map<Long, List<RespostaDTO>> boletimMobiliario = loadBoletim(filtro, camposDinamicos);
        final Map<Long, Long> idkeysImobiliarioAssociado = getIdkeysImobiliarioAssociado(filtro);
        final Map<Long, List<RespostaDTO>> boletimImobiliarioTerrenoAssociado;
        // The linked-property query is skipped when no register has a link, since an empty list
        // would produce the invalid condition idkey in (). Example: links 5→10, 6→10 and 7→12 give
        // the condition cadastrogeral.idkey in (10,12).
        if (!idkeysImobiliarioAssociado.isEmpty()) {
            final String filtroImobiliarioAssociado = String.format("cadastrogeral.idkey in (%s)",
                    idkeysImobiliarioAssociado.values().stream().filter(Objects::nonNull).distinct()
                            .map(String::valueOf).collect(Collectors.joining(",")));
            boletimImobiliarioTerrenoAssociado = cadastroImobiliarioCalculoRepository.loadBoletimTerreno(filtroImobiliarioAssociado, camposDinamicos);
        } else {
            boletimImobiliarioTerrenoAssociado = new HashMap<>();
        }

        final Map<Long, List<CadastroIsencaoDTO>> isencoes = loadIsencoes(filtro, exercicio);
        // Grouping by id turns a register with three activity/CNAE/service rows into one root with
        // three children. Land answers are looked up through the register's linked idkey. A
        // register with no boletim, land answers or exemptions gets a new empty list for each.
        return cadastros.stream()
                .collect(Collectors.groupingBy(CadastroCalculoDTO::getId))
                .entrySet().stream()
                .map(cadastro -> buildRoot(cadastro,
                        boletimMobiliario.getOrDefault(cadastro.getKey(), new ArrayList<>()),
                        boletimImobiliarioTerrenoAssociado.getOrDefault(idkeysImobiliarioAssociado.get(cadastro.getKey()), new ArrayList<>()),
                        isencoes.getOrDefault(cadastro.getKey(), new ArrayList<>())))
                .collect(Collectors.toList());
    }

    private List<CadastroMobiliarioCalculoDTO> cadastros(final String filtro, final Long exercicio, final LocalDate dataReferencia) {
        // The filter is spliced into the template text before binding, and exercicio and data are
        // then bound as named parameters. Date.valueOf throws NullPointerException for a null
        // dataReferencia before any query runs.
        final String sql = String.format(FileUtils.readResourceAsString(CADASTRO_MOBILIARIO), filtro);
        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("data", Date.valueOf(dataReferencia));

        final Stopwatch stopwatch = Stopwatch.createStarted();
        final List<CadastroMobiliarioCalculoDTO> cadastros = namedParameterJdbcTemplate.query(sql, parameters, new CadastroMobiliarioCalculoDTORowMapper());
        stopwatch.stop();

        // Each elapsed call returns the whole duration in that unit rather than a remainder, so a
        // 1500 ms query logs 0 m 1 s 1500 ms.
        LOGGER.debug("Carregando {} cadastros do banco - {} m {} s {} ms - {} ns", cadastros.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));

        return cadastros;
    }

    private CadastroCalculoRoot<Long> buildRoot(final Map.Entry<Long, List<CadastroMobiliarioCalculoDTO>> cadastros,
                                                final List<RespostaDTO> respostasMobiliario,
                                                final List<RespostaDTO> respostasImobiliarioAssociado,
                                                final List<CadastroIsencaoDTO> isencoes) {
        final CadastroCalculoRoot<Long> root = new CadastroCalculoRoot<>();
        // groupingBy only creates a group for an element it has seen, so groups coming from
        // loadCadastros are never empty and the branch below always runs for them.
        root.setChildren(cadastros.getValue());
        root.setIsencoes(isencoes);
        if (!cadastros.getValue().isEmpty()) {
            root.setId(cadastros.getKey());
            // Type and general register are taken from the first row only. Rows were grouped by id
            // alone, so differing values in later rows are ignored.
            root.setTipoCadastro(cadastros.getValue().get(0).getTipoCadastro());
            root.setCadastroGeral(cadastros.getValue().get(0).getCadastroGeral());
            // Each answer list is parsed once per register. The same map instances and exemption
            // list are then set on every child, so a change made through one child is seen by its
            // siblings.
            final Map<String, RespostaDTO> boletimMobiliario = CadastroCalculoRepositoryUtils.parseBoletim(respostasMobiliario);
            final Map<String, RespostaDTO> boletimImobiliarioAssociado = CadastroCalculoRepositoryUtils.parseBoletim(respostasImobiliarioAssociado);
            cadastros.getValue().forEach(cadastro -> {
                cadastro.getCadastro().setBoletim(boletimMobiliario);
                cadastro.getCadastro().setBoletimImobiliarioAssociado(boletimImobiliarioAssociado);
                cadastro.getCadastro().setIsencoes(isencoes);
            });
        }
        return root;
    }

    private Map<Long, List<RespostaDTO>> loadBoletim(final String filtro, final Set<CampoDinamicoScriptDTO> camposDinamicos) {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        // Only dynamic fields of the CADASTRO type build the condition. When none apply, the
        // method returns an empty map without querying or logging, and every register then gets an
        // empty boletim.
        final String filtroCamposDinamicos = CadastroCalculoRepositoryUtils.buildFiltroCampoDinamico(TipoCampoDinamico.CADASTRO, camposDinamicos);
        if (StringUtils.isBlank(filtroCamposDinamicos)) {
            return new HashMap<>();
        }
        final String sqlBoletimTerreno = String.format(FileUtils.readResourceAsString(BOLETIM_MOBILIARIO), filtro, filtroCamposDinamicos);
        final List<RespostaDTO> result = namedParameterJdbcTemplate.query(sqlBoletimTerreno, new HashMap<>(), new RalronexBeanPropertyRowMapper<>(RespostaDTO.class));
        stopwatch.stop();
        LOGGER.debug("Carregando {} boletim - {} m {} s {} ms - {} ns", result.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        // Answers are grouped by referencia, which loadCadastros looks up with the register id.
        // Collectors.groupingBy throws NullPointerException if any referencia is null.
        return result.stream().collect(Collectors.groupingBy(RespostaDTO::getReferencia));
    }

    private Map<Long, List<CadastroIsencaoDTO>> loadIsencoes(final String filtro, final Long exercicio) {
        final Stopwatch stopwatch = Stopwatch.createStarted();

        // Exemptions are loaded for the given exercicio only. They are keyed by idCadastro for the
        // same per-register lookup, and a null idCadastro would make the groupingBy below throw.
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

}
