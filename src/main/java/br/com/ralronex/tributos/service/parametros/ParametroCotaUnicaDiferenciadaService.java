/*
 * Guards saving and deleting differentiated single-installment parameters. A save is rejected when
 * a record already exists for the same debt and payment method. A delete is rejected when the
 * stored record has linked registrations. Both hooks pass control to the base class only after
 * their checks pass.
 */
package br.com.ralronex.tributos.service.parametros;

import static java.lang.Boolean.TRUE;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.parametros.ParametroCotaUnicaDiferenciada;
import br.com.ralronex.tributos.repository.parametros.ParametroCotaUnicaDiferenciadaRepository;

import lombok.AllArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ParametroCotaUnicaDiferenciadaService extends CrudService<ParametroCotaUnicaDiferenciada, Long> {

  private final ParametroCotaUnicaDiferenciadaRepository parametroCotaUnicaDiferenciadaRepository;

  @Override
  protected void beforeSave(ParametroCotaUnicaDiferenciada entity, Authentication authentication) {
    // TRUE.equals treats a null result from the repository as "does not exist".
    if (TRUE.equals(parametroCotaUnicaDiferenciadaRepository
        .existsByDividaAndFormaPagamento(entity.getDivida(), entity.getFormaPagamento()))) {
      // The message names the debt number and the payment method's description, so both relations
      // must be set on the entity.
      throw new EloValidationException(
              String.format("Já existe um registro para a dívida %d e forma de pagamento %s.",
                      entity.getDivida().getDivida(),
                      entity.getFormaPagamento().getDescricao()));
    }
    // Reached only when no duplicate was found, so the base save hook never runs for a rejected
    // record.
    super.beforeSave(entity, authentication);
  }

  @Override
  protected void beforeDelete(ParametroCotaUnicaDiferenciada entity, Authentication authentication) {
    // The flag is read from the persisted row, not from the incoming entity. If no row exists for
    // the id, no check is made and the delete proceeds to the base hook.
    parametroCotaUnicaDiferenciadaRepository.findById(entity.getId())
        .ifPresent(parametro -> {
          // A null flag counts as having no linked registrations.
          if (TRUE.equals(parametro.getHasCadastroVinculado())) {
            throw new EloValidationException(
                "Não é possível remover esta Cota Única Diferenciada pois existem cadastros vinculados.");
          }
        });

    super.beforeDelete(entity, authentication);
  }
}
