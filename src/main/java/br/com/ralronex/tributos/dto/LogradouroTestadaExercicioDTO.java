/*
 * Carries one exercise-specific record of a street frontage as plain fields: identifier, exercise,
 * sequence, principal flag, street width and three land values. The static factory fills every
 * field from the matching getter of the domain entity.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.LogradouroTestadaExercicio;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LogradouroTestadaExercicioDTO {

    private Long id;
    private Long exercicio;
    private Long sequencia;
    private Boolean principal;
    /**
     * The zero defaults only hold for instances built with the constructor; of() overwrites them
     * with whatever the entity returns, including null.
     */
    private BigDecimal larguraRua = BigDecimal.ZERO;
    private BigDecimal valorTerreno = BigDecimal.ZERO;
    private BigDecimal valorTerrenoITBI = BigDecimal.ZERO;
    private BigDecimal valorTerrenoOutro = BigDecimal.ZERO;

    /**
     * Dereferences the argument at once, so a null entity throws NullPointerException; no value is
     * converted or rounded.
     */
    public static LogradouroTestadaExercicioDTO of(LogradouroTestadaExercicio logradouroTestadaExercicio) {
        LogradouroTestadaExercicioDTO dto = new LogradouroTestadaExercicioDTO();

        dto.setId(logradouroTestadaExercicio.getId());
        dto.setExercicio(logradouroTestadaExercicio.getExercicio());
        dto.setSequencia(logradouroTestadaExercicio.getSequencia());
        dto.setPrincipal(logradouroTestadaExercicio.getPrincipal());
        dto.setLarguraRua(logradouroTestadaExercicio.getLarguraRua());
        dto.setValorTerreno(logradouroTestadaExercicio.getValorTerreno());
        dto.setValorTerrenoITBI(logradouroTestadaExercicio.getValorTerrenoITBI());
        dto.setValorTerrenoOutro(logradouroTestadaExercicio.getValorTerrenoOutro());

        return dto;
    }
}
