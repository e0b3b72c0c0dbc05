/*
 * Carries one project calculation record: the project, one of its items, the property record and
 * its frontage data, keyed by ProjetoPK through the parent class. Lombok generates accessors and
 * equality, with equality including the parent's fields.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.projeto.CalculoProjetoAggregateKey;

import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public class ProjetoCalculoDTO extends CadastroCalculoDTO<ProjetoPK> {

	private ProjetoDTO projeto;
	private ProjetoItemDTO item;
	private ImobiliarioDTO cadastro;
	private ImobiliarioTestadaDTO testada;
	private ImobiliarioTestadaGenericaDTO testadaGenerica;

	/**
	 * Returns a fresh key built with its no-argument constructor, so nothing from this DTO is
	 * copied into it.
	 */
	public CalculoProjetoAggregateKey buildKeyCalculo() {
		return new CalculoProjetoAggregateKey();
	}

	/**
	 * Adds the other record's item area into this record's item and returns this, so it can serve
	 * as a reduce step; both items must be non-null, and a null area counts as zero, e.g. 120.5
	 * plus null gives 120.5.
	 */
	public ProjetoCalculoDTO somarAreas(ProjetoCalculoDTO projetoCalculoDTO) {
		Double areaAtual = Optional.ofNullable(item.getAreaTotal()).orElse(0.0d);
		Double areaSomada = Optional.ofNullable(projetoCalculoDTO.getItem().getAreaTotal()).orElse(0.0d);

		item.setAreaTotal(areaAtual + areaSomada);
		return this;
	}
}
