/*
 * Pix payer holding a name and either a CNPJ or a CPF.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
public class PagadorPixDTO {

    private String cnpj;
    private String cpf;
    private String nome;

    public String getCpfCnpj() {
        // CNPJ is returned if it has non-blank text, else CPF; null when both are blank.
        return StringUtils.firstNonBlank(this.cnpj, this.cpf);
    }

}
