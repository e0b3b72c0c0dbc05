/*
 * Audited JPA entity for TRIBCONDOMINIO rows: a condominium tied to one Setor through
 * TRIBSETOR_IDKEY, with its own number, description, type and situation. Hibernate Envers keeps
 * revisions of its changes, and equality uses id only.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

/**
 * Condominium of properties within a sector.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBCONDOMINIO")
public class Condominio implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBCONDOMINIO_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Default eager many-to-one; TRIBSETOR_IDKEY is the only sector column this entity writes.
     */
    @ManyToOne
    @JoinColumn(name = "TRIBSETOR_IDKEY")
    private Setor setor;

    /**
     * A number of its own, kept apart from the generated key id.
     */
    @Caption("Código")
    private Long condominio;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Legacy key columns (distrito, setor) that the database trigger fills from TRIBSETOR_IDKEY.
     */
    @Column(name = "distrito", insertable = false, updatable = false)
    private String distritoCodigo;

    /**
     * Like distritoCodigo, JPA never writes it, so a value set in memory is not saved; the
     * database value shows up once the row is read again.
     */
    @Column(name = "setor", insertable = false, updatable = false)
    private String setorCodigo;

    @Caption("Tipo")
    private TipoCondominio tipoCondominio;

    @Caption("Situação")
    private SituacaoCondominio situacaoCondominio;
}
