/*
 * Flattens a DebitoParcela domain entity into a Lombok data object and pairs it with the
 * identifier of its parent debit. The static from factory reads the five key parts from the
 * entity's id, plus its due date, total value and situation. The situation is nested as a
 * converted ProjetoSituacaoParcelaDTO.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.DebitoParcela;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import static lombok.AccessLevel.PACKAGE;

@Builder
@AllArgsConstructor(access = PACKAGE)
@Data
public class ProjetoDebitoParcelaDTO {

    private Long idDebito;
    private Long entidade;
    private Long exercicio;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private LocalDate dataVencimento;
    private BigDecimal valor;
    private ProjetoSituacaoParcelaDTO situacaoParcela;

    /**
     * idDebito comes from the caller, not from the parcel. A null debitoParcela, or a null getId()
     * result, throws NullPointerException before build. valor holds the parcel's total value.
     */
    public static ProjetoDebitoParcelaDTO from(Long idDebito, DebitoParcela debitoParcela) {
        return ProjetoDebitoParcelaDTO.builder()
                .idDebito(idDebito)
                .entidade(debitoParcela.getId().getEntidade())
                .exercicio(debitoParcela.getId().getExercicio())
                .divida(debitoParcela.getId().getDivida())
                .subDivida(debitoParcela.getId().getSubDivida())
                .parcela(debitoParcela.getId().getParcela())
                .dataVencimento(debitoParcela.getDataVencimento())
                .valor(debitoParcela.getValorTotal())
                .situacaoParcela(ProjetoSituacaoParcelaDTO.from(debitoParcela.getSituacaoDebito()))
                .build();
    }
}
