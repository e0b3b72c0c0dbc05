package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The ITBI parameters of an entity and exercício, flattened by ParametroItbiRepositoryImpl's query: the
 * collection guide and the revenue and rate of each transfer kind (normal, financed, financed paid in cash,
 * consent). The property names match the query's column labels.
 */
@Data
@NoArgsConstructor
public class ParametroItbiFlatDTO {

    private Long parametroitbi;

    private String descricao;

    private Long guiarecolhimento;

    private String receitanormal;

    private BigDecimal aliquotanormal;

    private String receitafinanciado;

    private BigDecimal aliquotafinanciado;

    private String receitafinanciadoavista;

    private BigDecimal aliquotafinanciadoavista;

    private String receitaanuencia;

    private BigDecimal aliquotaanuencia;

}
