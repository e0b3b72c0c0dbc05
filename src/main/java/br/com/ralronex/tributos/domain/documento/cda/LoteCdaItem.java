/*
 * Persists one item of a CDA lot, tied to a cadastro geral, an optional documento and its parent
 * LoteCda, and owns its detail, person and protest-error rows through cascading, orphan-removing
 * collections. Its total exists twice: valorTotal is filled by a database subquery when the row is
 * loaded, while calculateValorTotal sums the detail rows held in memory. getItensAgrupados merges
 * detail rows into LoteCdaItemAgrupadoDTO groups with summed amounts. Details added through
 * addDetalhe need setChildrenId, or their own setLoteItem, before saving so the non-null
 * idlotecdaitem column is filled.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.protesto.GeracaoProtestoErro;
import br.com.ralronex.tributos.dto.LoteCdaItemAgrupadoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.Formula;

@Entity
@Table(name = "triblotecdaitem")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LoteCdaItem implements EloEntity<Long> {
	
	@Id
	@EloSequence(sequenceName = "SLOTECDAITEM", applyOnMerge = true)
	@EqualsAndHashCode.Include
	private Long id;
	
	@NotNull
	private Long sequencia;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="TRIBCADASTROGERAL_IDKEY", nullable = false)
	@JsonIncludeProperties({"tipoCadastro", "cadastroGeral", "pessoa"})
	private CadastroGeral cadastroGeral;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IDDOCUMENTO")
	@JsonIncludeProperties({"id", "exercicio", "documento", "cancelado", "urlArquivoAssinado" })
	private Documento documento;
	
	/**
	 * Hidden from JSON and toString so serializing or printing an item does not walk back up to
	 * its lot.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idlotecda", referencedColumnName = "id", nullable = false)
	@JsonIgnore
	@MetaModelIgnore
	@ToString.Exclude
	private LoteCda lote;
	
	@OneToMany(mappedBy = "loteItem", orphanRemoval = true, cascade = CascadeType.ALL)
	private List<LoteCdaItemDetalhe> itemDetalhes = new ArrayList<>();
	
	@OneToMany(mappedBy = "loteItem", orphanRemoval = true, cascade = CascadeType.ALL)
	private List<LoteCdaItemPessoa> itemPessoas = new ArrayList<>();
	
	/**
	 * Read by the database at load and not recomputed when itemDetalhes changes in memory; by SQL
	 * SUM rules it is null when the item has no detail rows, where calculateValorTotal gives zero.
	 */
	@Formula("(select sum(tplid.valor + tplid.VALORCORRECAO + tplid.VALORJUROS + tplid.VALORMULTA) " +
			" from triblotecdaitemdetalhe tplid " +
			" where tplid.idlotecdaitem = id)")
	private BigDecimal valorTotal;
	
	@OneToMany(mappedBy = "loteCdaItem", orphanRemoval = true, cascade = CascadeType.ALL)
	private List<GeracaoProtestoErro> erroGeracaoProtesto = new ArrayList<>();
	
	@JsonIgnore
	public void setChildrenId() {
		itemDetalhes.forEach(loteCdaItemDetalhe -> loteCdaItemDetalhe.setLoteItem(this));
	}

	public BigDecimal calculateValorTotal() {
		// Sums each detail's four amounts over the in-memory list, starting from zero, so an item
		// with no details yields 0.
		return itemDetalhes.stream().map(LoteCdaItemDetalhe::getValorTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	public List<LoteCdaItemAgrupadoDTO> getItensAgrupados() {
		// Details whose value-free DTOs are equal fall into one group, keyed by that DTO.
		Map<LoteCdaItemAgrupadoDTO, List<LoteCdaItemDetalhe>> itensDetalhesAgrupados = itemDetalhes.stream()
				.collect(Collectors.groupingBy(LoteCdaItemAgrupadoDTO::ofWithoutValues));
		List<LoteCdaItemAgrupadoDTO> itens = new ArrayList<>();
		itensDetalhesAgrupados.forEach((loteCdaItemAgrupadoDTO, loteCdaItemDetalhes) ->
				itens.add(loteCdaItemDetalhes.stream().map(LoteCdaItemAgrupadoDTO::of)
						.reduce(loteCdaItemAgrupadoDTO, (item, acumulator) -> {
							acumulator.setValor(acumulator.getValor().add(item.getValor()));
							acumulator.setValorJuros(acumulator.getValorJuros().add(item.getValorJuros()));
							acumulator.setValorMulta(acumulator.getValorMulta().add(item.getValorMulta()));
							acumulator.setValorCorrecao(acumulator.getValorCorrecao().add(item.getValorCorrecao()));
							return acumulator;
						})));
		// The order of groupingBy's map is not defined, so the list is sorted by exercicio, then
		// divida, subDivida and parcela.
		return itens.stream()
				.sorted(Comparator.comparing(LoteCdaItemAgrupadoDTO::getExercicio)
						.thenComparing(LoteCdaItemAgrupadoDTO::getDivida)
						.thenComparing(LoteCdaItemAgrupadoDTO::getSubDivida)
						.thenComparing(LoteCdaItemAgrupadoDTO::getParcela))
				.collect(Collectors.toList());
	}
	
	public void addDetalhe(LoteCdaItemDetalhe detalhe) {
		// Does not set the detail's loteItem back-reference.
		this.itemDetalhes.add(detalhe);
	}
}
