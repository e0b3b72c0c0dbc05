/*
 * Identifies a signer by sector, user, name and email. Values are set only through the builder or
 * the all-args constructor and are read through hand-written getters, since there are no setters.
 */
package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessSignerDTO {
    private UUID sectorId;
    private UUID userId;
    private String name;
    private String email;

    public UUID getSectorId() {
        return sectorId;
    }

    public UUID getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
