package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.service.exception.UserNotFoundException;

import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The logged-in user carried into asynchronous tasks: the identity-provider id and the user name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserSecurityDTO {

    private UUID userId;

    private String preferredUsername;

    /**
     * Refuses to go on without a logged-in user.
     */
    public void validateIfExists() {
        if (Objects.isNull(userId)) {
            throw new UserNotFoundException("Usuário logado não encontrado.");
        }
    }

}
