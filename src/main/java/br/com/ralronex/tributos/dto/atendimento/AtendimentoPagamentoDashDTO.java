/*
 * Carries a single duplicate-payments flag, set once through the Lombok-generated constructor.
 */
package br.com.ralronex.tributos.dto.atendimento;

import lombok.Data;

@Data
public class AtendimentoPagamentoDashDTO {

    private final Boolean pagamentosDuplicados;

}
