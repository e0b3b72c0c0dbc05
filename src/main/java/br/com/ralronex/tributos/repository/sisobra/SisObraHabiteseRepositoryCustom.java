/*
 * Declares the native SQL queries for habitese documents: a detailed and a summary listing for the
 * send screen, both taking the same filter and paging, a lookup of alvara data by number and date,
 * and a reload of unsent documents by id.
 */
package br.com.ralronex.tributos.repository.sisobra;

import br.com.ralronex.tributos.dto.sisobra.DocumentosSisobraParaEnviarDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDadosAlvaraDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface SisObraHabiteseRepositoryCustom {

    Page<SisObraHabiteseDTO> findDocumentoSisObraHabitese(DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao);

    Page<SisObraHabiteseDTO> findResumoDocumentoSisObraHabitese(DocumentosSisobraParaEnviarDTO filtro, Pageable paginacao);

    /**
     * Returns a list, so more than one row may match a number and date.
     */
    List<SisObraHabiteseDadosAlvaraDTO> findDadosAlvara(String numeroAlvara, LocalDate dataEmissao);

    /**
     * Returns only documents not yet marked as sent.
     */
    List<SisObraHabiteseDTO> findDocumentosByIdSisObraHabitese(List<Long> idsSisObraHabitese);

}
