/*
 * Serves paged analytic debit queries by passing the request filter and the page settings straight
 * to the repository and returning its page unchanged. The injected repository is its only state,
 * so each call is independent of the others.
 */
package br.com.ralronex.tributos.service.simam.conferencia.analitica;

import br.com.ralronex.tributos.dto.simam.DebitoAnaliticoRequestDTO;
import br.com.ralronex.tributos.dto.simam.DebitoAnaliticoSimAmDTO;
import br.com.ralronex.tributos.repository.simam.ConferenciaAnaliticaSimAmRepository;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ConferenciaAnaliticaSimAmService {

    private final ConferenciaAnaliticaSimAmRepository repository;

    public Page<DebitoAnaliticoSimAmDTO> getDebitosAnaliticos(
        DebitoAnaliticoRequestDTO filter, Pageable pageable
    ) {
        return repository.getDebitosAnalitico(filter, pageable);
    }

}
