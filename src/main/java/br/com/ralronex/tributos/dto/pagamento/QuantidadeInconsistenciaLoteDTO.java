/*
 * Wraps one Long count in a Lombok-generated bean, and the of factory builds one in a single call,
 * storing the given value, null included, as is.
 */
package br.com.ralronex.tributos.dto.pagamento;

import lombok.Data;

@Data
public class QuantidadeInconsistenciaLoteDTO {
    private Long quantidadeInconsistenciaLote;

    public static QuantidadeInconsistenciaLoteDTO of(Long quandidade) {
        QuantidadeInconsistenciaLoteDTO quantidadeInconsistenciaLoteDTO = new QuantidadeInconsistenciaLoteDTO();
        quantidadeInconsistenciaLoteDTO.setQuantidadeInconsistenciaLote(quandidade);
        return quantidadeInconsistenciaLoteDTO;
    }
}
