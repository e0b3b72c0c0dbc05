/*
 * Debt key with all numeric parts. The all-arguments constructor takes the fields in declaration
 * order, from entidade through subDivida.
 */
package br.com.ralronex.tributos.params;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class DebitoParams {

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;
}
