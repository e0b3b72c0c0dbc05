/*
 * Holds registration type, general registration, an individual-CDA flag and the registration id;
 * Lombok @Data derives equals and hashCode over all four, so instances with equal values compare
 * equal.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoCdaAgrupadorDTO {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Boolean cdaIndividual;
    private Long idCadastroGeral;

    /**
     * Arguments map to fields in declaration order; nulls are stored as given.
     */
    public static DebitoCdaAgrupadorDTO from(Long tipoCadastro, Long cadastroGeral,
    		Boolean cdaIndividual, Long idCadastroGeral) {
    	final var debitoCdaAgrupadorDTO = new DebitoCdaAgrupadorDTO();
    	debitoCdaAgrupadorDTO.setTipoCadastro(tipoCadastro);
    	debitoCdaAgrupadorDTO.setCadastroGeral(cadastroGeral);
    	debitoCdaAgrupadorDTO.setCdaIndividual(cdaIndividual);
    	debitoCdaAgrupadorDTO.setIdCadastroGeral(idCadastroGeral);
    	return debitoCdaAgrupadorDTO;
    }

}
