/*
 * Lists three options; their ordinals follow the order they are declared in.
 */
package br.com.ralronex.tributos.dto.projeto;

public enum TipoGeracaoDebitoProjeto {
    TIPO_OBRA,
    MANUAL,
    CALCULO
}
