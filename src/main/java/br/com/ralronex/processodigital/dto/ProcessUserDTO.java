/*
 * Holds a user's identity and contact data; Lombok builds getters, both constructors and a
 * builder, but no setters or toString.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.UserIntf;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ProcessUserDTO implements UserIntf {
    /**
     * Enforced only by Bean Validation, not by the constructors or builder.
     */
    @NotNull
    private UUID id;

    private String cnpjCpf;

    private String name;

    private String description;

    private String email;

    private String pictureURL;

    private Boolean external;
}
