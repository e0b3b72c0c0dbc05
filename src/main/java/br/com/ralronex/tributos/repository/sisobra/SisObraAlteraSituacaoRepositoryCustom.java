/*
 * Declares the paged lookups of SisObra status-change documents for cancellation: a full listing
 * and a summary, both driven by the same sending DTO and its filter.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlteraSituacaoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface SisObraAlteraSituacaoRepositoryCustom {

    Page<SisObraAlteraSituacaoDTO> findDocumentoSisObraCancelamento(DocumentosSisobraParaEnviarDTO dto, Pageable pageable);
    
    Page<SisObraAlteraSituacaoDTO> findResumoDocumentoSisObraCancelamento(DocumentosSisobraParaEnviarDTO dto, Pageable pageable);

}
