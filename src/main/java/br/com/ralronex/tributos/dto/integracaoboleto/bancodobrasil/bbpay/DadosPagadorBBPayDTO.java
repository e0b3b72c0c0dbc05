/*
 * Mutable value holder with Lombok-generated getters, setters, equals, hashCode, toString and a
 * no-argument constructor; having no builder, it is filled through setters.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
@Getter
@Setter
public class DadosPagadorBBPayDTO {

    private Long tipoPessoa;
    private String cpfCnpj;
    private String nomePagador;
}
