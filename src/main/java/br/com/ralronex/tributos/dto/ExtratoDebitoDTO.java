/*
 * Holds one installment row of a taxpayer debt statement, with taxpayer, property and payment
 * data, and derives display text, amounts and category flags from it. Fields used here but not
 * declared here, such as valorPrincipal, valorJuros, tipoSituacaoParcela and dataVencimento, come
 * from CalculaAcrescimoBaseDTO. Amounts use the payment-time columns when valorPago is positive
 * and the calculated ones otherwise. The isDevedor and isPago predicates classify a row by
 * tipoSituacaoParcela and by the due date against today, and gerarTotalizador sums
 * getValorTotalExtrato per category. The add method merges another row's payment amounts into this
 * one, and mudarSituacao rewrites the situation text that getSituacaoExtrato shows.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.SituacaoDebitoUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import static br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum.DEVEDOR_A_VENCER;
import static br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum.DEVEDOR_GERAL;
import static br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum.DEVEDOR_PARCELADO;
import static br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum.DEVEDOR_VENCIDO;
import static br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum.PAGOS;
import static br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum.TODOS;
import static java.lang.Boolean.FALSE;
import static org.apache.commons.lang.StringUtils.defaultIfEmpty;

/**
 * Lombok generates accessors, and equals and hashCode include the superclass state because of
 * callSuper.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ExtratoDebitoDTO extends CalculaAcrescimoBaseDTO implements DatasetRecord {
    private String nomeContribuinte;
    private String cnpjCpfContribuinte;
    private String numeroContribuinte;
    private String complementoContribuinte;
    private String logradouroContribuinte;
    private String tipoLogradouroContribuinte;
    private String cidadeContribuinte;
    private String unidadeFederacaoContribuinte;
    private String tipoLogradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    private String inscricaoCadastral;
    private String quadricula;
    private String distrito;
    private String setor;
    private String quadra;
    private String loteInscricaoCadastral;
    private String unidade;
    private String inscricaoCadastralComMascara;
    private String complementoLote;
    private String bairro;
    private String cep;
    private String numeroRegistro;
    private String telefone;
    private String nomeFantasia;
    private String rg;
    private String inscricaoEstadual;
    private String atividadePrincipal;
    private String descricaoDivida;
    private String quadraFiscalizacao;
    private String loteFiscalizacao;
    private Long exercicioPagamento;
    private Long cadastroGeralImobiliario;
    /**
     * The payment amounts start at ZERO so that add, getValorAcrescimosExtrato and
     * getValorDescontosExtrato can call BigDecimal methods on them directly; setting any of them
     * to null makes those methods throw NullPointerException.
     */
    private BigDecimal valorPago = BigDecimal.ZERO;
    private LocalDate dataMovimento;
    private LocalDate dataPagamento;
    private BigDecimal valorJurosPagamento = BigDecimal.ZERO;
    private BigDecimal valorMultaPagamento = BigDecimal.ZERO;
    private BigDecimal valorCorrecaoPagamento = BigDecimal.ZERO;
    private BigDecimal valorDescontoPagamento = BigDecimal.ZERO;
    private Long numeroContrato;
    private Long anoContrato;
    private Boolean constituido;
    private Long numeroCda;
    private Long exercicioCda;
    private Long idCda;
    private String observacaoParcela;
    private String processoJudicial;
    private String siglaSituacao;
    private Long cadastroGeralAnterior;
    private String codigoSistemaAnterior;
    private BigDecimal areaConstruida;
    private Boolean cancelamentoPendente = FALSE;
    private Long idAcertoPagamento;
    /**
     * Starts as an empty mutable list, so callers can append without a null check.
     */
    private List<ParcelamentoDebitoDTO> debitosOrigem = new ArrayList<>();

    /**
     * Builds the sigla from the stored siglaSituacao, the SituacaoLegal resolved from the
     * situacaoLegal code, and the parcelado, reparcelado and protestado flags.
     */
    public String getSituacaoDebitoSigla() {
        return SituacaoDebitoUtils.getSiglaSituacao(siglaSituacao, SituacaoLegal.fromValue(situacaoLegal), parcelado, reparcelado, getProtestado());
    }

    public static Map<TipoExtratoDebitoEnum, TotalExtratoDebitoDTO> gerarTotalizador(List<ExtratoDebitoDTO> debitos) {
        TotalExtratoDebitoDTO totalDevedorGeral = new TotalExtratoDebitoDTO(DEVEDOR_GERAL, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalDevedorVencido = new TotalExtratoDebitoDTO(DEVEDOR_VENCIDO, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalDevedorAVencer = new TotalExtratoDebitoDTO(DEVEDOR_A_VENCER, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalDevedorParcelado = new TotalExtratoDebitoDTO(DEVEDOR_PARCELADO, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalPagos = new TotalExtratoDebitoDTO(PAGOS, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalGeral = new TotalExtratoDebitoDTO(TODOS, BigDecimal.ZERO);

        debitos.forEach(debito -> {
            totalGeral.add(debito.getValorTotalExtrato());

            // Boolean.TRUE.equals treats a null result from the predicate as false instead of
            // failing on unboxing.
            if (Boolean.TRUE.equals(debito.isDevedorGeral())) {
                totalDevedorGeral.add(debito.getValorTotalExtrato());
            }
            if (Boolean.TRUE.equals(debito.isDevedorVencido())) {
                totalDevedorVencido.add(debito.getValorTotalExtrato());
            }
            if (Boolean.TRUE.equals(debito.isDevedorAVencer())) {
                totalDevedorAVencer.add(debito.getValorTotalExtrato());
            }
            if (Boolean.TRUE.equals(debito.isDevedorParcelado())) {
                totalDevedorParcelado.add(debito.getValorTotalExtrato());
            }
            if (Boolean.TRUE.equals(debito.isPago())) {
                totalPagos.add(debito.getValorTotalExtrato());
            }
        });

        // Each total is keyed by its identificador, so the result has one entry per category.
        return Stream.of(
                        totalDevedorGeral,
                        totalDevedorVencido,
                        totalDevedorAVencer,
                        totalDevedorParcelado,
                        totalPagos,
                        totalGeral
                )
                .collect(Collectors.toMap(TotalExtratoDebitoDTO::getIdentificador, Function.identity()));
    }

    public String getSituacaoSigla() {
        return getSituacaoDebitoSigla();
    }

    /**
     * Both the contract number and the year are required. One of them alone is not treated as a
     * contract.
     */
    public boolean possuiContratoParcelamento() {
        return Objects.nonNull(numeroContrato) && Objects.nonNull(anoContrato);
    }

    public boolean possuiNegativacao() {
        return Objects.nonNull(getNegativacao()) && Boolean.TRUE.equals(getNegativacaoAtiva());
    }

    /**
     * Precedence matters: an active negativação wins over a parcelamento contract, and only when
     * neither applies does the label fall back to exercicio, divida, descricaoDivida and
     * subDivida.
     */
    public String getIdentificacao() {
        if (possuiNegativacao()) {
            return String.format("NEGATIVAÇÃO %d", getNegativacao());
        }
        if (possuiContratoParcelamento()) {
            return String.format("Contrato (%d) de parcelamento - %d", numeroContrato, anoContrato);
        }

        return String.format("%d - %d - %s - %d", exercicio, divida, descricaoDivida, subDivida);
    }

    /**
     * A positive valorPago switches to the juros, multa and correção recorded at payment. For
     * example, payment values of 5, 2 and 1 give 8, whatever the calculated juros are.
     */
    public BigDecimal getValorAcrescimosExtrato() {
        if (valorPago.compareTo(BigDecimal.ZERO) > 0) {
            return valorJurosPagamento.add(valorMultaPagamento).add(valorCorrecaoPagamento);
        }
        return valorJuros.add(valorMulta).add(valorCorrecao);
    }

    /**
     * When paid, valorDescontoPagamento takes the place of valorDescontoPrincipal, while the
     * juros, multa, correção and financing-interest discounts are still added in both branches.
     */
    public BigDecimal getValorDescontosExtrato() {
        if (valorPago.compareTo(BigDecimal.ZERO) > 0) {
            return valorDescontoPagamento.add(valorDescontoJuros).add(valorDescontoMulta).add(valorDescontoCorrecao).add(valorDescontoJurosFinan);
        }
        return valorDescontoPrincipal.add(valorDescontoJuros).add(valorDescontoMulta).add(valorDescontoCorrecao).add(valorDescontoJurosFinan);
    }

    public String getContribuinte() {
        return String.format("%d - %s", pessoa, nomeContribuinte);
    }

    /**
     * The street type is upper-cased with a trailing space only when non-null, so an empty value
     * still leaves one space. Every other part falls back to fixed text when null or empty.
     */
    public String getEnderecoContribuinte() {
        return String.format("%s%s, %s, Complemento: %s, %s - %s",
                Optional.ofNullable(tipoLogradouroContribuinte).map(tipoLog -> tipoLog.toUpperCase() + " ").orElse(""),
                defaultIfEmpty(logradouroContribuinte, "Sem logradouro"),
                defaultIfEmpty(numeroContribuinte, "S/N"),
                defaultIfEmpty(complementoContribuinte, "Sem complemento"),
                defaultIfEmpty(cidadeContribuinte, "Sem cidade"),
                defaultIfEmpty(unidadeFederacaoContribuinte, "Sem Unidade federação")
        );
    }

    /**
     * TipoCadastro.fromValue resolves the stored tipoCadastro code to its description, shown
     * before cadastroGeral.
     */
    public String getCadastro() {
        return String.format("%s - %d", TipoCadastro.fromValue(tipoCadastro).getDescricao(), cadastroGeral);
    }

    public String getSituacaoExtrato() {
        return String.format("%s %s", situacaoDebitoDescricao, getSituacaoDebitoSigla());
    }

    /**
     * A null date gives a null string rather than an exception. The two methods below do the same.
     */
    public String getDataVencimentoExtrato() {
        return Optional.ofNullable(dataVencimento).map(DateUtils::localDateToStringFormatoBrasileiro).orElse(null);
    }

    public String getDataPagamentoExtrato() {
        return Optional.ofNullable(dataPagamento).map(DateUtils::localDateToStringFormatoBrasileiro).orElse(null);
    }

    public String getDataMovimentoExtrato() {
        return Optional.ofNullable(dataMovimento).map(DateUtils::localDateToStringFormatoBrasileiro).orElse(null);
    }

    /**
     * Paid rows report valorPago alone. Other rows report principal plus acréscimos minus
     * descontos, e.g. 100 + 8 − 3 = 105. Because isPago looks at the situation code and the
     * acréscimo and desconto methods look at valorPago, an unpaid row with a positive valorPago
     * combines the principal with the payment-time columns.
     */
    public BigDecimal getValorTotalExtrato() {
        if (isPago()) {
            return valorPago;
        }
        return valorPrincipal.add(getValorAcrescimosExtrato()).subtract(getValorDescontosExtrato());
    }


    /**
     * An empty tipoLogradouro leaves a leading space before the street name.
     */
    public String getEnderecoLocalizacao() {
        return String.format("%s %s, %s, %s, Complemento: %s",
                defaultIfEmpty(tipoLogradouro, ""),
                defaultIfEmpty(logradouro, "Sem logradouro"),
                defaultIfEmpty(numero, "S/N"),
                defaultIfEmpty(bairro, "Sem bairro"),
                defaultIfEmpty(complemento,"Sem complemento"));
    }

    /**
     * Missing parts are left blank rather than replaced with text, and the format keeps a trailing
     * space.
     */
    public String getZoneamento() {
        return String.format("Distrito: %s, Quadra: %s, Lote: %s, Setor: %s, Unidade: %s ",
                defaultIfEmpty(distrito, ""),
                defaultIfEmpty(quadra, ""),
                defaultIfEmpty(loteInscricaoCadastral, ""),
                defaultIfEmpty(setor, ""),
                defaultIfEmpty(unidade, ""));
    }

    /**
     * A row is owed when its situation code is among TipoSituacaoParcela's open situations.
     */
    public Boolean isDevedorGeral() {
        return TipoSituacaoParcela.getSituacoesAbertas().contains(tipoSituacaoParcela);
    }

    /**
     * Only open rows reach the date test thanks to short-circuit evaluation, so dataVencimento
     * must be non-null for open rows. A due date of today is not overdue.
     */
    public Boolean isDevedorVencido() {
        return TipoSituacaoParcela.getSituacoesAbertas().contains(tipoSituacaoParcela) &&
                dataVencimento.isBefore(LocalDate.now());
    }

    /**
     * Today counts as not yet due, so for open rows this and isDevedorVencido never both hold and
     * never both fail.
     */
    public Boolean isDevedorAVencer() {
        return TipoSituacaoParcela.getSituacoesAbertas().contains(tipoSituacaoParcela) &&
                (dataVencimento.isAfter(LocalDate.now()) || dataVencimento.isEqual(LocalDate.now()));
    }

    /**
     * An open row counts as parcelado when it is linked to an idParcelamento.
     */
    public Boolean isDevedorParcelado() {
        return TipoSituacaoParcela.getSituacoesAbertas().contains(tipoSituacaoParcela) &&
                Objects.nonNull(idParcelamento);
    }

    /**
     * The row counts as paid when its code equals any of the five paid variants. Comparing from
     * the constant side makes a null tipoSituacaoParcela give false.
     */
    public Boolean isPago() {
        return TipoSituacaoParcela.PAGO.getValue().equals(tipoSituacaoParcela) ||
               TipoSituacaoParcela.PAGO_TOTEM.getValue().equals(tipoSituacaoParcela) ||
               TipoSituacaoParcela.PAGO_POR_ESTORNO_REPARCELAMENTO.getValue().equals(tipoSituacaoParcela) ||
               TipoSituacaoParcela.PAGO_POR_PAGAMENTO_NEGOCIADO.getValue().equals(tipoSituacaoParcela) ||
               TipoSituacaoParcela.PAGO_POR_PIX.getValue().equals(tipoSituacaoParcela);
    }

    /**
     * The cast means dto must be an ExtratoDebitoDTO, or a ClassCastException is thrown. This row
     * is changed in place: its five payment amounts are summed first, and then internalAdd merges
     * the base-class amounts and supplies the return value.
     */
    @Override
    public <T extends CalculaAcrescimoBaseDTO> T add(T dto) {
        ExtratoDebitoDTO dtoCasted = (ExtratoDebitoDTO) dto;
        this.setValorPago(this.getValorPago().add(dtoCasted.getValorPago()));
        this.setValorJurosPagamento(this.getValorJurosPagamento().add(dtoCasted.getValorJurosPagamento()));
        this.setValorMultaPagamento(this.getValorMultaPagamento().add(dtoCasted.getValorMultaPagamento()));
        this.setValorCorrecaoPagamento(this.getValorCorrecaoPagamento().add(dtoCasted.getValorCorrecaoPagamento()));
        this.setValorDescontoPagamento(this.getValorDescontoPagamento().add(dtoCasted.getValorDescontoPagamento()));
        return super.internalAdd(dto);
    }

    /**
     * Overwrites both the description and the sigla, which changes what getSituacaoExtrato and
     * getSituacaoDebitoSigla return afterwards.
     */
    public void mudarSituacao(SituacaoParcela situacaoParcelaAberto) {
        situacaoDebitoDescricao = situacaoParcelaAberto.getDescricao();
        siglaSituacao = situacaoParcelaAberto.getSigla();
    }
}
