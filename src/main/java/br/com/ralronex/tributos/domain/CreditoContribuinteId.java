/*
 * Composite primary key of CreditoContribuinte, made of entity, fiscal year and credit number.
 * Bean validation requires each part and reports its own message. It implements Serializable, as
 * JPA requires for embedded ids.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class CreditoContribuinteId implements Serializable {
	@NotNull(message = "Entidade é obrigatória no Crédito do Contribuinte")
	private Long entidade;

	@NotNull(message = "Exercício é obrigatório no Crédito do Contribuinte")
	private Long exercicio;

	@NotNull(message = "Número do crédito é obrigatório")
	private Long creditoContribuinte;

	public static CreditoContribuinteId of(Long entidade, Long exercicio, Long credito) {
		CreditoContribuinteId creditoContribuinteId = new CreditoContribuinteId();
		creditoContribuinteId.entidade = entidade;
		creditoContribuinteId.exercicio = exercicio;
		creditoContribuinteId.creditoContribuinte = credito;
		return creditoContribuinteId;
	}
}
