/*
 * Audited JPA entity for TRIBPESSOAMOBILIARIO with a numeric key, a description and a complement.
 * Envers keeps a revision history of its changes, and Lombok derives equality from the id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.envers.Audited;

@Data @Entity @Audited
@Table(name = "TRIBPESSOAMOBILIARIO")
@EqualsAndHashCode(of = "id")
public class PessoaMobiliario implements EloEntity<Long>, Serializable {
	
	/**
	 * The key is stored in column PESSOAMOBILIARIO and carries the sequence annotation named
	 * s05PessoaMobiliario.
	 */
	@Id @EloSequence(sequenceName = "s05PessoaMobiliario") @Caption("Pessoa Mobiliário") 
	@Column(name = "PESSOAMOBILIARIO")
	private Long id;
	
	/**
	 * The schema caps descricao at 50 characters and complemento at 100.
	 */
	@Caption("Descrição") @Column(length = 50)
	private String descricao;
	
	@Caption("Complemento") @Column(length = 100)
	private String complemento;
	
	
}
