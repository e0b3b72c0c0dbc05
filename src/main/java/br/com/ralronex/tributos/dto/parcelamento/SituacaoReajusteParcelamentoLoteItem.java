/*
 * Enumerates item-level states, which include ERROR but no STARTED, each with a descricao.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoReajusteParcelamentoLoteItem {

    CREATED("CRIADO"), SUCCESS("SUCESSO"), ERROR("ERRO");

    private String descricao;

}
