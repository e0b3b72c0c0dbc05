/*
 * CRUD service for contribuinte credits, keyed by a composite of entity, exercise and credit, with
 * a paged search and a summary view. getResumo loads one credit by that key, converts it to a DTO
 * and adds the devolução rows, which are fetched by a separate repository query.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CreditoContribuinte;
import br.com.ralronex.tributos.domain.CreditoContribuinteId;
import br.com.ralronex.tributos.dto.CreditoContribuinteDTO;
import br.com.ralronex.tributos.dto.CreditoContribuintePesquisaDTO;
import br.com.ralronex.tributos.dto.FiltroCreditoContribuinteDTO;
import br.com.ralronex.tributos.repository.CreditoContribuinteRepository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class CreditoContribuinteService extends CrudService<CreditoContribuinte, CreditoContribuinteId> {

    private final CreditoContribuinteRepository creditoContribuinteRepository;

    public CreditoContribuinteService(CreditoContribuinteRepository creditoContribuinteRepository) {
        this.creditoContribuinteRepository = creditoContribuinteRepository;
    }

    /**
     * Both the filtering and the paging are done by the repository query.
     */
    public Page<CreditoContribuintePesquisaDTO> findCreditos(FiltroCreditoContribuinteDTO filtroCreditoContribuinte, Pageable pageable) {
        return creditoContribuinteRepository.findCreditos(filtroCreditoContribuinte, pageable);
    }

    /**
     * Throws EloValidationException when no credit has this key. The message lists credit,
     * exercise and entity in that order. The devoluções are appended to the list the DTO already
     * holds rather than replacing it.
     */
    public CreditoContribuinteDTO getResumo(Long entidade, Long exercicio, Long credito) {

        // Obtendo todas informaçoes do credito
        CreditoContribuinte creditoContribuinte = creditoContribuinteRepository.findById(CreditoContribuinteId.of(entidade, exercicio, credito))
                .orElseThrow(() -> new EloValidationException(String.format("Crédito %d não encontrado no exercício %d e entidade %d", credito, exercicio, entidade)));

        // Carregando dto
        CreditoContribuinteDTO creditoContribuinteDTO = CreditoContribuinteDTO.from(creditoContribuinte);

        // Adicionando dados das devoluções
        creditoContribuinteDTO.getDevolucoes().addAll(creditoContribuinteRepository.findDevolucoes(entidade, exercicio, credito));

        return creditoContribuinteDTO;
    }
}
