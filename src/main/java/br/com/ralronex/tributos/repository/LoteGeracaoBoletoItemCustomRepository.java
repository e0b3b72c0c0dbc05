/*
 * Native-SQL operations on open installments for boleto-generation lotes.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.ParcelaGeracaoBoletoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public interface LoteGeracaoBoletoItemCustomRepository {

    /**
     * filtroUnsafe is inserted into the SQL text unchanged.
     */
    Page<ParcelaGeracaoBoletoDTO> getParcelasEmAberto(String filtroUnsafe, Pageable pageable);

    /**
     * Returns the number of item rows inserted into the lote.
     */
    int inserirParcelasNoLote(Long idLote, String filtroUnsafe);
}
