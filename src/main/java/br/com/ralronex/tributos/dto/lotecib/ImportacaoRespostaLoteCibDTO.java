/*
 * Holds three integer counters and a list of inscription strings, assembled through the
 * Lombok-generated builder and read through the generated getters.
 */
package br.com.ralronex.tributos.dto.lotecib;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ImportacaoRespostaLoteCibDTO {

    private int totalProcessados;
    private int totalEfetivados;
    private int totalComErro;
    private List<String> inscricoesNaoEncontradas;
}
