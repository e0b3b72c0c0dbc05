/*
 * CRUD repository for CertidaoDividaAtivaHistorico entries that adds paged listing of one
 * document's history.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CertidaoDividaAtivaHistorico;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CertidaoDividaAtivaHistoricoRepository extends CrudRepository<CertidaoDividaAtivaHistorico, Long> {
    /**
     * Sorts by data descending inside the query, so the newest entries head the first page
     * whatever sort the Pageable carries.
     */
    Page<CertidaoDividaAtivaHistorico> findByDocumentoIdOrderByDataDesc(Long id, Pageable pageable);
}
