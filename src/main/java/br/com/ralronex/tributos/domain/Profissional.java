/*
 * JPA entity for a professional whose key is the linked Pessoa, holding that person's professions.
 * Derived getters pick one principal profession and read its CBO description or license number
 * from it, falling back to the person's main activity for the description.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "Profissional")
public class Profissional implements EloEntity<ProfissionalId> {

	@EmbeddedId
	private ProfissionalId id;
	private Boolean autorProjeto;
	private LocalDate dataCadastro;
	private LocalDate dataIssqn;
	@Length(max = 20)
	private String inscricaoIssqn;
	@Length(max = 250)
	private String usuario;

	/**
	 * Kept out of JSON. The foreign key is read-only here, so links are written from the
	 * ProfissionalProfissao side; the list is final, so it is changed in place.
	 */
	@JsonIgnore
	@OneToMany(cascade = CascadeType.REMOVE, orphanRemoval = true)
	@JoinColumn(name = "pessoa", insertable = false, updatable = false, nullable = false)
	@Caption("Profissional Profissões")
	private final List<ProfissionalProfissao> profissionalProfissoes = new ArrayList<>();

	// With a single profession it only has to be active; otherwise the active one flagged as principal is used
	@JsonIgnore
	public ProfissionalProfissao getProfissaoPrincipal() {
		// A lone inactive profession yields null even if flagged principal; with several, list
		// order decides among matches and null means none is both principal and active.
		if (Objects.equals(profissionalProfissoes.size(), 1)) {
			return profissionalProfissoes.stream()
					.filter(pp -> Boolean.TRUE.equals(pp.getAtivo()))
					.findFirst()
					.orElse(null);
		}

		return profissionalProfissoes.stream()
				.filter(pp -> Boolean.TRUE.equals(pp.getPrincipal()) && Boolean.TRUE.equals(pp.getAtivo()))
				.findFirst()
				.orElse(null);
	}

	public String getDescricaoProfissaoPrincipal() {
		// The orElse argument is evaluated even when a CBO description exists, so id and its
		// pessoa must be set.
		return Optional.ofNullable(getProfissaoPrincipal())
				.filter(pp -> Objects.nonNull(pp.getCbo()))
				.map(ProfissionalProfissao::getCbo)
				.map(Cbo::getDescricao)
				.orElse(id.getPessoa().getAtividadePrincipal());
	}

	public String getCarteiraPrincipal() {
		return Optional.ofNullable(getProfissaoPrincipal())
				.map(ProfissionalProfissao::getNumeroCarteiraProfissional)
				.orElse(null);
	}

	public Long getNextSequencia() {
		// Sequences 1 and 3 give 4, and an empty list gives 1; each sequencia must be non-null for
		// the comparison.
		return profissionalProfissoes.stream()
				.map(ProfissionalProfissao::getSequencia)
				.max(Long::compare)
				.map(max -> max + 1)
				.orElse(1L);
	}

	@Override
	public void setId(final ProfissionalId id) {
		this.id = id;
	}
}
