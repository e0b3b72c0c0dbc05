/*
 * Turns a Bradesco webhook JSON payload, or an already parsed paid Pix object, into flat DTOs
 * tagged with their agreement type. from() checks which tag the JSON carries and hands off to one
 * of two mappers. The collection tag gives a single record read from the root node's fields. The
 * Pix tag gives one record per element found under that tag. Absent or JSON-null fields become
 * null strings through getString.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DadosWebHookBradescoDTO implements Serializable {
    private String nossoNumero;
    private String negociacao;
    private String valorPagamento;
    private String produto;
    private String valorBoleto;
    private String dataVencimento;
    private String canalPagamento;
    private String bancoRecebedor;
    private String dataRegistro;
    private String dataPagamento;
    private String horaPagamento;
    private String tipoEvento;
    private String endToEndId;
    private String txid;
    private TipoConvenioWebHook tipoConvenioWebHook;

    public static List<DadosWebHookBradescoDTO> from(JsonNode jsonWebHook) {
        // A null payload, or one with neither tag, yields an empty list rather than null, so
        // callers can iterate the result without a check.
        boolean isMapeavel = jsonWebHook != null &&
                (jsonWebHook.has(TipoConvenioWebHook.COBRANCA_BRADESCO.getJsonTag()) ||
                        jsonWebHook.has(TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX.getJsonTag()));

        if (!isMapeavel) {
            return Collections.emptyList();
        }

        // If both tags are present, the collection branch wins and any Pix entries in the same
        // payload are ignored.
        if (jsonWebHook.has(TipoConvenioWebHook.COBRANCA_BRADESCO.getJsonTag())) {
            return mapResponseCobranca(jsonWebHook);
        } else if (jsonWebHook.has(TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX.getJsonTag())) {
            return mapResponseArrecadacaoIntegradaPix(jsonWebHook);
        }
        return Collections.emptyList();
    }

    public static List<DadosWebHookBradescoDTO> mapResponseCobranca(JsonNode jsonWebHook) {
        // Fields are read from the root node, not from inside the collection tag; only these five
        // are set and every other field stays null.
        DadosWebHookBradescoDTO dados = DadosWebHookBradescoDTO.builder()
                .tipoConvenioWebHook(TipoConvenioWebHook.COBRANCA_BRADESCO)
                .valorPagamento(getString(jsonWebHook, "valorPagamento"))
                .dataPagamento(getString(jsonWebHook, "dataPagamento"))
                .nossoNumero(getString(jsonWebHook, "nossoNumero"))
                .tipoEvento(getString(jsonWebHook, "tipoEvento"))
                .build();
        return Collections.singletonList(dados);
    }

    private static List<DadosWebHookBradescoDTO> mapResponseArrecadacaoIntegradaPix(JsonNode jsonWebHook) {
        JsonNode pixNode = jsonWebHook.get(TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX.getJsonTag());

        List<DadosWebHookBradescoDTO> pixRecebidos = new ArrayList<>();
        // Iterating a JsonNode walks an array's elements, so a Pix array of three items gives
        // three records, while a scalar under the tag gives an empty list.
        for (JsonNode item : pixNode) {
            DadosWebHookBradescoDTO dados = DadosWebHookBradescoDTO.builder()
                    .tipoConvenioWebHook(TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX)
                    .endToEndId(getString(item, "endToEndId"))
                    .txid(getString(item, "txid"))
                    .valorPagamento(getString(item, "valor"))
                    .dataPagamento(getString(item, "horario"))
                    .build();
            pixRecebidos.add(dados);
        }
        return pixRecebidos;
    }

    public static DadosWebHookBradescoDTO fromBradescoPixPago(BradescoPixPagoDTO pixPago) {
        // A null argument gives null here, unlike from(), which gives an empty list.
        if (pixPago == null) {
            return null;
        }

        return DadosWebHookBradescoDTO.builder()
                .tipoConvenioWebHook(TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX)
                .endToEndId(pixPago.getEndToEndId())
                .txid(pixPago.getTxid())
                .valorPagamento(pixPago.getValor())
                .dataPagamento(pixPago.getHorario())
                .build();
    }

    private static String getString(JsonNode jsonNode, String campo) {
        // asText renders numbers as text, so a JSON value of 10.5 becomes "10.5".
        return jsonNode.hasNonNull(campo) ? jsonNode.get(campo).asText() : null;
    }

}
