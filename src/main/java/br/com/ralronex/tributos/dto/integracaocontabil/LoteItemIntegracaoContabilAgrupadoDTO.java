package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Items of a contabilidade integration batch grouped by tributo, classification, legal situation and deduction (read by row mapper).
 */
@Data
@NoArgsConstructor
public class LoteItemIntegracaoContabilAgrupadoDTO {

    /**
     * ClassificacaoTributo code (P, J, M, C or F).
     */
    private String classificacaoTributo;

    private String descricaoTributo;

    private Long idUnicoPessoa;

    private Boolean inscrito;

    private Long situacaoLegal;

    private Long tipoOperacaoDeducao;

    private Long tipoTributo;

    private String tributo;

    private BigDecimal valorDeducao;

    private BigDecimal valorTributo;

}
