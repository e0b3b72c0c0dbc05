/*
 * JPA lookup entity for TRIBMODALIDADEPUBLICIDADE holding a description per modality, keyed by
 * column modalidadepublicidade with sequence s05modalidadepublicidade; equality and hash code use
 * only that id, so unsaved instances with null ids compare equal.
 */
package br.com.ralronex.tributos.domain.publicidade;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "TRIBMODALIDADEPUBLICIDADE")
@Data
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ModalidadePublicidade implements EloEntity<Long> {

    @Id
    @Column(name = "modalidadepublicidade")
    @EloSequence(sequenceName = "s05modalidadepublicidade")
    @EqualsAndHashCode.Include
    private Long id;

    private String descricao;
    
}
