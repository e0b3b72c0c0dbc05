package br.com.ralronex.gateway.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Identifies one installment of a debt or of a parcelamento contract for the mobile/gateway apps.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DebitoContratoParcelamentoDTO {

    private Long idDebito;

    private Long idParcelamento;

    private Integer anoContrato;

    private Long numeroContrato;

    private Long parcela;
}
