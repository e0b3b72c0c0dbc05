/*
 * Holds three BigDecimal area values, nested in CadurbUiCibPayload as areaConstruida; BigDecimal
 * keeps decimal figures exact.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AreaConstruidaComplCibPayload implements Serializable {
    private BigDecimal areaPrivativa;
    private BigDecimal areaComum;
    private BigDecimal fraIdeal;
}
