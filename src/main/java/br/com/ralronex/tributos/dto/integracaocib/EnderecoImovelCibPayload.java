/*
 * Carries address fields in a serializable Lombok object with builder, constructors, accessors,
 * equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EnderecoImovelCibPayload implements Serializable {

    private Long tipoLogradouro;

    private String nomeLogradouro;

    /**
     * Primitive, so when unset it is false rather than null like the other fields.
     */
    private boolean temBairro;

    private String bairro;

    private String cep;

    private Long bice;

    private Long anoConstrutivo;

    private String numeroImovel;

    private String complNroImovel;

    private String complEndereco;

}
