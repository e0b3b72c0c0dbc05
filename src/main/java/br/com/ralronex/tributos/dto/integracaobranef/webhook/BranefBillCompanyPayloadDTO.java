/*
 * Holds the company strings of a bill payload, filled by Lombok setters or the static factory.
 */
package br.com.ralronex.tributos.dto.integracaobranef.webhook;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BranefBillCompanyPayloadDTO {
    private String cnpj;
    private String cpf;
    private String razaoSocial;

    /**
     * Sets all three fields as given; neither cnpj nor cpf is required.
     */
    public static BranefBillCompanyPayloadDTO of(
            String cnpj,
            String cpf,
            String razaoSocial) {
        BranefBillCompanyPayloadDTO dto = new BranefBillCompanyPayloadDTO();
        dto.setCnpj(cnpj);
        dto.setCpf(cpf);
        dto.setRazaoSocial(razaoSocial);
        return dto;
    }
}
