/*
 * Turns a bank webhook JSON payload into a one-element list holding this DTO. Top-level fields are
 * read directly, and dotted paths such as the proof status and event type are walked by
 * getNestedJsonNode. The creation timestamp is cut down to an ISO local date. A null or empty
 * payload, or a missing or unparseable createdAt, raises EloValidationException.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums.EventTypeWebHookDelbank;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums.StatusPixDelbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WebHookDadosDelBankDTO {

  private EventTypeWebHookDelbank eventType;
  private String correlationId;
  private String referenceId;
  private String endToEndId;
  private BigDecimal valor;
  private StatusPixDelbank statusRecebimento;
  private String dataReferencia;

  /**
   * Only the constants containing a dot refer to nested fields; the others name top-level keys of
   * the payload.
   */
  private static final String EVENT_TYPE = "proof.eventType";
  private static final String STATUS_PAGAMENTO = "proof.status";
  private static final String IDENTIFICADOR_PIX_TXID = "correlationId";
  private static final String E2E = "endToEndId";
  private static final String VALOR = "amount";
  private static final String REFERENCIA_ID = "referenceId";
  private static final String DATA_HORA_CRIACAO = "createdAt";

  public static List<WebHookDadosDelBankDTO> from(JsonNode jsonWebHook) {
    // isEmpty is true for an object with no fields, so "{}" is rejected as well as null.
    if (jsonWebHook == null || jsonWebHook.isEmpty()) {
      throw new EloValidationException("O JSON do WebHook está vazio ou nulo.");
    }

    return  Collections.singletonList(WebHookDadosDelBankDTO
        .builder()
        .correlationId(getString(jsonWebHook, IDENTIFICADOR_PIX_TXID))
        .endToEndId(getString(jsonWebHook, E2E))
        .valor(getBigDecimal(jsonWebHook, VALOR))
        .referenceId(getString(jsonWebHook, REFERENCIA_ID))
        .statusRecebimento(StatusPixDelbank.fromValue(getString(jsonWebHook, STATUS_PAGAMENTO)))
        .eventType(EventTypeWebHookDelbank.fromValue(getString(jsonWebHook, EVENT_TYPE)))
        .dataReferencia(formatarData(jsonWebHook.get(DATA_HORA_CRIACAO)))
        .build());
  }

  private static String getString(JsonNode jsonNode, String campo) {
    JsonNode node = getNestedJsonNode(jsonNode, campo);
    // Numeric or boolean nodes yield null here, so only JSON strings are accepted for these
    // fields.
    return node != null && node.isTextual() ? node.asText() : null;
  }

  private static BigDecimal getBigDecimal(JsonNode jsonNode, String campo) {
    // amount is looked up only at the top level; a numeric node's text form, such as 150.25,
    // becomes BigDecimal 150.25, while non-numeric text throws NumberFormatException uncaught.
    return  jsonNode.hasNonNull(campo) ? new BigDecimal(jsonNode.get(campo).asText()) : null;
  }

  // Resolve campos aninhados separados por ponto, ex.: "proof.status"
  private static JsonNode getNestedJsonNode(JsonNode jsonNode, String campo) {
    if (jsonNode == null || campo == null || campo.isEmpty()) {
      return null;
    }

    // The dot is escaped because split takes a regex, so "proof.status" gives ["proof", "status"].
    String[] chaves = campo.split("\\.");
    JsonNode currentNode = jsonNode;

    for (String chave : chaves) {
      // hasNonNull also rejects an explicit JSON null, so a null intermediate object ends the walk
      // with null instead of descending into it.
      if (currentNode == null || !currentNode.hasNonNull(chave)) {
        return null;
      }
      currentNode = currentNode.get(chave);
    }

    return currentNode;
  }

  private static String formatarData(JsonNode dataEventoNode) {
    if (dataEventoNode == null || !dataEventoNode.isTextual()) {
      throw new EloValidationException(
          String.format("Campo %s não encontrado ou inválido no retorno do WebHook.", DATA_HORA_CRIACAO));
    }

    try {
      // Keeps the first ten characters, the yyyy-MM-dd prefix of an ISO timestamp; text shorter
      // than ten characters throws StringIndexOutOfBoundsException, which this catch does not
      // handle.
      return LocalDate.parse(dataEventoNode.asText().substring(0, 10)).toString();
    } catch (DateTimeException e) {
      throw new EloValidationException(
          String.format("Data inválida recebida pelo WEBHOOK: %s", dataEventoNode.asText()));
    }
  }
}
