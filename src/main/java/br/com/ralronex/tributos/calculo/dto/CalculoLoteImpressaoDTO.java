/*
 * Flattens a print-batch entity into a mutable transfer object. It copies the batch's own fields,
 * the description of its generation-batch configuration, and the id, payment-form flag and status
 * of the calculation that configuration belongs to. Lombok supplies the no-argument constructor,
 * accessors, toString, and equals/hashCode over all twelve fields.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.domain.SituacaoLoteGeracaoArquivo;

import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class CalculoLoteImpressaoDTO {

    private Long id;
    private String descricao;
    private Long ordem;
    private Long quantidadeItens;
    private String descricaoConfiguracaoLote;
    private Long idCalculo;
    private Boolean necessitaConfigurarFormasPagamento;
    private SituacaoCalculo situacaoCalculo;
    private LocalDate dataGeracaoArquivo;
    private LocalDate dataGeracaoCarnePdf;
    private SituacaoLoteGeracaoArquivo situacao;
    private UUID idArquivoGrafica;

    /**
     * Reads through the batch to its generation configuration and then to that configuration's
     * calculation, so neither link may be null or a NullPointerException is thrown.
     */
    public static CalculoLoteImpressaoDTO of(final CalculoLoteImpressao calculoLoteImpressao) {
        var dto = new CalculoLoteImpressaoDTO();
        dto.setId(calculoLoteImpressao.getId());
        dto.setDescricao(calculoLoteImpressao.getDescricao());
        dto.setOrdem(calculoLoteImpressao.getOrdem());
        dto.setQuantidadeItens(calculoLoteImpressao.getQuantidadeItens());
        dto.setDescricaoConfiguracaoLote(calculoLoteImpressao.getCalculoGeracaoLote().getDescricao());
        dto.setIdCalculo(calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId());
        dto.setDataGeracaoArquivo(calculoLoteImpressao.getDataGeracaoArquivo());
        // The DTO is freshly built, so a null PDF date leaves the field null either way.
        Optional.ofNullable(calculoLoteImpressao.getDataGeracaoCarnePdf()).ifPresent(dto::setDataGeracaoCarnePdf);
        // Reached by the same chain as the id copied above, so both refer to one calculation.
        var calculo = calculoLoteImpressao.getCalculoGeracaoLote().getCalculo();
        dto.setNecessitaConfigurarFormasPagamento(calculo.getNecessitaConfigurarFormasPagamento());
        dto.setSituacaoCalculo(calculo.getSituacao());
        dto.setSituacao(calculoLoteImpressao.getSituacao());
        dto.setIdArquivoGrafica(calculoLoteImpressao.getIdArquivoGrafica());
        return dto;
    }
}
