/*
 * Pairs a debt id with a minimum installment number, both nullable.
 */
package br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento;

import lombok.Data;

@Data
public class DebitoParaAtualizarDTO {

    private Long idDebito;
    private Long minParcela;
}
