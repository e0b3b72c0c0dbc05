/*
 * Repository for BranefWebhookControle entities with two derived queries that navigate its debito
 * and boleto associations.
 */
package br.com.ralronex.tributos.repository.integracaobranef;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaobranef.BranefWebhookControle;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface BranefWebhookControleRepository extends CrudRepository<BranefWebhookControle, Long> {

    /**
     * The underscore paths match on the linked debito's tipoCadastro and cadastroGeralId, and the
     * result comes back one page at a time.
     */
    Page<BranefWebhookControle> findByDebito_TipoCadastroAndDebito_CadastroGeralId(
        Long tipocadastro, Long cadastrogeral, Pageable pageable);

    /**
     * Looks up by the linked boleto's id and returns an empty Optional when no row matches.
     */
    Optional<BranefWebhookControle> findByBoleto_Id(Long boletoId);

}
