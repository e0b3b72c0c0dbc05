/*
 * JPA entity for table cnaeservico that links one Cnae to a Servico and a
 * ServicoDesdobroMunicipal. It is the owning side of the cnaeServico list in Cnae, so the cnae
 * column is written from this object's cnae field.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "cnaeservico")
public class CnaeServico implements EloEntity<Long> {

    @Id
    @Setter
    @Column(name = "idcnaeservico")
    @EloSequence(applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "cnae")
    private Cnae cnae;

    @ManyToOne
    @JoinColumn(name = "idservico", referencedColumnName = "idservico")
    private Servico servico;

    @ManyToOne
    @JoinColumn(name = "idservicodesdobro", referencedColumnName = "id")
    private ServicoDesdobroMunicipal servicoDesdobroMunicipal;
}
