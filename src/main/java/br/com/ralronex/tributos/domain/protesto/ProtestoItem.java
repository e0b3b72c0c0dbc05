/*
 * Maps one debt-certificate item sent to protest, recording which document, type, exercise and
 * item sequence it refers to, under a key made of the parent protest plus a sequence. The `from`
 * factory builds an item from a protest, a debt-certificate item and a document.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "TRIBPROTESTOITEM")
@Data
public class ProtestoItem implements EloEntity<ProtestoItemId> {

    @Id
    @EmbeddedId
    private ProtestoItemId id;

    @Column(precision = 10)
    private Long exercicioDocumento;

    @Column(precision = 10)
    private Long tipoDocumento;

    @Column(precision = 10)
    private Long documento;

    @Column(precision = 10)
    private Long sequenciaDocumento;

    /**
     * The document number and item sequence come from the certificate item, while type and
     * exercise come from the separate `documento` argument. Only the protest is set on the new id
     * here, so the id's required sequence must be filled in before validation or persistence.
     */
    public static ProtestoItem from(Protesto protesto, DocumentoItemDividaAtiva cda, Documento documento) {
        ProtestoItemId protestoItemId = new ProtestoItemId();
        protestoItemId.setProtesto(protesto);

        ProtestoItem protestoItem = new ProtestoItem();
        protestoItem.setDocumento(cda.getDocumento().getDocumento());
        protestoItem.setTipoDocumento(documento.getTipoDocumento());
        protestoItem.setExercicioDocumento(documento.getExercicio());
        protestoItem.setSequenciaDocumento(cda.getId().getSequenciaItem());
        protestoItem.setId(protestoItemId);

        return protestoItem;
    }

    @Override
    public ProtestoItemId getId() {
        return this.id;
    }

    @Override
    public void setId(final ProtestoItemId id) {
        this.id = id;
    }
}
