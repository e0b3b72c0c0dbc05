/*
 * JPA entity for one parcel of a due-date group, identified by a five-part key whose first four
 * parts come from the parent group through @MapsId. The only data column it holds is the payment
 * date. DividaGrupoVencimento assigns its key and back-reference in setDividaTributoParcelaId and
 * uses merge below when reconciling lists.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter 
@Setter
@Table(name = "tribguiagrupovencparcela")
@NoArgsConstructor
@ToString
@EqualsAndHashCode(of = "id")
public class DividaGrupoVencimentoParcela implements EloEntity<DividaGrupoVencimentoParcelaId>, Serializable {

	@EmbeddedId
	private DividaGrupoVencimentoParcelaId id;

	@Column(name = "datapagamento")
	private LocalDate dataPagamento;

	/**
	 * A dívida por vencimento é o pai da relação com as parcelas; a chave da
	 * parcela é derivada da chave do grupo de vencimento.
	 */
	@MapsId("entidade,exercicio,divida,grupoVencimento")
	@ManyToOne
	@JsonIgnore
	@JoinColumns({
		@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
		@JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
		@JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
		@JoinColumn(name = "grupovencimento", referencedColumnName = "grupovencimento")
	})
	@MetaModelIgnore
	private DividaGrupoVencimento dividaGrupoVencimento;

	/**
	 * Returns 0 when there is no id. DividaGrupoVencimento uses this value as the parcel number
	 * when it builds a missing key.
	 */
	@JsonIgnore
	public Long getParcela() {
		return Optional.ofNullable(id)
			.map(DividaGrupoVencimentoParcelaId::getParcela)
			.orElse(0L);
	}

	/**
	 * Copies only the payment date, keeping this parcel's key and parent link; a null date in the
	 * argument overwrites the current one.
	 */
	public void merge(DividaGrupoVencimentoParcela dividaGrupoVencimentoParcela) {
		setDataPagamento(dividaGrupoVencimentoParcela.getDataPagamento());
	}
}
