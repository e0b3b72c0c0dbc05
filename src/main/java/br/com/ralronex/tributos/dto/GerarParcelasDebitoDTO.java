/*
 * Input for splitting a debit into installments from one or more tributos. Bean validation
 * requires at least one tributo, a count and a starting installment of at least 1, and a first due
 * date.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GerarParcelasDebitoDTO {
    
    @Valid
    @NotEmpty(message = "Informe ao menos um tributo")
    List<DebitoManualTributoDTO> tributos = new ArrayList<>();
    
    @NotNull(message = "Informe a quantidade de parcelas")
    @Min(value = 1, message = "A quantidade de parcelas deve ser maior ou igual a 1")
    Long quantidadeParcelas;
    
    @NotNull(message = "Informe a parcela inicial")
    @Min(value = 1, message = "A parcela inicial deve ser maior ou igual a 1")
    Long parcelaInicial;
    
    @NotNull(message = "Informe a data de vencimento inicial")
    LocalDate dataVencimentoInicial;
    
    /**
     * No constraint here or on percentualEntrada, so null passes validation and the fields are
     * optional.
     */
    LocalDate dataCorrecaoInicial;
    
    BigDecimal percentualEntrada;
}
