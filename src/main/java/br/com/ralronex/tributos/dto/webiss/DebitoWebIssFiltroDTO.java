/*
 * Filter for debt lookups. Unless set otherwise, somenteVisualizacao starts true, indicaCotaUnica
 * starts false, and the other criteria start null.
 */
package br.com.ralronex.tributos.dto.webiss;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoWebIssFiltroDTO {

    private String cnpjCpf;
    private Boolean somenteVisualizacao = Boolean.TRUE;
    private LocalDateTime dataCompetencia;
    private String tributo;
    private String origemLancamento;
    private Long idDebito;
    private Boolean indicaCotaUnica = Boolean.FALSE;
}
