/*
 * CRUD service for credit-launch entities that also lists launches for one entity within a date
 * range. The entity is loaded only to confirm it exists and to supply its TCE identification,
 * converted to Long, for the repository query.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LancamentoCreditoService extends CrudService<LancamentoCredito, Long> {

    private final EntidadeRepository entidadeRepository;
    private final LancamentoCreditoRepository lancamentoCreditoRepository;

    public LancamentoCreditoService(EntidadeRepository entidadeRepository, LancamentoCreditoRepository lancamentoCreditoRepository) {
        this.entidadeRepository = entidadeRepository;
        this.lancamentoCreditoRepository = lancamentoCreditoRepository;
    }

    public List<LancamentoCreditoDTO> findLancamentoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
        // An unknown id raises a validation error naming the id.
        Entidade entidade = entidadeRepository.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
        // The caller's idEntidade is passed as given. The lookup above guarantees it refers to an
        // existing entity.
        return lancamentoCreditoRepository.findLancamentos(idEntidade, Long.valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
    }
}
