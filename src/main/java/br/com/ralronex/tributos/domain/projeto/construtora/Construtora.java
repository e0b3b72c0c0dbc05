/*
 * Maps a row of tribconstrutora to a JPA entity holding a general registration record, a validity
 * date, an active flag and a list of professionals linked through the tribconstrutoraprofissional
 * join table. In JSON output the registration keeps only three of its properties, and each
 * professional leaves out profissionalProfissoes.
 */
package br.com.ralronex.tributos.domain.projeto.construtora;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Profissional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.time.LocalDate;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok equality uses only id, and toString leaves out the lazy cadastroGeral and the
 * profissionais list, so neither touches those associations.
 */
@Entity
@Table(name = "tribconstrutora")
@Getter
@Setter
@ToString(exclude = {"cadastroGeral", "profissionais"})
@EqualsAndHashCode(callSuper = false, of = "id")
public class Construtora implements EloEntity<Long> {
	
	// Primary key in column idconstrutora and the only field that equals and hashCode compare, so
	// two unsaved instances with null ids are equal.
	@Id
	@Column(name = "idconstrutora")
	@EloSequence(applyOnMerge = true)
	private Long id;
	
	// Composite foreign key: tipocadastro and cadastrogeral together must match the same-named
	// columns of CadastroGeral, and the record is only loaded when first accessed.
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIncludeProperties({"tipoCadastro", "cadastroGeral", "pessoa"})
	@JoinColumns({ @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
			@JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral") })
	private CadastroGeral cadastroGeral;
	
	private LocalDate validade;
	
	private Boolean ativo;
	
	// Each join-table row pairs idconstrutora with the professional's pessoa column, and
	// ManyToMany defaults to lazy loading.
	@ManyToMany
	@JoinTable(
			name = "tribconstrutoraprofissional",
	        joinColumns = @JoinColumn(name = "idconstrutora"),
	        inverseJoinColumns = @JoinColumn(name = "pessoa"))
	@JsonIgnoreProperties("profissionalProfissoes")
	private List<Profissional> profissionais;

}
