package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One contact of a person sent to the AISE web service.
 */
@Data
@NoArgsConstructor
public class ContatoPessoaRequestDTO {

    private String nome;

    private String email;

    private String telefoneCelular;

    private String telefoneComercial;

    private String telefoneResidencial;

    private String telefoneFax;

    private String homePage;

}
