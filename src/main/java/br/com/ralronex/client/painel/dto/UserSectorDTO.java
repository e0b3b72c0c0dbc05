package br.com.ralronex.client.painel.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Vínculo de um usuário a um setor no painel.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class UserSectorDTO {
    @EqualsAndHashCode.Include
    private UUID id;
    private UUID userId;
    private SectorDTO sector;
}
