/*
 * Offers manual triggers for the CRA confirmation/return integration job and hands each one
 * straight to IntegracaoConfirmacaoRetornoCraJobStarter. One starts the job for a file type and
 * date, and the other reprocesses an existing file control by id. Both run with any active
 * transaction suspended, so launching the job is not tied to the caller's transaction.
 */
package br.com.ralronex.tributos.service.integracaoprotestocra;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqControle;
import br.com.ralronex.tributos.enums.TipoArquivoCra;
import br.com.ralronex.tributos.service.batch.protesto.confirmacaoretornocra.IntegracaoConfirmacaoRetornoCraJobStarter;

import java.time.LocalDate;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class ProtestoCraArquivoService extends ReadOnlyService<ProtestoCraArqControle, Long> {

    private final IntegracaoConfirmacaoRetornoCraJobStarter jobStarter;

    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void processarManualmente(TipoArquivoCra tipoArquivo, LocalDate dataArquivo) {
        jobStarter.startJobParaDia(tipoArquivo, dataArquivo, null);
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void reprocessar(Long id) {
        jobStarter.startJobParaReprocessar(id);
    }

}
