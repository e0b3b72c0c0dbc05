/*
 * Reuses the shared generation writer for the manual step and only sets the inherited ROTINA label
 * after construction to name this routine. Step scope creates a new instance for each step
 * execution.
 */
package br.com.ralronex.tributos.batch.comunicado.manual;

import br.com.ralronex.tributos.batch.ComunicadoGeracaoBatchWriter;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;

import javax.persistence.EntityManager;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoManualBatchWriter extends ComunicadoGeracaoBatchWriter {

    public ComunicadoManualBatchWriter(EntityManager entityManager
            , ComunicadoCadastroRepository comunicadoCadastroRepository) {
        super(entityManager, comunicadoCadastroRepository);
        
        ROTINA = "Comunicado manual";
    }
}
