/*
 * Serializable payload naming one protest, a person by name, CPF/CNPJ, type and code, and a
 * cadastro id. Bean validation rejects it when any field is null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GeraDocumentoAnuenciaProtestoDTO implements Serializable {

    @NotNull(message = "Identificador do protesto precisa ser informado.")
    private Long idProtesto;

    @NotNull(message = "Nome precisa ser informado.")
    private String pessoaNome;

    @NotNull(message = "Documento CPF/CNPJ precisa ser informado.")
    private String cpfCnpj;

    @NotNull(message = "Tipo da pessoa precisa ser informado.")
    private TipoPessoa tipoPessoa;

    @NotNull(message = "Identificador da pessoa precisa ser informado.")
    private Long codigoPessoa;

    @NotNull(message = "Identificador do cadastro precisa ser informado.")
    private Long idCadastro;

}
