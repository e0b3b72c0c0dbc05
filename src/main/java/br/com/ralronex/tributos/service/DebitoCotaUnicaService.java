/*
 * Finds a cadastro's debt installments that are available on the web for the current entity and
 * year. It groups them by debt and payment form and keeps only the groups that
 * VerificaFormaPagamentoDiferenciadaService allows. On top of that it can narrow the result to the
 * single-payment groups due first, or, given many cadastro ids, return the ids that have such
 * installments. Entity and year are read from ContextService on each call.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.common.dto.EntidadeInfo;
import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;
import br.com.ralronex.tributos.repository.DebitoCotaUnicaRepository;
import br.com.ralronex.tributos.util.AgrupaDebitos;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class DebitoCotaUnicaService {

    private final DebitoCotaUnicaRepository debitoCotaUnicaRepository;

    private final ContextService contextService;

    private final VerificaFormaPagamentoDiferenciadaService verificaFormaPagamentoDiferenciadaService;

    public DebitoCotaUnicaService(DebitoCotaUnicaRepository debitoCotaUnicaRepository,
                                  ContextService contextService,
                                  VerificaFormaPagamentoDiferenciadaService verificaFormaPagamentoDiferenciadaService) {
        this.debitoCotaUnicaRepository = debitoCotaUnicaRepository;
        this.contextService = contextService;
        this.verificaFormaPagamentoDiferenciadaService = verificaFormaPagamentoDiferenciadaService;
    }

    public List<DebitoAgrupadoPorFormaPagamentoDTO> buscaDebitosAgrupadosPorFormaPagamentoDisponivelWeb(Long tipoCadastro, Long cadastroGeral) {
        // Grouping happens before filtering, so podeUtilizarFormaPagamento decides per grouped
        // entry rather than per installment.
        return AgrupaDebitos.agrupaDebitosPorDebitoEFormaPagamento(getDebitoParcelaReceita(tipoCadastro, cadastroGeral))
                .stream()
                .filter(verificaFormaPagamentoDiferenciadaService::podeUtilizarFormaPagamento)
                .collect(Collectors.toList());
    }

    /**
     * Queries with the context's current date, unlike getDebitoParcelaReceita, which uses
     * LocalDate.now(). It returns one id per row found without removing repeats, so a cadastro
     * with two matching rows appears twice and one with none is absent.
     */
    public List<Long> buscaDebitosAgrupadosPorFormaPagamentoDisponivelWeb(List<Long> idsCadastro) {
        Long exercicio = contextService.getExercicioAtual();
        EntidadeInfo entidade = contextService.getEntidadePrincipalInfo();

        List<DebitoParcelaTributoCotaUnicaDTO> cadastrosComCarne =
                debitoCotaUnicaRepository.findAllDebitoParcelaReceitaDisponivelWeb(
                        entidade.getId(),
                        exercicio,
                        contextService.getDataAtual(),
                        idsCadastro
                );

        return cadastrosComCarne
                .stream()
                .map(DebitoParcelaTributoCotaUnicaDTO::getIdCadastro)
                .collect(Collectors.toList());
    }

    public List<DebitoAgrupadoPorFormaPagamentoDTO> buscaPrimeiraCotaUnicaDisponivelWeb(Long tipoCadastro, Long cadastroGeral) {
        List<DebitoAgrupadoPorFormaPagamentoDTO> debitosAgrupadosPorFormaPagamentoDTO =
                buscaDebitosAgrupadosPorFormaPagamentoDisponivelWeb(tipoCadastro, cadastroGeral)
                        .stream()
                        .filter(DebitoAgrupadoPorFormaPagamentoDTO::getIsCotaUnica)
                        .collect(Collectors.toList());

        Comparator<DebitoAgrupadoPorFormaPagamentoDTO> vencimentoComparator =
                Comparator.comparing(DebitoAgrupadoPorFormaPagamentoDTO::getVencimento);

        // With no single-payment groups the minimum is null, but the filter that follows then runs
        // over an empty list, so the result is simply empty.
        LocalDate menorVencimentoCotaUnica =
                debitosAgrupadosPorFormaPagamentoDTO
                        .stream()
                        .min(vencimentoComparator)
                        .map(DebitoAgrupadoPorFormaPagamentoDTO::getVencimento)
                        .orElse(null);

        // Keeps every single-payment group that shares the earliest due date, not just one; e.g.
        // two groups due on the earliest date and one due later return the first two.
        return debitosAgrupadosPorFormaPagamentoDTO
                .stream()
                .filter(parcelaReceita -> parcelaReceita.getVencimento().equals(menorVencimentoCotaUnica))
                .collect(Collectors.toList());
    }

    /**
     * Availability is judged against the system clock's date.
     */
    private List<DebitoParcelaTributoCotaUnicaDTO> getDebitoParcelaReceita(Long tipoCadastro, Long cadastroGeral) {
        Long exercicio = contextService.getExercicioAtual();
        EntidadeInfo entidade = contextService.getEntidadePrincipalInfo();

        return debitoCotaUnicaRepository.findAllDebitoParcelaReceitaDisponivelWeb(
                entidade.getId(),
                exercicio,
                tipoCadastro,
                cadastroGeral,
                LocalDate.now()
        );
    }
}
