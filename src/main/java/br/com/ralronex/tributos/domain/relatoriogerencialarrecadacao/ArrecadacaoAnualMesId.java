/*
 * Embeddable composite key of entidade, exercicio and mes for ArrecadacaoAnualMes. Lombok equality
 * covers all three fields.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ArrecadacaoAnualMesId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long mes;

}
