/*
 * Carries a credit reversal's id, number and year, paired with a key string.
 */
package br.com.ralronex.tributos.dto.simam;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class EstornoLancamentoCreditoCargaExistenteDTO {

    private String chave;

    private Long id;

    private Long nrEstorno;

    private Long nrAnoEstorno;

}
