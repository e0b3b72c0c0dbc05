/*
 * Request holding the single editable value of a communication record. It can be built through the
 * Lombok builder or either constructor.
 */
package br.com.ralronex.tributos.dto.comunicadocadastro;

import java.time.LocalDate;

import javax.validation.constraints.PastOrPresent;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ComunicadoCadastroEdicaoRequest {
    /**
     * Bean Validation rejects any date after today, but a null date passes.
     */
    @PastOrPresent(message = "A Data de Ciência não pode ser uma data futura.")
    private LocalDate dataCiencia;
}
