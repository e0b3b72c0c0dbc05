/*
 * Carries a movement form's name, description and field schema, plus an optional source id; it is
 * read-only through getters and is filled through the builder or the all-args constructor.
 */
package br.com.ralronex.processodigital.dto;

import java.util.ArrayList;
import java.util.List;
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
public class ProcessMovementFormRequestDTO {
    private String name;
    private String description;
    /**
     * The builder default gives an empty list when the builder never sets the schema.
     */
    @Builder.Default
    private List<Map<String, Object>> schema = new ArrayList<>();
    private UUID sourceId;
}
