/*
 * Expands mobile bill requests into one debit DTO per requested installment. Each request is
 * routed by its installment-agreement id or by its single debit id. Both paths end in
 * generateDebitoBloqueto, which copies the debit's identifying fields and sets the installment
 * number. Results are appended in request order.
 */
package br.com.ralronex.tributos.service.mobile;

import br.com.ralronex.tributos.dto.DebitoBloquetoMobileDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.repository.mobile.DebitoMobileRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class DebitoMobileService {

    private final DebitoMobileRepository debitoMobileRepository;

    public DebitoMobileService(DebitoMobileRepository debitoMobileRepository) {
        this.debitoMobileRepository = debitoMobileRepository;
    }

    /**
     * A request with an installment-agreement id that is present and positive takes the agreement
     * path, and its debit id is ignored. Otherwise only the debit id is used. An empty list yields
     * an empty list.
     */
    public List<DebitoDTO> getDebitoBloquetoPorListaDebito(List<DebitoBloquetoMobileDTO> debitos) {
        List<DebitoDTO> listDebito = new ArrayList<>();
        debitos.forEach((debito) -> {
            if (debito.idParcelamentoNaoNuloEMaiorQueZero()) {
                listDebito.addAll(getDebitoBloquetoPorIdParcelamento(debito));
            } else {
                listDebito.addAll(getDebitoBloquetoPorIdDebito(debito));
            }
        });
        return listDebito;
    }

    public List<DebitoDTO> getDebitoBloquetoPorIdDebito(DebitoBloquetoMobileDTO debitoBloquetoMobileDTO) {
        DebitoDTO debito = debitoMobileRepository.findDebitoPorId(debitoBloquetoMobileDTO.getIdDebito());
        return generateDebitoBloqueto(debito, debitoBloquetoMobileDTO.getParcelas());
    }

    /**
     * Every debit found for the agreement is repeated for each requested installment. For example,
     * 3 debits and parcelas [1, 2] give 6 DTOs, grouped by debit.
     */
    public List<DebitoDTO> getDebitoBloquetoPorIdParcelamento(DebitoBloquetoMobileDTO debitoBloquetoMobileDTO) {
        List<DebitoDTO> debitosParcelamento = debitoMobileRepository.findDebitoPorIdParcelamento(debitoBloquetoMobileDTO.getIdParcelamento());
        List<DebitoDTO> debitoBloqueto = new ArrayList<>();
        debitosParcelamento.forEach(debito ->
                debitoBloqueto.addAll(generateDebitoBloqueto(debito, debitoBloquetoMobileDTO.getParcelas())));
        return debitoBloqueto;
    }

    /**
     * Builds a fresh DTO per installment instead of changing the loaded one, and fills only the
     * fields copied below. An empty parcelas list gives no entries.
     */
    private List<DebitoDTO> generateDebitoBloqueto(DebitoDTO debito, List<Integer> parcelas) {
        return parcelas.stream().map(m -> {
            DebitoDTO debitoRetorno = new DebitoDTO();
            debitoRetorno.setEntidade(debito.getEntidade());
            debitoRetorno.setExercicio(debito.getExercicio());
            debitoRetorno.setTipoCadastro(debito.getTipoCadastro());
            debitoRetorno.setCadastroGeral(debito.getCadastroGeral());
            debitoRetorno.setGuiaRecolhimento(debito.getGuiaRecolhimento());
            debitoRetorno.setSubDivida(debito.getSubDivida());
            // The Integer installment is unboxed and widened to Long, so a null element throws
            // here.
            debitoRetorno.setParcela(Long.valueOf(m));
            debitoRetorno.setPessoa(debito.getPessoa());
            debitoRetorno.setIdDebito(debito.getIdDebito());
            return debitoRetorno;
        }).collect(Collectors.toList());
    }

}
