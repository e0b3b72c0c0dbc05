/*
 * Returns the reversals of deductions on active-debt credits for one entity within a date range.
 * The entity is loaded by id first and handed to the repository, which does the actual query.
 */
package br.com.ralronex.tributos.service.simam;

import static java.lang.String.format;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class EstornoDeducaoDividaAtivaService {

    private final EntidadeRepository entidadeRepository;
    private final EstornoDeducaoCreditoDividaAtivaRepository estornoDeducaoCreditoDividaAtivaRepository;

    /**
     * An id that finds no entity raises an EloValidationException quoting the id. Otherwise both
     * dates go untouched to findLancamentos on the active-debt reversal repository.
     */
    public List<EstornoDeducaoDividaAtivaDTO> findEstornoDeducaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
        var entidade = entidadeRepository.findById(idEntidade)
            .orElseThrow(() -> new EloValidationException(format("Não foi possível localizar a entidade com id %d", idEntidade)));

        return estornoDeducaoCreditoDividaAtivaRepository.findLancamentos(entidade, dataInicial, dataFinal);
    }
}
