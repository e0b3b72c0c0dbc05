/*
 * Lombok data holder with id, documento and exercicio, buildable empty or with all three values.
 */
package br.com.ralronex.tributos.dto.documento.peticao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CdaSemAssinaturaDTO {

    private Long id;
    private Long documento;
    private Long exercicio;

}
