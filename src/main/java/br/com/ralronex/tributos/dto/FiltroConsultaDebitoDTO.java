/*
 * Turns a debt-search form into SQL text: the WHERE clause, the optional joins it needs, and, for
 * amount or overdue-count limits, a grouped CTE with a HAVING clause. Each field left null, blank,
 * empty or at its default adds nothing, and each filled one adds one " AND ..." condition to a
 * fixed base clause. The conditions use the aliases TD, TDPR, TDP, TTSP, P and TCG, so the FROM
 * clause used with them must define those aliases. generateJoins adds the RECEITA, PARCELAMENTO,
 * CDA, TCI and TCR tables only when a filter or grouping refers to them. A caller that uses
 * generateWhereWithCte must put buildCte's output before the query so that CTE exists.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoConsultaDebito;
import br.com.ralronex.tributos.dto.cadastro.DistritoDTO;
import br.com.ralronex.tributos.dto.cadastro.SetorDTO;
import br.com.ralronex.tributos.dto.cadastro.SetorQuadraDTO;
import br.com.ralronex.tributos.dto.enums.TipoFiltroBoolean;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.MultiValueFilter;
import br.com.ralronex.tributos.util.debito.ConsultaDebitoUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString, and the no-argument
 * constructor keeps the field defaults below, so a new filter starts as "everything constituted
 * with a nonzero value".
 */
@Data
@NoArgsConstructor
public class FiltroConsultaDebitoDTO {

    /**
     * Numeric key inserted with %d, so only a real Long reaches the SQL.
     */
    private Long entidade;

    /**
     * Only its id is used, as an exact P.PESSOA match; pessoaRange is a separate free-text filter
     * on the same column, and both can apply at once.
     */
    private Pessoa pessoa;

    private List<TipoCadastro> tiposCadastros;

    /**
     * This and the other String filters below are passed to MultiValueFilter.generateFilters with
     * a column name, which builds the condition text from the raw input.
     */
    private String cadastroGeral;

    private String anoDebito;

    /**
     * Used twice: on TD.GUIARECOLHIMENTO in the main clause, and on TDP1.GUIARECOLHIMENTO inside
     * the anoBase subquery when anoBase is also set.
     */
    private String divida;

    private String subDivida;

    private LocalDate dataLancamentoInicial;

    private LocalDate dataLancamentoFinal;

    private LocalDate dataVencimentoInicial;

    private LocalDate dataVencimentoFinal;

    private LocalDate dataInscricaoDividaAtivaInicial;

    private LocalDate dataInscricaoDividaAtivaFinal;

    /**
     * These three flags together pick the SITUACAOLEGAL values; they default to FALSE, and the
     * code checks them with Boolean.TRUE.equals, so null acts as false.
     */
    private Boolean noExercicio = Boolean.FALSE;

    private Boolean dividaAtiva = Boolean.FALSE;

    private Boolean juizo = Boolean.FALSE;

    /**
     * Ids placed unquoted into an IN list on TTSP.TIPOSITUACAOPARCELA.
     */
    private List<Long> tipoSituacaoParcela;

    private TipoConsultaDebito tipoConsulta = TipoConsultaDebito.TODOS;

    /**
     * Only read by the check at the start of generateWhere, where TRUE makes dataReferencia
     * mandatory.
     */
    private Boolean calcularAcrescimos = Boolean.FALSE;

    /**
     * Required when tipoConsulta is ROL, where it is the cut-off for DATASITUACAO.
     */
    private LocalDate dataReferencia;

    /**
     * Positive values make the query use the CTE and add a HAVING count of overdue installments;
     * null or zero turns the filter off.
     */
    private Long qtdParcelasVencidas;

    /**
     * Zero, negative or null means no limit; a positive value becomes a HAVING bound on
     * SUM(TDPR.VALOR) and turns on the CTE.
     */
    private BigDecimal valorMinimo = BigDecimal.ZERO;

    private BigDecimal valorMaximo = BigDecimal.ZERO;

    private Cidade cidade;

    private Bairro bairro;

    private Logradouro logradouro;

    private String complemento;

    private String numero;

    private String pessoaRange;

    private String parcela;

    private TipoFiltroBoolean parcelado = TipoFiltroBoolean.TODOS;

    private TipoFiltroBoolean reparcelado = TipoFiltroBoolean.TODOS;

    /**
     * Compared with COM_PROTESTO and SEM_PROTESTO; any other value, for example 1, adds no
     * condition.
     */
    private Long debitosProtestados;

    /**
     * When set, it adds a correlated EXISTS subquery rather than a plain column filter; see
     * appendAnoBase.
     */
    private String anoBase;

    /**
     * A non-empty list both adds the RECEITA join and filters RECEITA.RECEITA by the quoted
     * tributo codes.
     */
    private List<TributoDTO> tributos;

    /**
     * The list fields from here to lotesRurais filter on the property tables and force the TCI/TCR
     * joins through appendJoinCadastro.
     */
    private List<DistritoDTO> distritos;

    private List<SetorDTO> zonas;

    private List<SetorQuadraDTO> quadras;

    private List<String> lotesImobiliarios;

    private List<String> lotesRurais;

    private String anoCda;

    private String cda;

    private String anoParcelamento;

    private String parcelamento;

    /**
     * Chooses the join set, the CTE select, the group by and the CTE correlation; the
     * constant-first equals calls here do not throw on null, and the annotation is enforced only
     * where bean validation runs.
     */
    @NotNull
    private ConsultaDebitoTipoAgrupamento tipoAgrupamento;

    /**
     * Every clause after it is added with a leading " AND ", so no append method needs to know
     * whether it is first.
     */
    private static final String DEFAULT_WHERE = " WHERE TD.CONSTITUIDO = 'S' AND TDPR.VALOR <> 0 ";

    /**
     * Left open on purpose: appendAnoBase adds more conditions after it and then closes the
     * parenthesis, so TDP1/TTSP1 aliases are only valid between those two points.
     */
    private static final String SQL_ANO_BASE = "EXISTS ( SELECT 1 FROM TRIBDEBITOPARCELA TDP1 "
            + " INNER JOIN TRIBSITUACAOPARCELA TSP1  "
            + " ON TDP1.SITUACAODEBITO = TSP1.SITUACAOPARCELA INNER JOIN TRIBTIPOSITUACAOPARCELA TTSP1  "
            + " ON TSP1.TIPOSITUACAOPARCELA = TTSP1.TIPOSITUACAOPARCELA WHERE TDP1.ENTIDADE = TD.ENTIDADE ";

    private static final Long COM_PROTESTO = 2L;

    private static final Long SEM_PROTESTO = 3L;


    /**
     * Prefixing every condition here is what lets the append methods run in any subset without
     * producing "WHERE AND".
     */
    private String addAND(String clausula) {
        return " AND " + clausula;
    }

    /** Doubles single quotes so the value can be placed inside a SQL string literal. */
    private static String escapeLiteral(Object value) {
        // String.valueOf turns null into the text "null"; a value like d'agua becomes d''agua,
        // which the callers then wrap in single quotes.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Same clause as generateWhere() plus an exact debt id; for idDebito 42 it ends with " AND
     * TD.IDDEBITO = 42", and a null id leaves the clause unchanged.
     */
    public String generateWhere(Long idDebito) {
        StringBuilder where = new StringBuilder(this.generateWhere());

        appendIdDebito(idDebito, where);

        return where.toString();
    }

    /**
     * Adds the EXISTS test on CTE only when utilizaCte() is true, so without amount or
     * overdue-count limits the result equals generateWhere().
     */
    public String generateWhereWithCte() {
        StringBuilder where = new StringBuilder(this.generateWhere());

        appendCte(where);

        return where.toString();
    }

    /**
     * All three public where builders go through this method, so each of them throws the same
     * validation error.
     */
    public String generateWhere() {
        StringBuilder where = new StringBuilder(DEFAULT_WHERE);

        // The ROL filter formats dataReferencia into the SQL, so checking it before any text is
        // built avoids a half-built clause with a missing date.
        if ((Boolean.TRUE.equals(this.calcularAcrescimos) || TipoConsultaDebito.ROL.equals(this.tipoConsulta))
                && Objects.isNull(this.dataReferencia)) {
            throw new EloValidationException("A data da referência é obrigatória.");
        }

        // The order only changes the text, except that appendAnoBase must keep its own inner
        // sequence, which lives inside that method.
        appendEntidade(where);
        appendTipoPessoa(where);
        appendPessoa(where);
        appendPessoaWithMultiValue(where);
        appendTipoCadastro(where);
        appendCadastroGeral(where);
        appendAnoDebito(where);
        appendDivida(where);
        appendSubDivida(where);
        appendParcela(where);
        appendTributos(where);
        appendDataLancamentoInicial(where);
        appendDataLancamentoFinal(where);
        appendDataVencimentoInicial(where);
        appendDataVencimentoFinal(where);
        appendDataInscricaoDividaAtivaInicial(where);
        appendDataInscricaoDividaAtivaFinal(where);
        appendSituacaoParcela(where);
        appendTipoConsultaEmAberto(where);
        appendTipoConsultaRol(where);
        appendParcelado(where);
        appendReparcelado(where);
        appendCidade(where);
        appendBairro(where);
        appendLogradouro(where);
        appendComplemento(where);
        appendNumero(where);
        appendSituacaoLegal(where);
        appendProtesto(where);
        appendAnoBase(where);
        appendDistritos(where);
        appendZonas(where);
        appendQuadras(where);
        appendLotesImobiliarios(where);
        appendLotesRurais(where);
        appendAnoCda(where);
        appendCda(where);
        appendAnoParcelamento(where);
        appendParcelamento(where);

        return where.toString();
    }

    /**
     * Equivalent to generateJoins(false): the RECEITA join depends only on the grouping and the
     * tributos filter.
     */
    public String generateJoins() {
        StringBuilder joins = new StringBuilder();

        appendJoinReceita(joins, false);
        appendJoinParcelamento(joins);
        appendJoinCda(joins);
        appendJoinCadastro(joins);

        return joins.toString();
    }

    /**
     * Lets a caller force the RECEITA join when its select uses RECEITA columns that no filter or
     * grouping asks for.
     */
    public String generateJoins(boolean shouldJoinReceita) {
        StringBuilder joins = new StringBuilder();

        appendJoinReceita(joins, shouldJoinReceita);
        appendJoinParcelamento(joins);
        appendJoinCda(joins);
        appendJoinCadastro(joins);

        return joins.toString();
    }

    /**
     * The tributos check matters because appendTributos filters on RECEITA.RECEITA; without this
     * join the where clause would refer to an unknown alias.
     */
    private void appendJoinReceita(StringBuilder joins, boolean shouldJoinReceita) {
        if (shouldJoinReceita
                || ConsultaDebitoTipoAgrupamento.DETALHADO.equals(this.tipoAgrupamento)
                || ConsultaDebitoTipoAgrupamento.ANO_DIVIDA.equals(this.tipoAgrupamento)
                || ConsultaDebitoTipoAgrupamento.SITUACAO_LEGAL_TIPO_TRIBUTO.equals(this.tipoAgrupamento)
                || Objects.nonNull(this.tributos) && !this.tributos.isEmpty()) {

            joins.append(
                    "LEFT OUTER JOIN TRIBRECEITA RECEITA ON\n"
                            + "    TDPR.ENTIDADE = RECEITA.ENTIDADE AND\n"
                            + "    TDPR.EXERCICIO = RECEITA.EXERCICIO AND\n"
                            + "    TDPR.RECEITA = RECEITA.RECEITA\n"
                            + "LEFT OUTER JOIN TRIBRECEITATIPO RECEITATIPO ON\n"
                            + "    RECEITA.TIPORECEITA = RECEITATIPO.TIPORECEITA\n");
        }
    }

    /**
     * Mirrors appendParcelamento and appendAnoParcelamento, which are the only conditions that use
     * the PARCELAMENTO alias.
     */
    private void appendJoinParcelamento(StringBuilder joins) {
        if (StringUtils.isNotBlank(this.parcelamento) || StringUtils.isNotBlank(this.anoParcelamento)) {

            joins.append(
                    "LEFT OUTER JOIN TRIBPARCELAMENTO PARCELAMENTO ON\n"
                            + "\tTD.IDPARCELAMENTO = PARCELAMENTO.IDPARCELAMENTO\n");
        }
    }

    /**
     * Mirrors appendCda and appendAnoCda; the item table is matched on all debt key columns, and
     * only uncancelled documents (null counted as 'N') join as CDA.
     */
    private void appendJoinCda(StringBuilder joins) {
        if (StringUtils.isNotBlank(this.cda) || StringUtils.isNotBlank(this.anoCda)) {

            joins.append(
                    "LEFT OUTER JOIN TRIBDOCUMENTOITEMDIVIDAATIVA TDIDA ON\n"
                            + "\tTDPR.ENTIDADE = TDIDA.ENTIDADE AND\n"
                            + "\tTDPR.EXERCICIO = TDIDA.EXERCICIODEBITO AND\n"
                            + "\tTDPR.TIPOCADASTRO = TDIDA.TIPOCADASTRO AND\n"
                            + "\tTDPR.CADASTROGERAL = TDIDA.CADASTROGERAL AND\n"
                            + "\tTDPR.GUIARECOLHIMENTO =TDIDA.GUIARECOLHIMENTO AND\n"
                            + "\tTDPR.SUBDIVIDA = TDIDA.SUBDIVIDA AND\n"
                            + "\tTDPR.PARCELA = TDIDA.PARCELA AND\n"
                            + "    TDPR.RECEITA = TDIDA.RECEITA\n"
                            + "LEFT OUTER JOIN TRIBDOCUMENTO CDA ON\n"
                            + "\tTDIDA.ENTIDADE = CDA.ENTIDADE AND\n"
                            + "\tTDIDA.EXERCICIO = CDA.EXERCICIO AND\n"
                            + "\tTDIDA.DOCUMENTO = CDA.DOCUMENTO AND\n"
                            + "\tTDIDA.TIPODOCUMENTO = CDA.TIPODOCUMENTO AND\n"
                            + "\tCOALESCE(CDA.CANCELADO, 'N') = 'N'\n");
        }
    }

    /**
     * Its conditions mirror the district, zone, block and lot filters, which read TCI and TCR;
     * both tables are left joined, so rows of either property type survive.
     */
    private void appendJoinCadastro(StringBuilder joins) {
        if (ConsultaDebitoTipoAgrupamento.RESUMIDO.equals(this.tipoAgrupamento)
                || Objects.nonNull(this.distritos) && !this.distritos.isEmpty()
                || Objects.nonNull(this.zonas) && !this.zonas.isEmpty()
                || Objects.nonNull(this.quadras) && !this.quadras.isEmpty()
                || Objects.nonNull(this.lotesImobiliarios) && !this.lotesImobiliarios.isEmpty()
                || Objects.nonNull(this.lotesRurais) && !this.lotesRurais.isEmpty()) {

            joins.append(
                    "LEFT OUTER JOIN TRIBCADASTROIMOBILIARIO TCI ON\n"
                            + "\tTCG.TIPOCADASTRO = TCI.TIPOCADASTRO AND\n"
                            + "\tTCG.CADASTROGERAL = TCI.CADASTROGERAL\n"
                            + "LEFT JOIN TRIBSETOR SETORIMOBILIARIO ON\n"
                            + "\tTCI.TRIBSETOR_IDKEY = SETORIMOBILIARIO.IDKEY\n"
                            + "LEFT OUTER JOIN TRIBCADASTRORURAL TCR ON\n"
                            + "\tTCG.TIPOCADASTRO = TCR.TIPOCADASTRO AND\n"
                            + "\tTCG.CADASTROGERAL = TCR.CADASTROGERAL\n"
                            + "LEFT JOIN TRIBSETOR SETORRURAL ON\n"
                            + "\tTCR.TRIBSETOR_IDKEY = SETORRURAL.IDKEY\n");
        }
    }

    /**
     * The correlation text after FROM CTE comes from ConsultaDebitoUtils for the current grouping,
     * which ties the outer rows to the grouped CTE rows.
     */
    private void appendCte(StringBuilder where) {
        if (utilizaCte()) {
            String cteWhere = ConsultaDebitoUtils.getConsultaCteWhere(this.tipoAgrupamento);

            String cte = String.format("EXISTS (SELECT 1 FROM CTE %s)", cteWhere);

            where.append(addAND(cte));
        }
    }

    /**
     * The id is formatted with %d, so it goes in as a number, not as text.
     */
    private void appendIdDebito(Long idDebito, StringBuilder where) {
        if (Objects.nonNull(idDebito)) {
            where.append(addAND(String.format("TD.IDDEBITO = %d", idDebito)));
        }
    }

    private void appendParcelamento(StringBuilder where) {
        if (StringUtils.isNotBlank(this.parcelamento)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.parcelamento, "PARCELAMENTO.NUMEROCONTRATO")));
        }
    }

    private void appendAnoParcelamento(StringBuilder where) {
        if (StringUtils.isNotBlank(this.anoParcelamento)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.anoParcelamento, "PARCELAMENTO.ANOCONTRATO")));
        }
    }

    private void appendCda(StringBuilder where) {
        if (StringUtils.isNotBlank(this.cda)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.cda, "CDA.DOCUMENTO")));
        }
    }

    private void appendAnoCda(StringBuilder where) {
        if (StringUtils.isNotBlank(this.anoCda)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.anoCda, "CDA.EXERCICIO")));
        }
    }

    /**
     * Only rows whose TCG.TIPOCADASTRO is 3 are tested against the rural lots; every other type
     * passes through the ELSE TRUE branch.
     */
    private void appendLotesRurais(StringBuilder where) {
        if (Objects.nonNull(this.lotesRurais) && !this.lotesRurais.isEmpty()) {
            where.append(addAND(String.format("CASE WHEN TCG.TIPOCADASTRO = 3 THEN %s ELSE TRUE END", getLotesCaseRural())));
        }
    }

    /**
     * Each lot is escaped and quoted, so ["1", "2"] becomes (TCR.LOTE IN ('1', '2')).
     */
    private String getLotesCaseRural() {
        return String.format("(TCR.LOTE IN (%s))",
                this.lotesRurais.stream()
                        .map(l -> String.format("'%s'", escapeLiteral(l)))
                        .collect(Collectors.joining(", ")));
    }

    /**
     * Same pattern as the rural lots, but for type 1 only, against the TCI lot column.
     */
    private void appendLotesImobiliarios(StringBuilder where) {
        if (Objects.nonNull(this.lotesImobiliarios) && !this.lotesImobiliarios.isEmpty()) {
            where.append(addAND(String.format("CASE WHEN TCG.TIPOCADASTRO = 1 THEN %s ELSE TRUE END", getLotesCaseImobiliario())));
        }
    }

    private String getLotesCaseImobiliario() {
        return String.format("(TCI.LOTE_INSCRICAOCADASTRAL IN (%s))",
                this.lotesImobiliarios.stream()
                        .map(l -> String.format("'%s'", escapeLiteral(l)))
                        .collect(Collectors.joining(", ")));
    }

    /**
     * Blocks are matched by their getQuadra() text, for type-1 records only.
     */
    private void appendQuadras(StringBuilder where) {
        if (Objects.nonNull(this.quadras) && !this.quadras.isEmpty()) {
            where.append(addAND(String.format("CASE WHEN TCG.TIPOCADASTRO = 1 THEN %s ELSE TRUE END", getQuadrasCaseImobiliario())));
        }
    }

    private String getQuadrasCaseImobiliario() {
        return String.format("(TCI.QUADRA_INSCRICAOCADASTRAL IN (%s))",
                this.quadras.stream()
                        .map(q -> String.format("'%s'", escapeLiteral(q.getQuadra())))
                        .collect(Collectors.joining(", ")));
    }

    /**
     * Unlike lots and blocks, zones filter every row: type 1 checks TCI's setor key and any other
     * type checks TCR's.
     */
    private void appendZonas(StringBuilder where) {
        if (Objects.nonNull(this.zonas) && !this.zonas.isEmpty()) {
            where.append(addAND(String.format("CASE WHEN TCG.TIPOCADASTRO = 1 THEN %s ELSE %s END", getZonasCaseImobiliario(), getZonasCaseRural())));
        }
    }

    /**
     * Ids are placed unquoted; zones with ids 5 and 7 give (TCI.TRIBSETOR_IDKEY IN (5, 7)), and a
     * null id would appear as the word null.
     */
    private String getZonasCaseImobiliario() {
        return String.format("(TCI.TRIBSETOR_IDKEY IN (%s))",
                this.zonas.stream()
                        .map(z -> String.valueOf(z.getId()))
                        .collect(Collectors.joining(", ")));
    }

    private String getZonasCaseRural() {
        return String.format("(TCR.TRIBSETOR_IDKEY IN (%s))",
                this.zonas.stream()
                        .map(z -> String.valueOf(z.getId()))
                        .collect(Collectors.joining(", ")));
    }

    /**
     * Like zones, both branches filter: type 1 uses TCI.DISTRITO_INSCRICAOCADASTRAL and any other
     * type uses TCR.DISTRITO.
     */
    private void appendDistritos(StringBuilder where) {
        if (Objects.nonNull(this.distritos) && !this.distritos.isEmpty()) {
            where.append(addAND(String.format("CASE WHEN TCG.TIPOCADASTRO = 1 THEN %s ELSE %s END", getDistritosCaseImobiliario(), getDistritosCaseRural())));
        }
    }

    private String getDistritosCaseImobiliario() {
        return String.format("(TCI.DISTRITO_INSCRICAOCADASTRAL IN (%s))",
                this.distritos.stream()
                        .map(d -> String.format("'%s'", escapeLiteral(d.getDistrito())))
                        .collect(Collectors.joining(", ")));
    }

    private String getDistritosCaseRural() {
        return String.format("(TCR.DISTRITO IN (%s))",
                this.distritos.stream()
                        .map(d -> String.format("'%s'", escapeLiteral(d.getDistrito())))
                        .collect(Collectors.joining(", ")));
    }

    private void appendEntidade(StringBuilder where) {
        if (Objects.nonNull(this.entidade)) {
            where.append(addAND(String.format("TD.ENTIDADE = %d", this.entidade)));
        }
    }

    /**
     * It builds one parenthesised EXISTS: the open template, then the year, the same property
     * record as TD, the optional divida, TIPO 'A', and the optional legal-situation filter on
     * TDP1, then the closing ")". Any condition added between the template and the ")" runs inside
     * the subquery, so the closing append must stay last.
     */
    private void appendAnoBase(StringBuilder where) {
        if (StringUtils.isNotBlank(this.anoBase)) {
            where.append(addAND(SQL_ANO_BASE));

            where.append(addAND(MultiValueFilter.generateFilters(this.anoBase, "TDP1.EXERCICIO")));

            where.append(addAND("TDP1.TIPOCADASTRO = TD.TIPOCADASTRO"));

            where.append(addAND("TDP1.CADASTROGERAL = TD.CADASTROGERAL"));

            if (StringUtils.isNotBlank(this.divida)) {
                where.append(addAND(MultiValueFilter.generateFilters(this.divida, "TDP1.GUIARECOLHIMENTO")));
            }

            where.append(addAND("TTSP1.TIPO = 'A'"));

            // The same flags as appendSituacaoLegal, applied to the subquery alias TDP1 instead of
            // TDP.
            if (Boolean.TRUE.equals(this.noExercicio) || Boolean.TRUE.equals(this.dividaAtiva)
                    || Boolean.TRUE.equals(this.juizo)) {
                where.append(addAND(buildFiltroSituacaoLegal("TDP1")));
            }

            where.append(")");
        }
    }

    /**
     * COM_PROTESTO keeps only installments with a positive IDPROTESTO and SEM_PROTESTO keeps only
     * those with none.
     */
    private void appendProtesto(StringBuilder where) {
        if (Objects.nonNull(this.debitosProtestados)) {
            if (COM_PROTESTO.equals(this.debitosProtestados)) {
                where.append(addAND("(TDP.IDPROTESTO > 0)"));
            } else if (SEM_PROTESTO.equals(this.debitosProtestados)) {
                where.append(addAND("(TDP.IDPROTESTO IS NULL)"));
            }
        }
    }

    /**
     * With noExercicio and juizo set, this adds " AND TDP.SITUACAOLEGAL IN (" followed by their
     * two values and ")".
     */
    private void appendSituacaoLegal(StringBuilder where) {
        if (Boolean.TRUE.equals(this.noExercicio) || Boolean.TRUE.equals(this.dividaAtiva)
                || Boolean.TRUE.equals(this.juizo)) {
            where.append(addAND(buildFiltroSituacaoLegal("TDP")));
        }
    }

    /**
     * Text address fields are escaped and compared for exact equality, with no trimming or case
     * change.
     */
    private void appendNumero(StringBuilder where) {
        if (StringUtils.isNotBlank(this.numero)) {
            where.append(addAND(String.format("TCG.NUMERO = '%s'", escapeLiteral(this.numero))));
        }
    }

    private void appendComplemento(StringBuilder where) {
        if (StringUtils.isNotBlank(this.complemento)) {
            where.append(addAND(String.format("TCG.COMPLEMENTO = '%s'", escapeLiteral(this.complemento))));
        }
    }

    /**
     * Logradouro, bairro and cidade are compared by their numeric keys through %d.
     */
    private void appendLogradouro(StringBuilder where) {
        if (Objects.nonNull(this.logradouro)) {
            where.append(addAND(String.format("TCG.LOGRADOURO = %d", this.logradouro.getLogradouro())));
        }
    }

    private void appendBairro(StringBuilder where) {
        if (Objects.nonNull(this.bairro)) {
            where.append(addAND(String.format("TCG.BAIRRO = %d", this.bairro.getBairro())));
        }
    }

    private void appendCidade(StringBuilder where) {
        if (Objects.nonNull(this.cidade)) {
            where.append(addAND(String.format("TCG.CIDADE = %d", this.cidade.getId())));
        }
    }

    private void appendReparcelado(StringBuilder where) {
        if (Objects.nonNull(this.reparcelado) && !TipoFiltroBoolean.TODOS.equals(this.reparcelado)) {
            where.append(addAND(String.format("TD.REPARCELADO = '%s'", this.reparcelado.getValue())));
        }
    }

    private void appendParcelado(StringBuilder where) {
        if (Objects.nonNull(this.parcelado) && !TipoFiltroBoolean.TODOS.equals(this.parcelado)) {
            where.append(addAND(String.format("TD.PARCELADO = '%s'", this.parcelado.getValue())));
        }
    }

    private void appendTipoConsultaEmAberto(StringBuilder where) {
        if (TipoConsultaDebito.EM_ABERTO.equals(this.tipoConsulta)) {
            where.append(addAND("TTSP.TIPO = 'A'"));
        }
    }

    /**
     * Keeps installments of type 'A' plus those of any other type whose situation date is later
     * than dataReferencia; generateWhere has already ensured that date is not null.
     */
    private void appendTipoConsultaRol(StringBuilder where) {
        if (TipoConsultaDebito.ROL.equals(this.tipoConsulta)) {
            where.append(addAND(String.format("(TTSP.TIPO = 'A' OR (TTSP.TIPO <> 'A' AND TDP.DATASITUACAO > '%s'))",
                    DateUtils.localDateToString(this.dataReferencia))));
        }
    }

    /**
     * Joined with "," and no spaces, so [1, 4] gives TTSP.TIPOSITUACAOPARCELA IN (1,4).
     */
    private void appendSituacaoParcela(StringBuilder where) {
        if (Objects.nonNull(this.tipoSituacaoParcela) && !this.tipoSituacaoParcela.isEmpty()) {
            where.append(addAND(String.format("TTSP.TIPOSITUACAOPARCELA IN (%s)", this.tipoSituacaoParcela.stream().map(v -> v.toString()).collect(Collectors.joining(",")))));
        }
    }

    /**
     * Date bounds are inclusive (<= and >=) and are formatted by DateUtils.localDateToString
     * inside single quotes; either end of a range may be set alone.
     */
    private void appendDataInscricaoDividaAtivaFinal(StringBuilder where) {
        if (Objects.nonNull(this.dataInscricaoDividaAtivaFinal)) {
            where.append(addAND(String.format("TDP.DATADIVIDAATIVA <= '%s'", DateUtils.localDateToString(this.dataInscricaoDividaAtivaFinal))));
        }
    }

    private void appendDataInscricaoDividaAtivaInicial(StringBuilder where) {
        if (Objects.nonNull(this.dataInscricaoDividaAtivaInicial)) {
            where.append(addAND(String.format("TDP.DATADIVIDAATIVA >= '%s'", DateUtils.localDateToString(this.dataInscricaoDividaAtivaInicial))));
        }
    }

    private void appendDataVencimentoFinal(StringBuilder where) {
        if (Objects.nonNull(this.dataVencimentoFinal)) {
            where.append(addAND(String.format("TDP.DATAVENCIMENTO <= '%s'", DateUtils.localDateToString(this.dataVencimentoFinal))));
        }
    }

    private void appendDataVencimentoInicial(StringBuilder where) {
        if (Objects.nonNull(this.dataVencimentoInicial)) {
            where.append(addAND(String.format("TDP.DATAVENCIMENTO >= '%s'", DateUtils.localDateToString(this.dataVencimentoInicial))));
        }
    }

    private void appendDataLancamentoFinal(StringBuilder where) {
        if (Objects.nonNull(this.dataLancamentoFinal)) {
            where.append(addAND(String.format("TD.DATALANCAMENTO <= '%s'", DateUtils.localDateToString(this.dataLancamentoFinal))));
        }
    }

    private void appendDataLancamentoInicial(StringBuilder where) {
        if (Objects.nonNull(this.dataLancamentoInicial)) {
            where.append(addAND(String.format("TD.DATALANCAMENTO >= '%s'", DateUtils.localDateToString(this.dataLancamentoInicial))));
        }
    }

    /**
     * Each tributo code is escaped and quoted; the RECEITA alias it uses comes from
     * appendJoinReceita, which checks the same non-empty list.
     */
    private void appendTributos(StringBuilder where) {
        if (Objects.nonNull(this.tributos) && !this.tributos.isEmpty()) {
            where.append(addAND(String.format("RECEITA.RECEITA IN (%s)", this.tributos.stream().map(t -> String.format("'%s'", escapeLiteral(t.getTributo()))).collect(Collectors.joining(", ")))));
        }
    }

    private void appendParcela(StringBuilder where) {
        if (StringUtils.isNotBlank(this.parcela)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.parcela, "TDP.PARCELA")));
        }
    }

    private void appendSubDivida(StringBuilder where) {
        if (StringUtils.isNotBlank(this.subDivida)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.subDivida, "TD.SUBDIVIDA")));
        }
    }

    private void appendDivida(StringBuilder where) {
        if (StringUtils.isNotBlank(this.divida)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.divida, "TD.GUIARECOLHIMENTO")));
        }
    }

    private void appendAnoDebito(StringBuilder where) {
        if (StringUtils.isNotBlank(this.anoDebito)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.anoDebito, "TD.EXERCICIO")));
        }
    }

    private void appendCadastroGeral(StringBuilder where) {
        if (StringUtils.isNotBlank(this.cadastroGeral)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.cadastroGeral, "TD.CADASTROGERAL")));
        }
    }

    /**
     * Uses each TipoCadastro's getValue(), so [A, B] becomes TD.TIPOCADASTRO IN (valueA, valueB)
     * without quotes.
     */
    private void appendTipoCadastro(StringBuilder where) {
        if (Objects.nonNull(this.tiposCadastros) && !this.tiposCadastros.isEmpty()) {
            where.append(addAND(String.format("TD.TIPOCADASTRO IN (%s)", this.tiposCadastros.stream().map(TipoCadastro::getValue).map(String::valueOf).collect(Collectors.joining(", ")))));
        }
    }

    private void appendPessoaWithMultiValue(StringBuilder where) {
        if (StringUtils.isNotBlank(this.pessoaRange)) {
            where.append(addAND(MultiValueFilter.generateFilters(this.pessoaRange, "P.PESSOA")));
        }
    }

    private void appendPessoa(StringBuilder where) {
        if (Objects.nonNull(this.pessoa)) {
            where.append(addAND(String.format("P.PESSOA = %d", this.pessoa.getId())));
        }
    }

    /**
     * Depends only on the grouping: that one grouping limits results to legal-entity people,
     * whatever the other filters say.
     */
    private void appendTipoPessoa(StringBuilder where) {
        if (ConsultaDebitoTipoAgrupamento.SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA.equals(this.tipoAgrupamento)) {
            where.append(addAND(String.format("P.TIPOPESSOA = '%s'", TipoPessoa.JURIDICA.getValue())));
        }
    }

    /**
     * Callers check at least one flag first, so the list is never empty. The two earlier items
     * always end with ", "; for example noExercicio and dividaAtiva alone give "X.SITUACAOLEGAL IN
     * (n, d, " and the cleanup yields "(n, d)".
     */
    private String buildFiltroSituacaoLegal(String tableAlias) {
        StringBuilder situacaoLegal = new StringBuilder();

        situacaoLegal.append(tableAlias).append(".SITUACAOLEGAL IN (");

        this.appendNoExercicio(situacaoLegal);

        this.appendDividaAtiva(situacaoLegal);

        this.appendJuizo(situacaoLegal);

        // drop the trailing separator left when juizo is not selected
        if (situacaoLegal.toString().endsWith(", ")) {
            // The ")" is appended before the replace so the dangling ", " becomes ", )", which the
            // replace turns into ")".
            situacaoLegal.append(")");
            return situacaoLegal.toString().replace(", )", ")");
        }

        situacaoLegal.append(")");
        return situacaoLegal.toString();
    }

    /**
     * Appended last and with no separator, so when juizo is set the list ends cleanly and the
     * cleanup branch is skipped.
     */
    private void appendJuizo(StringBuilder situacaoLegal) {
        if (Boolean.TRUE.equals(this.juizo)) {
            situacaoLegal.append(SituacaoLegal.JUIZO.getValue().toString());
        }
    }

    private void appendDividaAtiva(StringBuilder situacaoLegal) {
        if (Boolean.TRUE.equals(this.dividaAtiva)) {
            situacaoLegal.append(SituacaoLegal.DIVIDA_ATIVA.getValue().toString()).append(", ");
        }
    }

    private void appendNoExercicio(StringBuilder situacaoLegal) {
        if (Boolean.TRUE.equals(this.noExercicio)) {
            situacaoLegal.append(SituacaoLegal.NO_EXERCICIO.getValue().toString()).append(", ");
        }
    }

    /**
     * Fixed text, unlike buildCteGroupBy, which follows the grouping and carries the HAVING
     * clause.
     */
    public String buildGroupBy() {
        return " GROUP BY IDDEBITO";
    }

    /**
     * The HAVING text is empty when no limit is set, leaving only the group by and blank space.
     */
    public String buildCteGroupBy() {
        String groupBy = ConsultaDebitoUtils.getConsultaGroupBy(this.tipoAgrupamento);

        return String.format(" %s %s ", groupBy, this.buildHaving());
    }

    /**
     * fromTemplate needs four %s slots, filled in order with the CTE select, the joins, the where
     * clause and the group by with having. It calls generateWhere(), not generateWhereWithCte(),
     * so the CTE never refers to itself, and it throws the same validation error as generateWhere.
     */
    public String buildCte(String fromTemplate) {
        String select = ConsultaDebitoUtils.getConsultaCteSelect(this.tipoAgrupamento);

        String query = String.format(fromTemplate, select, this.generateJoins(), this.generateWhere(), this.buildCteGroupBy());

        return String.format(" WITH CTE AS ( %s ) ", query);
    }

    /**
     * The three limits that need aggregated values are the only things that turn on the CTE path.
     */
    public boolean utilizaCte() {
        return this.utilizaValorMinimo() || this.utilizaValorMaximo() || this.utilizaQtdParcelasVencidas();
    }

    /**
     * Conditions are added in a fixed order; with qtdParcelasVencidas 2 and valorMinimo 100 the
     * result is "HAVING" then the overdue count = 2, then " AND " and SUM(TDPR.VALOR) >= 100.
     */
    public String buildHaving() {
        StringBuilder having = new StringBuilder();

        this.appendHavingQtdParcelasVencidas(having);

        this.appendHavingValorMinimo(having);

        this.appendHavingValorMaximo(having);

        return having.toString();
    }

    private void appendHavingValorMaximo(StringBuilder having) {
        if (this.utilizaValorMaximo()) {
            // BigDecimal.toString can print scientific notation for some scales, such as 1E+3, and
            // that text is inserted into the SQL as it is.
            addHavingCondition(having, " SUM(TDPR.VALOR) <= %s ", this.valorMaximo.toString());
        }
    }

    private void appendHavingValorMinimo(StringBuilder having) {
        if (this.utilizaValorMinimo()) {
            addHavingCondition(having, " SUM(TDPR.VALOR) >= %s ", this.valorMinimo.toString());
        }
    }

    private void appendHavingQtdParcelasVencidas(StringBuilder having) {
        if (this.utilizaQtdParcelasVencidas()) {
            // Counts installments whose due date is before CURRENT_DATE in the database, not
            // dataReferencia, and demands an exact match rather than a minimum.
            addHavingCondition(having, " COUNT(CASE WHEN TDP.datavencimento < CURRENT_DATE THEN 1 END) = %s ", this.qtdParcelasVencidas.toString());
        }
    }

    /**
     * The first call writes "HAVING " and each later one writes " AND ", so the result is empty
     * until some condition applies.
     */
    private void addHavingCondition(StringBuilder having, String conditionTemplate, String value) {
        if (!having.isEmpty()) {
            having.append(" AND ");
        } else {
            having.append("HAVING ");
        }

        having.append(String.format(conditionTemplate, value));
    }

    /**
     * The comparison is strictly greater than zero, so the default ZERO, or any negative value,
     * means no lower bound.
     */
    private boolean utilizaValorMinimo() {
        return Objects.nonNull(this.valorMinimo) && BigDecimal.ZERO.compareTo(this.valorMinimo) < 0;
    }

    private boolean utilizaValorMaximo() {
        return Objects.nonNull(this.valorMaximo) && BigDecimal.ZERO.compareTo(this.valorMaximo) < 0;
    }

    /**
     * Strictly positive, so asking for exactly zero overdue installments cannot be expressed; it
     * turns the filter off instead.
     */
    private boolean utilizaQtdParcelasVencidas() {
        return Objects.nonNull(this.qtdParcelasVencidas) && this.qtdParcelasVencidas > 0;
    }

}
