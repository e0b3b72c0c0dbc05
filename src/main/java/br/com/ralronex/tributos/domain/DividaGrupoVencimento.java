/*
 * JPA entity for one due-date group of a Divida. It stores the number of parcels, a base date, a
 * minimum parcel value and a total debt, and owns an ordered list of parcels. Its composite key
 * takes entidade, exercicio and divida from the parent Divida through @MapsId. Each parcel's key
 * extends this group's key with a parcel number. The id must be set before
 * setDividaTributoParcelaId runs, because it fills in missing parcel keys and back-references from
 * it; mergeParcelas then reconciles an incoming parcel list with the current one.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.util.ListUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter 
@Setter
@Table(name = "tribguiarecolhimentogrupovenc")
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DividaGrupoVencimento implements EloEntity<DividaGrupoVencimentoId>, Serializable {

	/**
	 * Added to the highest existing group number to get the next one in
	 * getProximoNumeroVencimento.
	 */
	private static final Long ACRESCIMO_DE_SEQUENCIA = 1L;

	@EmbeddedId
	private DividaGrupoVencimentoId id;
	
	@Column(name = "numeroparcelas")
	private Integer numeroParcelas;

	@Column(name = "databasegrupo")
	private LocalDate dataBase;

	@Column(name = "valorminimoparcela")
	private BigDecimal valorMinimoParcela = BigDecimal.ZERO;

	@Column(name = "valortotaldebito")
	private BigDecimal valorTotalDebito = BigDecimal.ZERO;

	/**
	 * A dívida é o pai da relação com o grupo de vencimento; a chave do
	 * grupo de vencimento é derivada da chave da dívida.
	 */
	@MapsId("entidade,exercicio,divida")
	@ManyToOne
	@JsonIgnore
	@JoinColumns({
		@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
		@JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
		@JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento")
	})
	@MetaModelIgnore
	private Divida divida;

	/**
	 * With orphanRemoval, a parcel dropped from this list is deleted, so mergeParcelas edits this
	 * same list in place.
	 */
	@OneToMany(mappedBy = "dividaGrupoVencimento", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy(value = "id.parcela")
	@JsonIgnoreProperties("dividaGrupoVencimento")
	private List<DividaGrupoVencimentoParcela> parcelas = new ArrayList<>();

	public void setDividaTributoParcelaId() {
		parcelas.forEach(parcela -> {
			if (Objects.isNull(parcela.getId())
				|| Objects.isNull(parcela.getId().getGrupoVencimento())) {
				parcela.setId(DividaGrupoVencimentoParcelaId.builder()
					.entidade(getId().getEntidade())
					.exercicio(getId().getExercicio())
					.divida(getId().getDivida())
					.grupoVencimento(getGrupoVencimento())
					.parcela(parcela.getParcela())
					.build());
			}

			parcela.setDividaGrupoVencimento(this);
		});
	}

	@JsonIgnore
	public Long getGrupoVencimento() {
		// A group without an id counts as 0, so unsaved groups do not affect the maximum in
		// getProximoNumeroVencimento.
		return Optional.ofNullable(id)
			.map(DividaGrupoVencimentoId::getGrupoVencimento)
			.orElse(0L);
	}

	@JsonIgnore
	public Long getProximoNumeroVencimento() {
		// Needs divida to be set. If the sibling groups are numbered 1 and 3, the result is
		// max(0,1,3)+1 = 4; with no groups it is 0+1 = 1.
		return divida.getGruposVencimento().stream()
			.map(DividaGrupoVencimento::getGrupoVencimento)
			.reduce(0L, Long::max) + ACRESCIMO_DE_SEQUENCIA;
	}

	/**
	 * Combines the current and incoming parcels with ListUtils.merge, matching them by getId and
	 * passing DividaGrupoVencimentoParcela::merge as the combiner.
	 */
	public void mergeParcelas(List<DividaGrupoVencimentoParcela> novasParcelas) {
		List<DividaGrupoVencimentoParcela> merged = ListUtils.merge(
			getParcelas(),
			novasParcelas,
			DividaGrupoVencimentoParcela::getId,
			DividaGrupoVencimentoParcela::merge
		);
		// Clearing and refilling keeps the managed collection instance, so parcels left out of the
		// result are orphan-removed.
		getParcelas().clear();
		getParcelas().addAll(merged);
	}
}
