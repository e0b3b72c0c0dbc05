/*
 * Holds the values submitted for a movement form as a string-keyed map, tied to one request
 * movement id.
 */
package br.com.ralronex.processodigital.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessMovementFormResponseDTO {
    private UUID requestMovementId;
    /**
     * The builder default yields an empty map instead of null when fields is never set.
     */
    @Builder.Default
    private Map<String, Object> fields = new HashMap<>();
}
