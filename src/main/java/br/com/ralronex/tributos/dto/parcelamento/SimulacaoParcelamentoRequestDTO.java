package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString(includeFieldNames = true)
public class SimulacaoParcelamentoRequestDTO {

    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long idParamParcelamento;
    private Long requerente;
    private Long numeroParcela;
    /**
     * Starts as an empty list rather than null; the setter replaces it, null included.
     */
    private List<Long> idDebitos = new ArrayList<>();
    /**
     * Starts at zero rather than null unless set.
     */
    private BigDecimal valorTotal = BigDecimal.ZERO;
    /**
     * Pessoa id of the taxpayer the simulation is for, carried into the simulation.
     */
    private Long contribuinte;
    /**
     * True when the debts are already in an instalment plan: the first instalment is then left out
     * of the minimum-value check.
     */
    private Boolean possuiDebitosJaParcelados;
}
