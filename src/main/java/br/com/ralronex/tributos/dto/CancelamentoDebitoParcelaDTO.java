/*
 * Identifies one installment by its full key plus the debt id and carries the situation,
 * observation, process and reversal date of the operation. from builds it from a contested-debt
 * installment, and equalsCancelamentoDebitoItem checks a cancellation item field by field against
 * that key, ignoring the tributo, so one installment matches every tributo item under it.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItemPk;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitoDTO;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One installment chosen for cancellation (all its tributos) or for the reversal of a cancellation.
 */
@Data
@NoArgsConstructor
public class CancelamentoDebitoParcelaDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private Long parcela;

    private SituacaoLegal situacaoLegal;

    private String observacao;

    private Long idProcesso;

    private Long exercicioProcesso;

    private LocalDate dataEstorno;

    /**
     * The installment of a contested debt.
     */
    public static CancelamentoDebitoParcelaDTO from(ContenciosoDebitoDTO debito, ContenciosoDebitoParcela parcela) {
        CancelamentoDebitoParcelaDTO dto = new CancelamentoDebitoParcelaDTO();
        dto.setIdDebito(debito.getIdDebito());
        // parcela.getId() must be non-null; only the debt id comes from debito, the rest of the
        // key from the installment.
        dto.setEntidade(parcela.getId().getEntidade());
        dto.setExercicio(parcela.getId().getExercicio());
        // The TipoCadastro is kept as its numeric value so it compares with the Long tipoCadastro
        // of DebitoParcelaTributo in equalsCancelamentoDebitoItem; a null type stays null.
        dto.setTipoCadastro(Optional.ofNullable(parcela.getId().getTipoCadastro()).map(tipo -> tipo.getValue()).orElse(null));
        dto.setCadastroGeral(parcela.getId().getCadastroGeral());
        dto.setDivida(parcela.getId().getDivida());
        dto.setSubDivida(parcela.getId().getSubDivida());
        dto.setParcela(parcela.getId().getParcela());
        return dto;
    }

    /**
     * True when the cancellation item is one of this installment's tributos.
     */
    public boolean equalsCancelamentoDebitoItem(CancelamentoDebitoItem item) {
        DebitoParcelaTributo tributo = Optional.ofNullable(item.getId()).map(CancelamentoDebitoItemPk::getDebitoParcelaTributo).orElse(null);
        // A missing item key or tributo gives false. Objects.equals treats two nulls as equal, so
        // a field null on both sides does not block a match; parcela 3 of divida 10 matches the
        // items of every tributo of that installment.
        return Objects.nonNull(tributo)
                && Objects.equals(entidade, tributo.getEntidade()) && Objects.equals(exercicio, tributo.getExercicio())
                && Objects.equals(tipoCadastro, tributo.getTipoCadastro()) && Objects.equals(cadastroGeral, tributo.getCadastroGeral())
                && Objects.equals(divida, tributo.getDivida()) && Objects.equals(subDivida, tributo.getSubDivida())
                && Objects.equals(parcela, tributo.getParcela());
    }

}
