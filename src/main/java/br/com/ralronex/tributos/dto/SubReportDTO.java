package br.com.ralronex.tributos.dto;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The sub-reports of a report print request, each with its own SQL filter or internal data. Items are kept in a
 * set keyed by sub-report name.
 */
@Data
@NoArgsConstructor
public class SubReportDTO {

    private Set<SubReportItemDTO> items = new HashSet<>();

}
