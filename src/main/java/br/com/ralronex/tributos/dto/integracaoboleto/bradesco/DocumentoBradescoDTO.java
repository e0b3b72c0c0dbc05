/*
 * Groups cpfCnpj, filial and controle as strings; lacking JsonInclude, null fields follow the
 * mapper's default null handling.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DocumentoBradescoDTO {

    private String cpfCnpj;
    private String filial;
    private String controle;
}
