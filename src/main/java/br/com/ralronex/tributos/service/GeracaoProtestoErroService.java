/*
 * Reads and updates protest-generation error records by delegating to
 * GeracaoProtestoErroRepository, either by batch job or by lot and document.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.protesto.GeracaoProtestoErro;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.repository.GeracaoProtestoErroRepository;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GeracaoProtestoErroService extends CrudService<GeracaoProtestoErro, Long> {

    private final GeracaoProtestoErroRepository geracaoProtestoErroRepository;
    private final LoteCdaItemService loteCdaItemService;

    /**
     * Passes the job straight to the repository query and returns the list it produces for that
     * job's simulation.
     */
    public List<GeracaoProtestoErro> findByBatchJobExecutionSimulacao(final BatchJobExecution job) {
        return geracaoProtestoErroRepository.findByBatchJobExecutionSimulacao(job);
    }

    /**
     * Only the protesto's documento is used; together with idLote it selects the error records to
     * update, and a null protesto throws NullPointerException.
     */
    public void updateSituacaoErro(final Long idLote, final Protesto protesto) {
        geracaoProtestoErroRepository.updateAtivoByLoteAndDocumento(idLote, protesto.getDocumento());
    }
}
