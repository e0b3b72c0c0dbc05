/*
 * Pairs a collection type with its summed values, and gives an empty description when no type is
 * set.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import java.util.Optional;

import lombok.Data;

@Data
public class ArrecadacaoPorTipoResumoItemDTO {

    private ArrecadacaoPorTipo tipo;
    private ArrecadacaoResumoValoresDTO valores;

    public String getDescricaoTipo() {
        return Optional.ofNullable(tipo).map(ArrecadacaoPorTipo::getDescricao).orElse("");
    }
}
