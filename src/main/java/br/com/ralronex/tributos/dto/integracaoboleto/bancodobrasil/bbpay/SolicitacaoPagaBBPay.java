/*
 * Builds a flat payment record from either of two inputs: a JSON event whose fields sit under
 * "dadosEvento", or a paged payment query response whose list entries each become one record. The
 * JSON path reads every field through null-tolerant helpers, so an absent or JSON-null field
 * becomes a null property. The query path copies the response's total count and paging token onto
 * each record it produces. The methods keep no state between calls.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SolicitacaoPagaBBPay {

	private Long numeroConvenio;
	private Long numeroSolicitacao;
	private Long numeroPagamento;
	private Long codigoEstadoPagamento;
	private BigDecimal valorOriginal;
	private BigDecimal valorLiquidoRecebedor;
	private String codigoTipoPagamento;
	private String codigoConciliacaoSolicitacao;
	private String e2eId;
	private String timestampPagamento;

	// Dados de paginação da consulta de pagamentos
	private Long totalRegistros;
	/**
	 * Only fromDados fills this and totalRegistros; records built from JSON leave both null.
	 */
	private String tokenPaginacao;

	public static SolicitacaoPagaBBPay from(JsonNode jsonNode) {

		// If the event has no "dadosEvento" member, this is null and the first getLong call throws
		// NullPointerException.
		JsonNode dadosEvento = jsonNode.get("dadosEvento");
		var builder = SolicitacaoPagaBBPay.builder();
		builder.numeroConvenio(getLong(dadosEvento, "numeroConvenio"));
		builder.numeroSolicitacao(getLong(dadosEvento, "numeroSolicitacao"));
		builder.numeroPagamento(getLong(dadosEvento, "numeroPagamento"));
		builder.codigoEstadoPagamento(getLong(dadosEvento, "codigoEstadoPagamento"));
		builder.valorOriginal(getBigDecimal(dadosEvento, "valorOriginal"));
		builder.valorLiquidoRecebedor(getBigDecimal(dadosEvento, "valorLiquidoRecebedor"));
		builder.codigoTipoPagamento(getString(dadosEvento, "codigoTipoPagamento"));
		builder.codigoConciliacaoSolicitacao(getString(dadosEvento, "codigoConciliacaoSolicitacao"));
		builder.e2eId(getString(dadosEvento, "e2eId"));
		builder.timestampPagamento(getString(dadosEvento, "timestampPagamento"));

		return builder.build();
	}

	public static List<SolicitacaoPagaBBPay> from(PagamentoBBPayResponseDTO response) {

		// Every entry receives the same paging data, so a page of 3 payments yields 3 records with
		// identical totalRegistros and tokenPaginacao.
		return response.getListaPagamentos().stream()
							 .map(p -> SolicitacaoPagaBBPay.fromDados(p,
							 																				  (long) response.getTotalRegistros().intValue(),
							 																				  response.getTokenPaginacao()))
							 .collect(Collectors.toList());
	}

	public static SolicitacaoPagaBBPay fromDados(ConsultaDadosPagamentoBBPayResponseDTO pagamento,
																							 Long totalRegistros, String tokenPaginacao) {

		var builder = SolicitacaoPagaBBPay.builder();
		// The query path sets numeroConvenio to null explicitly, unlike the JSON path, which reads
		// it from the event.
		builder.numeroConvenio(null);
		builder.numeroSolicitacao(pagamento.getNumeroSolicitacao());
		builder.numeroPagamento(pagamento.getNumeroPagamento());
		builder.codigoEstadoPagamento(pagamento.getCodigoEstadoPagamento());
		builder.valorOriginal(pagamento.getValorOriginalPagamento());
		builder.valorLiquidoRecebedor(pagamento.getValorLiquidoRecebedor());
		builder.codigoTipoPagamento(pagamento.getCodigoTipoPagamento());
		builder.codigoConciliacaoSolicitacao(pagamento.getCodigoConciliacaoSolicitacao());
		builder.e2eId(pagamento.getE2eId());
		builder.timestampPagamento(pagamento.getTimestampPagamento());

		builder.totalRegistros(totalRegistros);
		builder.tokenPaginacao(tokenPaginacao);

		return builder.build();
	}

	private static Long getLong(JsonNode jsonNode, String campo) {

		// hasNonNull is false for both a missing field and an explicit JSON null, so both give
		// null; Jackson's asLong returns 0 for text it cannot convert.
		return jsonNode.hasNonNull(campo) ? jsonNode.get(campo).asLong() : null;
	}

	private static String getString(JsonNode jsonNode, String campo) {

		return jsonNode.hasNonNull(campo) ? jsonNode.get(campo).asText() : null;
	}

	private static BigDecimal getBigDecimal(JsonNode jsonNode, String campo) {

		// Parses the node's text form, so a string value "10.50" keeps scale 2; text that is not a
		// number throws NumberFormatException.
		return jsonNode.hasNonNull(campo) ? new BigDecimal( jsonNode.get(campo).asText() ) : null;
	}
}
