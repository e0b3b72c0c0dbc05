/*
 * Builds a flat view of one debt installment from a DebitoParcela entity, copying its composite
 * key parts, status description, dates and total value. The legal-status field keeps the integer
 * code, while its public getter turns that code into a readable "code - description" string
 * through SituacaoLegal.
 */
package br.com.ralronex.tributos.dto.transferenciadebito;

import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TDDebitoParcelaDTO {

    private Long idDebitoParcela;
    private Long idDebito;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicio;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private String situacao;
    /**
     * Holds the raw code; Lombok generates the setter for it, but the hand-written getter below
     * returns a formatted String instead.
     */
    private Integer situacaoLegal;
    private LocalDate dataLancamento;
    private LocalDate dataVencimento;
    private BigDecimal valor;

    /**
     * Dereferences the debit, the composite id, the status chain and the legal status directly, so
     * the entity must have each of them set or a NullPointerException is thrown.
     */
    public static TDDebitoParcelaDTO from(DebitoParcela debitoParcela) {
        var dto = new TDDebitoParcelaDTO();

        dto.setIdDebitoParcela(debitoParcela.getIdDebitoParcela());
        dto.setIdDebito(debitoParcela.getDebito().getId());
        dto.setTipoCadastro(debitoParcela.getId().getTipoCadastro());
        dto.setCadastroGeral(debitoParcela.getId().getCadastroGeral());
        dto.setExercicio(debitoParcela.getId().getExercicio());
        dto.setDivida(debitoParcela.getId().getDivida());
        dto.setSubDivida(debitoParcela.getId().getSubDivida());
        dto.setParcela(debitoParcela.getId().getParcela());
        dto.setSituacao(debitoParcela.getSituacaoDebito().getTipoSituacaoParcela().getDescricao());
        dto.setSituacaoLegal(debitoParcela.getSituacaoLegal().getCodigo());
        dto.setDataLancamento(debitoParcela.getDataLancamento());
        dto.setDataVencimento(debitoParcela.getDataVencimento());
        dto.setValor(debitoParcela.getValorTotal());

        return dto;
    }

    /**
     * Lombok skips its own getter because this one exists; a null code gives null, otherwise a
     * code such as 2 becomes "2 - " followed by that SituacaoLegal's description.
     */
    public String getSituacaoLegal() {
        return Optional.ofNullable(situacaoLegal)
                .map(SituacaoLegal::fromValue)
                .map(sl -> String.format("%d - %s", sl.getCodigo(), sl.getDescricao()))
                .orElse(null);
    }
}
