package br.com.ralronex.report.dataset;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Metadata of one field of a serialized dataset: its type name (String, BigDecimal, Boolean, Date, DateTime).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DatasetMetadataField {

    private String fieldTypeName;
}
