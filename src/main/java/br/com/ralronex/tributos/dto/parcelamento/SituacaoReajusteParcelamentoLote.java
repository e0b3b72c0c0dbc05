/*
 * Enumerates the states of a lote, each carrying a descricao string returned by Lombok's
 * getDescricao.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoReajusteParcelamentoLote {

    CREATED("CRIADO"), STARTED("INICIADO"), SUCCESS("SUCESSO"), UNFINISHED("INACABADO");

    private String descricao;
}
