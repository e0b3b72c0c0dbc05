/*
 * A step-scoped writer with no logic of its own. It passes the EntityManager and
 * ComunicadoCadastroRepository to ComunicadoGeracaoBatchWriter and inherits all of that class's
 * writing behaviour.
 */
package br.com.ralronex.tributos.batch.comunicado.simulacaocalculo;

import br.com.ralronex.tributos.batch.ComunicadoGeracaoBatchWriter;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;

import javax.persistence.EntityManager;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoSimulacaoCalculoBatchWriter extends ComunicadoGeracaoBatchWriter {

    public ComunicadoSimulacaoCalculoBatchWriter(EntityManager entityManager, ComunicadoCadastroRepository comunicadoCadastroRepository) {
        super(entityManager, comunicadoCadastroRepository);
    }
	
}
