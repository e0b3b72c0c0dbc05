/*
 * Registers a step-scoped writer for the active-debt book job that adds nothing to
 * ComunicadoGeracaoBatchWriter and hands its EntityManager and ComunicadoCadastroRepository to
 * that base class.
 */
package br.com.ralronex.tributos.batch.comunicadolivroda;

import br.com.ralronex.tributos.batch.ComunicadoGeracaoBatchWriter;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;

import javax.persistence.EntityManager;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class ComunicadoLivroDABatchWriter extends ComunicadoGeracaoBatchWriter {

    public ComunicadoLivroDABatchWriter(EntityManager entityManager, ComunicadoCadastroRepository comunicadoCadastroRepository) {
        super(entityManager, comunicadoCadastroRepository);
    }

}
