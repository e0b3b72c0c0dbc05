package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A judicial process filed for a dívida ativa petition: the petition (number and exercício) and the process
 * number and filing date written to its installments.
 */
@Data
@NoArgsConstructor
public class ProcessoAjuizadoDTO {

    private Long numeroPeticao;

    private Long exercicioPeticao;

    private String numeroProcesso;

    private LocalDate dataAjuizamento;

}
