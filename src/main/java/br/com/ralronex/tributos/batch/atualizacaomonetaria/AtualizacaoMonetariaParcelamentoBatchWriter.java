/*
 * Persists the items the processor returns. Each chunk entry is the whole collection for one
 * debit, so each collection is saved in turn.
 */
package br.com.ralronex.tributos.batch.atualizacaomonetaria;

import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItem;
import br.com.ralronex.tributos.repository.parcelamento.AtualizacaoMonetariaItemRepository;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class AtualizacaoMonetariaParcelamentoBatchWriter implements ItemWriter<Collection<AtualizacaoMonetariaItem>> {
    private final AtualizacaoMonetariaItemRepository atualizacaoMonetariaItemRepository;

    @Override
    public void write(List<? extends Collection<AtualizacaoMonetariaItem>> items) {
        log.debug("Iniciou o writer");
        // One saveAll call runs per debit's collection, including empty ones.
        items.forEach(atualizacaoMonetariaItemRepository::saveAll);
        log.debug("Finalizou o writer");
    }
}
