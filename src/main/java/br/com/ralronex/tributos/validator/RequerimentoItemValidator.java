/*
 * Checks request items against their TipoRequerimentoItem: that the item belongs to the request
 * type, that fixed quantities are kept, and whether the item total is positive.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.domain.TipoRequerimentoItem;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoItemDTO;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

@Component
public class RequerimentoItemValidator {

    public void validarPertenceAoTipoRequerimento(TipoRequerimentoItem tipoRequerimentoItem, TipoRequerimento tipoRequerimento) {
        if (!tipoRequerimento.equals(tipoRequerimentoItem.getTipoRequerimento()))
            throw new EloValidationException("Item não pertence ao Tipo do Requerimento informado.");
    }

    public void validarQuantidadeFixa(RequerimentoItemDTO itemDto, TipoRequerimentoItem tipoRequerimentoItem) {
        // A null quantidadeFixa counts as not fixed. stripTrailingZeros makes 2.00 and 2 compare
        // as equal. A null quantity on either side throws NullPointerException.
        if (Boolean.TRUE.equals(tipoRequerimentoItem.getQuantidadeFixa())
                && tipoRequerimentoItem.getQuantidade().stripTrailingZeros()
                .compareTo(itemDto.getQuantidade().stripTrailingZeros()) != 0) {
            throw new EloValidationException(String.format("O item '%s' possui quantidade fixa de %.2f e não pode ser alterado no lançamento.", tipoRequerimentoItem.getDescricao(), tipoRequerimentoItem.getQuantidade()));
        }

    }

    public boolean possuiValorMaiorQueZero(RequerimentoItemDTO itemDto) {
        // The total is quantity times unit price. A total of zero, such as 3 × 0, returns false,
        // and so does a negative total.
        return itemDto.getQuantidade().multiply(itemDto.getValorUnitario()).compareTo(BigDecimal.ZERO) > 0;
    }
}
