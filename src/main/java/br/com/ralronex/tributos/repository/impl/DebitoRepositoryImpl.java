/*
 * Runs the debt read queries for the tax module through one injected NamedParameterJdbcTemplate,
 * which is the only state the class holds. Most methods load SQL text from a classpath resource
 * with FileUtils.readResourceAsString, bind named values in a MapSqlParameterSource and map rows
 * into DTOs with RalronexBeanPropertyRowMapper. A few methods carry their SQL as inline text
 * blocks and map columns by hand. Several resources are templates: the $[FILTROS] marker or
 * String.format slots are filled with SQL text built by the caller or by filter objects, so that
 * text becomes part of the statement rather than a bound value. The methods do not depend on each
 * other and may be called in any order.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.ComunicadoConsultaReceitas;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCancelamentoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCreditoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaTributoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelasConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoTributoConsultaDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitoSimulacaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoDebitoOrigemDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoOrigemDTO;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.repository.DebitoCustomRepository;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoAiseDTO;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class DebitoRepositoryImpl implements DebitoCustomRepository {

    /**
     * Named-parameter keys. MapSqlParameterSource looks values up by exact key, so each constant
     * must match the spelling of the :placeholder in the SQL it feeds. Methods that need other
     * spellings, such as "Entidade" or "guiaRecolhimento", add those as literals.
     */
    private static final String ID = "id";
    private static final String ENTIDADE = "entidade";
    /**
     * Literal marker inside several SQL resources. String.replace treats it as plain text, not a
     * regular expression, so the dollar sign and brackets need no escaping, and every occurrence
     * is replaced.
     */
    private static final String FILTROS = "$[FILTROS]";
    private static final String EXERCICIO = "exercicio";
    private static final String TIPOCADASTRO = "tipoCadastro";
    private static final String CADASTROGERAL = "cadastroGeral";
    private static final String DIVIDA = "divida";
    private static final String SUBDIVIDA = "subdivida";
    private static final String PARCELA = "parcela";
    /**
     * Classpath locations of the SQL resources, read on each call by
     * FileUtils.readResourceAsString. Renaming or moving a .sql file requires changing the
     * matching constant.
     */
    private static final String SQL_EXISTS_DEBITO_ABERTO = "br/com/ralronex/tributos/repository/mobile/existsDebitoEmAberto.sql";
    private static final String SQL_EXISTS_DEBITO_PENDENTE_PARA_GUIAS = "br/com/ralronex/tributos/repository/documento/existsDebitoPendenteParaGuias.sql";
    private static final String SQL_FIND_DEBITO = "br/com/ralronex/tributos/repository/find-debito.sql";
    private static final String SQL_FIND_DEBITOS_PARCELAS = "br/com/ralronex/tributos/repository/find-debito-parcelas.sql";
    private static final String SQL_FIND_PARCELA_DEBITOS = "br/com/ralronex/tributos/repository/find-parcela-por-debitos.sql";
    private static final String SQL_FIND_DEBITOS_TRIBUTOS = "br/com/ralronex/tributos/repository/find-debito-tributo.sql";
    private static final String SQL_FIND_DEBITO_CANCELAMENTO_PARCELA = "br/com/ralronex/tributos/repository/find-debito-cancelamento-parcela.sql";
    private static final String SQL_FIND_CREDITOS = "br/com/ralronex/tributos/repository/find-debito-creditos.sql";
    private static final String SQL_FIND_TRIBUTOS = "br/com/ralronex/tributos/repository/find-debito-tributos-parcelas.sql";
    private static final String SQL_FIND_DEBITOS_GERACAO_CDA = "br/com/ralronex/tributos/repository/find-debito-geracao-cda.sql";
    private static final String SQL_FIND_DEBITOS_ID_RELACIONADO_PAGAMENTO = "br/com/ralronex/tributos/repository/find-debitos-id-relacionado-pagamento.sql";
    /**
     * Shared by existeDebitoConstituido and findAllDebitoConstituidoById as a String.format
     * template with four %s slots, filled in this order: select list, joins, where clause,
     * trailing clause (group by or order by). Changing the count or order of the slots affects
     * both methods.
     */
    private static final String SQL_FIND_DEBITOS_CONSTITUIDOS = "br/com/ralronex/tributos/repository/find-debito-constituido.sql";
    private static final String SQL_FIND_DEBITOS_DA_AVULSA = "br/com/ralronex/tributos/repository/find-debito-divida-ativa-avulsa.sql";
    private static final String SQL_FIND_DEBITOS_GERACAO_DA_AVULSA = "br/com/ralronex/tributos/repository/find-debito-geracao-cda-avulsa.sql";
    private static final String SQL_FIND_RECEITAS_VALORES = "br/com/ralronex/tributos/repository/find-receita-valores-debito.sql";
    private static final String SQL_FIND_RECEITAS_CONSULTA_DEBITOS = "br/com/ralronex/tributos/repository/find-receitas-consulta-debito.sql";
    private static final String SQL_FIND_PARCELAMENTO_DEBITO_ORIGEM = "br/com/ralronex/tributos/repository/find-parcelamento-debito-origem.sql";
    private static final String SQL_FIND_ESTORNO_PARCELAMENTO_DEBITO = "br/com/ralronex/tributos/repository/find-estorno-parcelamento-debito.sql";
    private static final String SQL_FIND_DEBITOS_GERACAO_NEGATIVACAO = "br/com/ralronex/tributos/repository/lotenegativacao/find-debitos-simulacao-negativacao.sql";
    private static final String SQL_FIND_DEBITOS_EXTRATO = "br/com/ralronex/tributos/repository/find_debitos_extrato.sql";
    /**
     * Appended after the group-by in existeDebitoConstituido so the inner query stops at its first
     * row. The leading space keeps it from fusing with the preceding clause.
     */
    private static final String LIMITE_PRIMEIRO_REGISTRO = " FETCH FIRST 1 ROWS ONLY";
    /**
     * Only instance state; every query runs through it.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Constructor injection; Spring supplies the template when it creates the bean.
     */
    public DebitoRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Loads one debt view by id. queryForObject demands exactly one row: no row raises
     * EmptyResultDataAccessException and several rows raise
     * IncorrectResultSizeDataAccessException, and neither is caught here.
     */
    @Override
    public DebitoConsultaDTO findDebitoConsulta(Long id) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITO);
        var params = new MapSqlParameterSource();

        params.addValue(ID, id);

        return namedParameterJdbcTemplate
                .queryForObject(sql, params, new RalronexBeanPropertyRowMapper<>(DebitoConsultaDTO.class));
    }

    /**
     * Same single-row contract as findDebitoConsulta, keyed by the debt id plus the parcel number.
     */
    @Override
    public DebitoDetalheParcelasDTO findDebitosParcelasByIdAndParcela(Long id, Long parcela) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_PARCELA_DEBITOS);
        var params = new MapSqlParameterSource();

        params.addValue(ID, id);
        params.addValue(PARCELA, parcela);

        return namedParameterJdbcTemplate
                .queryForObject(sql, params, new RalronexBeanPropertyRowMapper<>(DebitoDetalheParcelasDTO.class));
    }

    /**
     * Returns every row the resource yields for the debt id; no match gives an empty list rather
     * than an exception.
     */
    @Override
    public List<DebitoParcelasConsultaDTO> findDebitosParcelasConsulta(Long id) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_PARCELAS);
        var params = new MapSqlParameterSource();

        params.addValue(ID, id);

        return namedParameterJdbcTemplate.query(sql
                , params
                , new RalronexBeanPropertyRowMapper<>(DebitoParcelasConsultaDTO.class));
    }

    /**
     * Same list contract as findDebitosParcelasConsulta, applied to the tribute rows of one debt.
     */
    @Override
    public List<DebitoTributoConsultaDTO> findDebitosTributosConsulta(Long id) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_TRIBUTOS);
        var params = new MapSqlParameterSource();

        params.addValue(ID, id);

        return namedParameterJdbcTemplate.query(sql
                , params
                , new RalronexBeanPropertyRowMapper<>(DebitoTributoConsultaDTO.class));
    }

    /**
     * Credits for one parcel, addressed by the debt's composite key taken from the Debito entity.
     * No exercicio value is bound, so the resource cannot use :exercicio.
     */
    @Override
    public List<DebitoConsultaCreditoPorParcelaDTO> findCreditosPorParcelas(Debito debito, Long parcela) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_CREDITOS);
        var params = new MapSqlParameterSource();

        params.addValue(ENTIDADE, debito.getEntidade());
        params.addValue(TIPOCADASTRO, debito.getTipoCadastro());
        params.addValue(CADASTROGERAL, debito.getCadastroGeralId());
        // The :divida placeholder receives the debt's guiaRecolhimento value.
        params.addValue(DIVIDA, debito.getGuiaRecolhimento());
        params.addValue(SUBDIVIDA, debito.getSubDivida());
        params.addValue(PARCELA, parcela);

        return namedParameterJdbcTemplate
                .query(sql, params, new RalronexBeanPropertyRowMapper<>(DebitoConsultaCreditoPorParcelaDTO.class));

    }

    /**
     * Tributes for one parcel. Binds the full composite key including exercicio, again sending
     * guiaRecolhimento under the divida name.
     */
    @Override
    public List<DebitoConsultaTributoPorParcelaDTO> findTributosPorParcelas(Debito debito, Long parcela) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_TRIBUTOS);
        var params = new MapSqlParameterSource();

        params.addValue(EXERCICIO, debito.getExercicio());
        params.addValue(ENTIDADE, debito.getEntidade());
        params.addValue(CADASTROGERAL, debito.getCadastroGeralId());
        params.addValue(TIPOCADASTRO, debito.getTipoCadastro());
        params.addValue(PARCELA, parcela);
        params.addValue(DIVIDA, debito.getGuiaRecolhimento());
        params.addValue(SUBDIVIDA, debito.getSubDivida());

        return namedParameterJdbcTemplate
                .query(sql, params, new RalronexBeanPropertyRowMapper<>(DebitoConsultaTributoPorParcelaDTO.class));
    }

    /**
     * Tells whether a CPF/CNPJ has overdue open debt as of today. The resource must return a
     * single row with a boolean column "existe". When no row comes back, the method answers false
     * instead of raising an exception.
     */
    @Override
    public Boolean possuiDebitosVencidos(String cpfCnpj) {
        var sql = FileUtils.readResourceAsString(SQL_EXISTS_DEBITO_ABERTO);
        // The key is spelled cnpjCpf, the reverse of the argument name, so the SQL must use
        // :cnpjCpf.
        var params = new MapSqlParameterSource("cnpjCpf", cpfCnpj);
        // The reference date is today in the JVM default time zone, converted to java.sql.Date so
        // the driver binds a DATE value.
        params.addValue("dataBase", Date.valueOf(LocalDate.now()));

        try {
            // rs.getBoolean returns false for SQL NULL, so the result is never null.
            return namedParameterJdbcTemplate.queryForObject(sql, params, (rs, rowNum) -> rs.getBoolean("existe"));
        } catch (EmptyResultDataAccessException ex) {
            return false;
        }
    }

    @Override
    public List<Long> findPagos(@Param("ids") final List<Long> ids) {
        var sql = """
                select td.iddebito
                     from tribdebito td
                    where td.iddebito in (:ids)
                      and not exists (select 1
                                        from tribdebitoparcela tdp
                                       inner join tribsituacaoparcela tsp      on tdp.situacaodebito = tsp.situacaoparcela
                                       inner join tribtiposituacaoparcela ttsp on tsp.tiposituacaoparcela = ttsp.tiposituacaoparcela
                                       where td.entidade = tdp.entidade
                                         and td.exercicio = tdp.exercicio
                                         and td.tipocadastro = tdp.tipocadastro
                                         and td.cadastrogeral = tdp.cadastrogeral
                                         and td.guiarecolhimento = tdp.guiarecolhimento
                                         and td.subdivida = tdp.subdivida
                                         and ttsp.tiposituacaoparcela <> 2)
                      and exists (select 1
                                        from tribdebitoparcela tdp
                                       inner join tribsituacaoparcela tsp      on tdp.situacaodebito = tsp.situacaoparcela
                                       inner join tribtiposituacaoparcela ttsp on tsp.tiposituacaoparcela = ttsp.tiposituacaoparcela
                                       where td.entidade = tdp.entidade
                                         and td.exercicio = tdp.exercicio
                                         and td.tipocadastro = tdp.tipocadastro
                                         and td.cadastrogeral = tdp.cadastrogeral
                                         and td.guiarecolhimento = tdp.guiarecolhimento
                                         and td.subdivida = tdp.subdivida
                                         and ttsp.tiposituacaoparcela = 2)
                """;

        final MapSqlParameterSource parameters = new MapSqlParameterSource();
        // NamedParameterJdbcTemplate expands a collection bound to :ids into one placeholder per
        // element, so a list of three ids becomes IN (?, ?, ?).
        parameters.addValue("ids", ids);
        return this.namedParameterJdbcTemplate.queryForList(sql, parameters, Long.class);
    }

    /**
     * For a parcelamento, lists each new debt (Iddebitonovo) that has parcels whose situation type
     * has Tipo 'A', with the count of those parcels and a judicial flag. The joins are outer, but
     * the WHERE on ttsp.Tipo discards rows where they found nothing, so a debt without such a
     * parcel does not appear. Rows come grouped and ordered by the six-column debt key.
     */
    @Override
    public List<DebitoDTO> findDebitoComParcelaEmAberto(@Param("idParcelamento") Long idParcelamento) {
        // MAX over the parcels turns the per-parcel 0/1 into "any". Example: parcels with
        // situacaolegal 0 and 3 give MAX(0, 1) = 1, read as true; if every value is 0 or 1 the
        // result is 0. A NULL situacaolegal fails NOT IN, falls to ELSE and counts as 0.
        var sql = """
                select TribDebito.Entidade,
                           TribDebito.Exercicio,
                           TribDebito.TipoCadastro,
                           TribDebito.CadastroGeral,
                           TribDebito.GuiaRecolhimento,
                           TribDebito.SubDivida,
                           MAX(CASE
                               WHEN dp.situacaolegal NOT IN (0, 1) THEN 1
                               ELSE 0
                            END) AS ExisteDebitoJudicial,
                           Count(dp.parcela) as NumeroParcelas
                      from Tribparcelamentodebitoorigem Tribparcelamentodebitoorigem
                      left outer join TribDebito TribDebito on TribDebito.Iddebito = Tribparcelamentodebitoorigem.Iddebitonovo
                      left outer join TribDebitoParcela dp on TribDebito.Entidade = dp.Entidade
                                                          and TribDebito.Exercicio = dp.Exercicio
                                                          and TribDebito.Tipocadastro = dp.Tipocadastro
                                                          and TribDebito.Cadastrogeral = dp.Cadastrogeral
                                                          and TribDebito.Guiarecolhimento = dp.Guiarecolhimento
                                                          and TribDebito.Subdivida = dp.Subdivida
                      left outer join tribSituacaoParcela tsp on dp.Situacaodebito = tsp.SituacaoParcela
                      left outer join tribTipoSituacaoParcela ttsp on tsp.Tiposituacaoparcela = ttsp.Tiposituacaoparcela
                      Where Tribparcelamentodebitoorigem.Idparcelamento = :idParcelamento
                       and ttsp.Tipo = 'A'
                     Group by TribDebito.Entidade,
                              TribDebito.Exercicio,
                              TribDebito.TipoCadastro,
                              TribDebito.CadastroGeral,
                              TribDebito.GuiaRecolhimento,
                             TribDebito.SubDivida
                     Order by TribDebito.Entidade,
                              TribDebito.Exercicio,
                              TribDebito.TipoCadastro,
                              TribDebito.CadastroGeral,
                              TribDebito.GuiaRecolhimento,
                              TribDebito.SubDivida
                """;

        var parameters = new MapSqlParameterSource("idParcelamento", idParcelamento);

        // Hand-written mapper. JDBC matches column labels case-insensitively, so the lower-case
        // names read the mixed-case aliases. getInt returns 0 and getBoolean returns false when a
        // column is NULL.
        return namedParameterJdbcTemplate.query(sql, parameters, (rs, rowNum) -> {
            DebitoDTO debitoDTO = new DebitoDTO();
            debitoDTO.setEntidade(rs.getInt("entidade"));
            debitoDTO.setExercicio(rs.getInt("exercicio"));
            debitoDTO.setTipoCadastro(rs.getInt("tipocadastro"));
            debitoDTO.setCadastroGeral(rs.getInt("cadastrogeral"));
            debitoDTO.setGuiaRecolhimento(rs.getInt("guiarecolhimento"));
            debitoDTO.setSubDivida(rs.getInt("subdivida"));
            debitoDTO.setNumeroParcelas(rs.getInt("numeroparcelas"));
            // ExisteDebitoJudicial arrives as the integer 0 or 1 and is read as a boolean, with 1
            // giving true.
            debitoDTO.setExisteDebitoJudicial(rs.getBoolean("existedebitojudicial"));
            return debitoDTO;
        });
    }

    /**
     * Returns which of RECURSO_ADMINISTRATIVO, SUBJUDICE and DIVIDA_SUSPENSA occur on the parcels
     * of the parcelamento's new debts. The joins are inner, so only debts with matching parcels
     * contribute. An empty list means none of the three was found.
     */
    @Override
    public List<TipoSituacaoParcela> findSituacoesJudiciaisImpeditivasByParcelamento(@Param("idParcelamento") Long idParcelamento) {
        var sql = """
                select distinct ttsp.tiposituacaoparcela
                from Tribparcelamentodebitoorigem origem
                inner join TribDebito td on td.Iddebito = origem.Iddebitonovo
                inner join TribDebitoParcela dp on td.Entidade = dp.Entidade
                and td.Exercicio = dp.Exercicio
                and td.Tipocadastro = dp.Tipocadastro
                and td.Cadastrogeral = dp.Cadastrogeral
                and td.Guiarecolhimento = dp.Guiarecolhimento
                and td.Subdivida = dp.Subdivida
                inner join tribSituacaoParcela tsp on dp.Situacaodebito = tsp.SituacaoParcela
                inner join tribTipoSituacaoParcela ttsp on tsp.Tiposituacaoparcela = ttsp.Tiposituacaoparcela
                where origem.Idparcelamento = :idParcelamento
                and ttsp.tiposituacaoparcela in (:situacoes)
                """;

        var parameters = new MapSqlParameterSource();
        parameters.addValue("idParcelamento", idParcelamento);
        // The three enum values are bound as one list and expanded into the IN clause. Checking a
        // further situation means adding its value here.
        parameters.addValue("situacoes", List.of(TipoSituacaoParcela.RECURSO_ADMINISTRATIVO.getValue()
                , TipoSituacaoParcela.SUBJUDICE.getValue()
                , TipoSituacaoParcela.DIVIDA_SUSPENSA.getValue()));

        // DISTINCT returns each type code once, and TipoSituacaoParcela.fromValue turns each code
        // back into the enum.
        return namedParameterJdbcTemplate.queryForList(sql, parameters, Long.class).stream()
                .map(TipoSituacaoParcela::fromValue)
                .collect(Collectors.toList());
    }

    /**
     * Cancellations for one parcel. The keys are capitalized ("Entidade", "Parcela", ...) and
     * lookup is by exact key, so they must match the resource's placeholders as written there, not
     * the lower-case constants.
     */
    @Override
    public List<DebitoConsultaCancelamentoPorParcelaDTO> findCancelamentosPorParcela(final Debito debito, final Long parcela) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITO_CANCELAMENTO_PARCELA);
        var params = new MapSqlParameterSource();

        params.addValue("Entidade", debito.getEntidade());
        params.addValue("Exercicio", debito.getExercicio());
        params.addValue("TipoCadastro", debito.getTipoCadastro());
        params.addValue("CadastroGeral", debito.getCadastroGeralId());
        params.addValue("GuiaRecolhimento", debito.getGuiaRecolhimento());
        params.addValue("SubDivida", debito.getSubDivida());
        params.addValue("Parcela", parcela);

        return namedParameterJdbcTemplate
                .query(sql, params, new RalronexBeanPropertyRowMapper<>(DebitoConsultaCancelamentoPorParcelaDTO.class));
    }

    /**
     * The caller's filtro text replaces $[FILTROS] verbatim and becomes part of the statement.
     * Only :entidade is bound, so any other named placeholder inside the fragment would have no
     * value.
     */
    @Override
    public List<DebitoGeracaoCdaDTO> findDebitosGeracaoCDA(String filtro, Long entidade) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_GERACAO_CDA);
        var params = new MapSqlParameterSource();

        params.addValue(ENTIDADE, entidade);

        String finalSql = sql.replace(FILTROS, filtro);
        return namedParameterJdbcTemplate.query(finalSql
                , params
                , new RalronexBeanPropertyRowMapper<>(DebitoGeracaoCdaDTO.class));

    }

    /**
     * Debt ids linked to one payment, identified by entidade, payment exercicio and payment
     * number.
     */
    @Override
    public List<DebitoIdDTO> findDebitosIdRelacionadosPagamento(final Long entidade,
                                                                final Long exercicioPagamento,
                                                                final Long pagamento) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_ID_RELACIONADO_PAGAMENTO);
        var params = new MapSqlParameterSource();

        params.addValue("entidade", entidade);
        params.addValue("exercicioPagamento", exercicioPagamento);
        params.addValue("pagamento", pagamento);

        return namedParameterJdbcTemplate
                .query(sql, params, new RalronexBeanPropertyRowMapper<>(DebitoIdDTO.class));

    }

    /**
     * Answers whether at least one debt matches the filter without fetching them all. The inner
     * query is the shared template with a one-column select, the filter's joins, its CTE-aware
     * where clause, and its group-by followed by FETCH FIRST 1 ROWS ONLY, so it yields at most one
     * row. The outer COUNT then gives 0 or 1. Example: with 500 matching debts the inner query
     * stops at one row, COUNT gives 1, and the method returns true.
     */
    @Override
    public boolean existeDebitoConstituido(final FiltroConsultaDebitoDTO filtro) {
        String select = "SELECT TD.IDDEBITO AS TOTAL ";

        String fromTemplate = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_CONSTITUIDOS);

        // String.format fills the template's four %s slots in order, so a literal percent sign in
        // the resource has to be written as %%.
        String query = String.format(fromTemplate, select, filtro.generateJoins(), filtro.generateWhereWithCte(),
                filtro.buildGroupBy().concat(LIMITE_PRIMEIRO_REGISTRO));

        // Wrapping the inner query in COUNT always yields exactly one row, whether or not anything
        // matched.
        query = String.format("SELECT COUNT(1) AS TOTAL FROM ( %s ) X", query);

        // A WITH clause has to open the statement, so the CTE is put in front of the finished
        // COUNT query rather than inside it.
        if (filtro.utilizaCte()) {
            query = filtro.buildCte(fromTemplate).concat(query);
        }

        log.debug("existeDebitoConstituido - SQL utilizado para verificar a existência de débitos na consulta: {}", query);

        // No parameter source is passed, so every filter value must already be written into the
        // SQL text by the filter object.
        var total = namedParameterJdbcTemplate.query(query, (rs, rowNum) -> rs.getLong("TOTAL"));

        // findFirst with a default of 0 also covers the case where no row is returned.
        return total.stream().findFirst().orElse(0L) > 0;
    }

    /**
     * Fetches the detail rows of one debt. The shared template gets the 32-column select list, the
     * filter's joins built with Boolean.TRUE, a where clause built for idDebito, and the ordering
     * clause. As in existeDebitoConstituido, no parameter source is passed, so the where clause
     * carries its values as text.
     */
    @Override
    public List<DebitoConstituidoItemDTO> findAllDebitoConstituidoById(FiltroConsultaDebitoDTO filtro, Long idDebito) {
        String sql = String.format(FileUtils.readResourceAsString(SQL_FIND_DEBITOS_CONSTITUIDOS),
                getSelectFields(),
                filtro.generateJoins(Boolean.TRUE),
                filtro.generateWhere(idDebito),
                getOrderByFields());
        // Logged at trace level, so the full statement appears only when trace is enabled for this
        // class.
        log.trace("findAllDebitoConstituidoById - SQL utilizado para consulta de débitos: {}", sql);
        return namedParameterJdbcTemplate.query(sql, new RalronexBeanPropertyRowMapper<>(DebitoConstituidoItemDTO.class));
    }

    /**
     * The filter object's where text replaces $[FILTROS]. Nothing is bound, so the generated text
     * must contain the literal values.
     */
    @Override
    public List<DebitoDividaAtivaAvulsaDTO> findDebitosDividaAtivaAvulsa(final FiltroConsultaDebitoDividaAtivaAvulsaDTO filtro) {

        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_DA_AVULSA);
        sql = sql.replace(FILTROS, filtro.generateWhere());

        return namedParameterJdbcTemplate.query(sql, new RalronexBeanPropertyRowMapper<>(DebitoDividaAtivaAvulsaDTO.class));
    }

    /**
     * Combines a generated fragment with bound values: debito.generateParams() supplies the SQL
     * text, while getParameterDebito plus entidade supply the values. Every :placeholder in the
     * fragment needs a key in that source, or NamedParameterJdbcTemplate fails with "No value
     * supplied for the SQL parameter".
     */
    @Override
    public List<DebitoGeracaoDividaAtivaAvulsaDTO> findDebitogeracaoCDAAvulsa(DebitoDividaAtivaAvulsaDTO debito, Long entidade) {

        String sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_GERACAO_DA_AVULSA);
        sql = sql.replace(FILTROS, debito.generateParams());
        MapSqlParameterSource params = getParameterDebito(debito);
        params.addValue(ENTIDADE, entidade);

        return namedParameterJdbcTemplate.query(sql, params, new RalronexBeanPropertyRowMapper<>(DebitoGeracaoDividaAtivaAvulsaDTO.class));
    }

    /**
     * Receita values for a cadastro within a given livro and exercicio.
     */
    @Override
    public List<ComunicadoConsultaReceitas> findIdDebitoParcelaAndValoresTributoByIdDebito(final Long tipoCadastro,
                                                                                           final Long cadastroGeral,
                                                                                           final Long livro,
                                                                                           final Long exercicio) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_RECEITAS_VALORES);
        var params = new MapSqlParameterSource();

        params.addValue("tipoCadastro", tipoCadastro);
        params.addValue("cadastroGeral", cadastroGeral);
        params.addValue("livro", livro);
        params.addValue("exercicio", exercicio);

        return namedParameterJdbcTemplate.query(sql
                , params
                , new RalronexBeanPropertyRowMapper<>(ComunicadoConsultaReceitas.class));
    }

    /**
     * Receitas of one consulta id, restricted to one cadastro.
     */
    @Override
    public List<ComunicadoConsultaReceitas> findReceitasIdConsultaDebito(final Long idConsultaDebito,
                                                                         final Long tipoCadastro,
                                                                         final Long cadastroGeral) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_RECEITAS_CONSULTA_DEBITOS);
        var params = new MapSqlParameterSource();

        params.addValue("idConsultaDebito", idConsultaDebito);
        params.addValue("tipoCadastro", tipoCadastro);
        params.addValue("cadastroGeral", cadastroGeral);

        return namedParameterJdbcTemplate.query(sql
                , params
                , new RalronexBeanPropertyRowMapper<>(ComunicadoConsultaReceitas.class));
    }

    /**
     * Builds the bound values for findDebitogeracaoCDAAvulsa. tipoCadastro and cadastroGeral are
     * always added, even when null; the other five keys are added only when the DTO holds a value,
     * so the key set varies from call to call. Example: a DTO with only guiaRecolhimento and
     * exercicio set yields the keys tipoCadastro, cadastroGeral, guiaRecolhimento and exercicio.
     */
    private MapSqlParameterSource getParameterDebito(DebitoDividaAtivaAvulsaDTO debito) {
        MapSqlParameterSource params = new MapSqlParameterSource();

        params.addValue(TIPOCADASTRO, debito.getTipoCadastro());
        params.addValue(CADASTROGERAL, debito.getCadastroGeral());

        // "guiaRecolhimento", "subDivida" and "idDebito" are camel-case literals, distinct from
        // the lower-case keys used by the other methods.
        if (Objects.nonNull(debito.getGuiaRecolhimento()))
            params.addValue("guiaRecolhimento", debito.getGuiaRecolhimento());
        if (Objects.nonNull(debito.getParcela()))
            params.addValue(PARCELA, debito.getParcela());
        if (Objects.nonNull(debito.getSubDivida()))
            params.addValue("subDivida", debito.getSubDivida());
        if (Objects.nonNull(debito.getIdDebito()))
            params.addValue("idDebito", debito.getIdDebito());
        if (Objects.nonNull(debito.getExercicio()))
            params.addValue("exercicio", debito.getExercicio());

        return params;
    }

    /**
     * Select list for findAllDebitoConstituidoById, placed in the first %s slot of the shared
     * template. DISTINCT drops identical rows, and aliases such as NOMEPESSOA, DIVIDA and TRIBUTO
     * set the column names the row mapper receives. Interest, fine and correction come back as
     * constant 0. PARCELADO and REPARCELADO become 1 only for 'S', and any other value, NULL
     * included, gives 0.
     */
    private String getSelectFields() {
        return "SELECT DISTINCT TD.IDDEBITO, " // 1
                + "TD.ENTIDADE, " // 2
                + "TD.EXERCICIO, " // 3
                + "TD.TIPOCADASTRO, " // 4
                + "TD.CADASTROGERAL, " // 5
                + "TCG.PESSOA, " // 6
                + "P.NOME AS NOMEPESSOA, " // 7
                + "TD.GUIARECOLHIMENTO AS DIVIDA, " // 8
                + "TD.SUBDIVIDA, " // 9
                + "TDP.PARCELA, "  // 10
                + "TDPR.IDDEBITOPARCELARECEITA AS IDDEBITOTRIBUTO, " // 11
                + "TDPR.RECEITA AS TRIBUTO, " //12
                + "RECEITA.TIPORECEITA AS TIPOTRIBUTO, " //13
                + "RECEITATIPO.DESCRICAO AS TIPOTRIBUTODESCRICAO, " //14
                + "TD.DATAPRIMEIRAPARCELA, " // 15
                + "TD.DATALANCAMENTO, " // 16
                + "TD.DATACORRECAOIGPM, " // 17
                + "TDP.DATAVENCIMENTO, " // 18
                + "TDP.DATACORRECAO AS DATACORRECAOPARCELA, " // 19
                + "TDP.DATADIVIDAATIVA, " // 20
                + "TDP.SITUACAOLEGAL, " //21
                + "TDPR.VALORORIGINAL, " // 22
                + "TDPR.VALOR, " // 23
                + "0 AS VALORJUROS, " // 24
                + "0 AS VALORMULTA, " // 25
                + "0 AS VALORCORRECAO, " // 26
                + "TD.FORMACORRECAO, " // 27
                + "CASE WHEN TD.PARCELADO = 'S' THEN 1 ELSE 0 END AS PARCELADO, " // 28
                + "CASE WHEN TD.REPARCELADO = 'S' THEN 1 ELSE 0 END AS REPARCELADO, " // 29
                + "TTSP.TIPOSITUACAOPARCELA, " // 30
                + "TSP.DESCRICAO AS SITUACAODEBITODESCRICAO, " // 31
                + "TSP.SIGLA AS SITUACAODEBITOSIGLA "; //32
    }

    /**
     * Fills the last %s slot. Orders rows by the debt composite key, then parcel, then receita, so
     * the rows of one debt and parcel stay together in a fixed sequence.
     */
    private String getOrderByFields() {
        return "ORDER BY TD.ENTIDADE, TD.EXERCICIO, TD.TIPOCADASTRO, TD.CADASTROGERAL, TD.GUIARECOLHIMENTO, "
                + "TD.SUBDIVIDA, TDP.PARCELA, TDPR.RECEITA";
    }

    /**
     * Overload without an origin debt. It passes null, so no p.iddebito filter is added.
     */
    @Override
    public List<ParcelamentoDebitoOrigemDTO> findParcelamentoDebitoOrigem(final Long idDebito,
                                                                          final List<Long> parcelamentos) {
        return findParcelamentoDebitoOrigem(idDebito, null, parcelamentos);
    }

    /**
     * Origin debts of parcelamentos for a debt. Only idDebito is bound; the optional filters are
     * written into the SQL as text at $[FILTROS]. parcelamentos must not be null, because isEmpty
     * is called on it. Example: idDebitoOrigem 7 with parcelamentos [3, 5] gives " AND p.iddebito
     * = 7 AND p.idParcelamento NOT IN (3,5)", while null with [] gives an empty fragment.
     */
    @Override
    public List<ParcelamentoDebitoOrigemDTO> findParcelamentoDebitoOrigem(final Long idDebito,
                                                                          final Long idDebitoOrigem,
                                                                          final List<Long> parcelamentos) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_PARCELAMENTO_DEBITO_ORIGEM);
        var parameters = new MapSqlParameterSource();

        parameters.addValue("idDebito", idDebito);

        var filtros = new StringBuilder();
        if (Objects.nonNull(idDebitoOrigem)) {
            // %d writes the Long as decimal digits; the leading space separates the condition from
            // the text before the marker.
            filtros.append(String.format(" AND p.iddebito = %d", idDebitoOrigem));
        }
        // Skipping an empty list keeps the statement from containing NOT IN (), which SQL does not
        // accept.
        if (!parcelamentos.isEmpty()) {
            String inSql = parcelamentos.stream()
                    .map(String::valueOf) // garante que cada elemento seja uma String
                    .collect(Collectors.joining(","));

            filtros.append(String.format(" AND p.idParcelamento NOT IN (%s)", inSql));
        }
        var sqlFinal = sql.replace(FILTROS, filtros.toString());

        return namedParameterJdbcTemplate
                .query(sqlFinal, parameters, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoOrigemDTO.class));
    }

    /**
     * Same pattern for estornos: the excluded ids are joined with commas into a NOT IN written at
     * $[FILTROS]. An empty list replaces the marker with nothing, so the marker never reaches the
     * database. Example: [4, 9] gives "AND p.idEstornoParcelamento NOT IN (4,9)". The list must
     * not be null.
     */
    @Override
    public List<EstornoParcelamentoDebitoOrigemDTO> findEstornoParcelamentoDebitoOrigem(final Long idDebito,
                                                                                        final List<Long> estornosParcelamentos) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_ESTORNO_PARCELAMENTO_DEBITO);
        var parameters = new MapSqlParameterSource();
        parameters.addValue("idDebito", idDebito);

        String sqlFinal;
        if (!estornosParcelamentos.isEmpty()) {
            var inSql = estornosParcelamentos.stream()
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));

            sqlFinal = sql.replace(FILTROS, String.format("AND p.idEstornoParcelamento NOT IN (%s)", inSql));
        } else {
            sqlFinal = sql.replace(FILTROS, "");
        }

        return namedParameterJdbcTemplate
                .query(sqlFinal, parameters, new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoDebitoOrigemDTO.class));
    }

    /**
     * Same shape as findDebitosGeracaoCDA: the caller's filter text is spliced in verbatim and
     * only :entidade is bound.
     */
    @Override
    public List<DebitoSimulacaoLoteNegativacaoDTO> findDebitosGeracaoNegativacao(String filtro, Long entidade) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_GERACAO_NEGATIVACAO).replace(FILTROS, filtro);
        var params = new MapSqlParameterSource();

        params.addValue(ENTIDADE, entidade);

        return namedParameterJdbcTemplate.query(sql
                , params
                , new RalronexBeanPropertyRowMapper<>(DebitoSimulacaoLoteNegativacaoDTO.class));
    }

    /**
     * True when the count the resource returns for the cadastro and the listed guias is above
     * zero; the list is expanded into one placeholder per guia. queryForObject expects exactly one
     * row. A null count gives false, 0 gives false, and 3 gives true.
     */
    @Override
    public boolean existeDebitoPendenteParaGuias(final Long entidade,
                                                 final Long tipoCadastro,
                                                 final Long cadastroGeral,
                                                 final List<Long> guiasRecolhimento) {

        var sql = FileUtils.readResourceAsString(SQL_EXISTS_DEBITO_PENDENTE_PARA_GUIAS);
        var params = new MapSqlParameterSource();

        params.addValue(ENTIDADE, entidade);
        params.addValue(TIPOCADASTRO, tipoCadastro);
        params.addValue(CADASTROGERAL, cadastroGeral);
        params.addValue("guiasRecolhimento", guiasRecolhimento);

        Integer resultado = namedParameterJdbcTemplate.queryForObject(sql, params, Integer.class);

        return Objects.nonNull(resultado) && resultado > 0;
    }

    /**
     * Builds a statement with no bound parameters, which is why query is called without a
     * parameter source. The filter's where text replaces $[FILTROS] first, and then the :ENTIDADE
     * and :EXERCICIO markers are replaced with the numbers themselves. Because the filter goes in
     * first, any such marker inside the filter text is replaced too. Example: entidade 3 and
     * exercicio 10 turn ":ENTIDADE" into "3" and ":EXERCICIO" into "10". entidade and exercicio
     * must not be null, since toString is called on them.
     */
    @Override
    public List<DebitoExtratoAiseDTO> findDebitosExtratoAise(final ExtratoParams filtro, final Long entidade, final Long exercicio) {
        var sql = FileUtils.readResourceAsString(SQL_FIND_DEBITOS_EXTRATO);
        sql = sql
                .replace(FILTROS, filtro.generateWhere())
                .replace(":ENTIDADE", entidade.toString())
                .replace(":EXERCICIO", exercicio.toString());

        return namedParameterJdbcTemplate
                .query(sql, new RalronexBeanPropertyRowMapper<>(DebitoExtratoAiseDTO.class));
    }

}
