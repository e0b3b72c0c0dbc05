/*
 * Builds a snapshot of a replaced project for debit generation: its id parts, area and debit flag,
 * plus one item's utilizacao and the summed area of the replaced project's items with that same
 * utilizacao. The sum drops to zero when an entry in adicionados already points at that utilizacao
 * through its projetoSubstituido.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ProjetoItemSubstituidoGeraDebitoDTO {
	private Long entidade;
	private Long exercicio;
	private Long projeto;
	private Long utilizacao;
	private BigDecimal areaItemPorUtilizacao;
	private BigDecimal areaProjeto;
	private boolean possuiDebito;

	/**
	 * substituido, its id and the item's utilizacao are dereferenced directly, so none may be
	 * null; the area comes from getAreaItemPorUtilizacao with the same three arguments.
	 */
	public static ProjetoItemSubstituidoGeraDebitoDTO from(Projeto substituido, ProjetoItem item, List<ProjetoItemGeraDebitoDTO> adicionados) {
		return ProjetoItemSubstituidoGeraDebitoDTO.builder()
			.entidade(substituido.getId().getEntidade())
			.exercicio(substituido.getId().getExercicio())
			.projeto(substituido.getId().getProjeto())
			.areaProjeto(substituido.getArea())
			.possuiDebito(substituido.possuiDebito())
			.utilizacao(item.getUtilizacao().getId())
			.areaItemPorUtilizacao(getAreaItemPorUtilizacao(substituido, item, adicionados))
			.build();
	}

	// Soma as áreas dos itens do projeto substituído com a mesma utilização do item
	private static BigDecimal getAreaItemPorUtilizacao(Projeto substituido, ProjetoItem item, List<ProjetoItemGeraDebitoDTO> adicionados) {
		// The naoAdicionado test looks only at item, not at i, so it keeps or drops all matching
		// items together. For example, items of utilizacao 5 with areas 10 and 20 give 30, but
		// give 0 if an added entry already holds utilizacao 5. No matching item gives ZERO.
		return substituido.getItens().stream()
			.filter(i -> Objects.equals(i.getUtilizacao().getId(), item.getUtilizacao().getId()) && naoAdicionado(item, adicionados))
			.map(ProjetoItem::getArea)
			.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	// Verdadeiro quando nenhum adicionado já referencia a utilização do item como substituída
	private static boolean naoAdicionado(ProjetoItem item, List<ProjetoItemGeraDebitoDTO> adicionados) {
		return adicionados.stream()
			.noneMatch(adicionado -> {
				// An added entry with no projetoSubstituido yields null, which matches only when
				// the item's utilizacao id is also null; an empty adicionados list always returns
				// true.
				Long utilizacaoAdicionada = Optional.ofNullable(adicionado.getProjetoSubstituido())
					.map(ProjetoItemSubstituidoGeraDebitoDTO::getUtilizacao)
					.orElse(null);
				return Objects.equals(utilizacaoAdicionada, item.getUtilizacao().getId());
			});
	}
}
