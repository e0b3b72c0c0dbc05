/*
 * Lombok data holder for a single ocorrencia text, built empty and then filled through its setter.
 */
package br.com.ralronex.tributos.dto.supersimples;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SuperSimplesSolicitacaoOcorrenciaDTO {

    private String ocorrencia;
}
