/*
 * Aggregates a list of ArrecadacaoResumoTodosTiposDTO items into per-component sums, with each
 * getter streaming the whole list again on every call rather than keeping a stored result.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ArrecadacaoResumoValoresTodosTiposDTO implements Serializable {
    /**
     * Starts empty, so every sum getter returns BigDecimal.ZERO until items are added.
     */
    private List<ArrecadacaoResumoTodosTiposDTO> itens = new ArrayList<>();

    public BigDecimal getValorTotal() {
        // Adds each item's own valorTotal, so the result depends on how that item type computes
        // its total rather than on the sums returned by the other getters here.
        return itens.stream().map(ArrecadacaoResumoTodosTiposDTO::getValorTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorPrincipal() {
        return itens.stream().map(ArrecadacaoResumoTodosTiposDTO::getValorPrincipal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorJuros() {
        return itens.stream().map(ArrecadacaoResumoTodosTiposDTO::getValorJuros).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorMulta() {
        return itens.stream().map(ArrecadacaoResumoTodosTiposDTO::getValorMulta).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorCorrecao() {
        return itens.stream().map(ArrecadacaoResumoTodosTiposDTO::getValorCorrecao).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal getValorDesconto() {
        return itens.stream().map(ArrecadacaoResumoTodosTiposDTO::getValorDesconto).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

}
