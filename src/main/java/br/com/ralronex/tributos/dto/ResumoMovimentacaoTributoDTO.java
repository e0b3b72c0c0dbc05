/*
 * Serializable holder for one tributo movement summary line: the classification, justificativa,
 * fundamentacao and tpDeducao, plus its valorTotal. Lombok generates the accessors.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ResumoMovimentacaoTributoDTO implements Serializable {

    private String classificacaoTributo;

    private String justificativa;

    private String fundamentacao;

    private String tpDeducao;

    private BigDecimal valorTotal;

}
