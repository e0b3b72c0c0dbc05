/*
 * Turns a Pessoa's contacts into the email entries sent to the ISS system under the key "Email".
 * Null fields are left out of the JSON, so an entry with no address serializes as an empty object.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Email.
 *
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmailWebIssDTO {

    @JsonProperty("Email")
    private String email;

    /**
     * A null pessoa or a null contact list yields an empty list. Otherwise each contact yields
     * exactly one entry, even a contact without an email. The list comes from Stream.toList and
     * cannot be modified.
     */
    public static List<EmailWebIssDTO> from(final Pessoa pessoa) {
        return Optional.ofNullable(pessoa).map(Pessoa::getContatos).orElse(Collections.emptyList()).stream()
                .map(EmailWebIssDTO::fromContatoPessoa)
                .toList();
    }

    /**
     * A null contact yields an entry whose email is null instead of throwing.
     */
    public static EmailWebIssDTO fromContatoPessoa(final ContatoPessoa contatoPessoa) {
        return EmailWebIssDTO.builder()
                .email(Optional.ofNullable(contatoPessoa).map(ContatoPessoa::getEmail).orElse(null))
                .build();
    }

}
