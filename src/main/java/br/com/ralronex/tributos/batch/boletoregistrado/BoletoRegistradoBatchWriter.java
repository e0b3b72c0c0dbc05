/*
 * Persists each chunk of processed Bloqueto entities with saveAll inside the chunk's transaction.
 * Items the processor filtered by returning null never reach this list.
 */
package br.com.ralronex.tributos.batch.boletoregistrado;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.repository.BoletoRepository;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@StepScope
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class BoletoRegistradoBatchWriter implements ItemWriter<Bloqueto> {
  private final BoletoRepository boletoRepository;

  @Override
  public void write(List<? extends Bloqueto> list) throws Exception {
    boletoRepository.saveAll(list);
  }
}
