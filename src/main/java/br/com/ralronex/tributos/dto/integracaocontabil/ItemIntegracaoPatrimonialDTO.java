package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One patrimonial movement (inscription, cancellation, reversal...) read by the patrimonial integration queries:
 * the entity and date it belongs to, the tributo with its classification and legal situation, the value and the
 * deduction data.
 */
@Data
@NoArgsConstructor
public class ItemIntegracaoPatrimonialDTO {

    private Long entidade;

    private LocalDate dataMovimentacao;

    private TipoMovimentoPatrimonial tipoMovimento;

    private String tipoOperacaoDeducao;

    private String tributo;

    private String descricaoTributo;

    /**
     * ClassificacaoTributo code (P, J, M, C or F).
     */
    private String classificacaoTributo;

    /**
     * SituacaoLegal value.
     */
    private Long situacaoLegal;

    private BigDecimal valor;

    private Long idDebito;

    private Long tipoDeducao;

    private Long tipoTributo;

    private Long idDebitoParcelaReceita;

    private Long idUnicoPessoa;

    /**
     * The grouping key of the movement: its entity and date.
     */
    public ItemIntegracaoPatrimonialAgrupadorDTO toItemIntegracaoPatrimonialAgrupador() {
        return ItemIntegracaoPatrimonialAgrupadorDTO.from(entidade, dataMovimentacao);
    }

}
