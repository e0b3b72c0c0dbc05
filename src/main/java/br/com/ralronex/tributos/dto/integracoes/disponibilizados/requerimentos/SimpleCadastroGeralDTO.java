/*
 * Plain holder of a cadastro's type code, number and pessoa. Its boxed Long fields may be null.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SimpleCadastroGeralDTO {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long pessoa;
}
