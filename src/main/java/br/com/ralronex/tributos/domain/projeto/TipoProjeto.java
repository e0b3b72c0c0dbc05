/*
 * Maps table tribtipoprojeto to a JPA entity for a project type. It links lazily to a
 * TipoTipoProjeto and to a DocumentoTipo, and carries flags, numeric codes and an entry
 * percentage. No field has a validation constraint, and only the percentage has a default value,
 * zero.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.DocumentoTipo;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@Table(name = "tribtipoprojeto")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class TipoProjeto implements EloEntity<Long> {

    @Id
    @Column(name = "tipoprojeto")
    @EloSequence(sequenceName = "s05cdstipoprojeto")
    private Long id;

    private String descricao;

    /**
     * With lazy fetch, reading this association outside an open persistence context can raise a
     * lazy initialization error.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipotipoprojeto")
    private TipoTipoProjeto tipoTipoProjeto;

    /**
     * Joins on the target's tipodocumento column, which is named explicitly through
     * referencedColumnName.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipodocumento", referencedColumnName = "tipodocumento")
    private DocumentoTipo tipoDocumento;

    private Boolean emiteDocumento;
    private Boolean projeto;
    private Boolean ativo;
    private Long assunto;
    private String complementoAssunto;
    private Long localDestino, localOrigem;
    private Long prazoPagamento;

    /**
     * The field name differs from the column, so the column name is given explicitly.
     */
    @Column(name = "percentualentrada")
    private BigDecimal percentualDeEntrada = BigDecimal.ZERO;
}
