/*
 * CRUD service for inscription-of-credit entities that also lists inscriptions for one entity
 * within a date range. The entity is loaded by id, and the repository query receives the entity's
 * id together with its TCE identification converted to Long.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.InscricaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InscricaoDividaAtivaService extends CrudService<InscricaoCreditoDividaAtiva, Long> {

    private final EntidadeRepository entidadeRepository;
    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;

    public InscricaoDividaAtivaService(EntidadeRepository entidadeRepository, InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository) {
        this.entidadeRepository = entidadeRepository;
        this.inscricaoCreditoDividaAtivaRepository = inscricaoCreditoDividaAtivaRepository;
    }

    public List<InscricaoDividaAtivaDTO> findInscricaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
        // An unknown id raises a validation error with the id in the message instead of returning
        // an empty list.
        Entidade entidade = entidadeRepository.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
        // The TCE identification is converted with Long.valueOf and passed next to the stored
        // entity id to the repository's inscription query.
        return inscricaoCreditoDividaAtivaRepository.findLancamentos(entidade.getId(), Long.valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
    }
}
