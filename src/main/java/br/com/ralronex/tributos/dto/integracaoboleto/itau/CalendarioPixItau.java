/*
 * Lombok-generated mutable holder for a Pix charge's due date and its validity after that date.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CalendarioPixItau {

    /**
     * Data do vencimento da cobrança.
     */
    private String dataDeVencimento;

    /**
     * Boxed Integer, so it stays null when unset.
     */
    private Integer validadeAposVencimento;

}
