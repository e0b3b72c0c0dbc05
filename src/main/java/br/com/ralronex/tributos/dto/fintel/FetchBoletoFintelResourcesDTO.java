package br.com.ralronex.tributos.dto.fintel;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO com os dados de um detalhe de baixa automática usados para buscar o
 * boleto na integração Fintel.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FetchBoletoFintelResourcesDTO {

	/** o codigo da entidade */
	private long entidade;

	/** ano de exercicio */
	private long exercicio;

	/** identificacao do lote de arquivo */
	private long lote;

	/** identificacao do arquivo */
	private long sequenciaArquivo;

	private String nossoNumero;

	private LocalDate dataMovimentoLote;

	private LocalDate dataVencimento;

	private BigDecimal valorPago;

	private String origem;

	/**
	 * Needs a detail with id and pagamentoLote set, since both are dereferenced without checks.
	 */
	public static FetchBoletoFintelResourcesDTO from(BaixaAutomaticaDetalhe detalhe) {
		return FetchBoletoFintelResourcesDTO.builder()
		    .entidade(detalhe.getId().getEntidade())
		    .exercicio(detalhe.getId().getExercicio())
		    .lote(detalhe.getId().getLote())
		    .sequenciaArquivo(detalhe.getId().getSequenciaArquivo())
		    .nossoNumero(detalhe.getNossoNumero())
		    .dataMovimentoLote(detalhe.getPagamentoLote().getDataMovimento())
		    .dataVencimento(detalhe.getDataVencimento())
		    .valorPago(detalhe.getValorPago())
		    .origem("BAIXAAUTOMATICAFINTEL")
		    .build();
	}
}
