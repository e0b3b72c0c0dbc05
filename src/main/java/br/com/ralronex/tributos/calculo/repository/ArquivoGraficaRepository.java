/*
 * Loads the debit items and boletos of a print lot for the export file, using SQL templates read
 * from classpath resources and completed with String.format. loadItens fills its template with a
 * per-debit revenue subquery and with extra columns built from the ArquivoGraficaConfig found for
 * the calculation's TipoDivida. loadBoletos fills its template with a per-boleto revenue subquery.
 * The revenue subqueries vary by database, and getDatabaseType limits the supported databases to
 * Oracle, PostgreSQL and H2. Rows are mapped to DTOs by RalronexBeanPropertyRowMapper, and query
 * time is logged at debug level.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfig;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfigCampo;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfigImpressaoResposta;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaBoletoDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaItemDTO;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.exception.PaginationException;
import br.com.ralronex.tributos.service.ParametroGeralService;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class ArquivoGraficaRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(ArquivoGraficaRepository.class);

    /**
     * The items template takes two format arguments, the revenue subquery and then the
     * variable-column list. The boletos template takes only the revenue subquery.
     */
    private static final String LOAD_ITENS = "br/com/ralronex/tributos/calculo/repository/load-debitos-arquivo-grafica.sql";
    private static final String LOAD_BOLETOS = "br/com/ralronex/tributos/calculo/repository/load-boletos-arquivo-grafica.sql";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final ParametroGeralService parametroGeralService;
    private final ArquivoGraficaConfigRepository arquivoGraficaConfigRepository;

    public ArquivoGraficaRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate, ParametroGeralService parametroGeralService, ArquivoGraficaConfigRepository arquivoGraficaConfigRepository) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        this.parametroGeralService = parametroGeralService;
        this.arquivoGraficaConfigRepository = arquivoGraficaConfigRepository;
    }

    public List<ArquivoGraficaItemDTO> loadItens(CalculoLoteImpressao calculoLoteImpressao) {
        // A TipoDivida without configuration yields an empty field list, so no extra columns are
        // added and the load does not fail.
        List<ArquivoGraficaConfigCampo> arquivoGraficaConfigCampos = Optional.ofNullable(this.arquivoGraficaConfigRepository.findByTipoDivida(calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getTipoDivida()))
                .map(ArquivoGraficaConfig::getCampos)
                .orElseGet(ArrayList::new);
        // The first placeholder receives the revenue subquery and the second the variable columns.
        // Each column string starts with a comma, so an empty list leaves the select list
        // unchanged.
        String sql = String.format(FileUtils.readResourceAsString(LOAD_ITENS), getSelectReceitasCarneByDbType(), getSelectCamposVariaveis(arquivoGraficaConfigCampos));

        Boolean utilizaTestadaGenerica = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idcalculoloteimpressao", calculoLoteImpressao.getId());
        // The general parameter is bound as a SimNao value rather than as a Java boolean.
        parameters.addValue("utilizatestadagenerica", SimNao.fromBoolean(utilizaTestadaGenerica));

        // Each elapsed value in the log is the whole duration truncated to that unit, not a
        // breakdown: 1500 ms logs as 0 m 1 s 1500 ms.
        Stopwatch stopwatch = Stopwatch.createStarted();
        List<ArquivoGraficaItemDTO> itens = namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ArquivoGraficaItemDTO.class));
        stopwatch.stop();

        LOGGER.debug("Carregando {} itens para arquivo da  gráfica - {} m {} s {} ms - {} ns", itens.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return itens;
    }

    /**
     * Builds one extra select column per configured field, in ascending ordem. A field with
     * tamanho 10 becomes ", ( <expression>) || '##' || '10' as campoVariavel", so the value and
     * its size travel in one string separated by '##'. Every column shares the alias
     * campoVariavel.
     */
    private String getSelectCamposVariaveis(List<ArquivoGraficaConfigCampo> camposVariaveis) {
        if(camposVariaveis.isEmpty()){
            return "";
        }
        return camposVariaveis.stream()
                .sorted(Comparator.comparing(ArquivoGraficaConfigCampo::getOrdem))
                .map(campoVariavel -> {
                    StringBuilder query = new StringBuilder(", \n ( \n");

                    query.append(getSelectStatement(campoVariavel));
                    query.append(String.format(") || '##' || '%d' as campoVariavel", campoVariavel.getTamanho()));
                    return query.toString();
                })
                .collect(Collectors.joining());
    }

    /**
     * Chooses the SQL for one field. A dynamic field (idCampoDinamico set) becomes a correlated
     * subquery on its answer table, reading the alternative for multiple-choice fields and r.valor
     * otherwise. Both forms need the outer query to expose alias cg, since they match r.referencia
     * to cg.idkey. Other fields are read directly as alias.column.
     */
    private String getSelectStatement(ArquivoGraficaConfigCampo campoVariavel) {
        if (Objects.nonNull(campoVariavel.getIdCampoDinamico())) {
            if (TipoCampo.MULTIPLA_ESCOLHA.equals(campoVariavel.getTipocampo())) {
                return String.format(" select %s \n        from %s r  \n        join alternativa alt on r.idalternativa = alt.id \n       where r.idcampo = %d \n         and r.referencia = cg.idkey ",
                        getSelectFieldMultiplaEscolha(campoVariavel.getTipoImpressaoResposta()), campoVariavel.getTabela(), campoVariavel.getIdCampoDinamico());
            }
            return String.format("select r.valor \n       from %s r \n      where r.idcampo = %d \n        and r.referencia = cg.idkey ", campoVariavel.getTabela(), campoVariavel.getIdCampoDinamico());
        }

        // The alias comes from getAliasOrTabela, so the configured table must appear in the items
        // query under that alias or, for unmapped names, under its own name.
        return String.format("%s.%s", getAliasOrTabela(campoVariavel.getTabela()), campoVariavel.getCampo());
    }

    /**
     * AMBOS joins code and description with a hyphen, so code 7 and description X give "7-X". A
     * null value fails in the switch with NullPointerException before reaching default.
     */
    private String getSelectFieldMultiplaEscolha(ArquivoGraficaConfigImpressaoResposta tipoImpressao) {
        switch (tipoImpressao) {
            case CODIGO:
                return "alt.codigo";
            case DESCRICAO:
                return "alt.descricao";
            case AMBOS:
                return "alt.codigo || '-' || alt.descricao";
            default:
                throw new EloValidationException("Tipo Impressão inválido");
        }
    }

    /**
     * Correlated subquery that returns all revenues of the outer debit d, matched on its six key
     * columns, as one string. Each revenue is receita##valor##descricao##apelido, and revenues are
     * separated by '###'. PostgreSQL uses string_agg with no ordering. The else branch, reached
     * only by Oracle or H2 after getDatabaseType, uses listagg ordered by receita descending.
     */
    private String getSelectReceitasCarneByDbType() {
        if (DatabaseType.POSTGRES.equals(getDatabaseType())) {
            return " select string_agg(tr.receita || '##' || tdr.valorreceita || '##' || tr.descricao || '##' || tr.apelido, '###')\n" +
                    "  from tribdebitoreceita tdr \n" +
                    "  join tribreceita tr \n" +
                    "    on tr.receita = tdr.receita \n" +
                    "   and tr.exercicio = tdr.exercicio \n" +
                    "   and tr.entidade = tdr.entidade \n" +
                    " where tdr.entidade         = d.entidade \n" +
                    "   and tdr.exercicio        = d.exercicio \n" +
                    "   and tdr.tipocadastro     = d.tipocadastro\n" +
                    "   and tdr.cadastrogeral    = d.cadastrogeral \n" +
                    "   and tdr.guiarecolhimento = d.guiarecolhimento \n" +
                    "   and tdr.subdivida        = d.subdivida";
        } else {
            return " select listagg(tr.receita || '##' || tdr.valorreceita || '##' || tr.descricao || '##' || tr.apelido, '###')\n" +
                    "within group(order by tr.receita desc) \n" +
                    "  from tribdebitoreceita tdr \n" +
                    "  join tribreceita tr \n" +
                    "    on tr.receita = tdr.receita \n" +
                    "   and tr.exercicio = tdr.exercicio \n" +
                    "   and tr.entidade = tdr.entidade \n" +
                    " where tdr.entidade         = d.entidade \n" +
                    "   and tdr.exercicio        = d.exercicio \n" +
                    "   and tdr.tipocadastro     = d.tipocadastro\n" +
                    "   and tdr.cadastrogeral    = d.cadastrogeral \n" +
                    "   and tdr.guiarecolhimento = d.guiarecolhimento \n" +
                    "   and tdr.subdivida        = d.subdivida";
        }
    }

    /**
     * Builds the revenue string for the outer boleto tb in the same
     * receita##valor##descricao##apelido and '###' format, where valor is the sum of
     * valorprincipal minus valordesconto per revenue. Each call may query the database type twice.
     */
    private String getSelectReceitasBoletoByDbType() {
        if (DatabaseType.POSTGRES.equals(getDatabaseType())) {
            return " select string_agg(x.receita || '##' || x.valor || '##' || x.descricao || '##' || x.apelido, '###') \n" +
                    "  from ( select tr.receita, sum(tbd.valorprincipal - tbd.valordesconto) as valor, tr.descricao, tr.apelido \n" +
                    "           from tribbloquetodebito tbd \n" +
                    "           join tribdebitoparcelareceita tdpr on tbd.iddebitoparcelareceita = tdpr.iddebitoparcelareceita \n" +
                    "           join tribreceita tr on tdpr.entidade = tr.entidade \n" +
                    "                              and tdpr.exercicio = tr.exercicio  \n" +
                    "                              and tdpr.receita = tr.receita  \n" +
                    "          where tbd.entidade = tb.entidade \n" +
                    "            and tbd.exerciciobloqueto = tb.exerciciobloqueto \n" +
                    "            and tbd.bloqueto = tb.bloqueto \n" +
                    "          group by tr.receita, tr.descricao, tr.apelido) x";
        } else if (DatabaseType.ORACLE.equals(getDatabaseType())) {
            // The Oracle form applies listagg over the grouped sums in a single query level
            // instead of grouping in an inner subquery.
            return " select listagg(tr.receita || '##' || sum(tbd.valorprincipal - tbd.valordesconto) || '##' || tr.descricao || '##' || tr.apelido, '###') \n" +
                    "within group(order by tr.receita desc) \n" +
                    "  from tribbloquetodebito tbd \n" +
                    "  join tribdebitoparcelareceita tdpr on tbd.iddebitoparcelareceita = tdpr.iddebitoparcelareceita \n" +
                    "  join tribreceita tr on tdpr.entidade = tr.entidade \n" +
                    "                     and tdpr.exercicio = tr.exercicio \n" +
                    "                     and tdpr.receita = tr.receita \n" +
                    " where tbd.entidade = tb.entidade \n" +
                    "   and tbd.exerciciobloqueto = tb.exerciciobloqueto \n" +
                    "   and tbd.bloqueto = tb.bloqueto \n" +
                    " group by tr.receita, tr.descricao, tr.apelido";
        } else {
            // Only H2 reaches this branch. It groups in an inner query x like the PostgreSQL form,
            // then orders with listagg.
            return " select listagg(x.receita || '##' || x.valor || '##' || x.descricao || '##' || x.apelido, '###') \n" +
                    "within group(order by x.receita desc) \n" +
                    "  from ( select tr.receita, sum(tbd.valorprincipal - tbd.valordesconto) as valor, tr.descricao, tr.apelido \n" +
                    "           from tribbloquetodebito tbd \n" +
                    "           join tribdebitoparcelareceita tdpr on tbd.iddebitoparcelareceita = tdpr.iddebitoparcelareceita \n" +
                    "           join tribreceita tr on tdpr.entidade = tr.entidade \n" +
                    "                              and tdpr.exercicio = tr.exercicio  \n" +
                    "                              and tdpr.receita = tr.receita  \n" +
                    "          where tbd.entidade = tb.entidade \n" +
                    "            and tbd.exerciciobloqueto = tb.exerciciobloqueto \n" +
                    "            and tbd.bloqueto = tb.bloqueto \n" +
                    "          group by tr.receita, tr.descricao, tr.apelido) x";
        }
    }

    /**
     * Reads the DataSource metadata on every call. A missing DataSource fails with
     * NullPointerException, and a metadata failure is rethrown as PaginationException.
     */
    private DatabaseType getDatabaseType() {
        DatabaseType databaseType;
        try {
            databaseType = DatabaseType.fromMetaData(Objects.requireNonNull(namedParameterJdbcTemplate.getJdbcTemplate().getDataSource()));
        } catch (MetaDataAccessException e) {
            throw new PaginationException("Erro ao extrair os metadados do banco", e);
        }
        // Any database other than Oracle, PostgreSQL or H2 is rejected, so the SQL builders need
        // no other branch.
        if (!Arrays.asList(DatabaseType.ORACLE, DatabaseType.POSTGRES, DatabaseType.H2).contains(databaseType)) {
            throw new EloValidationException("Geração do arquivo para gráfica não implementado para este tipo de banco de dados.");
        }

        return databaseType;
    }

    /**
     * Unlike loadItens, the boleto query has no configurable columns and takes the lot id
     * directly.
     */
    public List<ArquivoGraficaBoletoDTO> loadBoletos(Long idLoteImpressao) {
        String sql = String.format(FileUtils.readResourceAsString(LOAD_BOLETOS), getSelectReceitasBoletoByDbType());

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idcalculoloteimpressao", idLoteImpressao);

        Stopwatch stopwatch = Stopwatch.createStarted();
        List<ArquivoGraficaBoletoDTO> boletos = namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ArquivoGraficaBoletoDTO.class));
        stopwatch.stop();

        LOGGER.debug("Carregando {} boletos para arquivo da  gráfica - {} m {} s {} ms - {} ns", boletos.size(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS),
                stopwatch.elapsed(TimeUnit.NANOSECONDS));
        return boletos;
    }

    /**
     * Maps four table names to short aliases, for example tribcadastrogeral to cg, which must
     * resolve in the items query. Any other name is returned unchanged.
     */
    private String getAliasOrTabela(String tabela) {
        if(tabela.equals("cidade")){
            return "cid";
        } else if(tabela.equals("tribcadastrogeral")){
            return "cg";
        } else if(tabela.equals("tribcadastroimobiliario")){
            return "ci";
        } else if(tabela.equals("tribcadastromobiliario")){
            return "cm";
        }
        return tabela;
    }

}
