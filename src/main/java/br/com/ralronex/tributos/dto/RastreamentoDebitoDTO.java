/*
 * Holds one debt installment's identifiers, dates and flags, and works out its status from them
 * against today's system date. The derived getters read dataVencimento or dataVencimentoCotaUnica.
 * A null date counts as not overdue, so getAVencer then reports true.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

@Data
public class RastreamentoDebitoDTO {

    private Long entidade;
    private Long exercicio;
    private Long idCadastro;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private LocalDate dataVencimento;
    private LocalDate dataVencimentoCotaUnica;
    private Long idContencioso;
    private Boolean recursoAdministrativo = Boolean.FALSE;
    /**
     * Starts at zero, so an unset amount reads as zero rather than null.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private Boolean parcelado = Boolean.FALSE;
    private Boolean reparcelado = Boolean.FALSE;
    private LocalDate dataLancamento;
    private LocalDate dataPrimeiraParcela;
    private LocalDate dataCorrecaoIgpm;
    private LocalDate dataCorrecaoParcela;
    private LocalDate dataDividaAtiva;
    private Long formaCorrecao;
    private SituacaoLegal situacaoLegal;
    private String receita;
    private Long idDebitoParcelaTributo;

    public Boolean getVencido() {
        return Optional.ofNullable(dataVencimento).map(this::isExpired).orElse(Boolean.FALSE);
    }

    public Boolean getAVencer() {
        return !getVencido();
    }

    /**
     * Strictly after today: a due date equal to today is not yet expired, e.g. due on the 10th is
     * overdue from the 11th.
     */
    private Boolean isExpired(LocalDate dataVencimento) {
        return LocalDate.now().isAfter(dataVencimento);
    }

    public Boolean existeParcelamento() {
        return parcelado || reparcelado;
    }

    /**
     * Compares only calendar years with today, so a date in the current year counts whether past
     * or future.
     */
    public Boolean isVencimentoNoExercicio() {
        return Optional.ofNullable(dataVencimento).map(dt -> LocalDate.now().getYear() == dt.getYear()).orElse(Boolean.FALSE);
    }

    public Boolean isVencidoCotaUnica() {
        return Optional.ofNullable( dataVencimentoCotaUnica).map(this::isExpired).orElse(Boolean.FALSE);
    }

    /**
     * Open for collection unless an administrative appeal is flagged true; null counts as no
     * appeal.
     */
    public boolean isAbertoPraCobranca() {
        return Objects.isNull(recursoAdministrativo) || !recursoAdministrativo;
    }


}
