/*
 * Request body for applying a discount to a special boleto: a required discount type, an optional
 * amount and the boleto data.
 */
package br.com.ralronex.tributos.dto.boleto;

import br.com.ralronex.tributos.dto.enums.TipoDescontoBoletoEspecial;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BoletoEspecialDescontoDTO {

    @NotNull
    private TipoDescontoBoletoEspecial tipoDesconto;

    private BigDecimal valorDesconto;

    private BoletoEspecialDTO dadosBoleto;
}
