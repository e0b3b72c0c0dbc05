/*
 * Returns the active-debt inscription reversals of one entity within a date range. The entity is
 * loaded by id and its TCE identification is passed to the repository together with the entity id.
 */
package br.com.ralronex.tributos.service.simam;

import static java.lang.Long.valueOf;
import static java.lang.String.format;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.simam.EstornoInscricaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.EstornoInscricaoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class EstornoInscricaoDividaAtivaService {

	private final EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository;
	private final EntidadeRepository entidadeRepository;

	/**
	 * An unknown id raises an EloValidationException citing that id. Otherwise the repository is
	 * called with the id, the TCE identification converted by Long.valueOf, and the unchanged
	 * dates.
	 */
	public List<EstornoInscricaoDividaAtivaDTO> findEstornoInscricaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
		var entidade = entidadeRepository.findById(idEntidade)
			.orElseThrow(() -> new EloValidationException(format("Não foi possível localizar a entidade com id %d", idEntidade)));

		return estornoInscricaoDividaAtivaRepository.findEstornos(idEntidade, valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
	}
}
