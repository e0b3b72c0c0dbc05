/*
 * Holds one petition item: the tax document, its linked certificate, the taxpayer and the charged
 * amounts. Lombok @Data generates the accessors, except the hand-written total getter, which
 * derives the total from the four amount fields.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang3.ObjectUtils;

@Data
public class DocumentoItemPeticaoDTO {

    private Long entidade;
    private Long exercicio;
    private Long tipoDocumento;
    private Long documento;
    private Long exercicioCertidao;
    private Long tipoDocumentoCertidao;
    private String descricaoTipoDocumentoCertidao;
    private Long documentoCertidao;
    private LocalDate dataEmissaoCertidao;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long pessoa;
    private String nomeContribuinte;
    private String cpfCnpj;
    private BigDecimal valor;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    /**
     * Lombok still generates a setter for this field, but the getter below never reads it, so a
     * value set here is never returned.
     */
    private BigDecimal valorTotal;
    private Long idDocumentoCertidao;
    private String situacaoDescricaoCertidao;
    private Boolean canceladoCertidao;

    public BigDecimal getValorTotal(){
        // A null amount counts as zero. For example, valor 100, juros 5, multa null and correcao
        // 2.50 give 107.50.
        return ObjectUtils.defaultIfNull(valor, BigDecimal.ZERO)
                .add(ObjectUtils.defaultIfNull(valorJuros, BigDecimal.ZERO))
                .add(ObjectUtils.defaultIfNull(valorMulta, BigDecimal.ZERO))
                .add(ObjectUtils.defaultIfNull(valorCorrecao, BigDecimal.ZERO));
    }

}
