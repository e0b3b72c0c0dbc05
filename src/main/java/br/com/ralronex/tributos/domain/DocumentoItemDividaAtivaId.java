/*
 * Composite key of a debt item: the owning document's entity, year, type and number plus the
 * item's sequence, each required by Bean Validation.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Embeddable
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class DocumentoItemDividaAtivaId implements Serializable {

    @NotNull(message = "Entidade é obrigatório para certidão de dívida ativa")
    private Long entidade;
    @NotNull(message = "Documento é obrigatório para certidão de dívida ativa")
    private Long documento;
    @NotNull(message = "Exercicío é obrigatório para certidão de dívida ativa")
    private Long exercicio;
    @NotNull(message = "Tipo Documento é obrigatório para certidão de dívida ativa")
    private Long tipoDocumento;
    @NotNull(message = "Sequencia Item é obrigatório para certidão de dívida ativa")
    private Long sequenciaItem;

    /**
     * The argument order is entidade, exercicio, documento, tipoDocumento, sequenciaItem, so
     * documento comes before tipoDocumento, unlike the field order. Equality compares all five
     * fields through Lombok.
     */
    public static DocumentoItemDividaAtivaId of(Long entidade, Long exercicio, Long documento, Long tipoDocumento, Long sequenciaItem) {
        DocumentoItemDividaAtivaId id = new DocumentoItemDividaAtivaId();
        id.entidade = entidade;
        id.exercicio = exercicio;
        id.tipoDocumento = tipoDocumento;
        id.documento = documento;
        id.sequenciaItem = sequenciaItem;
        return id;
    }
}
