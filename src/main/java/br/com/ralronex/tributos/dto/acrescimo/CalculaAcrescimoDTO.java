/*
 * Bundles the input for an increment calculation and is built through Lombok's builder.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.Feriado;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CalculaAcrescimoDTO {

    private AcrescimoDTO dados;

    private Boolean calculaBaseComposta;

    private ParametroCalculoAcrescimoDTO parametros;

    private List<Feriado> feriados;

    public boolean deveCalcularBaseComposta() {
        // Unboxes the Boolean, so a builder that never sets calculaBaseComposta makes this throw
        // NullPointerException.
        return calculaBaseComposta;
    }

}
