/*
 * Passes a detail request for one stored record straight to its repository and returns the page
 * the repository builds.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheRegistroSimAm;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.DetalheRegistroSimAmRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DetalheRegistroSimAmService {
    
    private final DetalheRegistroSimAmRepository repository;
    
    /**
     * No checks or mapping happen here. The record id, record type, tipoEnum and paging go
     * unchanged to the repository, and the page's element type is whatever the repository returns.
     */
    public Page<? extends DetalheRegistroSimAm> getDetalhamento(Long idRegistro, TipoRegistroSimAm tipoRegistro, Long tipoEnum, Pageable pageable) {
        return repository.getDetalhamento(idRegistro, tipoRegistro, tipoEnum, pageable);
    }
}
