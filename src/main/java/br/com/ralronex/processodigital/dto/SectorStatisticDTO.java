/*
 * Mutable per-sector statistics row; Lombok @Data adds setters, equals, hashCode and toString
 * alongside the builder and constructors.
 */
package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SectorStatisticDTO {
    private UUID sectorId;
    private String sectorName;
    private String sectorAcronym;
    private Long todoCount;
    private Long aheadCount;
    private Long avgActionTimeMinutes;
}
