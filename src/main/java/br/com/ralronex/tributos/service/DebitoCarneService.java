/*
 * Reads a carnê's debts through DebitoCarneCustomRepository and can attach to each debt its
 * payment options, grouped by AgrupaDebitos. It also links a carnê to a debt by saving a
 * DebitoCarne whose id is the debt's own id. Every public method runs inside the class-level
 * transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.DebitoCarne;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;
import br.com.ralronex.tributos.repository.DebitoCarneCustomRepository;
import br.com.ralronex.tributos.util.AgrupaDebitos;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class DebitoCarneService extends CrudService<DebitoCarne, Long> {

    private final DebitoCarneCustomRepository debitoCarneCustomRepository;

    public List<DebitoCarneDTO> getDebitosCarne(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral) {
        return debitoCarneCustomRepository.getDebitosCarne(entidade, exercicio, tipoCadastro, cadastroGeral);
    }

    public List<DebitoParcelaTributoCotaUnicaDTO> findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(Long idDebito) {
        return debitoCarneCustomRepository.findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(idDebito);
    }

    /**
     * Forwards validaCotaUnica unchanged; the one-argument overload leaves that choice to the
     * repository.
     */
    public List<DebitoParcelaTributoCotaUnicaDTO> findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(Long idDebito,
            Boolean validaCotaUnica) {
        return debitoCarneCustomRepository.findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(idDebito,
                validaCotaUnica);
    }

    /**
     * Runs one payment-options query per debt after the list query and sets formasPagamento on the
     * returned DTOs in place, so a list of 20 debts costs 21 repository calls.
     */
    public List<DebitoCarneDTO> getDebitosCarneComFormasPagamento(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral) {
        List<DebitoCarneDTO> debitosCarne = getDebitosCarne(entidade, exercicio, tipoCadastro, cadastroGeral);

        debitosCarne.forEach(debitoCarne -> {
            List<DebitoParcelaTributoCotaUnicaDTO> formasPagamento =
                    findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(debitoCarne.getIdDebito());
            debitoCarne.setFormasPagamento(AgrupaDebitos.agrupaDebitosPorDebitoEFormaPagamento(formasPagamento));
        });

        return debitosCarne;
    }

    /**
     * Associa o carne no debito especificado.
     *
     * @param idDebito - id do debito
     * @param carneDTO - carne
     * @param formaPagamento - forma pagamento
     * @return débito carne
     */
    public DebitoCarne associarCarneNoDebito(Long idDebito, CarneDTO carneDTO, Long formaPagamento) {

        // A DebitoCarne is keyed by the debt id, so an existing row for that id means the debt
        // already has a carnê. This check makes a second association fail with a validation error
        // before save is reached.
        if (getCrudRepository().existsById(idDebito)) {
            throw new EloValidationException(String.format("O débito %d já possui carne associado.",
                    idDebito));
        }

        // getReference supplies the carnê as a reference that JPA need not load, using the id
        // built by carneDTO.toCarneId().
        Carne carne = getEm().getReference(Carne.class, carneDTO.toCarneId());

        DebitoCarne debitoCarne = new DebitoCarne();
        debitoCarne.setId(idDebito);
        debitoCarne.setCarne(carne);
        debitoCarne.setFormaPagamento(formaPagamento);

        return save(debitoCarne, null);
    }

}
