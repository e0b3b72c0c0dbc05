package br.com.ralronex.tributos.dto.mobile;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An address as the mobile app shows it.
 */
@Data
@NoArgsConstructor
public class EnderecoMobileDTO {

    private String cep;

    private String cidade;

    private String complemento;

    private String estado;

    private String numero;

    private String rua;

}
