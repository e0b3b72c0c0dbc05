/*
 * Maps a CadastroGeral's address into a flat DTO, copying cep, numero and complemento directly and
 * reducing logradouro, bairro and cidade to their descriptions.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;

import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class EnderecoCadastroBranefDTO {

    private Long cep;

    private String numero;

    private String complemento;

    private String logradouro;

    private String bairro;

    private String cidade;

    public static EnderecoCadastroBranefDTO from(final CadastroGeral cadastroGeral) {
        final var dto = new EnderecoCadastroBranefDTO();
        // Each field is set only when its source is non-null, so absent parts stay null;
        // cadastroGeral itself must not be null.
        Optional.ofNullable(cadastroGeral.getCep()).ifPresent(dto::setCep);
        Optional.ofNullable(cadastroGeral.getNumero()).ifPresent(dto::setNumero);
        Optional.ofNullable(cadastroGeral.getComplemento()).ifPresent(dto::setComplemento);
        // A null related entity, or one whose description is null, leaves the field unset because
        // map yields an empty Optional.
        Optional.ofNullable(cadastroGeral.getLogradouro()).map(Logradouro::getDescricao).ifPresent(dto::setLogradouro);
        Optional.ofNullable(cadastroGeral.getBairro()).map(Bairro::getDescricao).ifPresent(dto::setBairro);
        Optional.ofNullable(cadastroGeral.getCidade()).map(Cidade::getDescricao).ifPresent(dto::setCidade);

        return dto;
    }
}
