/*
 * Step-scoped chunk writer that saves each chunk of readjustment items through the repository,
 * then flushes so the SQL runs before the chunk ends.
 */
package br.com.ralronex.tributos.service.parcelametoreajuste;

import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajusteItem;
import br.com.ralronex.tributos.repository.parcelamento.LoteParcelamentoReajusteItemRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@StepScope
@Component
@RequiredArgsConstructor
public class LoteReajusteParcelamentoWriter implements ItemWriter<LoteParcelamentoReajusteItem> {

    private final LoteParcelamentoReajusteItemRepository loteParcelamentoReajusteItemRepository;

    /**
     * noRollbackFor stops an exception thrown here from marking the surrounding transaction
     * rollback-only at this method's boundary. The flush makes persistence errors surface inside
     * write rather than at commit.
     */
    @Transactional(noRollbackFor = Exception.class)
    @Override
    public void write(List<? extends LoteParcelamentoReajusteItem> items) throws Exception {
        loteParcelamentoReajusteItemRepository.saveAll(items);
        loteParcelamentoReajusteItemRepository.flush();
    }
}
