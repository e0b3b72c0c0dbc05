/*
 * Counts portal accesses per day and reports the running total. Each call increments the
 * AcessoDiarioPortalContribuinte row for the given date, creating that row when it is absent, and
 * returns the total from the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.AcessoDiarioPortalContribuinte;
import br.com.ralronex.tributos.dto.TotalAcessoAcumuladoDTO;
import br.com.ralronex.tributos.repository.TotalAcessoRepository;

import java.time.LocalDate;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor
@Service
public class TotalAcessoService {

  private final TotalAcessoRepository totalAcessoRepository;
  private final PlatformTransactionManager transactionManager;

  /**
   * synchronized serializes callers on this instance, so two first hits on a new date do not both
   * create a row. The increment, the save and the total query all run in one programmatic
   * transaction.
   */
  public synchronized TotalAcessoAcumuladoDTO getTotalAcesso(LocalDate data) {

    TransactionTemplate tmpl = new TransactionTemplate(transactionManager);

    return tmpl.execute(status -> {
      AcessoDiarioPortalContribuinte totalAcessoDiario = totalAcessoRepository
          .findByData(data);

      if (Objects.isNull(totalAcessoDiario)) {
        totalAcessoDiario = new AcessoDiarioPortalContribuinte();
        totalAcessoDiario.setData(data);
      }

      totalAcessoDiario.incrementa();
      totalAcessoRepository.save(totalAcessoDiario);
      return new TotalAcessoAcumuladoDTO(totalAcessoRepository.getTodosAcessos());
    });

  }
}
