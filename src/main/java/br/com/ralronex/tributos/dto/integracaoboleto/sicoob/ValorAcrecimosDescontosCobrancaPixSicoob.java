/*
 * Describes a surcharge or discount by a modality code and an amount kept as text.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ValorAcrecimosDescontosCobrancaPixSicoob {

    private Long modalidade;
    private String valorPerc;

    /**
     * Stores the BigDecimal's toString form, so 2.50 becomes "2.50" with its scale kept; a null
     * argument throws NullPointerException.
     */
    public void setValorPerc(BigDecimal valorPerc) {
        this.valorPerc = valorPerc.toString();
    }
}
