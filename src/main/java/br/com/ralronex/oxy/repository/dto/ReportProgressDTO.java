/*
 * Plain holder with Lombok-generated getters, setters, equals, hashCode and toString over all ten
 * fields, plus empty and all-args constructors. Jackson ignores unknown properties when reading
 * it, so extra JSON fields do not make deserialization fail.
 */
package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.oxy.repository.enumerable.ReportProgressStatus;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Progress of a report execution requested by a user, as the repository API keeps it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportProgressDTO {

    private UUID id;

    private String tenant;

    private UUID userId;

    private Modulo modulo;

    private String reportName;

    private ReportProgressStatus status;

    private String message;

    private UUID arquivoId;

    private LocalDateTime createdAt;

    private LocalDateTime updatedAt;
}
