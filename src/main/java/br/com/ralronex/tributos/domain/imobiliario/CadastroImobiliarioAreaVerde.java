/*
 * Audited JPA entity for one green-area entry of a property registration: its type, its area, a
 * flag for whether it counts in calculation, and a value that is not audited. merge overwrites an
 * existing row's editable fields from another instance, and copy produces a duplicate without an
 * id.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.TipoAreaVerde;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.springframework.beans.BeanUtils;

/**
 * toString, equals and hashCode use only id; Envers writes revisions to the _AUD table named here.
 */
@Entity
@Table(name = "TRIBIMOBILIARIOAREAVERDE")
@Data
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Audited
@AuditTable(value = "TRIBIMOBILIARIOAREAVERDE_AUD")
public class CadastroImobiliarioAreaVerde implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOAREAVERDE_ID", applyOnMerge = true)
    private Long id;

    @Caption("Sequência")
    private Long sequencia;

    /**
     * Persisted through BooleanToStringConverter rather than as a native boolean; defaults to
     * FALSE.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Considera para Cálculo")
    private Boolean consideraParaCalculo = Boolean.FALSE;

    /**
     * Envers records which TipoAreaVerde is referenced but does not audit that entity itself.
     */
    @ManyToOne
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @Caption("Tipo Área Verde")
    @DiffRevisionIgnoreProperties("id")
    private TipoAreaVerde tipoAreaVerde;

    @Caption("Área")
    private BigDecimal area = BigDecimal.ZERO;

    /**
     * valor is left out of the audit table.
     */
    @NotAudited
    private BigDecimal valor = BigDecimal.ZERO;

    /**
     * Copies only area, type and the calculation flag; id, sequencia and valor keep this
     * instance's values, and the type is shared by reference.
     */
    public void merge(CadastroImobiliarioAreaVerde novaAreaVerde) {
        this.area = novaAreaVerde.getArea();
        this.tipoAreaVerde = novaAreaVerde.getTipoAreaVerde();
        this.consideraParaCalculo = novaAreaVerde.getConsideraParaCalculo();
    }

    public CadastroImobiliarioAreaVerde copy() {
        CadastroImobiliarioAreaVerde cadastroImobiliarioAreaVerde = new CadastroImobiliarioAreaVerde();
        // Shallow copy that skips id, so the duplicate has a null id and points to the same
        // TipoAreaVerde instance, while sequencia and valor are copied as well.
        BeanUtils.copyProperties(this, cadastroImobiliarioAreaVerde, "id");
        return cadastroImobiliarioAreaVerde;
    }
}
