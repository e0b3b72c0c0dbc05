/*
 * Declares the custom alvará queries: a paged full listing and a paged summary driven by the
 * sending DTO, plus a lookup of the DTOs for a list of ids.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface SisObraAlvaraRepositoryCustom {

    Page<SisObraAlvaraDTO> findDocumentoSisObraAlvara(DocumentosSisobraParaEnviarDTO dto, Pageable pageable);

    Page<SisObraAlvaraDTO> findResumoDocumentoSisObraAlvara(DocumentosSisobraParaEnviarDTO dto, Pageable pageable);

    List<SisObraAlvaraDTO> findDocumentosByIdSisObraAlvara(List<Long> ids);
}
