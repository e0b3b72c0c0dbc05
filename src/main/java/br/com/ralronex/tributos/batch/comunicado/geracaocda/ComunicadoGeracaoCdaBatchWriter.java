/*
 * Step-scoped writer for the CDA comunicado step that adds no behaviour of its own. It passes the
 * EntityManager and ComunicadoCadastroRepository to ComunicadoGeracaoBatchWriter, which writes
 * each chunk.
 */
package br.com.ralronex.tributos.batch.comunicado.geracaocda;

import br.com.ralronex.tributos.batch.ComunicadoGeracaoBatchWriter;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;

import javax.persistence.EntityManager;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoGeracaoCdaBatchWriter extends ComunicadoGeracaoBatchWriter {
    public ComunicadoGeracaoCdaBatchWriter(EntityManager entityManager, ComunicadoCadastroRepository comunicadoCadastroRepository) {
        super(entityManager, comunicadoCadastroRepository);
    }
}
