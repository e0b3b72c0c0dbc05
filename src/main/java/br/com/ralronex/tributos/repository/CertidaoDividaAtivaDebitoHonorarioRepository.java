/*
 * Spring-registered repository for the honorario debit rows attached to a certidao de divida ativa
 * document. Rows in one document are ordered by a sequencia number, which these queries read, sort
 * by or cap.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CertidaoDividaAtivaDebitoHonorario;
import br.com.ralronex.tributos.domain.Debito;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CertidaoDividaAtivaDebitoHonorarioRepository extends CrudRepository<CertidaoDividaAtivaDebitoHonorario, Long> {

    /**
     * Returns the current highest sequencia, not the next one, so a document with no rows yields
     * 0; callers must add 1 themselves.
     */
    @Query("SELECT coalesce(max(cdh.sequencia), 0) FROM CertidaoDividaAtivaDebitoHonorario cdh WHERE cdh.documento.id = :id")
    Long findMaxSequenciaByDocumentoId(Long id);

    @Query("SELECT cdh.debito FROM CertidaoDividaAtivaDebitoHonorario cdh WHERE cdh.documento.id = :id ORDER BY cdh.sequencia desc")
    List<Debito> findDebitoByDocumentoId(Long id);

    /**
     * Derived query over the documento.id path with no ordering specified.
     */
    List<CertidaoDividaAtivaDebitoHonorario> findByDocumentoId(Long id);
}
