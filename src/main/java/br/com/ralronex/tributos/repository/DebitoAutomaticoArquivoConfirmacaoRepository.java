/*
 * Stores DebitoAutomaticoArquivoConfirmacao records. It finds one record by convenio code, bank
 * code and nsa together, returning an Optional so that a miss is empty rather than null.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoAutomaticoArquivoConfirmacao;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DebitoAutomaticoArquivoConfirmacaoRepository extends CrudRepository<DebitoAutomaticoArquivoConfirmacao, Long> {

    /**
     * All three values must match. codigoConvenio is compared as text, so "0123" and "123" count
     * as different codes.
     */
    @Query("select c from DebitoAutomaticoArquivoConfirmacao c " +
        "  where c.codigoConvenio = :codigoConvenio " +
        " and c.codigoBanco = :codigoBanco " +
        " and c.nsa = :nsa ")
    Optional<DebitoAutomaticoArquivoConfirmacao> findByCodigoConvenioAndCodigoBancoAndNsa(@Param("codigoConvenio") String codigoConvenio,
                                                                                          @Param("codigoBanco") Long codigoBanco,
                                                                                          @Param("nsa") Long nsa);

    /**
     * Redeclares findById on this interface with an Optional result for Long ids.
     */
    @Override
    Optional<DebitoAutomaticoArquivoConfirmacao> findById(Long id);
}
