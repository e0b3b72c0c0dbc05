/*
 * Gives the next item sequence number for a protest and exercicio, taken from
 * ProtestoItemRepository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.protesto.ProtestoItem;
import br.com.ralronex.tributos.domain.protesto.ProtestoItemId;
import br.com.ralronex.tributos.repository.ProtestoItemRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class ProtestoItemService extends CrudService<ProtestoItem, ProtestoItemId> {

    private final ProtestoItemRepository protestoItemRepository;

    public ProtestoItemService(ProtestoItemRepository protestoItemRepository) {
        this.protestoItemRepository = protestoItemRepository;
    }

    /**
     * The repository's value is returned unchanged. When it is null the method returns 1, so the
     * sequence starts at 1 whenever the query result is null.
     */
    public Long findNextSequencia(Long protesto, Long exercicio) {
        return Optional.ofNullable(protestoItemRepository.findNextSequencia(protesto, exercicio)).orElse(1L);
    }

}
