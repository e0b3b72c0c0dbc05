/*
 * Holds one schedule item: an id, an operation type, a funding source and twelve monthly amounts
 * from valor1 to valor12. Lombok generates the accessors, the constructors and the builder.
 * getValorByMes chooses a month's amount by building the property name from the month number and
 * calling that property's getter through reflection. Callers can therefore loop over month numbers
 * instead of naming each field.
 */
package br.com.ralronex.contabilidade.client.dto;

import br.com.ralronex.core.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.SneakyThrows;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CronogramaDesembolsoItemDTO {

	private Long id;
	private TipoOperacaoCronogramaProgramacaoDTO tipoOperacao;
	private FonteRecursoDTO fonte;
	/**
	 * The builder leaves any month that is not set at zero, so monthly totals need no null checks.
	 */
	@Builder.Default private BigDecimal valor1 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor2 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor3 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor4 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor5 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor6 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor7 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor8 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor9 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor10 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor11 = BigDecimal.ZERO;
	@Builder.Default private BigDecimal valor12 = BigDecimal.ZERO;


	// Reads the valorN getter matching the given month number
	@SneakyThrows
	public BigDecimal getValorByMes(Long mes) {

		// The property name is built from the month number, so mes 3 gives "valor3". Only 1 to 12
		// match a declared field.
		Method method = ReflectionUtils.getGetterMethod(CronogramaDesembolsoItemDTO.class, String.format("valor%d", mes));

		// The getter runs on this instance. @SneakyThrows lets the checked reflection exceptions
		// propagate without a throws clause.
		return (BigDecimal) method.invoke(this);
	}
}
