package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoParcelaPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaDeducaoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaEmAbertoDTO;

import java.util.List;

/**
 * Repository customizado para consultas de dados de estorno de parcelamento.
 */
public interface EstornoParcelamentoCustomRepository {
	
	/**
	 * Busca parcelas de parcelamento que estão pagas e serão estornadas.
	 *
	 * @param idEstornoParcelamento ID do estorno de parcelamento
	 * @return Lista de parcelas pagas a serem estornadas
	 */
	List<EstornoParcelamentoDebitoParcelaPagoDTO> findParcelasPagasByIdEstornoParcelamento(Long idEstornoParcelamento);
	
	/**
	 * Busca receitas pendentes associadas ao estorno de parcelamento.
	 *
	 * @param idEstornoParcelamento ID do estorno de parcelamento
	 * @return Lista de receitas em aberto a serem estornadas
	 */
	List<EstornoParcelamentoDebitoReceitaEmAbertoDTO> findReceitasPendentesByIdEstornoParcelamento(Long idEstornoParcelamento);

	/**
	 * Busca receitas de dedução associadas ao estorno de parcelamento.
	 *
	 * @param idEstornoParcelamento ID do estorno de parcelamento
	 * @return Lista de receitas de dedução a serem estornadas
	 */
	List<EstornoParcelamentoDebitoReceitaDeducaoDTO> findReceitasDeducaoByIdEstornoParcelamento(Long idEstornoParcelamento);
}
