/*
 * Holds one inscription row under validation. loadInformacoesAdicionais must run before the
 * current* enums and the three presence-based flags are read, because until then they keep null or
 * false. The other flags come from the query and are not touched by that method.
 * isDataDeInscricaoDepoisDoMesProcessado is independent of it.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One imported SIM-AM InscricaoDividaAtiva row under validation. The lookups come as flags from the validation
 * query; loadInformacoesAdicionais resolves the coded fields into their enums.
 */
@Data
@NoArgsConstructor
public class InscricaoDividaAtivaValidacao {

    private Long idTceInscCreditoDa;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long idTipoOperacaoCredito;
    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long nrAnoBase;
    private LocalDate dtInscricao;
    private BigDecimal vlInscricao;

    /**
     * Filled only by loadInformacoesAdicionais, and null when the matching code is null.
     */
    private TipoOperacaoCredito currentTipoOperacaoCredito;
    private TipoNaturezaCredito currentTipoNaturezaCredito;
    private ClassificacaoTipoTributo currentTipoCredito;

    /**
     * Not set by loadInformacoesAdicionais; this flag and the rest up to nrAnoDividaValido keep
     * whatever the query put there, or false.
     */
    private boolean duplicado;
    private boolean sequenciaValida;
    private boolean tipoOperacaoCreditoValida;
    private boolean escopoMunicipal;
    private boolean inscricaoDepoisDoLancamentoDeCredito;
    private boolean valorPositivo;
    private boolean creditoRepetido;
    private boolean creditoRepetidoEmImplantacaoDeSaldoOuARestuirDeAnosAnteriores;
    private boolean implantacaoDeSaldoValida;
    private boolean nrAnoCreditoValido;
    private boolean nrAnoDividaValido;
    private boolean inscricaoEmDividaAtivaSemNrCreditoESemNrAnoCredito;
    private boolean inscricaoPorImplantacaoDeSaldoOuARestituiDeAnosAnterioresValida;
    private boolean inscricaoEmDividaAtivaSemTipoNaturezaCreditoSemTipoCreditoSemNrAnoBase;

    /**
     * Resolves the operation, nature and credit type codes, and the rules that depend only on which fields are
     * filled.
     */
    public void loadInformacoesAdicionais() {
        // A null code is kept as null rather than passed to fromValue. The credit type uses
        // fromValueWithoutException rather than fromValue.
        this.currentTipoOperacaoCredito = Objects.isNull(idTipoOperacaoCredito) ? null : TipoOperacaoCredito.fromValue(idTipoOperacaoCredito);
        this.currentTipoNaturezaCredito = Objects.isNull(idTipoNaturezaCredito) ? null : TipoNaturezaCredito.fromValue(idTipoNaturezaCredito);
        this.currentTipoCredito = Objects.isNull(idTipoCredito) ? null : ClassificacaoTipoTributo.fromValueWithoutException(idTipoCredito);
        boolean temCredito = Objects.nonNull(nrCredito) && Objects.nonNull(nrAnoCredito);
        boolean temNaturezaTipoEAnoBase = Objects.nonNull(idTipoNaturezaCredito) && Objects.nonNull(idTipoCredito)
                && Objects.nonNull(nrAnoBase);
        // True when both nrCredito and nrAnoCredito are filled.
        this.inscricaoEmDividaAtivaSemNrCreditoESemNrAnoCredito = temCredito;
        // True only when nature, credit type and nrAnoBase are all filled.
        this.inscricaoPorImplantacaoDeSaldoOuARestituiDeAnosAnterioresValida = temNaturezaTipoEAnoBase;
        // True when either group is complete. For example, nrCredito set without nrAnoCredito,
        // together with nature and type set but no nrAnoBase, leaves all three flags false.
        this.inscricaoEmDividaAtivaSemTipoNaturezaCreditoSemTipoCreditoSemNrAnoBase = temCredito || temNaturezaTipoEAnoBase;
    }

    /**
     * True (an error) when the inscription date is after the processed month.
     */
    public boolean isDataDeInscricaoDepoisDoMesProcessado(LocalDate dataProcessamento) {
        // A missing date is not flagged here, so this check never reports an error for null input.
        if (Objects.isNull(dtInscricao) || Objects.isNull(dataProcessamento)) {
            return false;
        }
        // Compares against the last day of the processed month, which lengthOfMonth gives as 29 in
        // a leap February. An inscription on that last day returns false; one on the first day of
        // the next month returns true.
        return dtInscricao.isAfter(dataProcessamento.withDayOfMonth(dataProcessamento.lengthOfMonth()));
    }

}
