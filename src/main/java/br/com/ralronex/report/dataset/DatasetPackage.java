package br.com.ralronex.report.dataset;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A dataset serialized for a report: the metadata of its fields, by name, and its records as maps.
 */
@Data
public class DatasetPackage {

    private Map<String, DatasetMetadataField> metadata;

    private List<Map<String, Object>> records;
}
