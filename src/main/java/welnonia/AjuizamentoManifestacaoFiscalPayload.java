/*
 * Outbox payload announcing that a petition was filed with a fiscal manifestation, with petition
 * number and exercise, send date and the returned protocol. The constants name the queue, its
 * dead-letter queue and routing key, and the normal and error aggregate types.
 */
package welnonia;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.Payload;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
public class AjuizamentoManifestacaoFiscalPayload implements Payload, EntityEvent<Long> {

	public static final String QUEUE_NAME = "PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL_QUEUE";
	public static final String QUEUE_NAME_DLQ = "PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL_QUEUE_DLQ";
	public static final String ROUTING_KEY_DLR = "PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL_KEY_DLR";
	public static final String AGGREGATE_TYPE = "PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL";
	public static final String AGGREGATE_TYPE_ERROR = "PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL_ERRORS";

	@EqualsAndHashCode.Include
	private Long id;

	/**
	 * Explicit names keep the JSON keys fixed if a field is renamed.
	 */
	@JsonProperty("numeroPeticao")
	private Long numeroPeticao;

	@JsonProperty("exercicioPeticao")
	private Long exercicioPeticao;

	@JsonProperty("dataEnvio")
	private LocalDate dataEnvio;
	
	@JsonProperty("protocoloRetorno")
	private String protocoloRetorno;

	/**
	 * Returns the fixed AGGREGATE_TYPE regardless of field values; the error aggregate type is
	 * never returned here.
	 */
	public String getAggregateType() {
	    return AGGREGATE_TYPE;
	}
}
