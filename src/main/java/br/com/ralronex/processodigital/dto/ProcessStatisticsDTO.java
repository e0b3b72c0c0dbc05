/*
 * Per-process statistics: when the last movement happened, figures for each sector, and the
 * subject's average completion time, all read through plain getters.
 */
package br.com.ralronex.processodigital.dto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ProcessStatisticsDTO {
    private UUID processId;
    private LocalDateTime lastMovementAt;
    /**
     * There is no builder default here, so the list stays null unless it is set.
     */
    private List<SectorStatisticDTO> sectorsStatistics;
    /**
     * A boxed value in minutes, so it can be null when no average is supplied.
     */
    private Long subjectAvgCompletionMinutes;

    public UUID getProcessId() {
        return processId;
    }

    public LocalDateTime getLastMovementAt() {
        return lastMovementAt;
    }

    public List<SectorStatisticDTO> getSectorsStatistics() {
        return sectorsStatistics;
    }

    public Long getSubjectAvgCompletionMinutes() {
        return subjectAvgCompletionMinutes;
    }
}
