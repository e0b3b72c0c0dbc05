/*
 * One step with an id, a description and a boxed Long position, which may be null.
 */
package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class StepDTO {
    private UUID id;
    private String description;
    private Long position;
}
