package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.EstornoParcelamento;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Repository para entidade EstornoParcelamento.
 * 
 * <p>Utiliza CrudRepository para operações básicas e EstornoParcelamentoCustomRepository
 * para consultas específicas de estorno.</p>
 */
public interface EstornoParcelamentoRepository extends CrudRepository<EstornoParcelamento, Long>,
		EstornoParcelamentoCustomRepository {
	
	/**
	 * Lista estornos de um parcelamento.
	 *
	 * @param idParcelamento ID do parcelamento
	 * @return Lista de estornos
	 */
	List<EstornoParcelamento> findByIdParcelamento(Long idParcelamento);
	
	/**
	 * Busca o estorno ativo para um débito destino específico.
	 *
	 * @param idDebitoDestino ID do débito destino
	 * @return Optional contendo o estorno ativo se encontrado
	 */
	@Query("SELECT ep FROM EstornoParcelamento ep WHERE ep.id = (SELECT MAX(epd.id.estornoParcelamento.id) FROM EstornoParcelamentoDebito epd WHERE epd.id.debitoDestino.id = :idDebitoDestino) AND ep.estornado = false")
	Optional<EstornoParcelamento> findEstornoAtivoByDebitoDestinoId(@Param("idDebitoDestino") Long idDebitoDestino);
	
	/**
	 * Busca o último estorno (maior ID) de um parcelamento.
	 *
	 * @param idParcelamento ID do parcelamento
	 * @return Optional contendo o último estorno se existir
	 */
	Optional<EstornoParcelamento> findTopByIdParcelamentoOrderByIdDesc(Long idParcelamento);
}
