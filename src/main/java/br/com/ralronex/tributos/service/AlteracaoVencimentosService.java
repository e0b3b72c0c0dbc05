/*
 * Thin service over AlteracaoVencimentosRepositoryImpl that uses the same filter DTO for two jobs:
 * it pages the records that match the filter, and it applies the due-date update to them.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.AlteracaoVencimentosDTO;
import br.com.ralronex.tributos.dto.FiltroAlteracaoVencimentosDTO;
import br.com.ralronex.tributos.repository.impl.AlteracaoVencimentosRepositoryImpl;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class AlteracaoVencimentosService {

    private final AlteracaoVencimentosRepositoryImpl dividaRepository;


    /**
     * Returns whatever page the repository builds for the filter and the pageable; no mapping or
     * checks happen here.
     */
    public Page<AlteracaoVencimentosDTO> searchVencimentosDTO(
        FiltroAlteracaoVencimentosDTO filtroAlteracaoVencimentosDTO, final Pageable pageable) {
        return dividaRepository.findAlteracaoVencimentosDTO(filtroAlteracaoVencimentosDTO, pageable);
    }

    /**
     * Runs the repository's update inside one transaction, so a runtime exception during it rolls
     * the whole change back.
     */
    @Transactional
    public void updateVencimentos( FiltroAlteracaoVencimentosDTO filtroAlteracaoVencimentosDTO) {
        dividaRepository.updateVencimentos(filtroAlteracaoVencimentosDTO);
    }

}
