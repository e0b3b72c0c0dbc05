package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A fee (taxa) with its tributo, quantity and value.
 */
@Data
@NoArgsConstructor
public class TaxaDTO {

    private String descricao;

    private Long id;

    private Long quantidade;

    private String tributo;

    private BigDecimal valor;

}
