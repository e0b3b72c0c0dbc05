/*
 * Sums the returned amounts recorded against one tax debit installment, counting only entries
 * whose parent credit refund is in the DEVOLVIDO situation. The public method loads the links
 * through the repository and treats an absent result as an empty list. It keeps each link whose
 * composite key leads up to a returned refund, drops null amounts and adds the rest. When nothing
 * qualifies, the result is zero at scale 2.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebitoId;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.repository.DevolucaoCreditoDebitoRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class DevolucaoCreditoDebitoService
      extends CrudService<DevolucaoCreditoDebito, DevolucaoCreditoDebitoId> {
   private final DevolucaoCreditoDebitoRepository repository;
   /**
    * Scale applied to the final sum with HALF_EVEN rounding, so 10.005 becomes 10.00 and 10.015
    * becomes 10.02.
    */
   private static final int SCALE_PRECISION = 2;

   public BigDecimal findAllValorDevolvido(DebitoParcelaTributo debitoParcelaTributo) {
      List<DevolucaoCreditoDebito> devolucoes = getDevolucoesByDebitoParcelaTributo(debitoParcelaTributo);

      return devolucoes.stream()
            .filter(this::isDevolucaoDevolvida)
            .map(DevolucaoCreditoDebito::getValorDevolvido)
            .filter(Objects::nonNull)
            .reduce(BigDecimal.ZERO, BigDecimal::add)
            .setScale(SCALE_PRECISION, RoundingMode.HALF_EVEN);
   }

   private List<DevolucaoCreditoDebito> getDevolucoesByDebitoParcelaTributo(
         DebitoParcelaTributo debitoParcelaTributo) {
      // A repository result with no list becomes an empty list, so the stream in
      // findAllValorDevolvido then reduces to zero instead of failing.
      return repository.findDevolucaoCreditoDebitoByDebitoParcelaTributo(debitoParcelaTributo)
            .orElse(Collections.emptyList());
   }

   private boolean isDevolucaoDevolvida(DevolucaoCreditoDebito devolucao) {
      // Walks id, item, item id, refund and situation. A null at any step, including a null
      // situation, yields false instead of an exception, so such links are left out of the sum.
      return Optional.ofNullable(devolucao.getId())
            .map(DevolucaoCreditoDebitoId::getDevolucaoCreditoItem)
            .map(DevolucaoCreditoItem::getId)
            .map(DevolucaoCreditoItemId::getDevolucaoCredito)
            .map(DevolucaoCredito::getSituacao)
            .filter(SituacaoDevolucaoCredito.DEVOLVIDO::equals)
            .isPresent();
   }
}
