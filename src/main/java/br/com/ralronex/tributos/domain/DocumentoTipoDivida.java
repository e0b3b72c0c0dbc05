/*
 * Maps one pending-debt rule of a document type: a required guiaRecolhimento value and a required
 * ComportamentoDebitoPendente, linked to the owning DocumentoTipo through the tipodocumento
 * column.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Entity
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(exclude = "tipoDocumento")
@Table(name = "TRIBDOCUMENTOTIPODIVIDA")
public class DocumentoTipoDivida implements EloEntity<Long>, Serializable {

    /**
     * Filled from the named database sequence by EloSequence; equality and hash code use only this
     * id.
     */
    @Id
    @EloSequence(sequenceName =  "S_TRIBDOCUMENTOTIPODIVIDA_ID", applyOnMerge = true)
    private Long id;

    /**
     * Loaded lazily and left out of toString, so printing the entity never touches the
     * association.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipodocumento")
    private DocumentoTipo tipoDocumento;

    @NotNull
    @Column(name = "guiarecolhimento")
    private Long guiaRecolhimento;

    /**
     * Stored as the constant's name in a 10-character column, so every constant name must fit in
     * 10 characters.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "comportamento", length = 10)
    private ComportamentoDebitoPendente comportamento;

}
