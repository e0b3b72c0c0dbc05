/*
 * Holds a register number, tax id and names with Lombok accessors; no conversion is defined here.
 */
package br.com.ralronex.tributos.dto.mobile;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CadastroMobiliarioMobileDTO {
    private Long cadastroGeral;
    private String cpfCnpj;
    private String razaoSocial;
    private String nomeFantasia;
}
