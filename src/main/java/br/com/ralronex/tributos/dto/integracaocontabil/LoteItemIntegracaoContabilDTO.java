/*
 * Holds one item of an accounting-integration lot, pairing a tax's code, description,
 * classification, legal status and value with a deduction type and amount; Lombok generates
 * accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Generated equals compares BigDecimal fields including scale, so 1.0 and 1.00 make items unequal.
 */
@Data
public class LoteItemIntegracaoContabilDTO {
    private TipoMovimento tipoMovimento;
    private String tributo;
    private String descricaoTributo;
    private ClassificacaoTributo classificacao;
    private SituacaoLegal situacaoLegal;
    private BigDecimal valorTributo;
    private Long tipoOperacaoDeducao;
    private BigDecimal valorDeducao;
    private Long tipoTributo;
    /**
     * A Boolean wrapper, so it can be null, and Lombok names its getter getInscrito rather than
     * isInscrito.
     */
    private Boolean inscrito;
    private Long idUnicoPessoa;
}
