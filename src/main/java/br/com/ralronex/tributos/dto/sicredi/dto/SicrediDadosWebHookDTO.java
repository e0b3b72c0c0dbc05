/*
 * Turns a Sicredi webhook JSON payload into a list of flat DTO records. The root is checked for
 * the boleto-collection tag first. If that tag's text is non-blank, one record is built from
 * root-level fields. If instead the PIX tag holds a non-empty array, one record is built per array
 * item. Any other shape ends in a validation exception. Absent or JSON-null fields become null,
 * except the event date, which must be an array of at least three numbers.
 */
package br.com.ralronex.tributos.dto.sicredi.dto;

import static br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX;
import static br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook.COBRANCA_SICREDI;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Builder
public class SicrediDadosWebHookDTO {

    private TipoConvenioWebHook sicrediTipoConvenioWebHook;
    private String nossoNumero;
    private String dataReferencia;
    private String movimento;
    private String carteira;
    private String endToEndId;
    private String txid;
    private BigDecimal valor;
    private BigDecimal valorOriginal;
    private String infoPagador;

    /**
     * The collection tag is tested before the PIX tag, so a payload carrying both yields only the
     * collection record.
     */
    public static List<SicrediDadosWebHookDTO> from(JsonNode jsonWebHook) {
        if (jsonWebHook.has(COBRANCA_SICREDI.getJsonTag())) {
            JsonNode eventoWebhook = jsonWebHook.get(COBRANCA_SICREDI.getJsonTag());

            log.warn("Vai Processar COBRANCA SICREDI");

            // A blank value under the collection tag skips this branch and falls through to the
            // exception at the end, never to the PIX branch.
            if (eventoWebhook != null && !eventoWebhook.asText().trim().isEmpty()) {
                log.warn("Entrou para Processar COBRANCA SICREDI");
                // The amount comes from valorLiquidacao. The date is parsed into a LocalDate and
                // rendered as ISO text, so a missing or malformed dataEvento rejects the whole
                // payload.
                SicrediDadosWebHookDTO dados = SicrediDadosWebHookDTO.builder()
                        .sicrediTipoConvenioWebHook(COBRANCA_SICREDI)
                        .nossoNumero(getString(jsonWebHook, "nossoNumero"))
                        .valor(getBigDecimal(jsonWebHook, "valorLiquidacao"))
                        .dataReferencia(getDataReferencia(jsonWebHook.get("dataEvento")).toString())
                        .build();
                return Collections.singletonList(dados);
            }

        } else if (jsonWebHook.has(ARRECADACAO_INTEGRADA_PIX.getJsonTag())
                && jsonWebHook.get(ARRECADACAO_INTEGRADA_PIX.getJsonTag()).isArray()
                && !jsonWebHook.get(ARRECADACAO_INTEGRADA_PIX.getJsonTag()).isEmpty()) {

            List<SicrediDadosWebHookDTO> arrecadacoes = new ArrayList<>();
            JsonNode pixNode = jsonWebHook.get(ARRECADACAO_INTEGRADA_PIX.getJsonTag());

            log.warn("Vai Processar COBRANCA ARRECADACAO_INTEGRADA_PIX");
            // Each array element becomes one record in array order. The horario text is kept as
            // received, without parsing.
            for (JsonNode item : pixNode) {
                log.warn("Entrou para Processar ARRECADACAO_INTEGRADA_PIX");

                SicrediDadosWebHookDTO dados = SicrediDadosWebHookDTO.builder()
                        .sicrediTipoConvenioWebHook(ARRECADACAO_INTEGRADA_PIX)
                        .txid(getString(item, "txid"))
                        .endToEndId(getString(item, "endToEndId"))
                        .dataReferencia(getString(item, "horario"))
                        .valor(getBigDecimal(item, "valor"))
                        .build();
                arrecadacoes.add(dados);
            }

            return arrecadacoes;
        }

        throw new EloValidationException("Payload recebido pelo Sicredi não atende ao esperado");
    }

    private static String getString(JsonNode jsonNode, String campo) {
        // Numeric JSON values come back in their text form. Both absent fields and JSON nulls
        // yield null.
        return jsonNode.hasNonNull(campo) ? jsonNode.get(campo).asText() : null;
    }

    private static BigDecimal getBigDecimal(JsonNode jsonNode, String campo) {
        // Non-numeric text such as "abc" makes the BigDecimal constructor throw
        // NumberFormatException, which this method does not wrap.
        return jsonNode.hasNonNull(campo) ? new BigDecimal(jsonNode.get(campo).asText()) : null;
    }


    /**
     * Items beyond the third are ignored. asInt gives 0 for non-numeric items, so such input, or a
     * month of 13, fails in LocalDate.of and is reported as an invalid date.
     */
    private static LocalDate getDataReferencia(JsonNode dataEventoNode) {
        if (dataEventoNode == null) {
            throw new EloValidationException("Campo Data Evento não encontrado no retorno do webHook.");
        }

        // Data do evento chega como array [ano, mes, dia]
        if (dataEventoNode.isArray() && dataEventoNode.size() >= 3) {
            int year = dataEventoNode.get(0).asInt();
            int month = dataEventoNode.get(1).asInt();
            int day = dataEventoNode.get(2).asInt();

            try {
                return LocalDate.of(year, month, day);
            } catch (DateTimeException e) {
                throw new EloValidationException("Data inválida recebida pelo WEBHOOK para a Data de Evento: " + year + "-" + month + "-" + day);
            }
        }
        // Reached for non-array nodes, such as a date string, and for arrays shorter than three
        // items.
        throw new EloValidationException("Formato inválido para para a Data De Evento: " + dataEventoNode);
    }

}
