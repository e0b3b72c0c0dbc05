/*
 * Holds the chosen formas de pagamento and the gerarCarne flag.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.FormaPagamento;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ContenciosoRecalculoGerarBoletoDTO {

    private List<FormaPagamento> formasDePagamento = new ArrayList<>();

    /**
     * Defaults to FALSE, so an unset flag reads as false rather than null.
     */
    private Boolean gerarCarne = Boolean.FALSE;
}
