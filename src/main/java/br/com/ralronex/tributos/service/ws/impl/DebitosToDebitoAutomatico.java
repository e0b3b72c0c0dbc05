/*
 * Converts debits into automatic-debit entries and merges debits that share a key. apply copies
 * six key fields into a DebitoAutomaticoPKDTO, and the description, name, person and valor into a
 * new DebitoAutomaticoDTO. agruparESomar maps each debit through apply, groups the results by that
 * key, adds up valor within each group and sorts the merged entries.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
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
        DebitoAutomaticoDTO.DebitoAutomaticoPKDTO pk = DebitoAutomaticoDTO.DebitoAutomaticoPKDTO.builder()
                .tipoCadastro(debitoDTO.getTipoCadastro())
                .cadastroGeral(debitoDTO.getCadastroGeral())
                .entidade(debitoDTO.getEntidade())
                .exercicio(debitoDTO.getExercicio())
                .guiaRecolhimento(debitoDTO.getGuiaRecolhimento())
                .subDivida(debitoDTO.getSubDivida())
                .build();
        return DebitoAutomaticoDTO.builder()
                .pk(pk)
                .descricaoGuia(debitoDTO.getDescricaoGuia())
                .nome(debitoDTO.getNome())
                .pessoa(debitoDTO.getPessoa())
                .valor(debitoDTO.getValor())
                .build();
    }

    public List<DebitoAutomaticoDTO> agruparESomar(List<DebitoDTO> debitosDto){
        // Final order is by exercise, then collection guide, then subdivision, since the grouped
        // map gives no defined order.
        Comparator<DebitoAutomaticoDTO> orderComparator = Comparator.
                comparing(DebitoAutomaticoDTO::getExercicio)
                .thenComparing(DebitoAutomaticoDTO::getGuiaRecolhimento)
                .thenComparing(DebitoAutomaticoDTO::getSubDivida);
        // Grouping uses equality of getPk(); two debits with the same key and values 10 and 5
        // become one entry with valor 15, and an empty input yields an empty list.
        return debitosDto.stream()
                .map(this::apply)
                .collect(Collectors.groupingBy(DebitoAutomaticoDTO::getPk, somandoValor()))
                .values()
                .stream()
                .map(Optional::get)
                .sorted(orderComparator)
                .collect(Collectors.toList());
    }

    private Collector<DebitoAutomaticoDTO, ?, Optional<DebitoAutomaticoDTO>> somandoValor() {
        return Collectors.<DebitoAutomaticoDTO>reducing((t,  u) -> {
            // Mutates the first entry of each group by adding later values into it; these entries
            // are new objects built by apply, so the input DebitoDTO list is untouched, and any
            // null valor makes add fail.
            t.setValor(t.getValor().add(u.getValor()));
            return t;
        });
    }

}
