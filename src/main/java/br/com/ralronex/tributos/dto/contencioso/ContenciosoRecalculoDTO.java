/*
 * Carries the input of a recalculation: type, tipoVencimento, debt id, reference and first-parcela
 * dates, and the debits affected.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.enums.TipoRecalculoContencioso;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ContenciosoRecalculoDTO {

    private TipoRecalculoContencioso tipo;

    private String tipoVencimento;

    private Long idDivida;

    private LocalDate dataReferencia;

    private LocalDate dataPrimeiraParcela;

    /**
     * Starts as an empty list, so a new DTO has no null list.
     */
    private List<ContenciosoDebito> debitos = new ArrayList<>();

}
