package br.com.ralronex.reportexport;

import br.com.ralronex.reportexport.exporter.BaseExport;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Registers the report exporter ({@link BaseExport}), which renders a page of DTOs as a report.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(BaseExport.class)
public @interface EnableReportExporter {
}
