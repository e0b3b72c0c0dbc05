/*
 * Turns Banco do Brasil payment notifications into a flat list of records, each tagged with the
 * convention type it came from. The `from` method tests three JSON shapes in a fixed order and
 * maps each matching entry to one record. The first shape is an object under the BBPay tag. The
 * second is a non-empty array under the PIX tag. The third is a top-level array whose first
 * element has the COBRANCA_BB tag. Any other shape yields an empty list. BBPay query responses map
 * to the same records and also carry paging data.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import static br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX;
import static br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook.BBPAY;
import static br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook.COBRANCA_BB;
import static lombok.AccessLevel.PRIVATE;

import br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ConsultaDadosPagamentoBBPayResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoBBPayResponseDTO;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@FieldDefaults(level = PRIVATE)
public class DadosWebHookDTO {
    @Getter
    TipoConvenioWebHook tipoConvenioWebHook;
    @Getter
    String endToEndId;
    @Getter
    String codigoConciliacaoSolicitacao;
    @Getter
    String txid;
    @Getter
    String idCobranca;
    @Getter
    String dataReferencia;
    @Getter
    BigDecimal valorOriginal;
    @Getter
    BigDecimal valorPago;
    /**
     * Holds a different source code per convention: codigoEstadoPagamento for BBPay,
     * codigoEstadoBaixaOperacional for COBRANCA_BB, and nothing for PIX.
     */
    @Getter
    Long statusPagamento;
    @Getter
    Long numeroConvenio;
    /**
     * Set only through fromDadosPagamentosBBPAY, so records built from webhooks leave this and
     * tokenPaginacao null.
     */
    @Getter
    Long totalRegistros;
    @Getter
    String tokenPaginacao;

    public static List<DadosWebHookDTO> from(JsonNode jsonWebHook) {
        DadosWebHookDTOBuilder dadosWebHookDTOBuilder;
        DadosWebHookDTO dados = null;

        // BBPay is tested first, so a payload that also carries the PIX tag still yields only the
        // single BBPay record.
        if (jsonWebHook.has(BBPAY.getJsonTag())) {
            JsonNode dadosEvento = jsonWebHook.get(BBPAY.getJsonTag());
            if (dadosEvento != null) {

                dados = builder()
                        .tipoConvenioWebHook(BBPAY)
                        .codigoConciliacaoSolicitacao(getString(dadosEvento,"codigoConciliacaoSolicitacao"))
                        .endToEndId(getString(dadosEvento,"e2eId"))
                        .dataReferencia(getString(dadosEvento,"timestampPagamento"))
                        .valorOriginal(getBigDecimal(dadosEvento,"valorOriginal"))
                        .valorPago(getBigDecimal(dadosEvento,"valorOriginal"))
                        .numeroConvenio(getLong(dadosEvento,"numeroConvenio"))
                        .statusPagamento(getLong(dadosEvento,"codigoEstadoPagamento"))
                        .build();
            }
            return Collections.singletonList(dados);

        } else if (jsonWebHook.has(ARRECADACAO_INTEGRADA_PIX.getJsonTag()) &&
                jsonWebHook.get(ARRECADACAO_INTEGRADA_PIX.getJsonTag()).isArray() &&
                !jsonWebHook.get(ARRECADACAO_INTEGRADA_PIX.getJsonTag()).isEmpty()) {

            List<DadosWebHookDTO> arrecadacoes = new ArrayList<>();


            JsonNode pixNode = jsonWebHook.get(ARRECADACAO_INTEGRADA_PIX.getJsonTag());

            for (JsonNode item : pixNode) {
                dadosWebHookDTOBuilder = builder();

                dados = dadosWebHookDTOBuilder
                        .tipoConvenioWebHook(ARRECADACAO_INTEGRADA_PIX)
                        .txid(getString(item,"txid"))
                        .endToEndId(getString(item,"endToEndId"))
                        .dataReferencia(getString(item,"horario"))
                        .valorOriginal(getBigDecimal(item.get("componentesValor").get("original"),"valor"))
                        .valorPago(getBigDecimal(item,"valor"))
                        .build();

                arrecadacoes.add(dados);
            }

            return arrecadacoes;

        } else if (jsonWebHook.isArray() && !jsonWebHook.isEmpty() && jsonWebHook.get(0).has(COBRANCA_BB.getJsonTag())) {
            List<DadosWebHookDTO> cobrancasWebHook = new ArrayList<>();

            for (JsonNode cobrancaNode : jsonWebHook) {
                dados = builder()
                        .tipoConvenioWebHook(COBRANCA_BB)
                        .idCobranca(getString(cobrancaNode, "id"))
                        .valorOriginal(getBigDecimal(cobrancaNode, "valorOriginal"))
                        .valorPago(getBigDecimal(cobrancaNode, "valorPagoSacado"))
                        .numeroConvenio(getLong(cobrancaNode, "numeroConvenio"))
                        .statusPagamento(getLong(cobrancaNode, "codigoEstadoBaixaOperacional"))
                        .dataReferencia(getString(cobrancaNode, "dataLiquidacao"))
                        .build();

                cobrancasWebHook.add(dados);
            }

            return cobrancasWebHook;
        }

        return Collections.emptyList();
    }

    /**
     * Each payment receives the same response-level total and paging token, so all records in the
     * list share those two values.
     */
    public static List<DadosWebHookDTO> fromResponsePagamentosBBPAY(PagamentoBBPayResponseDTO response) {
        return response.getListaPagamentos().stream()
                .map(pagamento -> fromDadosPagamentosBBPAY(pagamento, (long) response.getTotalRegistros().intValue(), response.getTokenPaginacao()))
                .collect(Collectors.toList());
    }

    public static DadosWebHookDTO fromDadosPagamentosBBPAY(ConsultaDadosPagamentoBBPayResponseDTO pagamento, Long totalRegistros, String tokenPaginacao) {
        return DadosWebHookDTO.builder()
                .numeroConvenio(null)
                .tipoConvenioWebHook(TipoConvenioWebHook.BBPAY)
                .statusPagamento(pagamento.getCodigoEstadoPagamento())
                .valorOriginal(pagamento.getValorOriginalPagamento())
                .valorPago(pagamento.getValorOriginalPagamento())
                .codigoConciliacaoSolicitacao(pagamento.getCodigoConciliacaoSolicitacao())
                .endToEndId(pagamento.getE2eId())
                .dataReferencia(pagamento.getTimestampPagamento())
                .totalRegistros(totalRegistros)
                .tokenPaginacao(tokenPaginacao)
                .build();
    }

    /**
     * A missing field or an explicit JSON null gives null, and Jackson's asLong returns 0 for text
     * it cannot convert.
     */
    private static Long getLong(JsonNode jsonNode, String campo) {
        return jsonNode.hasNonNull(campo) ? jsonNode.get(campo).asLong() : null;
    }

    private static String getString(JsonNode jsonNode, String campo) {
        return jsonNode.hasNonNull(campo) ? jsonNode.get(campo).asText() : null;
    }

    /**
     * Parses the node's text, so the number 12.5 becomes BigDecimal 12.5, while non-numeric text
     * throws NumberFormatException.
     */
    private static BigDecimal getBigDecimal(JsonNode jsonNode, String campo) {
        return jsonNode.hasNonNull(campo) ? new BigDecimal(jsonNode.get(campo).asText()) : null;
    }
}
