/*
 * Converts a person's contact records into phone entries serialized with capitalized JSON keys,
 * and turns a phone entry back into a contact request. The method from maps each contact of a
 * Pessoa through fromContatoPessoa, and toContatoPessoaRequestDTO goes the other way. Fields left
 * null are omitted from the JSON output.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.ContatoPessoaRequestDTO;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TelefoneWebIssDTO {
    @JsonProperty("Tipo")
    private String tipo;

    @JsonProperty("Numero")
    private String numero;

    @JsonProperty("Ramal")
    private String ramal;

    /**
     * A null person or a null contact list yields an empty list rather than null. Stream.toList
     * returns an unmodifiable list.
     */
    public static List<TelefoneWebIssDTO> from(Pessoa pessoa) {
        return Optional.ofNullable(pessoa)
                .map(Pessoa::getContatos)
                .orElse(Collections.emptyList())
                .stream()
                .map(TelefoneWebIssDTO::fromContatoPessoa)
                .toList();
    }

    /**
     * Tipo and Ramal are always null, so they never appear in the JSON. Numero takes the mobile
     * phone, falls back to the commercial phone only when the mobile one is null, and is null for
     * a null contact.
     */
    public static TelefoneWebIssDTO fromContatoPessoa(ContatoPessoa contatoPessoa) {
        return TelefoneWebIssDTO.builder()
                .tipo(null)
                .numero(Optional.ofNullable(contatoPessoa)
                        .map(ContatoPessoa::getTelefoneCelular)
                        .or(() -> Optional.ofNullable(contatoPessoa).map(ContatoPessoa::getTelefoneComercial))
                        .orElse(null))
                .ramal(null)
                .build();
    }

    /**
     * The single phone number is copied into both the mobile and commercial fields. A null phone
     * DTO leaves both null, but the name and e-mail are still set.
     */
    public static ContatoPessoaRequestDTO toContatoPessoaRequestDTO(TelefoneWebIssDTO telefoneWebIssDTO, String nome, String email) {
        ContatoPessoaRequestDTO contatoPessoaRequestDTO = new ContatoPessoaRequestDTO();
        contatoPessoaRequestDTO.setNome(nome);
        contatoPessoaRequestDTO.setTelefoneCelular(Optional.ofNullable(telefoneWebIssDTO).map(TelefoneWebIssDTO::getNumero).orElse(null));
        contatoPessoaRequestDTO.setTelefoneComercial(Optional.ofNullable(telefoneWebIssDTO).map(TelefoneWebIssDTO::getNumero).orElse(null));
        contatoPessoaRequestDTO.setEmail(email);
        return contatoPessoaRequestDTO;
    }
}
