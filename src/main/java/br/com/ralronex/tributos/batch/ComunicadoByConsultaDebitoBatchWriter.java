/*
 * Step-scoped writer that adds no behaviour of its own. All writing is left to the generic
 * comunicado generation writer, which is built here with the EntityManager and the cadastro
 * repository.
 */
package br.com.ralronex.tributos.batch;

import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;

import javax.persistence.EntityManager;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class ComunicadoByConsultaDebitoBatchWriter extends ComunicadoGeracaoBatchWriter {

    public ComunicadoByConsultaDebitoBatchWriter(
            final EntityManager entityManager,
            final ComunicadoCadastroRepository comunicadoCadastroRepository
    ) {
        super(entityManager, comunicadoCadastroRepository);
    }
}
