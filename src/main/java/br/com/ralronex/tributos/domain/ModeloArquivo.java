/*
 * Maps a modeloarquivo row with a sequence-generated id, keyed for equality by id alone, so two
 * unsaved instances with null ids compare equal.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@ToString(of = {"id", "descricao"})
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "modeloarquivo")
public class ModeloArquivo implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "seq_modeloarquivo")
    private Long id;

    private String modulo;

    private Long modeloArquivo;

    private String descricao;
}
