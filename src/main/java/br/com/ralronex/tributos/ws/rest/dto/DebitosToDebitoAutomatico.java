/*
 * Converts debt records into automatic-debit records and merges records with the same key by
 * summing their values. apply copies six key fields into a composite id and the remaining fields
 * beside it. agruparESomar runs apply over a list, groups the results by that id, reduces each
 * group with somandoValor and sorts by exercicio, guiaRecolhimento, then subDivida.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.dto.DebitoAutomaticoIdDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class DebitosToDebitoAutomatico implements Function<DebitoDTO, DebitoAutomaticoDTO> {

	@Override
	public DebitoAutomaticoDTO apply(DebitoDTO debitoDTO) {
		DebitoAutomaticoIdDTO pk = DebitoAutomaticoIdDTO.builder()
			.tipoCadastro(debitoDTO.getTipoCadastro())
			.cadastroGeral(debitoDTO.getCadastroGeral())
			.entidade(debitoDTO.getEntidade())
			.exercicio(debitoDTO.getExercicio())
			.guiaRecolhimento(debitoDTO.getGuiaRecolhimento())
			.subDivida(debitoDTO.getSubDivida()).build();
		
		return DebitoAutomaticoDTO.builder()
			.pk(pk)
			.descricaoGuia(debitoDTO.getDescricaoGuia())
			.nome(debitoDTO.getNome())
			.pessoa(debitoDTO.getPessoa())
			.valor(debitoDTO.getValor())
			.build();
	}

	public List<DebitoAutomaticoDTO> agruparESomar(List<DebitoDTO> debitosDto) {
		Comparator<DebitoAutomaticoIdDTO> orderComparator = Comparator.comparing(DebitoAutomaticoIdDTO::getExercicio)
			.thenComparing(DebitoAutomaticoIdDTO::getGuiaRecolhimento)
			.thenComparing(DebitoAutomaticoIdDTO::getSubDivida);

		// Grouping uses the id's equals and hashCode, and an empty input gives an empty list.
		// Every group holds at least one record, so Optional::get always finds a value. Example:
		// two debts with the same key and values 10 and 5 become one record with value 15.
		return debitosDto.stream()
			.map(this::apply)
			.collect(Collectors.groupingBy(DebitoAutomaticoDTO::getPk, somandoValor()))
			.values().stream()
			.map(Optional::get)
			.sorted((o1, o2) -> orderComparator.compare(o1.getPk(), o2.getPk()))
			.collect(Collectors.toList());
	}

	private Collector<DebitoAutomaticoDTO, ?, Optional<DebitoAutomaticoDTO>> somandoValor() {
		return Collectors.reducing((t, u) -> {
			// The first record of each group is updated in place and returned, so it carries the
			// group's total.
			t.setValor(t.getValor().add(u.getValor()));
			return t;
		});
	}

}
