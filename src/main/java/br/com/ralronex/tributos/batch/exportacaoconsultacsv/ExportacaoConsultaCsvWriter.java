/*
 * Writes each row map as one delimited line to tempDir plus filename, after a header of
 * upper-cased column names joined with the same delimiter, and replaces any existing file. Fields
 * come from the map's values in insertion order, so they line up with the header only while the
 * maps keep result-set column order.
 */
package br.com.ralronex.tributos.batch.exportacaoconsultacsv;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.item.file.FlatFileItemWriter;
import org.springframework.batch.item.file.transform.DelimitedLineAggregator;
import org.springframework.core.io.FileSystemResource;

@Slf4j
public class ExportacaoConsultaCsvWriter extends FlatFileItemWriter<Map<String, Object>> {

    private long totalWritten = 0;
    private String filename;

    public ExportacaoConsultaCsvWriter(String viewName, String filename, String tempDir, String delimitador, String[] columnNames) {
        this.filename = filename;
        this.setName("writer-" + viewName);
        this.setResource(new FileSystemResource(tempDir + filename));

        DelimitedLineAggregator<Map<String, Object>> delimitedLineAggregator = new DelimitedLineAggregator<>() {
            {
                setDelimiter(normalizeDelimiter(delimitador));
                setFieldExtractor(item -> item.values().toArray());
            }
        };
        this.setLineAggregator(delimitedLineAggregator);
        this.setHeaderCallback(w -> w.write(String.join(this.normalizeDelimiter(delimitador), columnNames)));
        this.setShouldDeleteIfExists(true);
    }

    @Override
    public void write(List<? extends Map<String, Object>> items) throws Exception {
        super.write(items);
        // The count accumulates across all chunks for this writer instance, which serves one step,
        // and is only logged.
        totalWritten += items.size();
        log.debug("Escritas {} linhas no arquivo {}.", totalWritten, this.filename);
    }

    // Turns the literal two-character sequence "\t" into a real tab character
    private String normalizeDelimiter(String delimitador) {
        // A null delimiter makes this switch throw NullPointerException.
        return switch (delimitador) {
            case "\\t" -> "\t";
            default -> delimitador;
        };
    }
}
