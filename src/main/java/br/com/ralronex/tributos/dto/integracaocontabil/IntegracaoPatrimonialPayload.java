package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.Payload;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * {@link IntegracaoPatrimonialPayload}
 * <p>
 * Payload para eventos de integração patrimonial no padrão Outbox.
 * Contém o identificador (ID) da entidade associada à integração, a situação, o usuário e a data da ação.
 * <p>
 * Implementa a interface {@link Payload} e {@link EntityEvent} para ser compatível com o mecanismo Outbox.
 * <p>
 * Define o tipo de agregador {@link #AGGREGATE_TYPE}.
 * <p>
 * Igualdade e hash consideram apenas o ID.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class IntegracaoPatrimonialPayload implements Payload, EntityEvent<Long> {

	/**
	 * Changing this value changes the aggregate type of every patrimonial event, because
	 * getAggregateType returns it directly.
	 */
	public static final String AGGREGATE_TYPE = "TRIBUTOS_INTEGRACAO_PATRIMONIAL";

	public static final String AGGREGATE_TYPE_ERROR = "TRIBUTOS_INTEGRACAO_PATRIMONIAL_ERRORS";

	/**
	 * ID da entidade de integração patrimonial associada ao evento.
	 */
	@EqualsAndHashCode.Include
	private Long id;

	/**
	 * Situação da integração.
	 */
	private SituacaoIntegracaoContabil situacao;

	/**
	 * Usuário que realizou a ação.
	 */
	private String usuario;

	/**
	 * Data da ação.
	 */
	private LocalDateTime data;

	/**
	 * Retorna o tipo do agregado associado a esta integração patrimonial.
	 * <p>
	 * Este valor é fixo e definido como {@value #AGGREGATE_TYPE}.
	 *
	 * @return String representando o tipo do agregado.
	 */
	public String getAggregateType() {
		// Fixed for every instance: the fields, including situacao, never affect it, so all
		// patrimonial events share one aggregate type.
		return AGGREGATE_TYPE;
	}
}
