/*
 * Stores each processed result on its lot item (situation, CIB, error message and send time) and
 * saves the chunk through the repository.
 */
package br.com.ralronex.tributos.batch.lotecib.envio;

import br.com.ralronex.tributos.domain.lotecib.LoteCibItem;
import br.com.ralronex.tributos.repository.lotecib.LoteCibItemRepository;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class EnvioLoteCibBatchWriter implements ItemWriter<ItemEnvioLoteCib> {

    private final LoteCibItemRepository loteCibItemRepository;
    private final EntityManager entityManager;

    @Override
    public void write(final List<? extends ItemEnvioLoteCib> itens) {
        // One timestamp is shared by the whole chunk; with the configured chunk of 1 it is per
        // item.
        final var agora = LocalDateTime.now();
        final var itensAtualizados = itens.stream()
                .map(item -> {
                    // getReference avoids a separate lookup; under JPA an id with no row may fail
                    // only when the reference is first used, not here.
                    final var loteCibItem = entityManager.getReference(LoteCibItem.class, item.getIdItem());
                    loteCibItem.setSituacao(item.getSituacao());
                    loteCibItem.setCib(item.getCib());
                    // Every field is overwritten, so a successful resend clears an earlier error
                    // message and a failed one clears the CIB.
                    loteCibItem.setMensagemErroEnvio(item.getMensagemErro());
                    loteCibItem.setDataEnvio(agora);
                    return loteCibItem;
                })
                .toList();
        loteCibItemRepository.saveAll(itensAtualizados);
    }
}
