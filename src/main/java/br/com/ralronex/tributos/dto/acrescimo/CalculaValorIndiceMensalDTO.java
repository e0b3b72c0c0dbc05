/*
 * Carries one month's index inputs: a date, a value, a percent variation, the previous month's
 * index and which calculation type applies.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.enums.TipoCalculoValorIndiceMensal;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class CalculaValorIndiceMensalDTO {

    private LocalDate data;
    private BigDecimal valor;
    private BigDecimal valorPercentualVariacao;
    private BigDecimal valorIndiceMesAnterior;
    private TipoCalculoValorIndiceMensal tipoCalculo;

}
