/*
 * Lombok-generated data holder for a JSON body that carries a settlement process reference, a
 * correction date, a payment form and a list of parcelamentos.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class RequestSimularQuitarContratoDTO {
    private Integer idProcessoQuitacao;
    private Integer exercicioProcessoQuitacao;
    /**
     * Jackson reads and writes this date as a yyyy-MM-dd string.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate dataCorrecao;
    private Long formaPagamento;
    private List<ParcelamentoPassivelQuitacaoDTO> parcelamentos;
}
