/*
 * Reads parcelamento reversals through the repository and turns each one into a row DTO with
 * EstornoParcelamentoRowDTO.from. The class-level read-only transaction covers both lookups, and
 * the injected repository is the only state the class holds.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.parcelamento.EstornoParcelamento;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoRowDTO;
import br.com.ralronex.tributos.repository.parcelamento.EstornoParcelamentoRepository;
import br.com.ralronex.tributos.service.EstornoParcelamentoService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Estornos of parcelamentos read from the database and returned as row DTOs.
 */
@Service
@Transactional(readOnly = true)
public class EstornoParcelamentoServiceImpl extends ReadOnlyService<EstornoParcelamento, Long> implements EstornoParcelamentoService {

    private final EstornoParcelamentoRepository estornoParcelamentoRepository;

    public EstornoParcelamentoServiceImpl(EstornoParcelamentoRepository estornoParcelamentoRepository) {
        this.estornoParcelamentoRepository = estornoParcelamentoRepository;
    }

    @Override
    public List<EstornoParcelamentoRowDTO> findByIdParcelamento(Long idParcelamento) {
        // The repository's order is kept, and each entity is mapped one to one. A parcelamento
        // with no reversals gives an empty list.
        return estornoParcelamentoRepository.findByIdParcelamento(idParcelamento).stream()
                .map(EstornoParcelamentoRowDTO::from)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<EstornoParcelamentoRowDTO> findEstornoAtivoByDebitoDestinoId(Long idDebitoDestino) {
        // The result is empty when the repository query finds no active reversal for that
        // destination débito. That query decides what counts as active.
        return estornoParcelamentoRepository.findEstornoAtivoByDebitoDestinoId(idDebitoDestino)
                .map(EstornoParcelamentoRowDTO::from);
    }
}
