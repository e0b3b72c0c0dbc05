/*
 * Persistent image-type record in tribtipoimagem holding an id and a description. It is
 * Serializable so it can travel in serialized form.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@Entity
@Table(name = "tribtipoimagem")
public class TipoCadastroGeralImagem implements EloEntity<Long>, Serializable {

    @Id
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "s_tipoimagem", applyOnMerge = true)
    @Column(name = "idtipoimagem")
    private Long id;

    private String descricao;
}
